/*
 * Describes one entity field as metadata: its name, label, database column, data type, UI control,
 * where its value comes from, when it is stored and validated, and which other entity it cites. A
 * field is built with the constructor and then refined by chained setters that each return the
 * field. Several setters also reset other properties, such as the data type or the UI type, so the
 * order of calls matters. Store and validate stages are bitmasks tested against action codes. The
 * getters feed the hint text and the JavaScript validation code built at the end.
 */
package com.talterix.platform.meta;

import com.talterix.platform.util.StringMap;
import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.ValidatorRule;

import java.util.ArrayList;
import java.util.List;

public class EntityField
{
	// 定义数据类型
	public static enum DataType
	{
		String("String"),
		Integer("Integer"),
		Boolean("Boolean"),
		Date("Date");
		
		private String realType;
		private DataType(String type)
		{
			this.realType = type;
		}
		@Override
		public String toString()
		{
			return this.realType;
		}
	}

	// 定义UI类型
	public static enum UIType
	{
		// 是否包含可选值范围  // 是否复选框  // 是否允许建立查询索引及日期比较
		HiddenBox(false, false, false),
		UploadBox(false, false, false),
		TextBox(false, false, true),
		TextArea(false, false, false),
		SingleSelectBox(true, false, true),
		MultiSelectBox(true, true, true),
		SingleSelectList(true, false, true);
		
		private boolean needValueRange;
		private boolean multiValue;
		private boolean canQuery;
		
		private UIType(boolean needValueRange, boolean multiValue, boolean canQuery)
		{
			this.needValueRange = needValueRange;
			this.multiValue = multiValue;
			this.canQuery = canQuery;
		}
		
		public boolean isNeedValueRange()
		{
			return this.needValueRange;
		}	
		
		public boolean isMultiValue()
		{
			return this.multiValue;
		}	
		
		public boolean isCanQuery()
		{
			return this.canQuery;
		}
	}
	
	// 定义值来源类型
	public static enum ValueSource
	{
		SystemTime,
		SystemGenerate,
		RuntimeData,
		CookieInput,
		UserInput
	}
	
	// 定义多选值分隔符，值为英文环境下的可直接写入HTML中的符号
	public static enum ValueSplitor
	{
		Space("英文空格", " "),
		Comma("英文逗号", ",");
		
		private String name;
		private String value;
		
		private ValueSplitor(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
		
		public String getName()
		{
			return this.name;
		}
		
		public String getValue()
		{
			return this.value;
		}
	}
	
	// 实体类可选用的4个标准字段
	public static final EntityField CreatedTime = new EntityField("createdTime", "创建时间", "createdTime", DataType.Date, true).setValueSource(ValueSource.SystemTime).setStoreStage(EntityAction.Type.Insert);
	/**
	 * Cookie-sourced, so the input key becomes the cookie key theUserId instead of the field name.
	 */
	public static final EntityField CreatorId = new EntityField("creatorId", "创建人", "creatorId", DataType.String, true).setCookieSource("theUserId").setStoreStage(EntityAction.Type.Insert);
	public static final EntityField ModifiedTime = new EntityField("modifiedTime", "修改时间", "modifiedTime", DataType.Date, true).setValueSource(ValueSource.SystemTime).setStoreStage(EntityAction.Type.Update, EntityAction.Type.Insert);
	public static final EntityField ModifierId = new EntityField("modifierId", "修改人", "modifierId", DataType.String, true).setCookieSource("theUserId").setStoreStage(EntityAction.Type.Update, EntityAction.Type.Insert);

	// 获取所有需要验证的字段
	public static final List<EntityField> getValidateFieldList(EntityField... entityFields)
	{
		List<EntityField> list = new ArrayList<EntityField>();
		for(int i = 0; i < StringUtil.size(entityFields); i++)
		{
			EntityField field = entityFields[i];
			if(!field.isPrimary() && field.getValueSource() == ValueSource.UserInput && field.getDataType() != DataType.Boolean && field.getValueRange() == null)
			{
				list.add(field);
			}
		}
		return list;
	}
	
	/**
	 * Defaults every field to UserInput with its own name as the input key; a Date field gets the
	 * Date rule, a Boolean field becomes a yes/no single-select with a preset range, and any other
	 * type gets a TextBox.
	 */
	public EntityField(String name, String displayName, String dbFieldName, DataType dataType, boolean require)
	{
		this.name = name;
		this.displayName = displayName;
		this.dbFieldName = dbFieldName;
		this.dataType = dataType;
		
		if(this.dataType == DataType.Date)
		{
			this.validateRule = ValidatorRule.Date;
		}
		if(this.dataType == DataType.Boolean)
		{
			// 预置为一个布尔值的选择框及其可选值，避免使用value
			this.uiType = UIType.SingleSelectBox;
			this.valueRange = StringMap.parse("true=是&false=否");
		}
		else
		{
			this.uiType = UIType.TextBox;
		}
		this.require = require;
		this.valueSource = ValueSource.UserInput;
		valueInputKey = this.name;
	}
	
	////////////////////////////////////////////////////////// 主键  ////////////////////////////////////////////////////////////
	private String name;
	private String displayName;
	private String dbFieldName;
	private DataType dataType;
	private UIType uiType;
	private boolean primary;
	private boolean require;

	/**
	 * ORs each action type's code into storeStage; ModifiedTime passes Update and Insert, so its
	 * mask holds both codes.
	 */
	private EntityField setStoreStage(EntityAction.Type... stages)
	{
		for(int i = 0; i < stages.length; i++)
		{
			this.storeStage = this.storeStage | stages[i].getCode();
		}
		return this;
	}
	
	/**
	 * UserInput fields are stored at every stage; other fields only when every bit of the current
	 * stage's code is in storeStage, so CreatedTime passes for Insert but fails for Update.
	 */
	public boolean isStore(EntityAction.Type doingStage)
	{
		if(this.valueSource == ValueSource.UserInput)
		{
			return true;
		}
		int code = doingStage.getCode();
		if((this.storeStage&code) == code)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Whatever the argument, it also makes the field a hidden, system-generated String stored only
	 * on insert, overriding any earlier UI type, data type or value source.
	 */
	public EntityField setPrimary(boolean primary)
	{
		this.primary = primary;
		
		this.uiType = UIType.HiddenBox;
		this.dataType = DataType.String;
		this.valueSource = ValueSource.SystemGenerate;
		this.storeStage = EntityAction.Type.Insert.getCode();
		
		return this;
	}
	
	////////////////////////////////////////////////////////// 长度验证设置  ////////////////////////////////////////////////////////////
	// -1 表示无限制
	private int minLength = -1;
	private int maxLength = -1;
	
	/**
	 * Pass -1 for an open bound; for a MultiSelectBox the same bounds count chosen items, as
	 * getValidateMemo shows.
	 */
	public EntityField setLengthRange(int min, int max)
	{
		this.minLength = min;
		this.maxLength = max;
		return this;
	}

	////////////////////////////////////////////////////////// 内容验证设置  ////////////////////////////////////////////////////////////
	private ValidatorRule validateRule = null;
	private int validateStage = 0;
	
	public EntityField setValidatorRule(ValidatorRule rule)
	{
		this.validateRule = rule;
		return this;
	}
	
	public EntityField setValidatorRule(ValidatorRule rule, ValueSplitor splitor)
	{
		this.validateRule = rule;
		this.valueSplitor = splitor;
		return this;
	}
	
	public ValueSplitor getValueSplitor()
	{
		return this.valueSplitor;
	}
	
	/**
	 * ORs in EntityAction codes, but for a field listed in an EntityMeta, that meta's init
	 * replaces the whole mask through setValidatorStage, so stages added here before that rebuild
	 * do not survive it.
	 */
	public EntityField addValidatorStage(EntityAction... operations)
	{
		for(int i = 0; i < operations.length; i++)
		{
			this.validateStage = this.validateStage | operations[i].getCode();
		}
		return this;
	}
	
	public EntityField setValidatorStage(int stage)
	{
		this.validateStage = stage;
		return this;
	}
	
	////////////////////////////////////////////////////////// 取值  ////////////////////////////////////////////////////////////
	public String getName()
	{
		return this.name;
	}
	
	public String getDisplayName()
	{
		return this.displayName;
	}
	
	public String getDbFieldName()
	{
		return this.dbFieldName;
	}
	
	public DataType getDataType()
	{
		return this.dataType;
	}
	
	/**
	 * Only for controls without a value range; the three range types must go through the overload
	 * below or setCite, else a RuntimeException is thrown.
	 */
	public EntityField setUIType(UIType type)
	{
		if(type.isNeedValueRange())
		{
			throw new RuntimeException("不能是一个包含可选值的控件！");
		}
		this.uiType = type;
		return this;
	}
	
	/**
	 * Requires a range control, forces the data type to String and gives a multi-select a comma
	 * separator.
	 */
	public EntityField setUIType(UIType type, StringMap valueRange)
	{
		if(!type.isNeedValueRange())
		{
			throw new RuntimeException("必须是一个包含可选值的控件！");
		}
		this.uiType = type;
		this.dataType = DataType.String;
		this.valueRange = valueRange;
		if(this.uiType.isMultiValue())
		{
			this.valueSplitor = ValueSplitor.Comma;
		}
		return this;
	}
	
	public boolean isMultiValue()
	{
		return this.uiType.isMultiValue();
	}
	
	public UIType getUIType()
	{
		if(this.uiType == null) return UIType.TextBox;
		return this.uiType;
	}
	
	public boolean isPrimary()
	{
		return this.primary;
	}
	
	public boolean isRequire()
	{
		return this.require;
	}
	
	private boolean isNeedLengthValidate()
	{
		if(this.minLength == -1 && this.maxLength == -1)
		{
			return false;
		}
		return true;
	}
	
	public int getMinLength()
	{
		return this.minLength;
	}
	
	public int getMaxLength()
	{
		return this.maxLength;
	}
	
	public ValidatorRule getValidateRule()
	{
		return this.validateRule;
	}
	
	public int getValidateStage()
	{
		return this.validateStage;
	}
	
	/**
	 * With action codes 1, 2 and 4 from EntityMeta's init, a field validated by the first and
	 * third actions has stage 5, so 5&2 is 0 and the second action skips it.
	 */
	public boolean isDoValidate(EntityAction doingAction)
	{
		int code = doingAction.getCode();
		if((this.validateStage&code) == code)
		{
			return true;
		}
		return false;
	}
	
	public StringMap getValueRange()
	{
		return this.valueRange;
	}
	
	public ValueSource getValueSource()
	{
		return this.valueSource;
	}
	
	public boolean isUserInput()
	{
		if(this.valueSource == ValueSource.UserInput)
		{
			return true;
		}
		return false;
	}
	
	public boolean isCookieInput()
	{
		if(this.valueSource == ValueSource.CookieInput)
		{
			return true;
		}
		return false;
	}
	
	public String getValueInputKey()
	{
		return this.valueInputKey;
	}
	
	/**
	 * CookieInput is refused here because it needs a key; setCookieSource sets both the source and
	 * the key.
	 */
	public EntityField setValueSource(ValueSource source)
	{
		this.valueSource = source;
		if(this.valueSource == ValueSource.CookieInput)
		{
			throw new RuntimeException("Cookie 输入类型必须指定 Cookie 键名称！");
		}
		return this;
	}
	
	public EntityField setCookieSource(String cookieKey)
	{
		this.valueSource = ValueSource.CookieInput;
		this.valueInputKey = cookieKey;
		return this;
	}
	
	/**
	 * These initializers run before the constructor body despite their position, so the Boolean
	 * range and UserInput source set there are kept.
	 */
	private StringMap valueRange = null;
	private ValueSplitor valueSplitor = null;
	private ValueSource valueSource = null;
	private String valueInputKey = null;	
	private int storeStage = 0;
	
	////////////////////////////////////////////////////////// 关联实体类配置内容  ////////////////////////////////////////////////////////////
	
	public EntityField setCite(EntityMeta citeMeta, EntityField citeField)
	{
		return this.setCite(citeMeta, citeField, UIType.SingleSelectList );
	}
	
	/**
	 * Requires a range control, drops any code reference and copies the data type from the cited
	 * meta's primary field, which runs that meta's lazy init; if no field there is primary, the
	 * call throws NullPointerException.
	 */
	public EntityField setCite(EntityMeta citeMeta, EntityField citeField, UIType uiType)
	{
		if(!uiType.isNeedValueRange())
		{
			throw new RuntimeException("必须是一个包含可选值的控件！");
		}
		this.uiType = uiType;
		this.citeCode = null;
		this.citeMeta = citeMeta;
		this.citeField = citeField;
		this.dataType = citeMeta.getPrimaryEntityField().getDataType();
		// As with setUIType, a multi-select keeps its values comma-separated.
		if(this.uiType.isMultiValue())
		{
			this.valueSplitor = ValueSplitor.Comma;
		}
		return this;
	}
	
	protected EntityField setCite(String citeCode)
	{
		this.citeCode = citeCode;
		this.citeMeta = null;
		this.citeField = null;
		return this;
	}
	
	private EntityMeta citeMeta = null;
	private EntityField citeField = null;
	// 以代码形式记录的引用，与citeMeta/citeField互斥
	private String citeCode = null;
	
	public EntityMeta getCiteMeta()
	{
		return this.citeMeta;
	}
	
	public EntityField getCiteField()
	{
		return this.citeField;
	}
	
	public String getCiteCode()
	{
		return this.citeCode;
	}
	
	/**
	 * True for either kind of reference; EntityMeta's init uses it to fill its list of cite
	 * fields.
	 */
	public boolean isCiteField()
	{
		if(this.citeMeta == null && this.citeCode == null)
		{
			return false;
		}
		return true;
	}
	
	////////////////////////////////////////////////////////// 生成代码  ////////////////////////////////////////////////////////////
	// 获得验证信息
	public String getValidateMemo()
	{
		StringBuilder sb = new StringBuilder();
		if(this.valueRange != null)
		{
			if(this.require)
			{
				sb.append("(必选");
			}
			else
			{
				sb.append("(可选");
			}
		}
		else
		{
			if(this.require)
			{
				sb.append("(必填");
			}
			else
			{
				sb.append("(选填");
			}
		}
		
		if(this.valueRange != null)
		{
			// 特例需要处理
			if(this.uiType == UIType.MultiSelectBox && (this.minLength != -1 || this.maxLength != -1))
			{
				String msg = "个数：";
				if(this.minLength != -1 && this.maxLength != -1)
				{
					msg += this.minLength + "-" + this.maxLength;
				}
				else if(this.minLength != -1)
				{
					msg += ">=" + this.minLength;
				}
				else if(this.maxLength != -1)
				{
					msg += "<=" + this.maxLength;
				}
				sb.append("," + msg);
			}
		}
		else
		{
			if(this.getValidateRule() != null && this.getValidateRule() != ValidatorRule.Empty)
			{
				sb.append("," + this.getValidateRule().getNote());
			}
			
			if(this.valueSplitor != null)
			{
				sb.append("分隔符：" + this.valueSplitor.getName());
			}
			
			if(this.minLength != -1 || this.maxLength != -1)
			{
				String msg = "长度：";
				if(this.minLength != -1 && this.maxLength != -1)
				{
					msg += this.minLength + "-" + this.maxLength;
				}
				else if(this.minLength != -1)
				{
					msg += ">=" + this.minLength;
				}
				else if(this.maxLength != -1)
				{
					msg += "<=" + this.maxLength;
				}
				sb.append("," + msg);
			}
		}
		sb.append(")");
		return sb.toString();
	}
	
	// 是否需要生成JavaScript验证代码 或者 生成HTML代码
	public boolean isSupportClientValidate()
	{
		if(this.valueSource == ValueSource.UserInput)
		{
			if(!ValidatorRule.isEmpty(this.validateRule) && this.validateRule.isSupportClientValidate())
			{
				return true;
			}
			else
			{
				if(this.isNeedLengthValidate())
				{
					return true;
				}
				else if(this.uiType.isNeedValueRange())
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	// 生成该字段的JavaScript验证代码
	public String getValidateCode(String objForm)
	{
		StringBuilder sb = new StringBuilder();
		if(this.uiType.isNeedValueRange())
		{
			sb.append("if(!validateCount(" + objForm + "." + this.name + ", \"" + this.displayName + "\"");
			if(this.require)
			{
				sb.append(", true ");
			}
			else
			{
				sb.append(", false");
			}
			sb.append(", " + this.minLength + ", " + this.maxLength + "))");
		}
			
		if(this.uiType == UIType.TextBox || this.uiType == UIType.TextArea || this.uiType == UIType.UploadBox)
		{
			sb.append("if(!validateString(" + objForm + "." + this.name + ", \"" + this.displayName + "\"");
			if(this.require)
			{
				sb.append(", true ");
			}
			else
			{
				sb.append(", false");
			}
			
			sb.append(", " + this.minLength + ", " + this.maxLength);
			if(ValidatorRule.isEmpty(this.validateRule))
			{
				sb.append(", -1, null, null))");
			}
			else
			{
				// With a rule, the script gets its logic code, its regex from getRegex(true) and
				// the separator character or null.
				sb.append(", " + this.validateRule.getLogic().getCode());
				sb.append(", \"" + this.validateRule.getRegex(true) + "\"");
				if(this.valueSplitor != null)
				{
					sb.append(", \"" + this.valueSplitor.value + "\"))");
				}
				else
				{
					sb.append(", null))");
				}
			}
		}
			
		sb.append("{ return false; }");
		return sb.toString();
	}
}
