/*
 * Generates JSP page source for every action in an entity's metadata except Delete actions, and
 * writes one file per action. List actions go through generateList; all other types go through
 * generateDetail. Both builders assemble a page from the same fragments in a fixed order: import
 * scriptlet, header with action links, title table, form, memo table, validation script, footer.
 * The emitted JSP reads request attributes named after the entity class, after each cite field,
 * and "PagedResult". The controller that forwards to these pages must store them under exactly
 * those names. The text is written under a folder path built from the metadata.
 */
package com.talterix.platform.meta.generator;

import com.talterix.platform.meta.EntityAction;
import com.talterix.platform.meta.EntityClass;
import com.talterix.platform.meta.EntityField;
import com.talterix.platform.meta.EntityMeta;
import com.talterix.platform.ui.Input;
import com.talterix.platform.ui.Link;
import com.talterix.platform.ui.Table;
import com.talterix.platform.ui.TableCell;
import com.talterix.platform.ui.Text;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.ValidatorRule;

import java.io.IOException;
import java.util.List;

/**
 * 实体相关操作页面生成器.
 */
public class EntityPageGenerator {

	/**
	 * 生成实体相关操作页面.
	 *
	 * @param	meta	实体元数据对象.
	 * @param	pageBaseFolderPath	页面生成根目录路径.
	 */
	public static void generate(EntityMeta meta, String pageBaseFolderPath) throws IOException {
		EntityClass clazz = meta.getEntityClass();
		List<EntityAction> list = meta.getAllEntityAction();
		for (int i=0; i<list.size(); i++) {
			EntityAction action = list.get(i);
			// Delete actions get no page of their own. generateList only links to them from each
			// data row.
			if (action.getType() == EntityAction.Type.Delete) {
				continue;
			}
			String code = null;
			// Every type other than List, such as Insert or Update, uses the single-record form
			// layout.
			if (action.getType() != EntityAction.Type.List) {
				code = generateDetail(meta, action);
			} else {
				code = generateList(meta, action);
			}
			// Segments are joined with a slash only before the page name, so a doubled slash can
			// appear where one segment ends with "/" and the next starts with one. The next line
			// collapses such pairs: "/web/" + "/admin/" gives "/web//admin/", which becomes
			// "/web/admin/".
			String path = pageBaseFolderPath+action.getEntityUser().getWebBaseFolderPath()+clazz.getClassName()+"/"+action.getPageName();
			path = path.replace("//", "/");
			// 按页面声明的字符集写入
			FileUtil.writeStringToFile(path, code, "gbk");
		}
	}

	/**
	 * 生成详细类型实体相关操作页面代码(如新增/修改/详细).
	 */
	private static String generateDetail(EntityMeta meta, EntityAction action) {
		// The page is built top to bottom. The scriptlet from getImportCode must come first
		// because later fragments emit expressions on the obj and cite variables it declares.
		CodeBuilder cb = CodeBuilder.getInstance();
		EntityClass clazz = meta.getEntityClass();
		List<EntityField> fields = meta.getAllEntityField();

		//页面导入代码
		cb.append(0, getImportCode(meta, clazz, action));
		cb.line(1);

		//页面框架起始代码
		cb.append(0, getPageHeaderCode(meta, action));
		cb.line(1);
		
		//生成原有逻辑操作名标题
		cb.line(0, getActionTitleCode(action));

		//表单起始
		cb.line(0, "<form action=\""+action.getControllerPath()+"\" method=\"post\" name=\"form_detail\" onsubmit=\"return checkForm(this, this.btnSubmit);\">");
		cb.line(0, "<table width=\"96%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"1\" class=\"item\">");

		//有效数据行
		for (int i=0; i<fields.size(); i++) {
			EntityField field = fields.get(i);
			// On Insert, a field is left out if it is not validated for this action, is the
			// primary key, or is a cookie field. Other types drop only cookie fields, so the key
			// and non-validated fields still appear, rendered read-only by getActionFieldCode.
			if (action.getType() == EntityAction.Type.Insert) {
				if (!field.isDoValidate(action) || field.isPrimary() || action.isCookieField(field)) {
					continue;
				}
			} else {
				if (action.isCookieField(field)) {
					continue;
				}
			}
			//拼装每一个标签
			cb.line(0, getActionFieldCode(action, clazz, field, "obj"));
		}//for(int i=0; i<fields.size(); i++)

		//生成操作按钮
		cb.line(0, "<tr><td width=\"15%\" class=\"itemLeft\">&nbsp;</td><td class=\"itemRight\">");
		// Only pages that post changes get submit and reset buttons. Every page except Insert gets
		// a button that calls self.close().
		if (action.getType() == EntityAction.Type.Insert || action.getType() == EntityAction.Type.Update) {
			cb.line(0, Input.getSubmitButton("btnSubmit", "确定").toString());
			cb.line(0, Input.getResetButton("btnReset", "重置").toString());
		}
		if (action.getType() != EntityAction.Type.Insert) {
			Input btn = Input.getTextButton("btnWin", "关闭窗口").onClick("self.close();");
			cb.line(0, btn.toString());
		}
		cb.line(0, "</td></tr>");
		cb.line(0, "</table>");
		cb.line(0, "</form>");
		cb.line(1);

		//生成当前操作说明
		cb.line(0, getActionMemoCode(action));
		cb.line(1);
		
		//生成正则验证Script
		cb.append(0, getDetailValidateCode(action, fields));
		cb.line(1);

		//生成页面尾巴
		cb.append(0, getPageFooterCode());
		cb.line(1);
		
		return cb.toString();
	}

	/**
	 * 生成列表类型实体相关操作页面代码(如列表/查询等).
	 */
	private static String generateList(EntityMeta meta, EntityAction action) {
		// List pages have two forms. A GET search form posts back to the action's controller path.
		// A post form then holds the paged rows, whose cells and links are written inside a JSP
		// loop over pr.getResult().
		CodeBuilder cb = CodeBuilder.getInstance();
		EntityClass clazz = meta.getEntityClass();
		// The same list feeds both the search inputs here and the query-parameter variables in
		// getImportCodeList, so each input's name matches a JSP local of that name.
		List<EntityField> searchFields = action.getValidateField();//查询字段(同验证字段)
		List<EntityField> listFields = action.getListShowFields();//集合显示字段
		// With 3 shown fields, colCount is 5. It sets the colspan of both the no-data row and the
		// pagination footer, so both span the whole table.
		int colCount = listFields.size()+2;//集合列数等于显示字段+标识列+操作列

		//页面导入代码
		cb.append(0, getImportCodeList(meta, searchFields));
		cb.line(1);

		//页面框架起始
		cb.append(0, getPageHeaderCode(meta, action));
		cb.line(1);

		//生成原有逻辑操作名标题
		cb.line(0, getActionTitleCode(action));

		//查询表单起始
		cb.line(0, "<form action=\""+action.getControllerPath()+"\"  method=\"get\" name=\"form_search\"  onsubmit=\"return checkSearchForm(this);\">");
		cb.line(0, "<table width=\"96%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"1\">");
		cb.line(0, "<tr><td width=\"96%\">");
		//拼装查询各个字段
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<searchFields.size(); i++) {
			EntityField field = searchFields.get(i);
			// Cookie fields get no search input, but getImportCodeList still reads every search
			// field from the request into the parameter string.
			if (field.isCookieInput() || action.isCookieField(field)) {
				continue;//Cookie输入字段直接排除
			}
			// The default value passed is the field name, which is the JSP local holding the
			// submitted query value, so a text box keeps its search value after submit. isSetClass
			// is false, so search inputs carry no CSS class.
			sb.append(field.getDisplayName()+getUICode(action, clazz, field, true, field.getName(), false));
		}
		cb.line(0, sb.toString());

		cb.line(0, "</td><td>");
		cb.line(0, Input.getSubmitButton("btnSubmit", "查询").toString());
		// The hidden "operation" input sends the action name along with the GET query.
		cb.line(0, Input.getHiddenBox("operation", action.getName()).toString());
		cb.line(0, "</td></tr>");
		cb.line(0, "</table>");
		cb.line(0, "</form>");
		cb.line(1);

		//列表表单起始
		cb.line(0, "<form action=\"\" method=\"post\" name=\"form_list\" onsubmit=\"return checkListForm(this);\">");
		cb.line(0, "<table width=\"96%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"1\" class=\"list\">");
		//集合头部
		cb.line(0, "<tr class=\"listHeader\">");
		cb.line(0, "<td width=\"1%\">&nbsp;ID&nbsp;</td>");
		// Widths are read by the same index as listFields. When the list is null, no width
		// attribute is written.
		List<String> widths = action.getListShowFieldWidths();
		StringBuilder sbName = new StringBuilder();
		for (int i=0; i<StringUtil.size(listFields); i++) {
			EntityField field = listFields.get(i);
			sbName.append("<td");
			if (widths != null) {
				sbName.append(" width=\""+widths.get(i)+"\"");
			}
			sbName.append(">"+field.getDisplayName()+"</td>");
		}
		cb.line(0, sbName.toString());
		cb.line(0, "<td>操作</td>");
		cb.line(0, "</tr>");//end with:标题位置.

		//准备开始显示数据
		cb.line(0, "<%");
		cb.line(0, "List list = pr.getResult();");
		cb.line(0, "if(StringUtil.size(list)==0){");
		cb.line(1, "out.print(PagedResult.noData("+colCount+", \"尚无任何数据 ！\"));");
		cb.line(0, "}else{");
		cb.line(1, "//引用对象定义");
		cb.line(1, "String style = null;");
		cb.line(1, "for(int i=0; i<list.size(); i++){");//for循环
		// Rows alternate: even indexes get class "double" and odd ones "single".
		cb.line(2, "style = (i%2==0)? \"double\":\"single\";");
		// Each element is cast to the entity class into obj, the name every getGet call below
		// refers to.
		cb.line(2, clazz.getClassName()+" obj = ("+clazz.getClassName()+") list.get(i);");
		cb.line(0, "%>");
		cb.line(0, "<tr id=\"dataRecord\" name=\"dataRecord\" class=\"<%=style%>\" onmouseover=\"return mouseOver(this);\" onmouseout=\"return mouseOut(this);\">");
		StringBuilder sbData = new StringBuilder();
		// The first cell prints the primary key under the "ID" header.
		sbData.append("<td><%="+CodeBuilder.getGet(meta.getPrimaryEntityField(), "obj")+"%></td>\r\n");
		for (int i=0; i<StringUtil.size(listFields); i++) {
			EntityField field = listFields.get(i);
			String value = null;
			// Date fields that are user input are formatted by their validate rule: the Date rule
			// uses formatDate, Time uses formatTime, and any other rule uses the generic format.
			// Dates that are not user input always use the generic format.
			if (field.getDataType() == EntityField.DataType.Date) {//如果是日期型字段
				if (field.isUserInput()) {
					if (ValidatorRule.Date.getName().equals(field.getValidateRule().getName())) {
						value = "<%=StringUtil.formatDate("+CodeBuilder.getGet(field, "obj")+")%>";
					} else if (ValidatorRule.Time.getName().equals(field.getValidateRule().getName())) {
						value = "<%=StringUtil.formatTime("+CodeBuilder.getGet(field, "obj")+")%>";
					} else {
						value = "<%=StringUtil.format("+CodeBuilder.getGet(field, "obj")+")%>";
					}
				} else {
					value = "<%=StringUtil.format("+CodeBuilder.getGet(field, "obj")+")%>";
				}
			} else if (field.getValueRange() != null) {
				if (field.isMultiValue()) {
					value = "<%="+CodeBuilder.getValueRange(clazz, field)+".get("+CodeBuilder.getGet(field, "obj")+", \",\", \"/\")%>";
				} else {
					value = "<%="+CodeBuilder.getValueRange(clazz, field)+".get(StringUtil.format("+CodeBuilder.getGet(field, "obj")+"))%>";
				}
			} else {
				value = "<%=StringUtil.format("+CodeBuilder.getGet(field, "obj")+")%>";
			}
			sbData.append("	<td>"+value+"</td>\r\n");
		}//for循环结束

		//准备开始显示操作行链接
		sbData.append("	<td>");
		// Each row carries a link for every single-entity action that the metadata returns for
		// this list action.
		List<EntityAction> theActions = meta.getSingleEntityAction(action);
		for (int i=0; i<theActions.size(); i++) {
			EntityAction theAction = theActions.get(i);
			//拼装操作行链接中的详细Url
			// Link escapes its url, so the scriptlet that writes the id goes in after toString in
			// place of this marker.
			String url = theAction.getControllerPath()+"&"+meta.getPrimaryEntityField().getName()+"=_ID_";
			Link link = Link.getTextLink(url, theAction.getShortName());
			// A Delete link opens in the current frame and runs deleteSelected on click; the
			// returned value decides whether the browser follows the link. Other actions open in
			// the window named "_action".
			if (theAction.getType() == EntityAction.Type.Delete) {
				link.setTarget("_self").onClick("return deleteSelected();");
			} else {
				link.setTarget("_action");
			}
			String html = link.toString().replace("_ID_", "<%="+CodeBuilder.getGet(meta.getPrimaryEntityField(), "obj")+"%>");
			// The "|" separator goes only between links, never before the first.
			if(i==0){
				sbData.append(html);
			} else {
				sbData.append("|"+html);
			}
		}//for循环结束
		sbData.append("</td>\r\n</tr>");
		cb.line(1, sbData.toString());
		cb.line(0, "<%");
		cb.line(1, "}");//end with:for
		cb.line(0, "}");//end with:else
		cb.line(0, "%>");//end with:scriptlet

		//列表表单尾巴
		cb.line(0, "<tr class=\"listFooter\"><td colspan=\""+colCount+"\">");
		// pr.pagination receives the parameter string built in the import scriptlet, so page links
		// carry the current search criteria.
		cb.line(0, "<%=pr.pagination(parameter)%></td></tr>");
		cb.line(0, "</table>");
		cb.line(0, "</form>");
		cb.line(1);

		//生成当前操作说明
		cb.line(0, getActionMemoCode(action));
		cb.line(1);
		
		//生成正则验证Script
		cb.append(0, getListValidateCode(listFields));
		cb.line(1);

		//生成页面尾巴
		cb.append(0, getPageFooterCode());
		cb.line(1);
		
		return cb.toString();
	}

	//=============================================================代码片断─页面导入代码片断.
	/**
	 * 导入代码片断(1部分)─基本导入代码
	 */
	private static CodeBuilder getImportCode(EntityMeta meta, EntityClass clazz, EntityAction action) {
		CodeBuilder cb = CodeBuilder.getInstance();
		// Detail pages name an errorPage; the list page directive does not.
		cb.line(0, "<%@ page contentType=\"text/html; charset=gbk\" language=\"java\" session=\"false\" errorPage=\"/admin/error.jsp\"%>");
		cb.line(0, "<%@ page import=\"com.talterix.platform.ui.*,com.talterix.platform.util.*\" %>");
		cb.line(0, "<%@ page import=\"" + clazz.getPackage() + "." + clazz.getClassName() + "\" %>");
		//拼装Scriptlet代码，以便从Action进来收集数据填充至Html中
		cb.line(0, "<%");
		cb.line(0, "//获取展示数据");
		// The record is read from a request attribute named after the simple class name. Every
		// detail control expression relies on this obj.
		cb.line(0, clazz.getClassName()+" obj = ("+clazz.getClassName()+")request.getAttribute(\""+clazz.getClassName()+"\");");
		cb.line(0, "//获取引用数据");

		//引用实体对象的数据
		List<EntityField> fields = meta.getAllCiteEntityField();
		// For a cite field validated by this action (and not a cookie field), the page reads a
		// StringMap of choices. For any other action except Insert, it reads the cited value
		// itself into a local named after the field, which getActionFieldCode prints read-only.
		// Insert pages declare nothing for non-validated cite fields.
		for (int i=0; i<fields.size(); i++) {
			EntityField field = fields.get(i);//当前字段
			EntityField theField = field.getCiteField();//所引用的字段
			if (field.isDoValidate(action)) {
				if (!field.isCookieInput() && !action.isCookieField(field)) { 
					//Map<code,字段显示名称>对象数据.
					cb.line(0, "StringMap "+field.getName()+" = (StringMap)request.getAttribute(\""+field.getName()+"\");");
				}
			} else if (action.getType() != EntityAction.Type.Insert) {
				// The cited field's DataType is written as the Java type in the declaration and
				// the cast, so its string form must be a valid type name for the JSP.
				cb.line(0, theField.getDataType()+" "+field.getName()
						+" = ("+theField.getDataType()+")request.getAttribute(\""+ field.getName()+"\");");
			}
		}
		cb.line(0, "%>");
		return cb;
	}

	/**
	 * 导入代码片断(2部分)─基本导入代码.
	 */
	private static CodeBuilder getImportCodeList(EntityMeta meta, List<EntityField> searchFields) {
		EntityClass clazz = meta.getEntityClass();
		CodeBuilder cb = CodeBuilder.getInstance();
		// Unlike detail pages, this directive also imports java.util, needed for the List used by
		// the row loop.
		cb.line(0, "<%@ page contentType=\"text/html; charset=gbk\" language=\"java\" session=\"false\"%>");
		cb.line(0, "<%@ page import=\"java.util.*,com.talterix.platform.ui.*,com.talterix.platform.util.*\" %>");
		cb.line(0, "<%@ page import=\"" + clazz.getPackage() + "." + clazz.getClassName() + "\" %>");
		//拼装Scriptlet代码
		cb.line(0, "<%");
		cb.line(0, "//获取展示数据");
		cb.line(0, "PagedResult pr = (PagedResult)request.getAttribute(\"PagedResult\");");
		cb.line(0, "//查询参数");
		cb.line(0, "StringBuilder sb = new StringBuilder();");

		//依次拼装查询参数
		for (int i=0; i<searchFields.size(); i++) {
			EntityField field = searchFields.get(i);
			String code = null;
			// Each search field becomes a JSP String local named after the field, obtained through
			// getWebGetEmpty. The search box and getCiteMap rely on that name.
			cb.line(0, "String "+field.getName()+" = "+CodeBuilder.getWebGetEmpty(field, "request")+";");
			// Only the first pair omits "&". Fields a and b with values x and y give "a=x&b=y".
			if (i == 0) {
				code = "\""+field.getName()+"=\"+"+field.getName();
			} else {
				code = "\"&"+field.getName()+"=\"+"+field.getName();
			}
			cb.line(0, "sb.append("+code+");");
		}//for(int i=0; i<searchFields.size(); i++)

		//内部分页展示使用参数
		cb.line(0, "String parameter = sb.toString();");
		cb.line(0, "%>");
		return cb;
	}

	/**
	 * 拼装 单个字段 展开三个部分(名称/数据/标注).
	 */
	private static String getActionFieldCode(EntityAction action, EntityClass clazz, EntityField field
			, String objInstance){
		// The field's row ends in one of three ways: primary key, read-only value, or editable
		// control followed by its validate memo.
		StringBuilder sb = new StringBuilder();
		sb.append("<tr><td class=\"itemLeft\">");
		//引用部分使用引用字段的displayName否则使用自身的displayName
		if (field.isCiteField()) {
			EntityField theField = field.getCiteField();
			sb.append(theField.getDisplayName());
		} else {
			sb.append(field.getDisplayName());
		}
		sb.append("：</td><td class=\"itemRight\">");
		//主键替换成代码
		if (field.isPrimary()) {
			sb.append("<%="+CodeBuilder.getGet(field, objInstance)+"%>");
			if (action.getType() == EntityAction.Type.Update) {
				sb.append(getUICode(action, clazz, field,action.getType() == EntityAction.Type.Update,
						CodeBuilder.getGet(field, objInstance), true));
			}
			sb.append("</td></tr>");
			return sb.toString();
		}
		
		// Fields not validated for this action are output only. The branches are tried in order:
		// value range label, then cite local, then user input formatted as in the list cells, then
		// system time through format, and otherwise the raw getter output.
		if (!field.isDoValidate(action)) {
			String value = null;
			if (field.getValueRange() != null) {
				if (field.isMultiValue()) {
					value = "<%="+CodeBuilder.getValueRange(clazz, field)+".get("+CodeBuilder.getGet(field, objInstance)+", \",\", \"/\")%>";
				} else {
					value = "<%="+CodeBuilder.getValueRange(clazz, field)+".get(StringUtil.format("+CodeBuilder.getGet(field, objInstance)+"))%>";
				}
			} else if (field.isCiteField()) {
				// A cite field prints the local declared in getImportCode, not a getter on obj.
				value = "<%=StringUtil.format("+field.getName()+")%>";
			//不可更改的用户输入字段
			} else if (field.isUserInput()) {
				if (field.getDataType() == EntityField.DataType.Date) {
					if (ValidatorRule.Date.getName().equals(field.getValidateRule().getName())) {
						value = "<%=StringUtil.formatDate("+CodeBuilder.getGet(field, objInstance)+")%>";
					} else if (ValidatorRule.Time.getName().equals(field.getValidateRule().getName())) {
						value = "<%=StringUtil.formatTime("+CodeBuilder.getGet(field, objInstance)+")%>";
					} else {
						value = "<%=StringUtil.format("+CodeBuilder.getGet(field, objInstance)+")%>";
					}
				} else {
					value = "<%=StringUtil.format("+CodeBuilder.getGet(field, objInstance)+")%>";
				}
			} else {//一般输出
				if (field.getValueSource() == EntityField.ValueSource.SystemTime) {
					value = "<%=StringUtil.format("+CodeBuilder.getGet(field, objInstance)+")%>";
				} else {
					value = "<%="+CodeBuilder.getGet(field, objInstance)+"%>";
				}
			}
			sb.append(value+"</td></tr>");
			return sb.toString();
		}//if(!field.isDoValidate(action)==true)

		//值是可提交字段
		if(field.getUIType() == EntityField.UIType.TextBox
				|| field.getUIType() == EntityField.UIType.HiddenBox
				|| field.getUIType() == EntityField.UIType.TextArea
				|| field.getUIType() == EntityField.UIType.UploadBox){
			// The value expression is applied only on Update, because the flag passed is whether
			// the action is Update. So Insert text boxes, hidden boxes and text areas start empty.
			String defaultValue = null;
			if (field.getDataType() == EntityField.DataType.Date) {
				if (ValidatorRule.Date.getName().equals(field.getValidateRule().getName())) {
					defaultValue = "StringUtil.formatDate("+CodeBuilder.getGet(field, objInstance)+")";
				} else if (ValidatorRule.Time.getName().equals(field.getValidateRule().getName())) {
					defaultValue = "StringUtil.formatTime("+CodeBuilder.getGet(field, objInstance)+")";
				} else {
					defaultValue = "StringUtil.format("+CodeBuilder.getGet(field, objInstance)+")";
				}
			} else {
				defaultValue = "StringUtil.format("+CodeBuilder.getGet(field, objInstance)+")";
			}
			sb.append(getUICode(action, clazz, field, action.getType() == EntityAction.Type.Update, defaultValue
					, true));
		}

		// The select types get their current value as a plain formatted string. getUICode passes
		// it to the generator whatever the flag says.
		if(field.getUIType() == EntityField.UIType.SingleSelectBox
				|| field.getUIType() == EntityField.UIType.MultiSelectBox
				|| field.getUIType() == EntityField.UIType.SingleSelectList ){
			String defaultValue = "StringUtil.format("+CodeBuilder.getGet(field, objInstance)+")";
			sb.append(getUICode(action, clazz, field, action.getType() == EntityAction.Type.Update, defaultValue
					, true));
		}

		//Validate
		sb.append(field.getValidateMemo());
		sb.append("</td></tr>");

		return sb.toString();
	}

	/**
	 * 获取字段对应的UI代码(TextBox,HiddenBox,TextArea,UploadBox,SingleSelectBox,MultiSelectBox,SingleSelectList,...)
	 */
	private static String getUICode(EntityAction action, EntityClass clazz, EntityField field
			, boolean isSetDefaultValue, String defaultValue, boolean isSetClass){
		StringBuilder sb = new StringBuilder();
		EntityField.UIType uiType = null;
		// An action-level UI type overrides the field's own, so one field can render differently
		// per action.
		if (action.isUIField(field)) {
			uiType = action.getUIType(field);
		} else {
			uiType = field.getUIType();
		}
		// The checks are independent, but uiType holds one value, so at most one block writes. A
		// type not listed here yields an empty string.
		if(uiType == EntityField.UIType.HiddenBox){
			String code = "<%=Input.getHiddenBox(\""+field.getName()+"\")";
			if(isSetDefaultValue){
				code += ".setValue("+defaultValue+")";
			}
			code += "%>";
			sb.append(code);
		}
		//自由文本框							
		if(uiType == EntityField.UIType.TextBox
				|| uiType == EntityField.UIType.UploadBox){
			// Upload boxes are emitted as plain text boxes.
			String code = "<%=Input.getTextBox(\""+field.getName()+"\")";
			if(isSetDefaultValue){
				code += ".setValue("+defaultValue+")";
			}
			if(isSetClass){
				code += ".addClass(\"textbox\")";
			}
			code += "%>";
			sb.append(code);
		}//if(UIType.TextBox)

		if(uiType == EntityField.UIType.TextArea){
			String code = "<%=Input.getTextArea(\""+field.getName()+"\")";
			if(isSetDefaultValue){
				code += ".setValue("+defaultValue+")";
			}
			if(isSetClass){
				code += ".addClass(\"textarea\")";
			}
			code += "%>";
			sb.append(code);
		}//if(UIType.TextArea)

		if(uiType == EntityField.UIType.SingleSelectBox){
			if(field.isCiteField()){
				sb.append("<%="+getCiteMap(action, field));
			}else{
				sb.append("<%="+CodeBuilder.getValueRange(clazz, field));
			}
			// Select-style controls always pass defaultValue, which the caller always supplies.
			sb.append(".generateRadioBox(\""+field.getName()+"\","+defaultValue+")%>");
		}//if(UIType.SingleSelectBox)

		if(uiType == EntityField.UIType.MultiSelectBox){
			if(field.isCiteField()){
				sb.append("<%="+getCiteMap(action, field));
			}else{
				sb.append("<%="+CodeBuilder.getValueRange(clazz, field));
			}
			// Multi-select passes the field's value splitter so the stored joined string can be
			// matched against each option.
			sb.append(".generateCheckBox(\""+field.getName()+"\","+defaultValue+",\""+field.getValueSplitor().getValue()+"\")%>");
		}//if(UIType.MultiSelectBox)

		if(uiType == EntityField.UIType.SingleSelectList){
			if(field.isCiteField()){
				sb.append("<%="+getCiteMap(action, field));
			}else{
				sb.append("<%="+CodeBuilder.getValueRange(clazz, field));
			}
			sb.append(".generateSelect(\""+field.getName()+"\","+defaultValue+")%>");
		}//if(UIType.SingleSelectList)
		return sb.toString();
	}

	/**
	 * 引用字段的可选值 StringMap：列表页的同名变量是查询参数，可选值取自 List 操作存入的请求属性
	 */
	private static String getCiteMap(EntityAction action, EntityField field){
		if(action.getType() == EntityAction.Type.List){
			return "((StringMap)request.getAttribute(\""+field.getName()+"\"))";
		}
		// On detail pages, this is the local StringMap that getImportCode declared for validated
		// cite fields.
		return field.getName();
	}

	//=============================================================代码片断─页面框架代码片断
	/**
	 * 获取提交验证信息脚本代码.
	 */
	private static CodeBuilder getDetailValidateCode(EntityAction action, List<EntityField> fields){
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "<script type=\"text/javascript\">");
		cb.line(0, "function checkForm(obj, btnSubmit){");
		cb.line(1, "try{");
		//验证规则
		for (int i=0; i<fields.size(); i++) {
			EntityField field = fields.get(i);
			// Only fields validated for this action that support client validation emit script.
			// Each script gets "obj", the form passed to checkForm.
			if(field.isDoValidate(action) && field.isSupportClientValidate()){
				cb.line(1, field.getValidateCode("obj"));
			}
		}
		// If any rule throws, checkForm returns error's result for the exception's description.
		cb.line(1, "}catch(e){ return error(e.description); }");
		//防止重复提交脚本
		cb.line(1, "btnSubmit.disabled = true;");
		cb.line(1, "return true;");
		cb.line(0, "}");
		cb.line(0, "</script>");
		return cb;
	}

	/**
	 * 获取查询信息脚本验证代码.
	 */
	private static CodeBuilder getListValidateCode(List<EntityField> fields){
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "<script type=\"text/javascript\">");
		// Both list-page checks return true, so search and list submits always proceed.
		cb.line(0, "function checkSearchForm(obj){");
		cb.line(1, "return true;");
		cb.line(0, "}");
		cb.line(0, "function checkListForm(obj){");
		cb.line(1, "return true;");
		cb.line(0, "}");
		cb.line(0, "</script>");
		return cb;
	}

	/**
	 * 导入公共版心使用的框架起始代码.
	 */
	private static CodeBuilder getPageHeaderCode(EntityMeta meta, EntityAction action){
		EntityClass clazz = meta.getEntityClass();
		List<EntityAction> actions = meta.getAllEntityAction();
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "<html>");
		cb.line(0, "<head>");
		cb.line(0, "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gbk\">");
		cb.line(0, "<title>"+action.getDisplayName()+" - "+clazz.getDisplayName()+"</title>");
		cb.line(0, "<link href=\"http://static.example/common/css/site-admin.css\" rel=\"stylesheet\"  type=\"text/css\"/>");
		cb.line(0, "<script src=\"http://static.example/common/base.js\" type=\"text/javascript\"></script>");
		cb.line(0, "</head>");
		cb.line(0, "<body><br/>");
		//操作说明版心框
		Table table = Table.getTable(1, 1, "96%")
				.setCellSpacing(1).setBackgroundColor("#cccccc").setAlign("center").setCellPadding(3);
		//组装版心中内容
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<actions.size(); i++) {
			EntityAction theAction = actions.get(i);
			// Only actions on the same level as the current one and flagged for the action zone
			// become header links.
			if (theAction.getLevel() == action.getLevel() && theAction.isShowInActionZone()) {
				String url = theAction.getControllerPath();
				Link link = Link.getTextLink(url, theAction.getShortName());
				//list时左侧插入,其他时右侧追加
				if (theAction.getType() == EntityAction.Type.List) {
					sb.insert(0, link.toString() + " | ");
				} else {
					if (sb.length() == 0) {
						sb.append(link.toString());
					} else {
						sb.append(" | "+link.toString());
					}
				}
			}
		}//for
		// The links go into the table's only cell.
		TableCell cell = TableCell.getTableCell("操作："+sb.toString()).setBackgroundColor("#f1f1f1");
		table.addContent(cell);
		cb.line(0, table.toString() + "<br/>");
		return cb;
	}

	/**
	 * 页面框架结束代码.
	 */
	private static CodeBuilder getPageFooterCode(){
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "<br/></body></html>");
		return cb;
	}

	/**
	 * 获取本操作标题说明文件.
	 */
	private static String getActionTitleCode(EntityAction action){
		Table table = Table.getTable(2, 1, "96%").setAlign("center").setCellPadding(3);
		//加入子节点
		Text text = Text.getText(action.getDisplayName(), true);
		TableCell cell = TableCell.getTableCell(text.toString()).setAlign("center");
		// The centred title cell is followed by a spacer cell holding only a non-breaking space.
		table.addContent(cell).addContent("&nbsp;");
		return table.toString();
	}

	/**
	 * 获取本操作功能说明文件.
	 */
	private static String getActionMemoCode(EntityAction action){
		Table table = Table.getTable(2, 1, "96%").setAlign("center").setCellPadding(3);
		//加入子节点
		table.addContent("操作说明：").addContent(StringUtil.format(action.getMemo(), "[无]"));
		return table.toString();
	}

}
