/*
 * Generates the Java source of one web action class for each EntityAction of an entity and writes
 * each class to the entity's package folder. The public generate loops over the actions, and the
 * private generate assembles each class from pieces that the helper methods return as strings or
 * CodeBuilders, appended at an indent level. getExecuteCode emits the request handler, whose body
 * depends on the action type (Insert, Update, Delete, Select or List). getLoadCode emits a load
 * method that execute calls on POST for Insert and Update. Multi-value fields are stored by load
 * as comma-wrapped lists and matched by the List search with a LIKE pattern, so those two formats
 * must change together.
 */
package com.talterix.platform.meta.generator;

import com.talterix.platform.meta.EntityAction;
import com.talterix.platform.meta.EntityClass;
import com.talterix.platform.meta.EntityField;
import com.talterix.platform.meta.EntityMeta;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.ValidatorRule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EntityObjectActionGenerator {

	/**
	 * The target folder comes from the entity class's package, the same package that the generated
	 * code declares through CodeBuilder.getPackageCode, so the written file and its package line
	 * agree.
	 */
	public static void generate(EntityMeta meta, String codeBaseFolderPath) throws IOException {
		EntityClass clazz = meta.getEntityClass();
		List<EntityAction> list = meta.getAllEntityAction();
		for (int i = 0; i < list.size(); i++) {
			EntityAction action = list.get(i);
			String code = generate(meta, action);
			String path = CodeBuilder.getClassFolderPath(codeBaseFolderPath, clazz.getPackage()) + action.getClassFileName();
			FileUtil.writeStringToFile(path, code);
		}
	}

	/**
	 * The class is assembled in a fixed order: package, imports, class comment, header, log field,
	 * constructor, execute and then load.
	 */
	private static String generate(EntityMeta meta, EntityAction action) {
		CodeBuilder cb = CodeBuilder.getInstance();
		EntityClass clazz = meta.getEntityClass();
		cb.line(0, CodeBuilder.getPackageCode(clazz));
		cb.line(1);
		cb.append(0, getImportCode(meta, action));
		cb.line(1);
		cb.append(0, getClassMemo(action));
		cb.line(0, getClassDefineCode(action) + " {");
		cb.line(1);
		cb.line(1, getLogDefineCode(clazz));
		cb.line(1);
		cb.append(1, getConstructorCode(action));
		cb.line(1);
		cb.append(1, getExecuteCode(action, meta));
		cb.line(1);
		// Only Insert and Update execute bodies call load(request, obj), so only those two types
		// get the load method.
		if (action.getType() == EntityAction.Type.Insert || action.getType() == EntityAction.Type.Update) {
			cb.append(1, getLoadCode(action, meta));
			cb.line(1);
		}
		cb.line(0, "}");
		return cb.toString();
	}

	/**
	 * Every action gets the fixed imports. Only Update and Select go on to import cited entity
	 * classes and their DAOs, because only those branches call appendCiteValueCode, which names
	 * the cited types directly. Insert and List read option maps through objDao, which needs no
	 * extra import.
	 */
	private static CodeBuilder getImportCode(EntityMeta meta, EntityAction action) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "import java.sql.*;");
		cb.line(1);
		cb.line(0, "import javax.servlet.http.HttpServletRequest;");
		cb.line(0, "import javax.servlet.http.HttpServletResponse;");
		cb.line(1);
		cb.line(0, "import com.talterix.platform.connection.ConnectionManager;");
		cb.line(0, "import com.talterix.platform.exception.IllegalDataException;");
		cb.line(0, "import com.talterix.platform.log.*;");
		cb.line(0, "import com.talterix.platform.mvc.*;");
		cb.line(0, "import com.talterix.platform.util.*;");
		cb.line(1);
		if (action.getType() == EntityAction.Type.Delete || action.getType() == EntityAction.Type.Insert
				|| action.getType() == EntityAction.Type.List)
			return cb;
		// existList keeps one pair of imports per cited entity, even when several fields cite the
		// same entity.
		List<EntityField> fields = meta.getAllCiteEntityField();
		List<EntityMeta> existList = new ArrayList<EntityMeta>();
		for (int i = 0; i < fields.size(); i++) {
			EntityField field = fields.get(i);
			if (action.getType() == EntityAction.Type.List && !action.getListShowFields().contains(field))
				continue;
			if (action.getType() == EntityAction.Type.Update && action.getValidateField().contains(field))
				continue;
			EntityMeta theMeta = field.getCiteMeta();
			EntityClass theClass = theMeta.getEntityClass();
			if (!existList.contains(theMeta)) {
				existList.add(theMeta);
				cb.line(0, "import " + theClass.getPackage() + "." + theClass.getClassName() + ";");
				cb.line(0, "import " + theClass.getPackage() + "." + theClass.getDaoClassName() + ";");
			}
		}

		return cb;
	}

	private static CodeBuilder getClassMemo(EntityAction action) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * " + action.getDisplayName());
		cb.line(0, " */");
		return cb;
	}

	private static String getClassDefineCode(EntityAction action) {
		return "public final class " + action.getClassName() + " implements Action ";
	}

	private static CodeBuilder getConstructorCode(EntityAction action) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * 构造函数");
		cb.line(0, " */");
		cb.line(0, "public " + action.getClassName() + "(){");
		cb.line(0, "}");
		return cb;
	}

	private static String getLogDefineCode(EntityClass clazz) {
		return "private static Log log = LogManager.getLog(" + clazz.getClassName() + ".class);";
	}

	/**
	 * The generated body opens a connection, runs the branch for the action type and closes the
	 * connection in finally, passing isCommit. Each caught exception clears isCommit first, so the
	 * close call is told not to commit after a failure. An IllegalDataException becomes an Error
	 * result without logging, and any other exception is logged first.
	 */
	private static CodeBuilder getExecuteCode(EntityAction action, EntityMeta meta) {
		EntityClass clazz = meta.getEntityClass();
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * 业务逻辑处理");
		cb.line(0, " */");
		cb.line(0, "public ActionResult execute(HttpServletRequest request, HttpServletResponse response){");
		cb.line(1, "ActionResult result = null;");
		cb.line(1, clazz.getDaoClassName() + " objDao = new " + clazz.getDaoClassName() + "();");
		// A List action collects a page of rows in a PagedResult, and every other type works on
		// one entity object.
		if (action.getType() == EntityAction.Type.List) {
			cb.line(1, "PagedResult pr = PagedResult.getInstance();");
		} else {
			cb.line(1, clazz.getClassName() + " obj = null;");
		}
		cb.line(1, "boolean isCommit = true;");
		cb.line(1, "Connection con = null;");
		cb.line(1, "try{");
		cb.line(2, "con = ConnectionManager.getConnection(false);");
		cb.line(1);
		cb.line(2, "//初始化数据；");

		// Insert on GET shows an empty object plus option maps for the form. On POST it loads and
		// validates the request, inserts, and returns a confirm script that offers to go back or
		// continue to the controller path.
		if (action.getType() == EntityAction.Type.Insert) {
			cb.line(2, "obj = new " + clazz.getClassName() + "();");
			cb.line(2, "if(WebUtil.isPostMethod(request)){");
			cb.line(3, "//加载数据并进行验证；");
			cb.line(3, "load(request, obj);");
			cb.line(3, "//业务逻辑代码；");
			cb.line(3, "objDao.insert(obj);");
			cb.line(3, "String script = ScriptUtil.confirm(\"" + action.getDisplayName()
					+ "成功！\\\\r\\\\n是否继续？\", \"back\", \"" + action.getControllerPath() + "\");");
			cb.line(3, "result = ActionResult.getInstance(ActionResult.Type.Script, script);");

			cb.line(2, "}else{");
			cb.line(3, "//加载页面展示数据；");
			cb.line(3, "request.setAttribute(\"" + clazz.getClassName() + "\", obj);");

			cb.line(3, "//引用数据；");
			List<EntityField> fields = meta.getAllCiteEntityField();
			for (int i = 0; i < fields.size(); i++) {
				EntityField field = fields.get(i);
				EntityMeta theMeta = field.getCiteMeta();
				EntityClass theClass = theMeta.getEntityClass();
				// Only cited fields that the user picks on the form get an option map.
				// Cookie-sourced ones are filled from cookies in load and need no choices.
				if (!field.isDoValidate(action))
					continue;
				if (field.isCookieInput() || action.isCookieField(field))
					continue;
				cb.line(3, "StringMap " + field.getName() + " = objDao.selectAll" + theClass.getClassName() + "();");
				cb.line(3, "request.setAttribute(\"" + field.getName() + "\", " + field.getName() + ");");
			}

			cb.line(3, "//设置转跳页面；");
			// No slash is added between the web base folder and the class name, so the base must
			// end with one. For example, base "/page/", class "Order" and page "add.jsp" give
			// "/page/Order/add.jsp".
			String path = action.getEntityUser().getWebBaseFolderPath() + clazz.getClassName() + "/"
					+ action.getPageName();
			cb.line(3, "String path = \"" + path + "\";");
			cb.line(3, "result = ActionResult.getInstance(ActionResult.Type.Page, path);");
			cb.line(2, "}");

		} else if (action.getType() == EntityAction.Type.Update) {
			// Update, Delete and Select all read the primary key from the request and validate it
			// before selecting the record. Execute then works on the object returned by
			// copyInstance().
			EntityField keyField = meta.getPrimaryEntityField();
			cb.line(2, keyField.getDataType() + " " + keyField.getName() + " = "
					+ CodeBuilder.getWebGet(keyField, "request") + ";");
			cb.line(2, getValidatorCode(action, keyField, keyField.getName()));
			cb.line(2, "obj = objDao.select(" + keyField.getName() + ").copyInstance();");

			cb.line(2, "if(WebUtil.isPostMethod(request)){");
			cb.line(3, "//加载数据并进行验证；");
			cb.line(3, "load(request, obj);");
			cb.line(3, "//业务逻辑代码；");
			cb.line(3, "objDao.update(obj);");
			cb.line(3, "String script = ScriptUtil.alert(\"" + action.getDisplayName() + "成功！\", \"back\");");
			cb.line(3, "result = ActionResult.getInstance(ActionResult.Type.Script, script);");

			cb.line(2, "}else{");
			cb.line(3, "//加载页面展示数据；");
			cb.line(3, "request.setAttribute(\"" + clazz.getClassName() + "\", obj);");

			cb.line(3, "//引用数据；");
			List<EntityMeta> existList = new ArrayList<EntityMeta>();
			List<EntityField> fields = meta.getAllCiteEntityField();
			for (int i = 0; i < fields.size(); i++) {
				EntityField field = fields.get(i);
				EntityMeta theMeta = field.getCiteMeta();
				EntityClass theClass = theMeta.getEntityClass();

				// Cited fields that this action does not validate are read-only on the edit page,
				// so they get the cited record's display value instead of an option map.
				if (!field.isDoValidate(action)) {
					appendCiteValueCode(cb, 3, field, existList);
					continue;
				}
				if (field.isCookieInput() || action.isCookieField(field)) {
					continue;
				}
				cb.line(3, "StringMap " + field.getName() + " = objDao.selectAll" + theClass.getClassName() + "();");
				cb.line(3, "request.setAttribute(\"" + field.getName() + "\", " + field.getName() + ");");
			}

			cb.line(3, "//设置转跳页面；");
			String path = action.getEntityUser().getWebBaseFolderPath() + clazz.getClassName() + "/"
					+ action.getPageName();
			cb.line(3, "String path = \"" + path + "\";");
			cb.line(3, "result = ActionResult.getInstance(ActionResult.Type.Page, path);");
			cb.line(2, "}");
		} else if (action.getType() == EntityAction.Type.Delete) {
			// Delete has no GET/POST split, so any request carrying a valid key runs the delete.
			EntityField field = meta.getPrimaryEntityField();
			cb.line(2, field.getDataType() + " " + field.getName() + " = "
					+ CodeBuilder.getWebGet(field, "request") + ";");
			cb.line(2, getValidatorCode(action, field, field.getName()));
			cb.line(2, "obj = objDao.select(" + field.getName() + ").copyInstance();");
			cb.line(2, "//业务逻辑代码；");
			cb.line(2, "objDao.delete(obj);");
			cb.line(2, "//设置执行结果；");
			cb.line(2, "String script = ScriptUtil.alert(\"" + action.getDisplayName() + "成功！\", \"back\");");
			cb.line(2, "result = ActionResult.getInstance(ActionResult.Type.Script, script);");
		} else if (action.getType() == EntityAction.Type.Select) {
			// Select is read-only, so every cited field is shown through its display value. Its
			// own existList restarts the DAO declarations for this generated method.
			EntityField keyField = meta.getPrimaryEntityField();
			cb.line(2, keyField.getDataType() + " " + keyField.getName() + " = "
					+ CodeBuilder.getWebGet(keyField, "request") + ";");
			cb.line(2, getValidatorCode(action, keyField, keyField.getName()));
			cb.line(2, "obj = objDao.select(" + keyField.getName() + ").copyInstance();");
			cb.line(2, "//加载页面展示数据；");
			cb.line(2, "request.setAttribute(\"" + clazz.getClassName() + "\", obj);");

			cb.line(2, "//设置引用字段；");
			List<EntityMeta> existList = new ArrayList<EntityMeta>();
			List<EntityField> fields = meta.getAllCiteEntityField();
			for (int i = 0; i < fields.size(); i++) {
				EntityField field = fields.get(i);
				// Same rule as in the update branch.
				appendCiteValueCode(cb, 2, field, existList);
			}

			cb.line(2, "//设置转跳页面；");
			String path = action.getEntityUser().getWebBaseFolderPath() + clazz.getClassName() + "/"
					+ action.getPageName();
			cb.line(2, "String path = \"" + path + "\";");
			cb.line(2, "result = ActionResult.getInstance(ActionResult.Type.Page, path);");
		} else if (action.getType() == EntityAction.Type.List) {
			// cp is the requested page number and defaults to 1.
			cb.line(2, "int cp = WebUtil.getInt(request, \"cp\", 1);");
			// The search fields are the action's validate fields, each read as a String. The
			// action's cookie key is checked before the field's own cookie input key. Only fields
			// that are neither UI fields nor cookie-sourced are validated.
			List<EntityField> searchFields = action.getValidateField();
			for (int i = 0; i < searchFields.size(); i++) {
				EntityField field = searchFields.get(i);
				if (action.isCookieField(field)) {
					cb.line(2, "String " + field.getName() + " = "
							+ CodeBuilder.getCookieGet("request", action.getCookieKey(field)) + ";");
				} else if (field.isCookieInput()) {
					cb.line(2, "String " + field.getName() + " = "
							+ CodeBuilder.getCookieGet("request", field.getValueInputKey()) + ";");
				} else if (action.isUIField(field)) {
					cb.line(2,
							"String " + field.getName() + " = " + CodeBuilder.getWebGetString(field, "request") + ";");
				} else {
					cb.line(2,
							"String " + field.getName() + " = " + CodeBuilder.getWebGetString(field, "request") + ";");
					cb.line(2, getValidatorCode(action, field, field.getName()));
				}
			}
			cb.line(2, "//执行业务逻辑；");
			String id = meta.getPrimaryEntityField().getDbFieldName();
			cb.line(2, "StringBuilder sb = new StringBuilder();");
			// WHERE 1=1 lets every optional condition start with AND, whether or not an earlier
			// condition was added.
			cb.line(2, "sb.append(\"SELECT " + id + " FROM " + clazz.getDbTableName() + " WHERE 1=1 \");");
			for (int i = 0; i < searchFields.size(); i++) {
				EntityField field = searchFields.get(i);
				// A condition is added only when its value is non-empty. A multi-value column uses
				// LIKE, because it holds a comma-wrapped list rather than a single value.
				if (field.isMultiValue()) {
					cb.line(2, "if(!StringUtil.isEmpty(" + field.getName() + ")){ sb.append(\" AND "
							+ field.getDbFieldName() + " LIKE ?\"); }");
				} else {
					cb.line(2, "if(!StringUtil.isEmpty(" + field.getName() + ")){ sb.append(\" AND "
							+ field.getDbFieldName() + "=?\"); }");
				}
			}
			cb.line(2, "sb.append(\" ORDER BY " + id + " DESC\");");
			cb.line(2, "PreparedStatement st = con.prepareStatement(sb.toString(), "
					+ "ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);");
			// This bind loop must follow the same field order and the same isEmpty tests as the
			// SQL loop, so that each value lands on its own placeholder. JDBC parameter indexes
			// start at 1. For example, if field a is empty and field b is "5", only " AND b=?" is
			// added and only b is bound.
			cb.line(2, "int i=1;");
			for (int i = 0; i < searchFields.size(); i++) {
				EntityField field = searchFields.get(i);
				// The search value is wrapped as "%," + value + ",%". Searching "7" gives "%,7,%",
				// which matches a stored ",3,7," but not ",17,".
				if (field.isMultiValue()) {
					cb.line(2,
							"if(!StringUtil.isEmpty(" + field.getName() + ")){ "
									+ CodeBuilder.getSqlSetString(field, "st",
											"\"%,\"+" + field.getName() + "+\",%\"")
									+ "; }");
				} else {
					cb.line(2, "if(!StringUtil.isEmpty(" + field.getName() + ")){ "
							+ CodeBuilder.getSqlSetString(field, "st", field.getName()) + "; }");
				}
			}
			// The prepared statement, the action's page size and cp are handed to the DAO, which
			// fills the PagedResult.
			cb.line(2, "pr = objDao.selectAll(st, " + action.getPageSize() + ", cp);");
			cb.line(2, "st.close();");

			cb.line(2, "//加载页面展示数据；");
			cb.line(2, "request.setAttribute(\"PagedResult\", pr);");
			// Cited search fields get their option map, as the search form shows them as choices.
			for (int i = 0; i < searchFields.size(); i++) {
				EntityField field = searchFields.get(i);
				// Cookie-sourced search fields get no option map, matching the way the form reads
				// them.
				if (field.isCiteField() && !field.isCookieInput() && !action.isCookieField(field)) {
					cb.line(2, "request.setAttribute(\"" + field.getName() + "\", objDao.selectAll"
							+ field.getCiteMeta().getEntityClass().getClassName() + "());");
				}
			}

			cb.line(2, "//设置转跳页面；");
			String path = action.getEntityUser().getWebBaseFolderPath() + clazz.getClassName() + "/"
					+ action.getPageName();
			cb.line(2, "String path = \"" + path + "\";");
			cb.line(2, "result = ActionResult.getInstance(ActionResult.Type.Page, path);");
		}
		// The IllegalDataException catch must stay before the general Exception catch, or it would
		// never be reached.
		cb.line(1, "} catch (IllegalDataException e) {");
		cb.line(2, "isCommit = false;");
		cb.line(2, "result = ActionResult.getInstance(ActionResult.Type.Error, e.getMessage());");
		cb.line(1, "} catch (Exception e) {");
		cb.line(2, "isCommit = false;");
		cb.line(2, "log.error(e.getMessage(), e);");
		cb.line(2, "result = ActionResult.getInstance(ActionResult.Type.Error, e.getMessage());");
		cb.line(1, "}finally{");
		cb.line(2, "ConnectionManager.closeConnection(con, isCommit);");
		cb.line(1, "}");
		cb.line(1, "return result;");
		cb.line(0, "}");
		return cb;
	}

	/**
	 * 只读的引用字段：取出所引用记录的显示值存入请求，未设置的值显示为空；多值字段为各值显示名称的组合
	 * <br>
	 * 代码逐行加入 cb，以保持每行的缩进
	 */
	private static void appendCiteValueCode(CodeBuilder cb, int tabCount, EntityField field, List<EntityMeta> existList) {
		EntityMeta theMeta = field.getCiteMeta();
		EntityClass theClass = theMeta.getEntityClass();
		// theField is the field of the cited entity whose value is put into the request as the
		// display value.
		EntityField theField = field.getCiteField();
		// A multi-value field holds several cited keys, whose display values are joined.
		if (field.isMultiValue()) {
			cb.line(tabCount, "request.setAttribute(\"" + field.getName() + "\", objDao.selectAll" + theClass.getClassName()
					+ "().get(" + CodeBuilder.getGet(field, "obj") + ", \",\", \"/\"));");
			return;
		}
		// existList makes each cited DAO local be declared only once per generated method. Two
		// fields citing the same entity would otherwise declare the same variable twice, and the
		// generated code would not compile. The multi-value path returns before this point and
		// declares no DAO.
		if (!existList.contains(theMeta)) {
			existList.add(theMeta);
			cb.line(tabCount, theClass.getDaoClassName() + " " + theClass.getInstanceDaoName() + " = new "
					+ theClass.getDaoClassName() + "();");
		}
		cb.line(tabCount, theClass.getClassName() + " " + field.getName() + " = "
				+ theClass.getInstanceDaoName() + ".select(" + CodeBuilder.getGet(field, "obj") + ");");
		// An unset cited value finds no record and shows as empty.
		cb.line(tabCount, "request.setAttribute(\"" + field.getName() + "\", " + field.getName() + " == null ? null : "
				+ CodeBuilder.getGet(theField, field.getName()) + ");");
	}

	/**
	 * For each validated field, load reads the value from a cookie or from the request and sets it
	 * on the instance. Validated fields that are neither cookie-sourced nor user input emit
	 * nothing. Fields that are not validated but are stored for this action type get server-side
	 * values instead.
	 */
	private static CodeBuilder getLoadCode(EntityAction action, EntityMeta meta) {
		EntityClass clazz = meta.getEntityClass();
		List<EntityField> fields = meta.getAllEntityField();
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * 加载数据并进行验证");
		cb.line(0, " */");
		cb.line(0, "private void load(HttpServletRequest request, " + clazz.getClassName() + " instance){");
		// generate calls this method only for Insert and Update, so the guard is always true
		// there. For any other type it would leave the method body empty.
		if (action.getType() == EntityAction.Type.Insert || action.getType() == EntityAction.Type.Update) {
			cb.line(1, "String data = null;");
			// aryData is declared on the first multi-value field and reassigned for later ones. A
			// second declaration would be a duplicate local variable in the generated method.
			boolean isHasMultiValue = false;
			for (int i = 0; i < fields.size(); i++) {
				EntityField field = fields.get(i);
				if (field.isDoValidate(action)) {
					if (action.isCookieField(field)) {
						cb.line(1, "data = " + CodeBuilder.getCookieGet("request", action.getCookieKey(field))
								+ ";");
						cb.line(1, CodeBuilder.getSet(field, "instance", "data") + ";");
					} else if (field.isCookieInput()) {
						cb.line(1, "data = " + CodeBuilder.getCookieGet("request", field.getValueInputKey())
								+ ";");
						cb.line(1, CodeBuilder.getSet(field, "instance", "data") + ";");
					} else if (field.isUserInput()) {
						if (field.isMultiValue()) {
							if (!isHasMultiValue) {
								isHasMultiValue = true;
								cb.line(1, "String[] aryData = " + CodeBuilder.getWebGetStringValues(field, "request")
										+ ";");
							} else {
								cb.line(1, "aryData = " + CodeBuilder.getWebGetStringValues(field, "request") + ";");
							}
							cb.line(1, getValidatorCode(action, field, "aryData"));
							// The joined values are wrapped in commas. For example, ["3","7"]
							// becomes ",3,7,", the form that the List search's "%,7,%" pattern
							// relies on.
							cb.line(1, "data = \",\" + StringUtil.join(aryData, \",\") + \",\";");
							cb.line(1, CodeBuilder.getSet(field, "instance", "data") + ";");
						} else {
							cb.line(1, "data = " + CodeBuilder.getWebGetString(field, "request") + ";");
							cb.line(1, getValidatorCode(action, field, "data"));
							// The validated string is converted by data type: Boolean, Integer and
							// Date are parsed through NumberUtil or DateUtil, and any other type
							// is set as the raw string.
							if (field.getDataType() == EntityField.DataType.Boolean)
								cb.line(1, CodeBuilder.getSet(field, "instance", "NumberUtil.parseBoolean(data)")
										+ ";");
							else if (field.getDataType() == EntityField.DataType.Integer)
								cb.line(1, CodeBuilder.getSet(field, "instance", "NumberUtil.parseInteger(data)")
										+ ";");
							else if (field.getDataType() == EntityField.DataType.Date)
								cb.line(1, CodeBuilder.getSet(field, "instance", "DateUtil.parseDate(data)") + ";");
							else
								cb.line(1, CodeBuilder.getSet(field, "instance", "data") + ";");
						}
					}
				} else if (field.isStore(action.getType())) {
					// A SystemTime field is stamped with DateUtil.getDate() at load time, and a
					// CookieInput field takes its cookie value, in both cases without validation.
					if (field.getValueSource() == EntityField.ValueSource.SystemTime) {
						cb.line(1, CodeBuilder.getSet(field, "instance", "DateUtil.getDate()") + ";");
					}
					if (field.getValueSource() == EntityField.ValueSource.CookieInput) {
						cb.line(1, CodeBuilder.getSet(field, "instance",
								CodeBuilder.getCookieGet("request", field.getValueInputKey())) + ";");
					}
				}
			}
		}
		cb.line(0, "}");
		return cb;
	}

	/**
	 * Returns one generated validator call: validateCount for the value array of a multi-value
	 * field and validateString for all others; a List search reads a multi-value field as one
	 * string, so it is validated as a string there.
	 */
	private static String getValidatorCode(EntityAction action, EntityField field, String valueName) {
		String code = null;
		if (field.isMultiValue() && action.getType() != EntityAction.Type.List) {
			code = "ValidatorUtil.validateCount(" + valueName + ", \"" + field.getDisplayName() + "\", ";
			if (action.getType() == EntityAction.Type.List)
				code += "false, ";
			else if (field.isRequire())
				code += "true, ";
			else
				code += "false, ";
			code += field.getMinLength() + ", " + field.getMaxLength() + ");";
		} else {
			code = "ValidatorUtil.validateString(" + valueName + ", \"" + field.getDisplayName() + "\", ";
			// List searches always pass false for required, because an empty search value just
			// drops its condition from the query.
			if (action.getType() == EntityAction.Type.List)
				code += "false, ";
			else if (field.isRequire())
				code += "true, ";
			else
				code += "false, ";
			code += field.getMinLength() + ", " + field.getMaxLength() + ", ";
			// When the field has no validate rule, according to StringUtil.isEmpty, the name of
			// ValidatorRule.Empty is emitted instead. A required field with lengths 1 and 50
			// yields validateString(data, "<display>", true, 1, 50, ValidatorRule.<rule>).
			if (StringUtil.isEmpty(field.getValidateRule()))
				code += "ValidatorRule." + ValidatorRule.Empty.getName();
			else
				code += "ValidatorRule." + field.getValidateRule().getName();
			// The value splitor is added as a sixth, quoted argument only when the field has one.
			if (field.getValueSplitor() != null) {
				code += ", \"" + field.getValueSplitor().getValue() + "\"";
			}
			code += ");";
		}
		return code;
	}
}
