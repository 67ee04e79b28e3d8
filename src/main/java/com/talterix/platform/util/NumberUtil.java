package com.talterix.platform.util;

import java.util.Arrays;
import java.util.Random;

/**
 * 数字处理的静态通用方法工具库类。
 */
public class NumberUtil {
	private NumberUtil() {
	}
	
	/**
	 * 字符串已 true/false 形式返回
	 * @param value 要转换的字符串值
	 * @return 如果传入的值为 1、true、on（不分大小写）则返回 true，否则返回 false
	 */
	public static final boolean parseBool(String value) {
		return parseBool(value, false);
	}
	
	/**
	 * 字符串已 true/false 形式返回
	 * @param value 要转换的字符串值
	 * @param defaultValue
	 * @return 如果传入值为 null 或空字符串则返回指定的 defaultValue 值，否则返回：
	 * <br />如果传入值为「1、true、on，不分大小写」则返回 true，否则返回 false
	 */
	public static final boolean parseBool(String value, boolean defaultValue) {
		if (StringUtil.isEmpty(value)) {
			return defaultValue;
		}
		// "1" is matched exactly, while "true" and "on" are compared in lower case, so "TRUE" and
		// "On" also count as true. Any other non-empty text is false, not the default.
		if (StringUtil.isSame(value, "1") || StringUtil.isSame(value.toLowerCase(), "true") || StringUtil.isSame(value.toLowerCase(), "on")) {
			return true;
		}
		return false;
	}

	public static final Boolean parseBoolean(String value) {
		// The default is Boolean false, not null, so this overload never returns null.
		return parseBoolean(value, false);
	}
	
	public static final Boolean parseBoolean(String value, Boolean defaultValue) {
		if (StringUtil.isEmpty(value)) {
			return defaultValue;
		}
		if (StringUtil.isSame(value, "1") || StringUtil.isSame(value.toLowerCase(), "true") || StringUtil.isSame(value.toLowerCase(), "on")) {
			return true;
		}
		return false;
	}
	
	public static final int parseInt(String value) {
		return parseInt(value, 0);
	}
	
	public static final int parseInt(String value, int defaultValue) {
		// Text that isInt rejects returns the default without parsing. The catch still covers
		// strings that isInt accepts but Integer.parseInt refuses.
		if (!StringUtil.isInt(value)) {
			return defaultValue;
		}
		
		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	public static final Integer parseInteger(String value) {
		// Unlike parseInt, the default here is null, so callers can tell "absent or invalid" apart
		// from 0.
		return parseInteger(value, null);
	}
	
	public static final Integer parseInteger(String value, Integer defaultValue) {
		if (!StringUtil.isInt(value)) {
			return defaultValue;
		}
		
		try {
			return Integer.valueOf(value);
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	public static final Long parseLong(String value) {
		return parseLong(value, null);
	}
	
	public static final Long parseLong(String value, Long defaultValue) {
		// The gate here is isNumber, not isInt, so what passes depends on that check. Anything
		// Long.valueOf then refuses falls back to the default.
		if (!StringUtil.isNumber(value)) {
			return defaultValue;
		}
		
		try {
			return Long.valueOf(value);
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	public static final Float parseFloat(String value, Float defaultValue) {
		// Only emptiness is checked before parsing, so Float.valueOf decides the rest; for example
		// "1e3" parses to 1000.0.
		if (StringUtil.isEmpty(value)) {
			return defaultValue;
		}
		
		try {
			return Float.valueOf(value);
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	/**
	 * 生成 0 ~ max 之间的随机数
	 * @param max 生成随机数的最大值（包含）
	 * @return 0 ~ max 之间的随机数
	 */
	public static final int getRandomNumber(int max) {
		return getRandomNumber(0, max);
	}
	
	private static final Random random = new Random();
	
	/**
	 * 生成两数之间的随机数
	 * @param min 生成随机数的最小值
	 * @param max 生成随机数的最大值（包含）
	 * @return 两数之间的随机数
	 */
	public static final int getRandomNumber(int min, int max) {
		// The bounds may come in either order. For min=5, max=2, dif is -3, so nextInt(4)+2 yields
		// 2 to 5 inclusive.
		int dif = max - min;
		
		if (dif == 0) {
			return max;
		}
		
		if (dif > 0) {
			return random.nextInt(dif + 1) + min;
		}
		else {
			dif = Math.abs(dif);
			return random.nextInt(dif + 1) + max;
		}
	}
	
	/**
	 * 生成 count 个指定范围内不重复的随机数
	 * @param count 要生成的指定范围内不重复的随机数数量
	 * @param min 生成随机数的最小值
	 * @param max 生成随机数的最大值（包含）
	 * @return 指定范围内不重复的随机数 数组
	 */
	public static final int[] getRandomNumberInArray(int count, int min, int max) {
		// A count below 1 yields an empty array instead of an error.
		if (count < 1) {
			return new int[0];
		}
		
		int[] ary = new int[count];
		int rnd;
		// A duplicate draw undoes the step with i--, so the loop repeats until count distinct
		// values are found. The range must therefore hold at least count values, or the loop never
		// ends.
		for (int i = 0; i < count; i++) {
			rnd = getRandomNumber(min, max);
			// Only the slots filled so far are compared, so an unfilled 0 is not taken as drawn.
			if (!StringUtil.isContainWith(Arrays.copyOf(ary, i), rnd)) {
				ary[i] = rnd;
			} else {
				i--;
			}
		}
		
		return ary;
	}
	
	/**
	 * 返回 numbers 中最大值
	 * @param numbers 
	 * @return numbers 中最大值
	 */
	public static final int max(int... numbers) {
		// A null or empty argument throws IllegalArgumentException instead of returning a sentinel
		// value.
		if (numbers != null && numbers.length != 0) {
			int max = numbers[0];
			
			for (int i = 1; i < numbers.length; i++) {
				if (numbers[i] > max) {
					max = numbers[i];
				}
			}
			
			return max;
		} else {
			throw new IllegalArgumentException("参数不能为 空（null 或长度为 0）！");
		}
	}
	
	/**
	 * 返回 numbers 中最小值
	 * @param numbers 
	 * @return numbers 中最小值
	 */
	public static final int min(int... numbers) {
		if (numbers != null && numbers.length != 0) {
			int min = numbers[0];
			
			for (int i = 1; i < numbers.length; i++) {
				if (numbers[i] < min) {
					min = numbers[i];
				}
			}
			
			return min;
		} else {
			throw new IllegalArgumentException("参数不能为 空（null 或长度为 0）！");
		}
	}
	
	public static void main(String[] args) {
		min(1, 2, 3, 4, 5);
		
		for (int i = 0; i < 10; i++) {
			System.out.println(getRandomNumber(1, 5));
		}
	}
	
	/**
	 * Java 是严格的 Type 区分类型，这里使用 short 是为了实际可以保存 无符号 8 位二进制数字的最大值 255 
	 */
	public static final short UnsignedMaxValue = 255; 
}
