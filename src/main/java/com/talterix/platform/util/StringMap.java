/*
 * Holds string pairs in a TreeMap kept in ascending String order and moves them between three
 * forms: delimited text such as a=1&b=2 (parse and toParseString), lookups that fall back to a
 * default, and HTML form markup. Each option, checkbox and radio generator walks the keys in that
 * sorted order, reads each label through get, and hands the pair to StringUtil, Input or Select to
 * build the markup. Mutators return this so calls can be chained. Because keys sort as text, "10"
 * comes before "2" in all output.
 */
package com.talterix.platform.util;

import com.talterix.platform.ui.Input;
import com.talterix.platform.ui.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class StringMap implements Serializable {
    private static final long serialVersionUID = 4801488050043323376L;
    private TreeMap<String, String> map = new TreeMap<String, String>();

    /**
     * 解析字符串类似 aaa=bbb&ccc=ddd 的字符串为map
     * 
     * 
     * @param content
     *            字符串
     * @return map
     */
    public static StringMap parse(String content) {
	return parse(content, "&", "=");
    }

    /**
     * 按指定的字段分割符和K/V分割符解析字符串
     * 
     * @param fieldSplitor
     *            字段分割符，如&
     * @param valueSplitor
     *            K/V分割符，如=
     */
    public static StringMap parse(String content, String fieldSplitor, String valueSplitor) {
	// A field with no value separator is skipped; a repeated key keeps the last value parsed.
	String[] aryField = StringUtil.split(content, fieldSplitor);
	StringMap map = new StringMap();
	// Only aryValue[0] and aryValue[1] are read, so any further pieces the split returns are
	// ignored, and a key that put finds empty is dropped.
	for (int i = 0; i < StringUtil.size(aryField); i++) {
	    String[] aryValue = StringUtil.split(aryField[i], valueSplitor);
	    if (aryValue.length > 1)
		map.put(aryValue[0], aryValue[1]);
	}
	return map;
    }

    public StringMap put(String key, String value) {
	// An empty key is ignored without error; a null value is stored and later reads as the default
	// through get.
	if (StringUtil.isEmpty(key))
	    return this;
	map.put(key, value);
	return this;
    }

    public String get(String key) {
	return get(key, "");
    }

    public String get(String key, String defaultValue) {
	if (StringUtil.isEmpty(key))
	    return defaultValue;
	return StringUtil.format(map.get(key), defaultValue);
    }

    /**
     * Looks up several keys at once: key is split on splitor, each piece is read with an empty
     * default, and the results are joined with joiner. With {1=a, 2=b}, get("1,3,2", ",", "/")
     * gives "a//b" because 3 is missing. If the split yields no pieces the loop never runs and
     * null is returned.
     */
    public String get(String key, String splitor, String joiner) {
	String[] aryKey = StringUtil.split(key, splitor, true);
	String text = null;
	for (int i = 0; i < aryKey.length; i++) {
	    if (i == 0) {
		text = get(aryKey[i], "");
	    } else {
		text += joiner + get(aryKey[i], "");
	    }
	}
	return text;
    }

    public StringMap remove(String key) {
	// The null check is needed because a TreeMap with natural ordering throws NullPointerException
	// on a null key.
	if (key != null)
	    map.remove(key);
	return this;
    }

    public StringMap clear() {
	map.clear();
	return this;
    }

    public int size() {
	return map.size();
    }

    /**
     * Returns a new list of the keys in ascending order, so changing the list leaves the map
     * untouched.
     */
    public List<String> getKeyList() {
	List<String> list = new ArrayList<String>();
	Iterator<String> iterator = map.keySet().iterator();
	while (iterator.hasNext()) {
	    String key = iterator.next();
	    list.add(key);
	}
	return list;
    }

    /**
     * 生成HTML Select里的Option
     * 
     * @param defaultKey
     *            默认选中的key
     * @return 生成的Option HTML代码
     */
    public String generateOption(String defaultKey) {
	// One option per entry, with the key as the value and get(key) as the text; an entry is marked
	// selected when StringUtil.isSame finds its key equal to defaultKey.
	StringBuffer sb = new StringBuffer();
	Iterator<String> iterator = map.keySet().iterator();
	while (iterator.hasNext()) {
	    String key = iterator.next();
	    String value = get(key);
	    boolean selected = StringUtil.isSame(key, defaultKey);
	    sb.append(StringUtil.generateOption(key, value, selected));
	}
	return sb.toString();
    }

    /**
     * 仅取大于begin的Key对应的值作为Option，详细用法见 generateOption 说明
     */
    public String generateOptionGreat(String begin, String defaultKey) {
	StringBuffer sb = new StringBuffer();
	Iterator<String> iterator = map.keySet().iterator();
	while (iterator.hasNext()) {
	    String key = iterator.next();
	    // compareTo compares text, not numbers: with begin "2", key "10" is left out while "3" and
	    // "20" are kept.
	    if (key.compareTo(begin) > 0) {
		boolean selected = StringUtil.isSame(key, defaultKey);
		sb.append(StringUtil.generateOption(key, get(key), selected));
	    }
	}
	return sb.toString();
    }

    /**
     * 仅取区间[begin,end]的Key对应的值作为Option，详细用法见 generateOption 说明
     */
    public String generateOptionBetween(String begin, String end, String defaultKey) {
	StringBuffer sb = new StringBuffer();
	Iterator<String> iterator = map.keySet().iterator();
	while (iterator.hasNext()) {
	    String key = iterator.next();
	    // Both ends are inclusive and compared as text; with begin "1" and end "2", keys "1", "15"
	    // and "2" pass but "20" does not.
	    if ((key.compareTo(begin) >= 0) && (key.compareTo(end) <= 0)) {
		boolean selected = StringUtil.isSame(key, defaultKey);
		sb.append(StringUtil.generateOption(key, get(key), selected));
	    }
	}
	return sb.toString();
    }

    /**
     * 仅取小于begin的Key对应的值作为Option，详细用法见 generateOption 说明
     */
    public String generateOptionLess(String begin, String defaultKey) {
	StringBuffer sb = new StringBuffer();
	Iterator<String> iterator = map.keySet().iterator();
	while (iterator.hasNext()) {
	    String key = iterator.next();
	    // Strictly below begin in text order, so a key equal to begin is left out.
	    if (key.compareTo(begin) < 0) {
		boolean selected = StringUtil.isSame(key, defaultKey);
		sb.append(StringUtil.generateOption(key, get(key), selected));
	    }
	}
	return sb.toString();
    }

    /**
     * 按key作为数值来过滤，详细用法见 generateOption 说明
     */
    public String generateOptionByValue(int min, int max, String defaultKey) {
	StringBuffer sb = new StringBuffer();
	Iterator<String> iterator = map.keySet().iterator();
	while (iterator.hasNext()) {
	    String key = iterator.next();
	    // Each key is read as a number through NumberUtil.parseInt only for the filter; output
	    // order stays the text order of the keys.
	    int value = NumberUtil.parseInt(key);
	    boolean isUse = false;
	    // A bound counts only when it is positive, and both bounds are exclusive: min 2 and max 5
	    // keep keys 3 and 4. With neither bound positive the loop breaks at the first key and the
	    // result is empty.
	    if (min > 0 && max > 0) {
		if (value > min && value < max) {
		    isUse = true;
		}
	    } else if (min > 0) {
		if (value > min) {
		    isUse = true;
		}
	    } else if (max > 0) {
		if (value < max) {
		    isUse = true;
		}
	    } else {
		break;
	    }
	    if (isUse) {
		boolean selected = StringUtil.isSame(key, defaultKey);
		sb.append(StringUtil.generateOption(key, get(key), selected));
	    }
	}
	return sb.toString();
    }
    
    /**
     * 按key的长度来过滤，详细用法见 generateOption 说明
     */
    public String generateOptionByLength(int min, int max, String defaultKey) {
	StringBuilder sb = new StringBuilder();
	Iterator<String> iterator = map.keySet().iterator();
	while (iterator.hasNext()) {
	    String key = iterator.next();
	    int length = key.length();
	    boolean isUse = false;
	    // Same bound rules as generateOptionByValue, applied to key length: min 1 and max 3 keep
	    // two-character keys only.
	    if (min > 0 && max > 0) {
		if (length > min && length < max) {
		    isUse = true;
		}
	    } else if (min > 0) {
		if (length > min) {
		    isUse = true;
		}
	    } else if (max > 0) {
		if (length < max) {
		    isUse = true;
		}
	    } else {
		break;
	    }
	    if (isUse) {
		boolean selected = StringUtil.isSame(key, defaultKey);
		sb.append(StringUtil.generateOption(key, get(key), selected));
	    }
	}
	return sb.toString();
    }

    /**
     * 生成多选框
     * 
     * @param name
     *            多选框的名称
     * @param defaultValue
     *            默认值，按valueSplitor分割
     * @param valueSplitor
     *            默认值的分割符，如","
     * @return 一组CheckBox对应的HTML
     */
    public String generateCheckBox(String name, String defaultValue, String valueSplitor) {
	// The default text is split into the values to check, and no separator is placed between
	// boxes.
	return generateCheckBox(name, StringUtil.split(defaultValue, valueSplitor), null);
    }

    /**
     * 生成多选框
     * 
     * @param name
     *            多选框的名称
     * @param defaultValue
     *            默认值
     * @return 一组CheckBox对应的HTML
     */
    public String generateCheckBox(String name, String[] defaultValue) {
	return generateCheckBox(name, defaultValue, null);
    }

    /**
     * 生成多选框, 多个之间可以用个间隔字符串
     * 
     * @param name
     *            多选框的名称
     * @param defaultValue
     *            默认值
     * @return 一组CheckBox对应的HTML
     */
    public String generateCheckBox(String name, String[] defaultValue, String spaceSplitor) {
	StringBuilder sb = new StringBuilder();
	List<String> list = getKeyList();
	for (int i = 0; i < StringUtil.size(list); i++) {
	    String value = list.get(i);
	    String label = get(value);
	    // A separator goes only between boxes, never before the first; a null spaceSplitor leaves
	    // them adjacent.
	    if (spaceSplitor != null && i > 0) {
		sb.append(spaceSplitor);
	    }
	    // The key is the submitted value and the stored text its label; the box is checked when
	    // StringUtil.isContainWith finds the key in defaultValue.
	    sb.append(Input.getCheckBox(name, value, label, StringUtil.isContainWith(defaultValue, value)));
	}
	return sb.toString();
    }

    /**
     * 生成单选框
     * 
     * @param name
     *            单选框的名称
     * @param defaultValue
     *            默认值
     * @return 一组RadioBox对应的HTML
     */
    public String generateRadioBox(String name, String defaultValue) {
	return generateRadioBox(name, defaultValue, null);
    }

    /**
     * 生成单选框
     * 
     * @param name
     *            单选框的名称
     * @param defaultValue
     *            默认值
     * @param splitor
     *            单个radiobox之间添加间隔符
     * @return 一组RadioBox对应的HTML
     */
    public String generateRadioBox(String name, String defaultValue, String splitor) {
	StringBuilder sb = new StringBuilder();
	List<String> list = getKeyList();
	for (int i = 0; i < StringUtil.size(list); i++) {
	    String value = list.get(i);
	    String label = get(value);
	    if (splitor != null && i > 0) {
		sb.append(splitor);
	    }
	    // All radio boxes share one name; each is checked when StringUtil.isSame finds its key
	    // equal to defaultValue.
	    sb.append(Input.getRadioBox(name, value, label, StringUtil.isSame(defaultValue, value)));
	}
	return sb.toString();
    }

    /**
     * 生成下拉框
     * 
     * @param name
     *            下拉框的名称
     * @param defaultValue
     *            默认值
     * @return 含一组Option的下拉框
     */
    public Select generateSelect(String name, String defaultValue) {
	return generateSelect(name, defaultValue, null);
    }

    public Select generateSelect(String name, String defaultValue, String label) {
	Select select = Select.getSelect(name);
	// All option markup from generateOption is added as one piece, and label, null in the
	// two-argument form, is set on the returned Select.
	select.addOption(generateOption(defaultValue)).setLabel(label);
	return select;
    }

    public String toParseString() {
	return toParseString("&", "=");
    }

    public String toParseString(String fieldSplitor, String valueSplitor) {
	// Writes entries in key order as key, valueSplitor, value, with fieldSplitor only between
	// entries, so {a=1, b=2} gives a=1&b=2; values go through get, so a stored null is written as
	// its default.
	StringBuffer sb = new StringBuffer(32);
	boolean isFirst = true;
	Iterator<String> iterator = map.keySet().iterator();
	while (iterator.hasNext()) {
	    String key = iterator.next();
	    if (isFirst) {
		sb.append(key + valueSplitor + get(key));
		isFirst = false;
	    } else {
		sb.append(fieldSplitor + key + valueSplitor + get(key));
	    }
	}
	return sb.toString();
    }

    public static void main(String[] args) {
	// Parses a sample list of numbered labels with the default separators and prints the label
	// stored under key 1.
	StringMap map = parse("1=房地产&2=批发零售&3=金属非金属&4=机械设备&5=农林渔牧&6=互联网&7=电子电器&8=电力能源&9=食品饮料&10=木材家具&11=旅游住宿餐饮&12=交通物流仓储&13=建筑&14=石油化工&15=纺织服装&16=造纸印刷&17=仪电仪表&18=文体用品工艺品&19=采矿&20=金融&21=租赁和商务服务&22=医疗保健&23=体育娱乐&24=科教培训&25=传媒文化&26=电信及增值&27=IT&28=水利环境&29=燃气供水&30=居民服务&31=社会组织&32=其他");
	System.out.println(map.get("1"));
    }

}
