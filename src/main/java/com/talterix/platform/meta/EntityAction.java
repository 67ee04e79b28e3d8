package com.talterix.platform.meta;

import com.talterix.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: 实体操作</p>
 * 
 * 描述实体的新增、修改、删除、查询、列表及用户自定义操作，包括需要校验的字段、Cookie 字段、
 * 列表显示的字段、是否显示在实体操作区、是否支持批量操作、分页大小以及字段 UI 类型的替换等设置。
 */
public class EntityAction {

	/**
	 * <p>Description: 实体操作分类</p>
	 * 
	 * Insert――新增，代号为 1；
	 * Update――修改，代号为 2；
	 * Delete――删除，代号为 4；
	 * Select――查询，代号为 8；
	 * List――列表，代号为 32；
	 * UserDefine――用户自定义类型，代号为 64。
	 */
	public enum Type {
		/**
		 * Codes are powers of two so they can be combined as bit flags; 16 is not assigned.
		 */
		Insert(1), Update(2), Delete(4), Select(8), List(32), UserDefine(64);
		
		private int code = 0;

		/**
		 * <p>Description: 标准操作类型</p>
		 * @param code 该标准操作类型的代号
		 */
		private Type(int code) {
			this.code = code;
		}

		/**
		 * <p>Description: 获取该操作类型的代号</p>
		 * @return 返回该操作类型的代号
		 */
		public int getCode() {
			return code;
		}
	}
	
	private String name;
	
	private String displayName;
	
	private String shortName;
	
	private Type type;
	
	private EntityUser user;
	
	private int code;
	
	private List<EntityField> validateFields;
	
	private String memo;
	
	private List<EntityField> listShowFields;
	
	private List<String> listShowFieldWidths;
	
	// 该操作是否显示在实体操作区，默认 false，只有用户自定义操作可通过 setter 修改
	private boolean showInActionZone = false;
	
	// 用户自定义操作专用，该操作是否支持批量操作，默认 false
	private boolean batch = false;
	
	private Map<EntityField, String> cookieField = null;
	
	// 列表操作分页大小设置，默认为 20（设置值小于等于 0 时忽略）
	private int pageSize = 20;
	
	private Map<EntityField, EntityField.UIType> uiField = null;
	
	/**
	 * <p>Description: 实体操作构造类</p>
	 * @param name 操作名称，推荐取步骤较为简短，可以进行驼峰命名的标识作为文件命名等操作使用，比如 UserAdd
	 * @param displayName 展现在页面中的操作名称
	 * @param shortName 操作名称简写，如操作实体 user，操作 add，可生成该操作封装的函数名称 userAdd
	 * @param code 操作代号，1 新增、2 修改、4 删除、8 查询、32 列表
	 * @param type 操作类型
	 * @param user 该操作实体
	 */
	public EntityAction(String name, String displayName, String shortName, int code, 
							Type type, EntityUser user) {
		this.name = name;
		this.displayName = displayName;
		this.shortName = shortName;
		this.code = code;
		this.type = type;
		this.user = user;
		
		// Only Manager and Member level Insert and List actions start in the action zone; for
		// non-UserDefine actions this cannot be changed later because setShowInActionZone ignores
		// them.
		if ((this.user.getLevel() == EntityUser.Level.Manager || 
				this.user.getLevel() == EntityUser.Level.Member) && 
				(this.type == EntityAction.Type.Insert || 
				this.type == EntityAction.Type.List)) {
			// Manager 和 Member 等级的新增、列表操作显示在实体操作区
			this.showInActionZone = true;
		}
	}
	
	
	/**
	 * <p>Description: 获取该操作名称</p>
	 * @return 返回该操作名称
	 */
	public String getName() {
		return this.name;
	}
	
	
	/**
	 * <p>Description: 获取该操作名称</p>
	 * @return 返回页面上实际显示的操作名称
	 */
	public String getDisplayName() {
		return this.displayName;
	}
	
	
	/**
	 * <p>Description: 获取该操作名称简写</p>
	 * @return 返回该操作名称简写
	 */
	public String getShortName() {
		return this.shortName;
	}
	
	
	/**
	 * <p>Description: 设置该操作代号</p>
	 * @param code 该操作代号
	 * @return 返回该操作自身
	 */
	public EntityAction setCode(int code) {
		this.code = code;
		
		return this;
	}
	
	
	/**
	 * <p>Description: 获取该操作代号</p>
	 * @return 返回该操作代号
	 */
	public int getCode() {
		return this.code;
	}
	
	
	/**
	 * <p>Description: 获取该操作类型，可据此执行对应的操作内容</p>
	 * @return 返回操作类型
	 */
	public Type getType() {
		return this.type;
	}
	
	
	/**
	 * <p>Description: 获取该实体操作的双亲实体实例</p>
	 * @return 返回该实体操作的双亲实体实例
	 */
	public EntityUser getEntityUser() {
		return this.user;
	}
	
	
	/**
	 * <p>Description: 获取该实体操作关联的类名</p>
	 * @return 返回该实体操作关联的类名，即去掉首个 "sys" 后的操作名称
	 */
	public String getClassName() {
		// Only the first "sys" anywhere in the name is removed, e.g. "sysUserAdd" becomes
		// "UserAdd"; the class, Java file and JSP names all derive from this.
		return this.name.replaceFirst("sys", "");
	}
	
	
	/**
	 * <p>Description: 获取该实体操作关联的类文件名称</p>
	 * @return 返回该实体操作关联的类文件名称
	 */
	public String getClassFileName() {
		return getClassName() + ".java";
	}
	
	
	/**
	 * <p>Description: 获取该实体操作关联的页面名称</p>
	 * @return 返回该实体操作关联的页面名称
	 */
	public String getPageName() {
		return getClassName() + ".jsp";
	}
	
	
	/**
	 * <p>Description: 指定该类型的页面视需要进行的字段校验</p>
	 * 该方法可多次调用，字段会追加到已设置的校验字段列表中
	 * @param fields 需要校验的变量列表
	 * @return 返回该操作自身，以便于链式调用
	 * @see EntityField
	 */
	public EntityAction setValidateField(List<EntityField> fields) {
		if (this.validateFields == null) {
			this.validateFields = new ArrayList<>();
		}
		
		EntityField field;
		// A null list has size 0 per StringUtil.size, so the call is a no-op, but the list of
		// validate fields is still created empty.
		for (int i = 0; i < StringUtil.size(fields); i++) {
			field = fields.get(i);
			
			// List actions validate query inputs, so each field must have a queryable UI type; a
			// failure partway leaves the earlier fields already added and registered.
			if (this.type == EntityAction.Type.List && !field.getUIType().isCanQuery()) {
				throw new RuntimeException("当前字段的 UI 类型不能进行查询！");
			}
			if (field.getValueSource() == EntityField.ValueSource.RuntimeData) {
				throw new RuntimeException("运行期数据无需验证！");
			}
			
			// Registration is two-way: the field records this action as a validation stage before
			// being appended, and duplicates are appended again.
			field.addValidatorStage(this);
			this.validateFields.add(field);
		}
		
		return this;
	}
	
	
	/**
	 * <p>Description: 指定该类型的页面视需要进行的字段校验</p>
	 * 该方法可多次调用，字段会追加到已设置的校验字段列表中
	 * @param fields 需要校验的变量列表
	 * @return 返回该操作自身
	 * @see EntityField
	 */
	public EntityAction setValidateField(EntityField... fields) {
		if (this.validateFields == null) {
			this.validateFields = new ArrayList<>();
		}
		
		EntityField field;
		for (int i = 0; i < StringUtil.size(fields); i++) {
			field = fields[i];
			
			if (this.type == EntityAction.Type.List && !field.getUIType().isCanQuery()) {
				throw new RuntimeException("当前字段的 UI 类型不能进行查询！");
			}
			if (field.getValueSource() == EntityField.ValueSource.RuntimeData) {
				throw new RuntimeException("运行期数据无需验证！");
			}
			
			fields[i].addValidatorStage(this);
			this.validateFields.add(fields[i]);
		}
		
		return this;
	}
	
	
	/**
	 * <p>Description: 将另一个实体标准操作定义的校验字段列表赋予该操作</p>
	 * @param action 要复制校验字段列表的操作
	 * @return 返回该操作自身，以便于链式调用
	 * @see EntityField
	 */
	public EntityAction setValidateField(final EntityAction action) {
		// This shares the other action's list rather than copying it, so later appends on either
		// action affect both, and the fields are not told about this action as a stage.
		this.validateFields = action.getValidateField();
		
		return this;
	}
	
	
	/**
	 * <p>Description: 获取该操作的校验器</p>
	 * @return 返回所有需要校验的参数变量列表
	 * @see EntityField
	 */
	public List<EntityField> getValidateField() {
		return this.validateFields;
	}
	
	
	/**
	 * <p>Description: 获取该操作的备注信息</p>
	 * @return 返回该操作的备注信息
	 */
	public String getMemo() {
		return this.memo;
	}
	
	
	/**
	 * <p>Description: 为该操作设置备注信息</p>
	 * @param memo 该操作的备注信息
	 * @return 返回该操作自身，以便于链式调用
	 */
	public EntityAction setMemo(String memo) {
		this.memo = memo;
		
		return this;
	}
	
	
	/**
	 * <p>Description: 为该操作指定一个cookie字段</p>
	 * @param field 该操作使用的属性标识
	 * @param inputKey 页面处理的时候该 Cookie 使用的 Key 值
	 * @return 返回该操作自身，以便于链式调用
	 */
	public EntityAction addCookieField(EntityField field, String inputKey) {
		if (this.cookieField == null) {
			this.cookieField = new HashMap<>();
		}
		
		this.cookieField.put(field, inputKey);
		
		return this;
	}
	
	
	/**
	 * <p>Description: 确定该操作中是否存在指定的 Cookie 字段</p>
	 * @param field 该操作中用到的属性标识
	 * @return 如果存在则返回 true，否则返回 false
	 */
	public boolean isCookieField(EntityField field) {
		if (this.cookieField == null) {
			return false;
		} else {
			return this.cookieField.containsKey(field);
		}
	}
	
	
	/**
	 * <p>Description: 获取某个属性的 Key</p>
	 * @param field 该操作中用到的属性标识
	 * @return 返回该属性对应的 Cookie 的 Key 值
	 */
	public String getCookieKey(EntityField field) {
		if (this.cookieField == null || !this.cookieField.containsKey(field)) {
			throw new RuntimeException("查无此字段！");
		} else {
			return this.cookieField.get(field);
		}
	}
	
	
	/**
	 * <p>Description: 设置该列表显示的字段</p>
	 * @param fields 列表中要显示的实体中的字段
	 * @return 返回该操作自身，以便于链式调用
	 */
	public EntityAction setListShowFields(EntityField[] fields) {
		// Silently ignored for non-List actions, leaving the show fields null.
		if (this.type != Type.List) {
			return this;
		}
		
		int size = StringUtil.size(fields);
		this.listShowFields = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			this.listShowFields.add(fields[i]);
		}
		
		return this;
	}
	
	
	/**
	 * <p>Description: 设置该列表显示的字段</p>
	 * @param fields 列表中要显示的实体中的字段
	 * @param widths 列表中要显示的实体中的字段的显示宽度
	 * @return 返回该操作自身，以便于链式调用
	 */
	public EntityAction setListShowFields(EntityField[] fields, String[] widths) {
		if (this.type != Type.List) {
			return this;
		}
		
		// Checked before the size call, so a null fields or widths array throws
		// NullPointerException rather than being treated as empty.
		if (fields.length != widths.length) {
			throw new RuntimeException("显示字段个数和字段显示宽度数必须一致！");
		}
		
		int size = StringUtil.size(fields);
		this.listShowFields = new ArrayList<>(size);
		this.listShowFieldWidths = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			this.listShowFields.add(fields[i]);
			this.listShowFieldWidths.add(widths[i]);
		}
		
		return this;
	}
	
	
	/**
	 * <p>Description: 获取该列表显示的字段</p>
	 * @return 返回列表中要显示的实体中的字段
	 */
	public List<EntityField> getListShowFields() {
		return this.listShowFields;
	}
	
	
	/**
	 * <p>Description: 获取该列表显示的字段中的显示宽度</p>
	 * @return 返回列表中要显示的实体中的字段的显示宽度
	 */
	public List<String> getListShowFieldWidths() {
		return this.listShowFieldWidths;
	}
	
	
	/**
	 * <p>Description: 设置该自定义操作是否显示在前台实体操作区</p>
	 * @param showInActionZone 如果为 true 则该自定义操作显示在前台实体操作区，否则不显示
	 * @return 返回该操作自身，以便于链式调用
	 */
	public EntityAction setShowInActionZone(boolean showInActionZone) {
		// Only UserDefine actions may change this flag; other types keep the value fixed in the
		// constructor.
		if (this.type != Type.UserDefine) {
			return this;
		}
		
		this.showInActionZone = showInActionZone;
		
		return this;
	}
	
	
	/**
	 * <p>Description: 获取该操作是否显示在前台实体操作区</p>
	 * @return 如果为 true 则该操作显示在前台实体操作区，否则不显示
	 */
	public boolean isShowInActionZone() {
		return this.showInActionZone;
	}
	
	
	/**
	 * <p>Description: 设置该自定义操作是否支持批量操作</p>
	 * 该操作默认为 false
	 * @param batch 如果为 true 则该自定义操作支持批量操作，否则不支持
	 * @return 返回该操作自身，以便于链式调用
	 */
	public EntityAction setBatch(boolean batch) {
		// Batch support applies only to UserDefine actions; calls on other types are ignored.
		if (this.type != Type.UserDefine) {
			return this;
		}
		
		this.batch = batch;
		
		return this;
	}
	
	
	/**
	 * <p>Description: 获取该自定义操作是否支持批量操作</p>
	 * @return 如果为 true 则该自定义操作支持批量操作，否则不支持
	 */
	public boolean isBatch() {
		return this.batch;
	}
	
	
	/**
	 * <p>Description: 获取该操作的使用等级</p>
	 * @return 该操作的使用等级
	 */
	public EntityUser.Level getLevel() {
		return getEntityUser().getLevel();
	}
	
	
	/**
	 * <p>Description: 获取该实体操作对应的 Controller 路径</p>
	 * @return 返回该实体操作对应的 Controller 路径
	 */
	public String getControllerPath() {
		return user.getControllerFilePath() + "?operation=" 
					+ name;
	}
	
	
	/**
	 * <p>Description: 指定该列表页面要求的分页大小</p>
	 * @param pageSize 列表页面要求的分页大小
	 * @return 返回该操作自身，以便于链式调用
	 */
	public EntityAction setPageSize(int pageSize) {
		// Applies only to List actions and only for positive sizes, so 0 or -5 leaves the previous
		// value, default 20.
		if (this.type == Type.List && pageSize > 0) {
			this.pageSize = pageSize;
		}
		
		return this;
	}
	
	
	/**
	 * <p>Description: 获取该列表页面要求的分页大小</p>
	 * 列表操作分页大小设置，默认为 20（设置值小于等于 0 时忽略）
	 * @return 返回该列表页面要求的分页大小
	 */
	public int getPageSize() {
		return this.pageSize;
	}
	
	
	/**
	 * <p>Description: 设置某个字段的新的 UI 类型</p>
	 * 通过该函数可以替换原有字段默认定义的 UI 类型，如果新的类型不是一个选择项请不要随意替换，
	 * 该函数只能给选择型 UI 类型提供类型的替换服务，请注意！
	 * @param field 需要替换 UI 类型的实体中的字段
	 * @param uiType 新的 UI 类型
	 * @return 返回该操作自身，以便于链式调用
	 * @throws RuntimeException 如果原始字段的 UI 类型并非一个选择项，或者新的 UI 类型并非一个选择项，则抛出该异常
	 */
	public EntityAction setUIType(EntityField field, EntityField.UIType uiType) {
		if (this.uiField == null) {
			this.uiField = new HashMap<>();
		}
		
		// Both the original and the replacement UI types must offer a value range; the map is
		// created before these checks, so it may exist even when a call throws.
		if (!field.getUIType().isNeedValueRange()) {
			throw new RuntimeException("原始字段的 UI 类型必须是一个有备选值的控件！");
		}
		
		if (!uiType.isNeedValueRange()) {
			throw new RuntimeException("新的 UI 类型必须是一个有备选值的控件！");
		}
		
		this.uiField.put(field, uiType);
		
		return this;
	}
	
	
	/**
	 * <p>Description: 判断某个字段的 UI 类型是否被设置过</p>
	 * 如果被设置过则返回 true，否则为 false
	 * @param field 需要查询的字段
	 * @return 如果被设置过则返回 true，否则为 false
	 */
	public boolean isUIField(EntityField field) {
		if (this.uiField == null) {
			return false;
		} else {
			return this.uiField.containsKey(field);
		}
	}
	
	
	/**
	 * <p>Description: 获取某个属性的新的 UI 类型</p>
	 * @param field 需要查询的字段
	 * @return 返回该字段的新 UI 类型
	 * @throws RuntimeException 如果所查的字段从未设置过新的 UI 类型，则抛出该异常
	 */
	public EntityField.UIType getUIType(EntityField field) {
		if (this.uiField == null || !this.uiField.containsKey(field)) {
			throw new RuntimeException("查无此字段！");
		} else {
			return this.uiField.get(field);
		}
	}
}
