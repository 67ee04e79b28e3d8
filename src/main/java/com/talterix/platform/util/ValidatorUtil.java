package com.talterix.platform.util;

import com.talterix.platform.exception.IllegalDataException;
import com.talterix.platform.policy.kfs.StopwordUtil;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Pattern;

/**   
 * 数据验证工具
 *   
 */
public class ValidatorUtil {

    /**
     * This is a static utility class, so the private constructor stops it from being instantiated.
     */
    private ValidatorUtil() {}

    ///////////////////////////////////////////////////////////////////////////
    //  数据格式验证
    ///////////////////////////////////////////////////////////////////////////

    /*
     * 是否为数字
     */
    public static final boolean isNumber(String input) {
        // Each isXxx check delegates to one ValidatorRule constant, so what a valid value looks
        // like is defined by that rule.
        return ValidatorRule.Number.match(input);
    }

    /*
     * 是否为英文
     */
    public static final boolean isEnglish(String input) {
        return ValidatorRule.English.match(input);
    }

    /*
     * 是否为中文
     */
    public static final boolean isChinese(String input) {
        return ValidatorRule.Chinese.match(input);
    }
    
    /*
     * 是否为关键字
     */
    public static final boolean isKeyword(String input) {
        return ValidatorRule.Keyword.match(input);
    }

    /*
     * 是否为登录名
     */
    public static final boolean isLoginName(String input) {
        return ValidatorRule.LoginName.match(input);
    }

    /*
     * 是否为整型
     */
    public static final boolean isInt(String input) {
        // Any NumberFormatException, including null, empty input and values outside the int range,
        // yields false. So "2147483648" fails here and passes isLong.
        boolean flag = true;
        try {
            Integer.parseInt(input);
        } catch (NumberFormatException e) {
            flag = false;
        }
        return flag;
    }

    /*
     * 是否为长整型
     */
    public static final boolean isLong(String input) {
        // Same as isInt but over the long range. Null and empty input also return false, because
        // parseLong reports them as NumberFormatException.
        boolean flag = true;
        try {
            Long.parseLong(input);
        } catch (NumberFormatException e) {
            flag = false;
        }
        return flag;
    }
    
    /*
     * 是否为手机号码
     */
    public static final boolean isMobile(String input) {
        return ValidatorRule.Mobile.match(input);
    }

    /*
     * 是否为电话号码
     */
    public static final boolean isPhone(String input) {
        return ValidatorRule.Phone.match(input);
    }

    /*
     * 是否为邮编
     */
    public static final boolean isPostCode(String input) {
        return ValidatorRule.PostCode.match(input);
    }

    /*
     * 是否为QQ号码
     */
    public static final boolean isQQCode(String input) {
        return ValidatorRule.QQCode.match(input);
    }

    /*
     * 是否为身份证号码
     */
    public static final boolean isIDCode(String input) {
        return ValidatorRule.IDCode.match(input);
    }

    /*
     * 是否为IP地址
     */
    public static final boolean isIP(String input) {
        return ValidatorRule.IP.match(input);
    }

    /*
     * 是否为EMAIL地址
     */
    public static final boolean isEmail(String input) {
        return ValidatorRule.Email.match(input);
    }

    /*
     * 是否为域名地址
     */
    public static final boolean isDomain(String input) {
        return ValidatorRule.Domain.match(input);
    }

    /*
     * 是否为URL地址
     */
    public static final boolean isURL(String input) {
        return ValidatorRule.URL.match(input);
    }

    /*
     * 是否为日期
     */
    public static final boolean isDate(String input) {
        return ValidatorRule.Date.match(input);
    }

    /*
     * 是否为时间
     */
    public static final boolean isTime(String input) {
        return ValidatorRule.Time.match(input);
    }

    /*
     * 判断在合法长区间内
     */
    public static final boolean isLengthBetween(String input, int minLength, int maxLength) {
        // Length comes from StringUtil.size, so for null input the result depends on what that
        // method returns for null.
        final int length = StringUtil.size(input);
        boolean flag = true;
        // Each bound is applied only when it is 0 or more, so -1 means unbounded. With minLength 2
        // and maxLength 5, length 5 passes and length 6 fails. If minLength exceeds maxLength, no
        // length can pass.
        if (minLength > -1) {
            flag = flag && (length >= minLength);
        }
        if (maxLength > -1) {
            flag = flag && (length <= maxLength);
        }
        return flag;
    }
    
    /*
     * 判断在合法数区间内
     */
    public static final boolean isValueBetween(int input, int minValue, int maxValue) {
        // Both ends are inclusive, so for the range 1..10 the values 1 and 10 pass while 0 and 11
        // fail.
        if (input >= minValue && input <= maxValue) {
            return true;
        }
        return false;
    }
    
    /**
     * 判断在合法有效期间内，起止日期为null代表无限制
     */
    public static final boolean isValueBetween(Date input, Date minValue, Date maxValue) {
        boolean flag = true;
        if (minValue != null) {
            // Both ends are inclusive, because a date equal to a bound counts as inside it. A null
            // minValue or maxValue leaves that side open, and with both null every input passes.
            flag = flag && (DateUtil.isBefore(minValue, input) || DateUtil.isSame(minValue, input));
        }
        if (maxValue != null) {
            flag = flag && (DateUtil.isBefore(input, maxValue) || DateUtil.isSame(input, maxValue));
        }
        return flag;
    }
    
    /*
     * 判断在合法参数区间内
     */
    public static final boolean isCountBetween(int[] input, int minCount, int maxCount) {
        final int size = StringUtil.size(input);
        boolean flag = true;
        // As in isLengthBetween, a negative minCount or maxCount disables that side of the bound.
        if (minCount > -1) {
            flag = flag && (size >= minCount);
        }
        if (maxCount > -1) {
            flag = flag && (size <= maxCount);
        }
        return flag;
    }

    /*
     * 判断在合法参数区间内
     */
    public static final boolean isCountBetween(boolean[] input, int minCount, int maxCount) {
        final int size = StringUtil.size(input);
        boolean flag = true;
        if (minCount > -1) {
            flag = flag && (size >= minCount);
        }
        if (maxCount > -1) {
            flag = flag && (size <= maxCount);
        }
        return flag;
    }
    
    /*
     * 判断在合法参数区间内
     */
    public static final boolean isCountBetween(Object[] input, int minCount, int maxCount) {
        final int size = StringUtil.size(input);
        boolean flag = true;
        if (minCount > -1) {
            flag = flag && (size >= minCount);
        }
        if (maxCount > -1) {
            flag = flag && (size <= maxCount);
        }
        return flag;
    }
    
    /*
     * 正则表达式验证
     */
    public static final boolean validate(String regex, String input) {
        // Null or empty regex or input yields false rather than an exception, so an empty input
        // never matches, even a pattern that would accept "".
        if (StringUtil.isEmpty(regex) || StringUtil.isEmpty(input)) {
            return false;
        }
        // The pattern is compiled on every call and matched case-insensitively against the whole
        // input. matches() requires a full match, not a substring find.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(input).matches();
    }

    ///////////////////////////////////////////////////////////////////////////
    //  数据验证
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 验证非不空的字符数据，默认不检验违禁词。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired) {
        // The shorter overloads all delegate here. Unset length bounds become -1 (unchecked), an
        // unset rule becomes ValidatorRule.Empty, an unset splitor becomes null (whole-input
        // matching), and stopword checking defaults to off.
        return validateString(input, nameOfCheck, isRequired, -1, -1, ValidatorRule.Empty, null, false);
    }
    
    /**
     * 验证非不空的字符数据。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param isCheckStopword 内容是否检验违禁词信息
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, boolean isCheckStopword) {
        return validateString(input, nameOfCheck, isRequired, -1, -1, ValidatorRule.Empty, null, isCheckStopword);
    }
    
    /**
     * 验证非不空的字符数据。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param rule 内容匹配规则
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, ValidatorRule rule) {
        return validateString(input, nameOfCheck, isRequired, -1, -1, rule, null, false);
    }
    
    /**
     * 验证非不空的字符数据。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param rule 内容匹配规则
     * @param splitor 分割字符串
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, ValidatorRule rule, String splitor) {
        return validateString(input, nameOfCheck, isRequired, -1, -1, rule, splitor, false);
    }
    
    /**
     * 验证非不空的字符数据<br/>
     * 不通过会抛出IllegalDataException异常。默认不检验违禁词。
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minLength 内容长度最小值，小于0代表不检查
     * @param maxLength 内容长度最大值，小于0代表不检查
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, int minLength, int maxLength) {
        return validateString(input, nameOfCheck, isRequired, minLength, maxLength, ValidatorRule.Empty, null, false);
    }

    /**
     * 验证非不空的字符数据。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minLength 内容长度最小值，小于0代表不检查
     * @param maxLength 内容长度最大值，小于0代表不检查
     * @param isCheckStopword 内容是否检验违禁词信息
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, int minLength, int maxLength, boolean isCheckStopword) {
        return validateString(input, nameOfCheck, isRequired, minLength, maxLength, ValidatorRule.Empty, null, isCheckStopword);
    }
    
    /**
     * 验证非不空的字符数据。默认不检查违禁词。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minLength 内容长度最小值，小于0代表不检查
     * @param maxLength 内容长度最大值，小于0代表不检查
     * @param rule 内容匹配规则
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, int minLength, int maxLength, ValidatorRule rule) {
        return validateString(input, nameOfCheck, isRequired, minLength, maxLength, rule, null, false);
    }
    
    /**
     * 验证非不空的字符数据。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minLength 内容长度最小值，小于0代表不检查
     * @param maxLength 内容长度最大值，小于0代表不检查
     * @param rule 内容匹配规则
     * @param isCheckStopword 内容是否检验违禁词信息
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, int minLength, int maxLength, ValidatorRule rule, boolean isCheckStopword) {
        return validateString(input, nameOfCheck, isRequired, minLength, maxLength, rule, null, isCheckStopword);
    }
    
    /**
     * 验证非不空的字符数据。默认不检查违禁词。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minLength 内容长度最小值，小于0代表不检查
     * @param maxLength 内容长度最大值，小于0代表不检查
     * @param rule 内容匹配规则
     * @param splitor 分割字符串
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, int minLength, int maxLength, ValidatorRule rule, String splitor) {
        return validateString(input, nameOfCheck, isRequired, minLength, maxLength, rule, splitor, false);
    }
    
    /**
     * 验证非不空的字符数据。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minLength 内容长度最小值，小于0代表不检查
     * @param maxLength 内容长度最大值，小于0代表不检查
     * @param rule 内容匹配规则
     * @param splitor 分割字符串
     * @param isCheckStopword 内容是否检验违禁词信息
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, int minLength, int maxLength, ValidatorRule rule, String splitor, boolean isCheckStopword) {
        // 避免null值和为""
        boolean isEmpty = StringUtil.isEmpty(input);
        // Required and optional paths run the same checks in the same order: length, then format,
        // then stopwords. The only difference is that empty input throws when required and skips
        // every check when optional. An edit to one branch must be mirrored in the other and in
        // the ValidatorChain overload.
        if (isRequired) {
            if (isEmpty) {
                throw IllegalDataException.getEmptyDataException(nameOfCheck);
            }
            // A negative minLength or maxLength turns off that side of the bound, so the overloads
            // passing -1, -1 check no length at all.
            if (!isLengthBetween(input, minLength, maxLength)) {
                throw IllegalDataException.getIllegalLengthException(nameOfCheck, minLength, maxLength);
            }
            if (rule != null) {
                if (!StringUtil.isEmpty(splitor)) {
                    String[] parts = StringUtil.split(input, splitor);
                    for (int i = 0; i < StringUtil.size(parts); i++) {
                        if (!rule.match(parts[i])) {
                            throw IllegalDataException.getIllegalFormatException(nameOfCheck, rule);
                        }
                    }
                } else {
                    if (!rule.match(input)) {
                        throw IllegalDataException.getIllegalFormatException(nameOfCheck, rule);
                    }
                }
            }
            // The stopword check runs last, so input that also fails length or format reports that
            // failure instead of the stopword one.
            if (isCheckStopword && StopwordUtil.doCheckExist(input)) {
                throw IllegalDataException.getStopwordExistException(nameOfCheck);
            }
        } else {
            if (!isEmpty) {
                if (!isLengthBetween(input, minLength, maxLength)) {
                    throw IllegalDataException.getIllegalLengthException(nameOfCheck, minLength, maxLength);
                }
                if (rule != null) {
                    if (!StringUtil.isEmpty(splitor)) {
                        String[] parts = StringUtil.split(input, splitor);
                        for (int i = 0; i < StringUtil.size(parts); i++) {
                            if (!rule.match(parts[i])) {
                                throw IllegalDataException.getIllegalFormatException(nameOfCheck, rule);
                            }
                        }
                    } else {
                        if (!rule.match(input)) {
                            throw IllegalDataException.getIllegalFormatException(nameOfCheck, rule);
                        }
                    }
                }
                if (isCheckStopword && StopwordUtil.doCheckExist(input)) {
                    throw IllegalDataException.getStopwordExistException(nameOfCheck);
                }
            }
        }
        return true;
    }
    
    /**
     * 验证非不空的字符数据。默认不检查违禁词。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minLength 内容长度最小值，小于0代表不检查
     * @param maxLength 内容长度最大值，小于0代表不检查
     * @param chain 内容匹配规则
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, int minLength, int maxLength, ValidatorChain chain) {
        return validateString(input, nameOfCheck, isRequired, minLength, maxLength, chain, null, false);
    }
    
    /**
     * 验证非不空的字符数据。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minLength 内容长度最小值，小于0代表不检查
     * @param maxLength 内容长度最大值，小于0代表不检查
     * @param chain 内容匹配规则
     * @param splitor 分割字符串
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, int minLength, int maxLength, ValidatorChain chain, String splitor) {
        return validateString(input, nameOfCheck, isRequired, minLength, maxLength, chain, splitor, false);
    }

    /**
     * 验证非不空的字符数据。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minLength 内容长度最小值，小于0代表不检查
     * @param maxLength 内容长度最大值，小于0代表不检查
     * @param chain 内容匹配规则
     * @param isCheckStopword 内容是否检验违禁词信息
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, int minLength, int maxLength, ValidatorChain chain, boolean isCheckStopword) {
        return validateString(input, nameOfCheck, isRequired, minLength, maxLength, chain, null, isCheckStopword);
    }
    
    /**
     * 验证非不空的字符数据。<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入字符数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minLength 内容长度最小值，小于0代表不检查
     * @param maxLength 内容长度最大值，小于0代表不检查
     * @param chain 内容匹配规则
     * @param splitor 分割字符串
     * @param isCheckStopword 内容是否检验违禁词信息
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateString(String input, String nameOfCheck, boolean isRequired, int minLength, int maxLength, ValidatorChain chain, String splitor, boolean isCheckStopword) {
        // 避免null值和为""
        boolean isEmpty = StringUtil.isEmpty(input);
        // This mirrors the ValidatorRule overload step for step, with a ValidatorChain doing the
        // matching. A null chain skips format checking entirely.
        if (isRequired) {
            if (isEmpty) {
                throw IllegalDataException.getEmptyDataException(nameOfCheck);
            }
            if (!isLengthBetween(input, minLength, maxLength)) {
                throw IllegalDataException.getIllegalLengthException(nameOfCheck, minLength, maxLength);
            }
            if (chain != null) {
                if (!StringUtil.isEmpty(splitor)) {
                    String[] parts = StringUtil.split(input, splitor);
                    for (int i = 0; i < StringUtil.size(parts); i++) {
                        if (!chain.match(parts[i])) {
                            // Unlike the ValidatorRule overload, the format exception here is
                            // built without a rule argument.
                            throw IllegalDataException.getIllegalFormatException(nameOfCheck);
                        }
                    }
                } else {
                    if (!chain.match(input)) {
                        throw IllegalDataException.getIllegalFormatException(nameOfCheck);
                    }
                }
            }
            if (isCheckStopword && StopwordUtil.doCheckExist(input)) {
                throw IllegalDataException.getStopwordExistException(nameOfCheck);
            }
        } else {
            if (!isEmpty) {
                if (!isLengthBetween(input, minLength, maxLength)) {
                    throw IllegalDataException.getIllegalLengthException(nameOfCheck, minLength, maxLength);
                }
                if (chain != null) {
                    if (!StringUtil.isEmpty(splitor)) {
                        String[] parts = StringUtil.split(input, splitor);
                        for (int i = 0; i < StringUtil.size(parts); i++) {
                            if (!chain.match(parts[i])) {
                                throw IllegalDataException.getIllegalFormatException(nameOfCheck);
                            }
                        }
                    } else {
                        if (!chain.match(input)) {
                            throw IllegalDataException.getIllegalFormatException(nameOfCheck);
                        }
                    }
                }
                if (isCheckStopword && StopwordUtil.doCheckExist(input)) {
                    throw IllegalDataException.getStopwordExistException(nameOfCheck);
                }
            }
        }
        return true;
    }
    
    /**
     * 验证整型数据是否在区间内<br/>
     * 不通过会抛出IllegalDataException异常
     * 
     * @param input 输入整型数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param minValue 内容数值最小值
     * @param maxValue 内容数值最大值
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateInt(int input, String nameOfCheck, int minValue, int maxValue) {
        // The range is inclusive at both ends. On failure the exception carries the bounds so the
        // message can show the allowed range.
        if (!isValueBetween(input, minValue, maxValue)) {
            throw IllegalDataException.getIllegalRangeException(nameOfCheck, minValue, maxValue);
        }
        return true;
    }
    
    /**
     * 验证时间，默认格式yyyy-MM-dd HH:mm:ss
     * 
     * @param input 输入时间数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateDate(Date input, String nameOfCheck, boolean isRequired) {
        return validateDate(input, nameOfCheck, isRequired, null, null, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 验证时间，默认格式yyyy-MM-dd HH:mm:ss
     * 
     * @param input 输入时间数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minValue 内容时间最小值
     * @param maxValue 内容时间最大值
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateDate(Date input, String nameOfCheck, boolean isRequired, Date minValue, Date maxValue) {
        return validateDate(input, nameOfCheck, isRequired, minValue, maxValue, "yyyy-MM-dd HH:mm:ss");
    }
    
    /**
     * 验证时间
     * 
     * @param input 输入时间数据
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minValue 内容时间最小值
     * @param maxValue 内容时间最大值
     * @param style 转化格式
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateDate(Date input, String nameOfCheck, boolean isRequired, Date minValue, Date maxValue, String style) {

        // A null input throws only when required. An optional null date passes without a range
        // check.
        if (isRequired) {
            if (input == null) {
                throw IllegalDataException.getEmptyDataException(nameOfCheck);
            }
            // The range check is inclusive, and a null bound leaves that side open. The style only
            // shapes the dates in the error message.
            if (!isValueBetween(input, minValue, maxValue)) {
                throw IllegalDataException.getIllegalRangeException(nameOfCheck, minValue, maxValue, style);
            }
        } else {
            if (input != null) {
                if (!isValueBetween(input, minValue, maxValue)) {
                    throw IllegalDataException.getIllegalRangeException(nameOfCheck, minValue, maxValue, style);
                }
            }
        }
        return true;
    }
    
    /**
     * 验证参数<br/>
     * 不通过会抛出IllegalDataException异常<br/>
     * 
     * @param input 输入整型数组
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minCount 内容批量数最小值
     * @param maxCount 内容批量数最大值
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateCount(int[] input, String nameOfCheck, boolean isRequired, int minCount, int maxCount) {
        // For validateCount, a size of 0 is treated as "nothing selected". When the array is
        // required this raises the empty-select exception before any count bound is considered.
        final int size = StringUtil.size(input);
        if (isRequired) {
            if (size == 0) {
                throw IllegalDataException.getEmptySelectException(nameOfCheck);
            }
            if (!isCountBetween(input, minCount, maxCount)) {
                throw IllegalDataException.getIllegalCountException(nameOfCheck, minCount, maxCount);
            }
        } else {
            // An optional array with no elements passes, even when minCount is above 0. Bounds
            // apply only once something is selected.
            if (size > 0) {
                if (!isCountBetween(input, minCount, maxCount)) {
                    throw IllegalDataException.getIllegalCountException(nameOfCheck, minCount, maxCount);
                }
            }
        }
        return true;
    }

    /**
     * 验证参数<br/>
     * 不通过会抛出IllegalDataException异常<br/>
     * 
     * @param input 输入布尔型数组
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minCount 内容批量数最小值
     * @param maxCount 内容批量数最大值
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateCount(boolean[] input, String nameOfCheck, boolean isRequired, int minCount, int maxCount) {
        // Same rules as the int[] overload: a required empty array fails, and an optional empty
        // array passes without bounds.
        final int size = StringUtil.size(input);
        if (isRequired) {
            if (size == 0) {
                throw IllegalDataException.getEmptySelectException(nameOfCheck);
            }
            if (!isCountBetween(input, minCount, maxCount)) {
                throw IllegalDataException.getIllegalCountException(nameOfCheck, minCount, maxCount);
            }
        } else {
            if (size > 0) {
                if (!isCountBetween(input, minCount, maxCount)) {
                    throw IllegalDataException.getIllegalCountException(nameOfCheck, minCount, maxCount);
                }
            }
        }
        return true;
    }

    /**
     * 验证参数<br/>
     * 不通过会抛出IllegalDataException异常<br/>
     * 
     * @param input 输入数组
     * @param nameOfCheck 指定用于在提示中的参数名称
     * @param isRequired 内容是否必需
     * @param minCount 内容批量数最小值
     * @param maxCount 内容批量数最大值
     * @return 一定返回true标识检查结果通过，否则抛出异常。
     */
    public static final boolean validateCount(Object[] input, String nameOfCheck, boolean isRequired, int minCount, int maxCount) {
        // Same rules as the int[] overload. Null elements still count toward the size.
        final int size = StringUtil.size(input);
        if (isRequired) {
            if (size == 0) {
                throw IllegalDataException.getEmptySelectException(nameOfCheck);
            }
            if (!isCountBetween(input, minCount, maxCount)) {
                throw IllegalDataException.getIllegalCountException(nameOfCheck, minCount, maxCount);
            }
        } else {
            if (size > 0) {
                if (!isCountBetween(input, minCount, maxCount)) {
                    throw IllegalDataException.getIllegalCountException(nameOfCheck, minCount, maxCount);
                }
            }
        }
        return true;
    }
    
    public static void main(String[] args) throws IOException {

    }
}
