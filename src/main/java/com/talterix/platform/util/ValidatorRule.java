/*
 * Describes a named validation rule of one of two kinds: a case-insensitive regex combined with a
 * Logic mode (whole match, contains at least once, must not contain), or a character check for
 * traditional Chinese or full-width characters handed to CharUtil. The public constants are preset
 * rules and getInstance builds unnamed regex rules. match tests input against either kind, while
 * replace, get and getRegex work only for regex rules with a compiled pattern. getNote and
 * getRegex turn a rule into message text and into a pattern string for client-side checks.
 */
package com.talterix.platform.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidatorRule {
    /**
     * 验证逻辑模式
     */
    public enum Logic {
	/**
	 * 不包含指定的字符
	 */
	NotContain(0),
	/**
	 * 至少包含一个指定的字符
	 */
	ShouldContain(1),
	/**
	 * 全部为指定的字符
	 */
	AllMatch(2);

	/**
	 * The code is exposed through getCode only; match compares the enum values themselves.
	 */
	private int code;

	Logic(int code) {
	    this.code = code;
	}

	public int getCode() {
	    return code;
	}
    }

    /**
     * 验证模式
     */
    private enum Manner {
	/**
	 * 正则表达模式
	 */
	Regex,
	/**
	 * 繁体中文检查模式
	 */
	FTChinese,
	/**
	 * 全角字符检查模式
	 */
	QJChar
    }

    /**
     * 空
     */
    public static final ValidatorRule Empty = new ValidatorRule("Empty", "", null);
    /**
     * 整数
     */
    public static final ValidatorRule Number = new ValidatorRule("Number", "\\d+", "整数");
    /**
     * 十六进制整数
     */
    public static final ValidatorRule HexNumber = new ValidatorRule("HexNumber", "[0-9a-f]+", "16进制整数");
    /**
     * 浮点数
     */
    public static final ValidatorRule FloatNumber = new ValidatorRule("FloatNumber", "[0-9]+(\\.[0-9]+)?", "浮点数");
    /**
     * 英文字母
     */
    public static final ValidatorRule English = new ValidatorRule("English", "[a-z]+", "英文字母");
    /**
     * 不包含全角符号，不包括中文
     */
    public static final ValidatorRule NoQJChar = new ValidatorRule("NoQJChar", Manner.QJChar, Logic.NotContain, "全角字符");
    /**
     * 汉字
     */
    public static final ValidatorRule Chinese = new ValidatorRule("Chinese", "[\\u4E00-\\u9FA5]+", "汉字");
    /**
     * 至少包含一个汉字
     */
    public static final ValidatorRule HasChinese = new ValidatorRule("HasChinese", "[\\u4E00-\\u9FA5]", Logic.ShouldContain, "汉字");
    /**
     * 不包含任何繁体汉字
     */
    public static final ValidatorRule NoFTChinese = new ValidatorRule("NoFTChinese", Manner.FTChinese, Logic.NotContain, "繁体文字");
    /**
     * 汉字/字母/数字的任意组合(不允许特殊字符)
     */
    public static final ValidatorRule Keyword = new ValidatorRule("Keyword", "[\\u4E00-\\u9FA5a-z0-9]+", "中文/数字/英文的组合");
    /**
     * 登录名称
     */
    public static final ValidatorRule LoginName = new ValidatorRule("LoginName", "[a-z][a-z0-9_]{5,19}", "英文开头的字母/数字/_的组合，长度范围：6~20");
    /**
     * 手机号码
     */
    public static final ValidatorRule Mobile = new ValidatorRule("Mobile", "1[358][0-9]{9}", "11 位数字");
    /**
     * 不包含手机号码
     */
    public static final ValidatorRule NoMobile = new ValidatorRule("NoMobile", "\\d{11}", Logic.NotContain, "手机号码");
    /**
     * 电话号码（格式是：区号-主机号(-分机号)）
     */
    public static final ValidatorRule Phone = new ValidatorRule("Phone", "\\d{2,4}-\\d{6,8}(-\\d+)?", "格式：区号-主机号(-分机号)");
    /**
     * 所有的电话号码（格式是：(国家代码-)区号-主机号-分机号）
     */
    public static final ValidatorRule PhoneAll = new ValidatorRule("PhoneAll", "(\\d{3,6}-)?\\d{2,4}-\\d{6,8}(-\\d+)?", "格式：(国家代码-)区号-主机号-分机号");
    /**
     * 不包含电话号码
     */
    public static final ValidatorRule NoPhone = new ValidatorRule("NoPhone", "(\\d{3,6}-)?\\d{3,4}-\\d{6,8}(-\\d+)?", Logic.NotContain, "电话");
    /**
     * 不包含电话与手机号码
     */
    public static final ValidatorRule NoPhoneMobile = new ValidatorRule("NoPhoneMobile", "(\\d{3,6}-)?(\\d{3,4}-\\d{6,8}(-\\d+)?)|\\d{11}", Logic.NotContain, "电话或手机");
    /**
     * 邮编
     */
    public static final ValidatorRule PostCode = new ValidatorRule("PostCode", "\\d{6}", "6 位数字");
    /**
     * QQ号码
     */
    public static final ValidatorRule QQCode = new ValidatorRule("QQCode", "[1-9][0-9]{4,}", "QQ 号码");
    /**
     * 不包含QQ号(不能含字符 QQ:1234567)
     */
    public static final ValidatorRule NoQQCode = new ValidatorRule("NoQQCode", "QQ(:|：)\\d{5,}", Logic.NotContain, "QQ 号码");
    /**
     * 身份证号码
     */
    public static final ValidatorRule IDCode = new ValidatorRule("IDCode", "[0-9x]{15}|[0-9x]{18}", "身份证号码");
    /**
     * Every constant built from a regex is compiled case-insensitively, so HexNumber accepts "FF"
     * and IDCode an upper-case X; with AllMatch the whole input must fit, so Number rejects "12a".
     */
    public static final ValidatorRule IP = new ValidatorRule("IP", "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}", "IP 地址");
    /**
     * 邮件地址
     */
    public static final ValidatorRule Email = new ValidatorRule("Email", "[\\w-_\\.]+@{1}[\\w-\\.]+[a-z]{2,3}", "邮件地址");
    /**
     * 域名
     */
    public static final ValidatorRule Domain = new ValidatorRule("Domain", "[\\w-\\.]+\\.[a-z]{2,4}", "域名");
    /**
     * 不包含域名
     */
    public static final ValidatorRule NoDomain = new ValidatorRule("NoDomain", "[\\w-\\.]{4,}\\.(com|net|org|cn)", Logic.NotContain, "域名");
    /**
     * 网站URL
     */
    public static final ValidatorRule URL = new ValidatorRule("URL", "http[s]?://[(\\w-)+\\./]+[a-z]{2,3}[/(\\w-\\.\\?&=)+]*", "以 http:// 开始");
    /**
     * 网上图片地址
     */
    public static final ValidatorRule ImagePath = new ValidatorRule("ImagePath", "/[/(\\w-\\.)+]*(\\w)+\\.(gif|jpg|png){1}", "必须以 / 开始，以 gif/jpg/png 结尾");
    /**
     * 网上图片地址
     */
    public static final ValidatorRule ImageURL = new ValidatorRule("ImageURL", "http://[(\\w-)+\\./]+[a-z]{2,3}[/(\\w-\\.)+]*/(\\w)+\\.(gif|jpg|png){1}", "以 gif/jpg/png 结尾");
    /**
     * 日期
     */
    public static final ValidatorRule Date = new ValidatorRule("Date", "\\d{4}-\\d{1,2}-\\d{1,2}", "格式: yyyy-MM-dd");
    /**
     * 时间
     */
    public static final ValidatorRule Time = new ValidatorRule("Time", "\\d{1,2}:\\d{1,2}(:\\d{1,2})?", "格式: HH:mm:ss 或 HH:mm");
    /**
     * 日期时间
     */
    public static final ValidatorRule DateTime = new ValidatorRule("DateTime", "\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}(:\\d{1,2})?", "格式: yyyy-MM-dd HH:mm:ss");

    /**
     * Class.getFields returns only public fields, here the public rule constants, in no guaranteed
     * order; private instance fields and the nested enums are not included.
     */
    public static final String[] getAllRuleName() {
	Field[] fields = ValidatorRule.class.getFields();
	String[] aryName = new String[fields.length];
	for (int i = 0; i < fields.length; i++) {
	    aryName[i] = fields[i].getName();
	}
	return aryName;
    }

    /**
     * Set only for the constants; rules from getInstance have a null name.
     */
    private String name;
    /**
     * Null for character-check rules and for an empty regex, which makes replace, get and getRegex
     * return null.
     */
    private Pattern pattern;
    private Manner manner;
    private Logic logic;
    private String memo;

    private ValidatorRule(String name, String regex, String memo) {
	this(name, regex, Logic.AllMatch, memo);
    }

    private ValidatorRule(String name, String regex, Logic logic, String memo) {
	this.name = name;
	// An empty regex leaves pattern null, which match treats as accepting any non-empty input.
	if (!StringUtil.isEmpty(regex)) {
	    pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}
	manner = Manner.Regex;
	this.logic = logic;
	this.memo = memo;
    }

    /**
     * No pattern is compiled here, so only match does real work for these rules; the logic passed
     * in is stored but match does not read it for these manners.
     */
    private ValidatorRule(String name, Manner manner, Logic logic, String memo) {
	this.name = name;
	this.manner = manner;
	this.logic = logic;
	this.memo = memo;
    }

    /**
     * Builds an unnamed whole-match rule; a non-empty regex is compiled at once, so bad syntax
     * throws PatternSyntaxException here.
     */
    public static ValidatorRule getInstance(String regex) {
	return new ValidatorRule(null, regex, Logic.AllMatch, null);
    }

    public static ValidatorRule getInstance(String regex, Logic logic) {
	return new ValidatorRule(null, regex, logic, null);
    }

    public static ValidatorRule getInstance(String regex, Logic logic, String memo) {
	return new ValidatorRule(null, regex, logic, memo);
    }

    /**
     * Counts a rule as empty unless it is a regex rule with a compiled pattern, so character-check
     * rules such as NoFTChinese report true here though match still tests them.
     */
    public static boolean isEmpty(ValidatorRule rule) {
	if (rule == null) {
	    return true;
	}
	if (rule.getManner() == Manner.Regex) {
	    if (rule.getPattern() == null) {
		return true;
	    }
	} else {
	    return true;
	}
	return false;
    }

    public String getName() {
	return name;
    }

    private Pattern getPattern() {
	return pattern;
    }

    private Manner getManner() {
	return manner;
    }

    public Logic getLogic() {
	return logic;
    }

    public String getMessage() {
	return memo;
    }

    /**
     * 验证输入是否符合规则
     * 
     * @param input
     *            输入字符串
     * @return boolean
     */
    public boolean match(String input) {
	// Empty input fails every rule, Empty included.
	if (StringUtil.isEmpty(input)) {
	    return false;
	}
	// Character-check rules reject any input containing such a character, whatever their logic.
	if (manner == Manner.FTChinese) {
	    return !(CharUtil.isContainFTChar(input));
	} else if (manner == Manner.QJChar) {
	    return !(CharUtil.isContainQJChar(input));
	} else {
	    if (pattern == null) {
		// 正则表达式为空，永远匹配
		return true;
	    }
	    boolean isMatch = true;
	    // 全部字符都是指定的字符串
	    if (logic == Logic.AllMatch) {
		// matches() needs the whole input to fit, while find() below needs one occurrence
		// anywhere: HasChinese accepts "abc中", and NoQQCode rejects text containing "QQ:12345".
		isMatch = pattern.matcher(input).matches();
	    }
	    // 包含至少一个指定的字符串
	    else if (logic == Logic.ShouldContain) {
		isMatch = pattern.matcher(input).find();
	    }
	    // 不包含指定的字符串
	    else if (logic == Logic.NotContain) {
		isMatch = !(pattern.matcher(input).find());
	    }
	    return isMatch;
	}
    }

    /**
     * 替换符合规则的字符
     * 
     * @param input
     *            原字符串
     * @param theReplace
     *            符合规则的字符替换成此字
     * @return 替换后字符串
     */
    public String replace(String input, String theReplace) {
	// Null means the rule could not replace at all, as opposed to an empty replacement, which
	// returns the input unchanged.
	if (StringUtil.isEmpty(input) || pattern == null) {
	    return null;
	}
	if (StringUtil.isEmpty(theReplace)) {
	    return input;
	}
	// theReplace is a Matcher replacement string, so $ and backslash in it are treated specially.
	return pattern.matcher(input).replaceAll(theReplace);
    }

    /**
     * 获取输入中所有符合规则的字符串，无匹配时返回 null
     */
    public List<String> get(String input) {
	if (StringUtil.isEmpty(input) || pattern == null) {
	    return null;
	}
	Matcher m = pattern.matcher(input);
	// No match gives null rather than an empty list.
	if (!m.find()) {
	    return null;
	}
	List<String> list = new ArrayList<String>();
	int index = 0;
	// find(index) resets the matcher and searches from index, which may equal but not exceed the
	// input length without an exception. Number on "a12b345" collects "12", moves index to 3, then
	// collects "345" and stops at 7.
	while (index <= input.length() && m.find(index)) {
	    list.add(m.group());
	    // The next find starts at the end of this match, or one further for an empty match.
	    index = m.end() > m.start() ? m.end() : m.end() + 1;
	}
	return list;
    }

    public String getNote() {
	// The Empty constant gives no note; otherwise the memo is prefixed by the logic, so NoMobile
	// gives 不包含手机号码 and AllMatch rules give the memo alone.
	if (StringUtil.isSame(this.name, "Empty")) {
	    return "";
	}
	String note = "";
	if (logic == Logic.ShouldContain) {
	    note = "应包含";
	} else if (logic == Logic.NotContain) {
	    note = "不包含";
	}
	note += memo;
	return note;
    }

    /**
     * 是否可在客户端验证
     * 
     * @return yes/no
     */
    public boolean isSupportClientValidate() {
	// Only regex rules with a compiled pattern report true.
	if (manner == Manner.Regex) {
	    if (pattern == null) {
		return false;
	    } else {
		return true;
	    }
	} else {
	    return false;
	}
    }

    /**
     * 获取正则表达式，如果isClient=true时，正则中"\"会添加一个"\"
     */
    public String getRegex(boolean isClient) {
	if (manner == Manner.Regex && pattern != null) {
	    if (isClient) {
		// Each backslash is doubled so the text can sit inside a quoted string literal, turning
		// \d+ into \\d+; the case-insensitive flag is not part of the returned text.
		return pattern.pattern().replace("\\", "\\\\");
	    } else {
		return pattern.pattern();
	    }
	} else {
	    return null;
	}
    }

    public static void main(String args[]) {
	// Prints whether a sample made of area code, main number and extension fits Phone.
	SystemUtil.println(Phone.match("10-12345678-001"));
    }
}
