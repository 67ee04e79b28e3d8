package com.talterix.platform.exception;

import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.ValidatorRule;

import java.util.Date;

/**
 * <p>Description:</p>
 * 该异常用于判断某些数据的非法性，比如判断参数值或 Session 值为空，判断某些数据的范围，
 * 判断数据的格式是否非法等，任何数据只要存在业务逻辑上难以接受的情况或基本的格式错误，
 * 即可触发该异常，语句之间仅能截断流程交给异常处理，为避免对账号权限和安全性的攻击，
 * 仅将所传数据中的必要信息添加上，其余信息不允许带入 Exception 中。
 */
public class IllegalDataException extends RuntimeException {
	private static final long serialVersionUID = 5823864238134218810L;

	
	/**
	 * <p>Description: 非法数据异常的默认构造函数</p>
	 */
	public IllegalDataException() {
		super();
	}
	
	
	/**
	 * <p>Description: 非法数据异常的条件指定构造函数</p>
	 * @param message 非法数据参数的状态信息，禁止将所传数据中不必要的信息带入其中，请先确认该数据不会对账号权限和安全性产生攻击
	 */
	public IllegalDataException(String message) {
		super(message);
	}
	
	
	/**
	 * <p>Description: 通过指定的状态信息，生成一个非法数据异常</p>
	 * @param message 非法数据参数的状态信息，禁止将所传数据中不必要的信息带入其中，请先确认该数据不会对账号权限和安全性产生攻击
	 * @return 返回一个新的非法数据异常
	 */
	public static IllegalDataException getException(String message) {
		return new IllegalDataException(message);
	}
	
	
	/**
	 * <p>Description: 获取“数据不能为空”的消息提醒</p>
	 * @param nameOfCheck 要验证的数据名称
	 * @return 返回指定数据的“数据不能为空”的实际提醒
	 */
	private static String getEmptyDataMessage(final String nameOfCheck) {
		return "“" + nameOfCheck + "”不能为空！";
	}
	
	
	/**
	 * <p>Description: 生成一个非法数据异常，称为“数据不能为空”</p>
	 * @param nameOfCheck 要验证的数据名称
	 * @return 返回一个非法数据异常
	 */
	public static IllegalDataException getEmptyDataException(final String nameOfCheck) {
		final String theMessage = getEmptyDataMessage(nameOfCheck);
		
		return new IllegalDataException(theMessage);
	}
	
	
	/**
	 * <p>Description: 获取“请选择”的消息提醒</p>
	 * @param nameOfCheck 需要选择的数据的名称
	 * @return 返回指定数据的“请选择”的实际提醒
	 */
	private static String getEmptySelectMessage(final String nameOfCheck) {
		return "请选择“" + nameOfCheck + "”！";
	}
	
	
	/**
	 * <p>Description: 生成一个非法数据异常，称为“请选择”</p>
	 * @param nameOfCheck 需要选择的数据的名称
	 * @return 返回一个非法数据异常
	 */
	public static IllegalDataException getEmptySelectException(String nameOfCheck) {
		final String theMessage = getEmptySelectMessage(nameOfCheck);
		
		return new IllegalDataException(theMessage);
	}
	
	
	/**
	 * <p>Description: 获取“数据长度错误”的消息提醒</p>
	 * @param nameOfCheck 数据的名称
	 * @param minLength 数据最小长度，若同最大长度则表示指定长度，若为负数则只指定了 "最多" 长度
	 * @param maxLength 数据最大长度，若为负数则只指定了 "最少" 长度
	 * @return 返回指定数据的“数据长度错误”的实际提醒
	 */
	private static String getIllegalLengthMessage(final String nameOfCheck,
														final int minLength, final int maxLength) {
		String theMessage = null;
		// Branch order matters: a negative minLength is checked first, so when both bounds are
		// negative the message still shows the negative maxLength; e.g. (-1, 20) reads "at most 20
		// characters".
		if (minLength < 0) {
			theMessage = "“" + nameOfCheck + "”"
							+ "的字数长度最多不能超过：" + maxLength + " 个字符！";
		} else if (maxLength < 0) {
			theMessage = "“" + nameOfCheck + "”"
							+ "的字数长度最低不能少于：" + minLength + " 个字符！";
		} else if (minLength == maxLength) {
			theMessage = "“" + nameOfCheck + "”"
							+ "的字数长度必须为：" + minLength + " 个字符！";
		} else {
			// Any other pair is printed as a range with no check that minLength is below
			// maxLength, so (20, 6) would read "6～20" reversed as "20～6".
			theMessage = "“" + nameOfCheck + "”"
							+ "的字数长度范围为：" + minLength + "～" + maxLength + "！";
		}
		
		return theMessage;
	}
	
	
	/**
	 * <p>Description: 生成一个非法数据异常，称为“数据长度错误”</p>
	 * @param nameOfCheck 数据的名称
	 * @param minLength 数据最小长度，若同最大长度则表示指定长度，若为负数则只指定了 "最多" 长度
	 * @param maxLength 数据最大长度，若为负数则只指定了 "最少" 长度
	 * @return 返回一个非法数据异常
	 */
	public static IllegalDataException getIllegalLengthException(final String nameOfCheck, 
																	final int minLength, final int maxLength) {
		final String theMessage = getIllegalLengthMessage(nameOfCheck, minLength, maxLength);
		
		return new IllegalDataException(theMessage);
	}
	
	
	/**
	 * <p>Description: 获取“数值错误”的消息提醒</p>
	 * @param nameOfCheck 数据的名称
	 * @param minValue 数据最小 int 值，若同最大值则表示指定值
	 * @param maxValue 数据最大 int 值
	 * @return 返回指定数据的“数值错误”的实际提醒
	 */
	private static String getIllegalRangeMessage(final String nameOfCheck,
													final int minValue, final int maxValue) {
		String theMessage = null;
		// Equal bounds mean a single allowed value; there is no negative sentinel here, so any
		// int, including negatives, is printed as given.
		if (minValue == maxValue) {
			theMessage = "“" + nameOfCheck + "”"
							+ "的数值只能是：" + minValue + " ！";
		} else {
			theMessage = "“" + nameOfCheck + "”"
							+ "的数值范围为：" + minValue + "～" + maxValue + "！";
		}
		
		return theMessage;
	}
	
	
	/**
	 * <p>Description: 生成一个非法数据异常，称为“数值错误”</p>
	 * @param nameOfCheck 数据的名称
	 * @param minValue 数据最小 int 值，若同最大值则表示指定值
	 * @param maxValue 数据最大 int 值
	 * @return 返回一个非法数据异常
	 */
	public static IllegalDataException getIllegalRangeException(final String nameOfCheck, 
																	final int minValue, final int maxValue) {
		final String theMessage = getIllegalRangeMessage(nameOfCheck, minValue, maxValue);
		
		return new IllegalDataException(theMessage);
	}
	
	
	/**
	 * <p>Description: 获取“数值错误”的消息提醒</p>
	 * @param nameOfCheck 数据的名称
	 * @param minValue 数据最小时间值，若同最大值则表示指定值，若为空则只限定最晚时间
	 * @param maxValue 数据最大时间值，若为空则只限定最早时间
	 * @param style 日期表现形式
	 * @return 返回指定数据的“数值错误”的实际提醒
	 */
	private static String getIllegalRangeMessage(final String nameOfCheck,
													final Date minValue, final Date maxValue, final String style) {
		String theMessage = null;
		// A null minValue is tested first, so if both dates are null the message formats a null
		// maxValue; what that prints depends on StringUtil.formatDateTime.
		if (minValue == null) {
			theMessage = "“" + nameOfCheck + "”"
							+ "的日期不能晚于：" + StringUtil.formatDateTime(maxValue, style) + " ！";
		} else if (maxValue == null) {
			theMessage = "“" + nameOfCheck + "”"
							+ "的日期不能早于：" + StringUtil.formatDateTime(minValue, style) + " ！";
		} else if (minValue.equals(maxValue)) {
			theMessage = "“" + nameOfCheck + "”"
							+ "的日期只能是：" + StringUtil.formatDateTime(minValue, style) + " ！";
		} else {
			theMessage = "“" + nameOfCheck + "”"
							+ "的日期范围为：" + StringUtil.formatDateTime(minValue, style) 
							+ "～" + StringUtil.formatDateTime(maxValue, style) + "！";
		}
		
		return theMessage;
	}
	
	
	/**
	 * <p>Description: 生成一个非法数据异常，称为“数值错误”</p>
	 * @param nameOfCheck 数据的名称
	 * @param minValue 数据最小时间值，若同最大值则表示指定值，若为空则只限定最晚时间
	 * @param maxValue 数据最大时间值，若为空则只限定最早时间
	 * @return 返回一个非法数据异常
	 */
	public static IllegalDataException getIllegalRangeException(final String nameOfCheck, 
																	final Date minValue, final Date maxValue) {
		// The default style gives messages such as "2020-01-31 08:05:00"; pass a style to the
		// four-argument overload to show less precision.
		return getIllegalRangeException(nameOfCheck, minValue, maxValue, "yyyy-MM-dd HH:mm:ss");
	}
	
	
	/**
	 * <p>Description: 生成一个非法数据异常，称为“数值错误”</p>
	 * @param nameOfCheck 数据的名称
	 * @param minValue 数据最小时间值，若同最大值则表示指定值，若为空则只限定最晚时间
	 * @param maxValue 数据最大时间值，若为空则只限定最早时间
	 * @param style 日期的表现样式
	 * @return 返回一个非法数据异常
	 */
	public static IllegalDataException getIllegalRangeException(final String nameOfCheck, 
																	final Date minValue, final Date maxValue, 
																	final String style) {
		final String theMessage = getIllegalRangeMessage(nameOfCheck, minValue, maxValue, style);
		
		return new IllegalDataException(theMessage);
	}
	
	
	/**
	 * <p>Description: 获取“数量错误”的消息提醒</p>
	 * @param nameOfCheck 需要选择的数据的名称
	 * @param minCount 最少需要选择的数量，若为负数则表示可以选择不超过 maxCount 个，若同最大值则表示只能选择指定数量个
	 * @param maxCount 最多选择的数量，若为负数则表示至少需要选择 minCount 个
	 * @return 返回指定数据的“数量错误”的实际提醒
	 */
	private static String getIllegalCountMessage(String nameOfCheck, int minCount, int maxCount) {
		String theMessage = null;
		// Same sentinel rule as the length message: negative minCount means only an upper limit,
		// negative maxCount means only a lower limit, checked in that order.
		if (minCount < 0) {
			theMessage = "至多选择 " + maxCount + " 个" + "“" 
						+ nameOfCheck + "”" + "！";
		} else if (maxCount < 0) {
			theMessage = "至少选择 " + minCount + " 个" + "“" 
						+ nameOfCheck + "”" + "！";
		} else if (minCount == maxCount) {
			theMessage = "只能选择 " + minCount + " 个" + "“" 
						+ nameOfCheck + "”" + "！";
		} else {
			theMessage = "“" + nameOfCheck + "”" 
						+ "的选择范围为：" + minCount + "～" + maxCount + " 个！";
		}
		
		return theMessage;
	}
	
	
	/**
	 * <p>Description: 生成一个非法数据异常，称为“数量错误”</p>
	 * @param nameOfCheck 需要选择的数据的名称
	 * @param minCount 最少需要选择的数量，若为负数则表示可以选择不超过 maxCount 个，若同最大值则表示只能选择指定数量个
	 * @param maxCount 最多选择的数量，若为负数则表示至少需要选择 minCount 个
	 * @return 返回一个非法数据异常
	 */
	public static IllegalDataException getIllegalCountException(final String nameOfCheck, 
																	final int minCount, final int maxCount) {
		final String theMessage = getIllegalCountMessage(nameOfCheck, minCount, maxCount);
		
		return new IllegalDataException(theMessage);
	}
	
	
	/**
	 * <p>Description: 获取“格式非法”的消息提醒</p>
	 * @param nameOfCheck 数据的名称
	 * @return 返回指定数据的“格式非法”的实际提醒
	 */
	private static String getIllegalFormatMessage(final String nameOfCheck) {
		final String theMessage = "“" + nameOfCheck + "”格式错误！";
		
		return theMessage;
	}
	
	
	/**
	 * <p>Description: 获取“格式非法”的消息提醒</p>
	 * @param nameOfCheck 数据的名称
	 * @param rule 验证该数据时所依赖的规则
	 * @return 返回指定数据的“格式非法”的实际提醒
	 */
	private static String getIllegalFormatMessage(final String nameOfCheck, 
														final ValidatorRule rule) {
		String theMessage = null;
		
		// An empty rule message falls back to the plain format error, so the rule's logic is only
		// shown when there is text to put beside it.
		if (StringUtil.isEmpty(rule.getMessage())) {
			theMessage = "“" + nameOfCheck + "”格式错误！";
		} else if (rule.getLogic() == ValidatorRule.Logic.AllMatch) {
			theMessage = "“" + nameOfCheck + "”格式错误（格式："
							+ rule.getMessage() + "）！";
		} else if (rule.getLogic() == ValidatorRule.Logic.ShouldContain) {
			theMessage = "“" + nameOfCheck + "”格式错误（应该包含："
							+ rule.getMessage() + "）！";
		} else if (rule.getLogic() == ValidatorRule.Logic.NotContain) {
			theMessage = "“" + nameOfCheck + "”格式错误（不能含有："
							+ rule.getMessage() + "）！";
		}
		
		return theMessage;
	}
	
	
	/**
	 * <p>Description: 生成一个非法数据异常，称为“格式非法”</p>
	 * @param nameOfCheck 数据的名称
	 * @return 返回一个非法数据异常
	 */
	public static IllegalDataException getIllegalFormatException(final String nameOfCheck) {
		final String theMessage = getIllegalFormatMessage(nameOfCheck);
		
		return new IllegalDataException(theMessage);
	}
	
	
	/**
	 * <p>Description: 生成一个非法数据异常，称为“格式非法”</p>
	 * @param nameOfCheck 数据的名称
	 * @param rule 验证该数据时所依赖的规则
	 * @return 返回一个非法数据异常
	 */
	public static IllegalDataException getIllegalFormatException(final String nameOfCheck, 
																	final ValidatorRule rule) {
		final String theMessage = getIllegalFormatMessage(nameOfCheck, rule);
		
		return new IllegalDataException(theMessage);
	}
	
	
	/**
	 * <p>Description: 获取“数据存在”的消息提醒</p>
	 * @param nameOfCheck 数据的名称
	 * @return 返回指定数据的“数据存在”的实际提醒
	 */
	private static String getDataExistMessage(final String nameOfCheck) {
		final String theMessage = "“" + nameOfCheck + "”已经存在！";
		
		return theMessage;
	}
	
	
	/**
	 * <p>Description: 生成一个非法数据异常，称为“数据存在”</p>
	 * @param nameOfCheck 数据的名称
	 * @return 返回一个非法数据异常
	 */
	public static IllegalDataException getDataExistException(final String nameOfCheck) {
		final String theMessage = getDataExistMessage(nameOfCheck);
		
		return new IllegalDataException(theMessage);
	}
	
	
	/**
	 * <p>Description: 获取“关键词存在”的消息提醒</p>
	 * @param nameOfCheck 数据的名称
	 * @return 返回指定数据的“关键词存在”的实际提醒
	 */
	private static String getStopwordExistMessage(final String nameOfCheck) {
		final String theMessage = "“" + nameOfCheck + "”中包含非法关键词！";
		
		return theMessage;
	}
	
	
	/**
	 * <p>Description: 生成一个非法数据异常，称为“关键词存在”</p>
	 * @param nameOfCheck 数据的名称
	 * @return 返回一个非法数据异常
	 */
	public static IllegalDataException getStopwordExistException(final String nameOfCheck) {
		final String theMessage = getStopwordExistMessage(nameOfCheck);
		
		return new IllegalDataException(theMessage);
	}
}
