package com.talterix.platform.util;

import com.talterix.platform.ui.Link;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PagedResult implements Serializable {
	private static final long serialVersionUID = -5155006972097358545L;

	/**
	 * 返回 PagedResult 类唯一实例。
	 * @return PagedResult 类唯一实例
	 */
	public static PagedResult getInstance() {
		return instance;
	}
	
	/**
	 * This shared instance keeps the field defaults: 0 records, page size 25, current page 1.
	 */
	private static PagedResult instance = new PagedResult();
	
	private PagedResult() {
	}
	
	/**
	 * 构造初始化方法。这个构造方法可以用于初始化 分页类 必须的信息，亦可作为公用的分页显示方式对象
	 * @param totalCount 数据的总记录数
	 * @param pageSize 每页想要显示的记录数
	 * @param currentPage 当前要显示第几页
	 */
	public PagedResult(int totalCount, int pageSize, int currentPage) {
		// Values that are not positive are ignored, so the field defaults stay in effect.
		if (totalCount > 0) {
			this.recordCount = totalCount;
		}
		
		if (pageSize > 0) {
			this.pageSize = pageSize;
		}
		
		if (currentPage > 0) {
			this.currentPage = currentPage;
		}
		
		this.recalculate();
	}
	
	/**
	 * 重新计算相关数据
	 */
	private void recalculate() {
		// This rounds up: 1100 records at 20 per page gives 55 pages, and 1101 records gives 56.
		// With 0 records, pageCount becomes 0.
		pageCount = recordCount / pageSize;
		if (pageCount * pageSize < recordCount) {
			pageCount++;
		}
		
		// A requested page beyond the end is clamped to the last page. With no records, this sets
		// currentPage to 0.
		if (currentPage > pageCount) {
			currentPage = pageCount;
		}
		
		// This is the zero-based row offset; page 3 at 20 per page starts at 40, and with no records
		// (page 0) it is 0.
		start = Math.max(currentPage - 1, 0) * pageSize;
	}
	
	/**
	 * 生成分页显示的HTML代码内容
	 * @return 分页显示的HTML代码内容
	 */
	public String pagination() {
		return pagination(null);
	}
	
	/**
	 * 生成分页显示的HTML代码内容
	 * @param parameter 额外的参数
	 * @return 分页显示的HTML代码内容
	 */
	public String pagination(String parameter) {
		return pagination(parameter, null, null);
	}
	
	/**
	 * 生成分页显示的HTML代码内容
	 * @param parameter 额外的参数
	 * @param linkColor 可点击的原始链接颜色
	 * @param unlinkColor 不可点击的原始链接颜色
	 * @return 分页显示的HTML代码内容
	 */
	public String pagination(String parameter, String linkColor, String unlinkColor) {
		String url = "?";
		
		/** 
		 * 动态生成分页导航按钮的连接（分别为：最首页、上一页、下一页、最末页）
		 * <li>0：首页 Url</li>
		 * <li>1：上一页 Url</li>
		 * <li>2：下一页 Url</li>
		 * <li>3：尾页 Url</li>
		 */
		String[] ary = new String[4];
		
		// setParameter keeps the old value when the argument is empty or when there are no
		// records. Reading back through getParameter also appends the pairs added by addParameter.
		setParameter(parameter);
		parameter = getParameter();
		if (!StringUtil.isEmpty(parameter)) {
			url = url + parameter + "&";
		}
		ary[0] = url + "cp=1";
		ary[1] = url + "cp=" + ( currentPage - 1 );
		ary[2] = url + "cp=" + ( currentPage + 1 );
		ary[3] = url + "cp=" + pageCount;
		for (int i = 0; i < ary.length; i++) {
			// URLs are escaped before they are placed inside href attributes.
			ary[i] = escapeHtml(ary[i]);
		}
		
		if (StringUtil.isEmpty(linkColor)) {
			linkColor = "#FFFFFF";
		}
		if (StringUtil.isEmpty(unlinkColor)) {
			unlinkColor = "#CCCCCC";
		}
		linkColor = escapeHtml(linkColor);
		unlinkColor = escapeHtml(unlinkColor);
		
		StringBuffer sb = new StringBuffer();
		sb.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		sb.append("<tr><td>&nbsp;");
		sb.append("页次：<font color=\"#FF0000\">" + currentPage + "</font>");
		sb.append("<strong>/</strong>");
		sb.append("<font color=\"#FF0000\">" + pageCount + "</font>");
		sb.append("</td><td align=\"right\">");
		if (currentPage < 2) { 
			sb.append("<font color=\"" + unlinkColor + "\">首页&nbsp;|&nbsp;上一页&nbsp;|&nbsp;</font>");
		}
		else {
			sb.append("<a href=\"" + ary[0] + "\"><font color=\"" + linkColor + "\">首页</font></a>&nbsp;|&nbsp;");
			sb.append("<a href=\"" + ary[1] + "\"><font color=\"" + linkColor + "\">上一页</font></a>&nbsp;|&nbsp;");
		}
		// With 0 records, currentPage and pageCount are both 0, so "next" and "last" are rendered
		// as plain text.
		if (currentPage == pageCount) {
			sb.append("<font color=\"" + unlinkColor + "\">下一页&nbsp;|&nbsp;尾页&nbsp;</font>");
		}
		else {
			sb.append("<a href=\"" + ary[2] + "\"><font color=\"" + linkColor + "\">下一页</font></a>&nbsp;|&nbsp;");
			sb.append("<a href=\"" + ary[3] + "\"><font color=\"" + linkColor + "\">尾页</font></a>&nbsp;");
		}
		sb.append("&nbsp;每页<font color=\"#FF0000\">" + pageSize + "</font>条，");
		sb.append("共<font color=\"#FF0000\">" + recordCount + "</font>条&nbsp;");
		if (pageCount > 1) {
			sb.append("&nbsp;转到<input id=\"cp\" name=\"cp\" type=\"text\" size=\"2\" value=\"" + currentPage + "\">页");
			sb.append("<input type=\"button\" value=\"Go\" ");
			// The URL is escaped for JavaScript first, because it sits in a JS string literal, and
			// then for HTML, because that literal sits in an attribute.
			sb.append("onclick=\"window.open('" + escapeHtml(escapeJs(url)) + "cp='+document.getElementById('cp').value,'_self','');\">");
		}
		sb.append("&nbsp;&nbsp;</td></tr>");
		sb.append("</table>");
		return sb.toString();
	}
	
	private static String escapeHtml(String s) {
		// This handles the five characters that are special in HTML text and quoted attributes.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static String escapeJs(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private int recordCount = 0;
	
	/**
	 * 返回要分页的数据的总记录数。
	 * @return 要分页的数据的总记录数
	 */
	public int getRecordCount() {
		return recordCount;
	}
	
	private int pageSize = 25;
	
	/**
	 * 返回 每页显示记录数。
	 * @return 每页显示记录数
	 */
	public int getPageSize() {
		return pageSize;
	}
	
	private int pageCount = 1;
	
	/**
	 * 返回 分页总数目。
	 * @return 分页总数目
	 */
	public int getPageCount() {
		return pageCount;
	}
	
	private int pageRange = 5;
	
	private int currentPage = 1;
	
	private int start = 0;
	
	/**
	 * 返回从相关数据的第几条记录开始显示，适用于数据库的查询条件。
	 * @return 从相关数据的第几条记录开始显示
	 */
	public int getStart() {
		return start;
	}
	
	private List result = null;
	
	/**
	 * 返回分页的结果集记录内容。
	 * @return 分页的结果集记录内容
	 */
	public List getResult() {
		if (result == null) {
			// The list is created lazily with pageSize capacity, so this getter never returns null
			// unless setResult(null) was called.
			result = new ArrayList(getPageSize());
		}
		return result;
	}
	
	/**
	 * 设置分页的结果集记录内容。
	 * @param result 要保存的结果记录集内容
	 */
	public PagedResult setResult(List result) {
		this.result = result;
		return this;
	}
	
	/**
	 * 判断当前页的页码是否未首页
	 * @return 当前页码是首页则返回 true，否则返回 false
	 */
	public boolean isFirstPage() {
		if (1 == currentPage) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断某个页码是否未首页
	 * @param pageNumber 要判断是否是首页的页码
	 * @return 页码是首页则返回 true，否则返回 false
	 */
	public boolean isFirstPage(int pageNumber) {
		if (1 == pageNumber) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取首页的 Link
	 * @param text 首页的链接显示文本
	 * @return 首页的 Link
	 */
	public Link getFirstPageLink(String text) {
		return getPageLink(1, text);
	}

	/**
	 * 判断某个页码是未当前页码
	 * @param pageNumber 被判断的页码
	 * @return 如果该页码是当前页码，则返回 true，否则返回 false
	 */
	public boolean isCurrentPage(int pageNumber) {
		if (currentPage == pageNumber) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断当前页（currentPage）页码是否打最后一页
	 * @return 如果是则返回 true，否则返回 false
	 */
	public boolean isLastPage() {
		if (pageCount == currentPage) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断某个页码是否未最后一页
	 * @param pageNumber 被判断的页码
	 * @return 如果是则返回 true，否则返回 false
	 */
	public boolean isLastPage(int pageNumber) {
		if (pageCount == pageNumber) {
			return true;
		}
		return false;
	}
	
	/**
	 * 返回最后一页的页码值
	 * @return 最后一页的页码值
	 */
	public int getLastPage() {
		return pageCount;
	}
	
	/**
	 * 获取尾页的 Link
	 * @param text 尾页的链接显示文本
	 * @return 尾页的 Link
	 */
	public Link getLastPageLink(String text) {
		return getPageLink(getPageCount(), text);
	}
	
	/**
	 * 重新设置页码范围，此方法是生成页码 Link 的重要方法
	 * @param pageRange 新的页码范围
	 */
	public PagedResult setPageRange(int pageRange) {
		this.pageRange = pageRange;
		return this;
	}
	
	/**
	 * 根据当前页的页码返回最小页码 Link 值
	 * @return 开始页码的 Link 数值
	 */
	public int getBeginPage() {
		// The window holds pageRange * 2 + 1 pages. With current 1, range 2 and 55 pages,
		// closePage is 3 and this returns max(3-4, 1), which is 1; with current 55 it returns 51.
		int closePage = Math.min(currentPage + pageRange, pageCount);
		return Math.max(closePage - pageRange * 2, 1);
	}
	
	/**
	 * 根据当前页的页码返回最大页码 Link 值
	 * @return 结束页码的 Link 数值
	 */
	public int getClosePage() {
		// The value is one past the last listed page. With current 1, range 2 and 55 pages,
		// beginPage is 1 and this returns min(5, 55) + 1, which is 6, so pages 1 to 5 are listed;
		// with current 55 it returns 56, so page 55 is listed.
		int beginPage = Math.max(currentPage - pageRange, 1);
		return Math.min(beginPage + pageRange * 2, pageCount) + 1;
	}
	
	/**
	 * 生成指定页码的页码 Link 对象
	 * @param pageNumber 指定的页码
	 * @return 生成后的页码 Link 对象
	 */
	public Link getPageLink(int pageNumber) {
		return getPageLink(pageNumber, Integer.toString(pageNumber));
	}
	
	/**
	 * 生成指定页码的页码 Link 对象
	 * @param pageNumber 指定的页码
	 * @param text 链接的显示文本
	 * @return 生成后的页码 Link 对象
	 */
	public Link getPageLink(int pageNumber, String text) {
		Link link = Link.getTextLink(getPageUrl(pageNumber), text);
		// With no records, every link is marked as not clickable.
		if (recordCount == 0) {
			link.setNoLink(true);
		}
		return link;
	}
	
	/**
	 * 根据当前页的页码返回可用的页码列表
	 * @return 可用的页码列表
	 */
	public List<Link> getPageLinkList() {
		List<Link> list = new LinkedList<Link>();
		// The upper bound is exclusive; getClosePage is re-evaluated on every pass.
		for (int i = getBeginPage(); i < getClosePage(); i++) {
			list.add(getPageLink(i));
		}
		return list;
	}
	
	/**
	 * 返回上一页的页码
	 * @return 上一页的页码
	 */
	public int getPrevPage() {
		return Math.max(currentPage - 1, 1);
	}
	
	/**
	 * 获取上一页的 Link
	 * @param text 上一页的链接显示文本
	 * @return 上一页的 Link
	 */
	public Link getPrevPageLink(String text) {
		return getPageLink(getPrevPage(), text);
	}
	
	/**
	 * 返回当前页码
	 * @return 当前页码
	 */
	public int getCurrentPage() {
		return currentPage;
	}
	
	/**
	 * 获取当前页的 Link
	 * @param text 当前的链接显示文本
	 * @return 当前页的 Link
	 */
	public Link getCurrentPageLink(String text) {
		return getPageLink(getCurrentPage(), text);
	}
	
	/**
	 * 返回下一页的页码
	 * @return 下一页的页码
	 */
	public int getNextPage() {
		return Math.min(currentPage + 1, pageCount);
	}
	
	/**
	 * 获取下一页的 Link
	 * @param text 下一页的链接显示文本
	 * @return 下一页的 Link
	 */
	public Link getNextPageLink(String text) {
		return getPageLink(getNextPage(), text);
	}
	
	private Map data = null;
	
	public PagedResult add(Object key, Object value) {
		if (data == null) {
			data = new HashMap();
		}
		data.put(key, value);
		return this;
	}
	
	public Object get(Object key) {
		// The map exists only after add has been called.
		return data.get(key);
	}
	
	private String parameter = null;
	
	/**
	 * 获取附加的参数值（格式：para1=xxx&para2=xxxxx ……）。
	 * @return 附加的参数值
	 */
	public String getParameter() {
		String theParameter = parameter;
		
		// Pairs from addParameter are appended after the fixed parameter. HashMap order is
		// unspecified, so their order can vary.
		if (map != null) {
			Iterator<String> iterator = map.keySet().iterator();
			
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = map.get(key);
				if (theParameter == null) {
					theParameter = key + "=" + value;
				} else {
					theParameter += "&" + key + "=" + value;
				}
			}
			
			return theParameter;
		}
		
		return theParameter;
	}
	
	/**
	 * 设置附加的参数值（格式：para1=xxx&para2=xxxxx ……）。
	 * @param parameter 要附加的参数值
	 */
	public PagedResult setParameter(String parameter) {
		if (StringUtil.isEmpty(parameter)) {
			return this;
		}
		
		// With no records, the parameter is ignored. The same guard applies in addParameter and
		// both setUrlStyle methods.
		if (recordCount == 0) {
			return this;
		}
		
		this.parameter = parameter;
		
		return this;
	}
	
	/**
	 * 追加格式： para1=value1&para2=value2 ……
	 * @param key 参数表达式中的参数名
	 * @param value 对应参数名的参数值
	 */
	public PagedResult addParameter(String key, String value) {
		if (StringUtil.isEmpty(key)) {
			return this;
		}
		
		if (recordCount == 0) {
			return this;
		}
		
		if (map == null) {
			map = new HashMap<String, String>();
		}
		map.put(key, StringUtil.format(value));
		
		return this;
	}
	
	/** 缓存 url 附加的参数 */
	private Map<String, String> map = null;
	
	/**
	 * 定制显示页面的 Url 风格。
	 * @param theUrlStyle 页面的 Url 风格
	 */
	public PagedResult setUrlStyle(String theUrlStyle) {
		if (StringUtil.isEmpty(theUrlStyle)) {
			return this;
		}
		
		if (recordCount == 0) {
			return this;
		}
		
		this.url = theUrlStyle;
		this.isDefineUrlStyle = true;
		this.isHideFirstPage = false;
		// This is true only when the style ends with "/$cp.html", whose length is 9. Page 1 then
		// links to the directory instead of "1.html".
		this.isHideFirstPage = ( url.indexOf("/$cp.html") + 9 == url.length() );
		return this;
	}
	
	/**
	 * 定制页面的数据的某些 Url 属性。
	 * @param theUrlStyle 详见方法说明
	 * @param args 按照参数的顺序依次获取并替换，如果参数为空，则去除 argName（格式为 $数字）及两边的 ( ) 括号源文字符串。
	 * 说明：用户传来的参数名格式为：$1、$2、$3 ……
	 * <p>例如：一个完整的 theUrlStyle 参数内容如下：
	 * <br>/company/s(ink(安徽))/t(wel(1))/index(panel(1))/($cp(1)).html
	 * <br>Servlet 端传过来的参数数组值为：
	 * <br>String[] args = {"Deco","薄膜电容"};</p>
	 * <p>定制的 Url 链接应该是如下格式（中文、字母数字连接，呈现展示效果较好）：
	 * <br>/company/s$1/t$2/index.html
	 * <br>意味着使用真实的参数值去替换 argName（及：$1、$2 ……），最后生成的 url 内容如下：
	 * <br>/company/sDeco/t薄膜电容/index.html</p>
	 */
	public PagedResult setUrlStyle(String theUrlStyle, String[] args) {
		if (StringUtil.isEmpty(theUrlStyle)) {
			return this;
		}
		
		if (recordCount == 0) {
			return this;
		}
		
		int argsLen = StringUtil.size(args);
		if (argsLen == 0) {
			return setUrlStyle(theUrlStyle);
		}
		
		// Without parentheses, "$1", "$2" and so on are replaced directly by the arguments.
		int beginIndex = theUrlStyle.indexOf("(");
		if (beginIndex == -1) {
			for (int i = 0; i < argsLen; i++) {
				theUrlStyle = theUrlStyle.replace("$" + (i+1), StringUtil.format(args[i]));
			}
			
			return setUrlStyle(theUrlStyle);
		}
		
		// One slot for each "(", so every group has room whatever the number of arguments.
		String[] ary = new String[StringUtil.size(StringUtil.split(theUrlStyle, "(")) - 1];
		int counter = 0;
		String theUrl;
		String prefix, suffix;
		
		prefix = StringUtil.format(theUrlStyle.substring(0, beginIndex));
		int closeIndex = -1;
		
		// Each "(...)" group is collected in order. Group i is paired with args[i]; groups without
		// an argument are kept as they are.
		while (beginIndex > -1) {
			closeIndex = theUrlStyle.indexOf(")", beginIndex + 1);
			ary[counter] = theUrlStyle.substring(beginIndex + 1, closeIndex);
			counter++;
			beginIndex = theUrlStyle.indexOf("(", closeIndex);
		}
		suffix = StringUtil.format(theUrlStyle.substring(closeIndex + 1));
		
		for (int i = 0; i < argsLen && i < counter; i++) {
			// An empty argument removes its whole group, not just the "$n" marker.
			if (StringUtil.isEmpty(args[i])) {
				ary[i] = "";
			} else {
				ary[i] = ary[i].replace("$" + (i+1), args[i]);
			}
		}
		
		// The text between groups is not kept; only the prefix before the first "(", the groups,
		// and the suffix after the last ")" remain.
		theUrl = prefix + StringUtil.join(ary, "", true) + suffix;
		return setUrlStyle(theUrl);
	}
	
	/**
	 * 参照 $1、$2 ……形式，指定页面的 Url 风格，最后再使用页码替换 $cp。
	 * @param pageNumber 指定的页码
	 * @return 页面被点击过后的 Url
	 */
	public String getPageUrl(int pageNumber) {
		String baseUrl = url;
		String parameter = getParameter();
		
		// The default style is "[url]?[params&]cp=N". A custom style substitutes the page number
		// for "$cp".
		if (!isDefineUrlStyle) {
			if (!StringUtil.isEmpty(baseUrl)) {
				baseUrl = baseUrl + "?";
			} else {
				baseUrl = "?";
			}
			if (!StringUtil.isEmpty(parameter)) {
				baseUrl = baseUrl + parameter + "&";
			}
			baseUrl = baseUrl + "cp=" + pageNumber;
		} else {
			if (pageNumber < 2) {
				if (isHideFirstPage) {
					// The URL is cut just before "$cp", so "/list/$cp.html" gives "/list/" for
					// page 1.
					baseUrl = baseUrl.substring(0, baseUrl.indexOf("$cp"));
				} else {
					baseUrl = baseUrl.replace("$cp", "1");
				}
			} else {
				baseUrl = baseUrl.replace("$cp", Integer.toString(pageNumber));
			}
		}
		
		return baseUrl;
	}
	
	/**
	 * 返回页面的 Url 模板，其中页码以 $cp 表示。
	 * @return 页面的 Url 模板
	 */
	public String getPageUrlTemplate() {
		String baseUrl = url;
		String parameter = getParameter();
		
		if (!isDefineUrlStyle) {
			if (!StringUtil.isEmpty(baseUrl)) {
				baseUrl = baseUrl + "?";
			} else {
				baseUrl = "?";
			}
			if (!StringUtil.isEmpty(parameter)) {
				baseUrl = baseUrl + parameter + "&";
			}
			// A custom style is returned as set, with its own "$cp" left for the caller to
			// replace.
			baseUrl = baseUrl + "cp=$cp";
		}
		
		return baseUrl;
	}
	
	private boolean isDefineUrlStyle = false;
	private boolean isHideFirstPage = false;
	
	private String url = null;
	
	/**
	 * 根据 columnCount 生成无数据提示的 HTML 格式内容。
	 * @param columnCount table 表格中的列数
	 * @param message 当前查询没有数据的提示文本
	 * @return 生成后的 HTML 格式内容
	 */
	public static final String noData(int columnCount, String message) {
		StringBuilder sb = new StringBuilder();

		// A positive columnCount produces a table row spanning the columns; otherwise the output
		// is a centered block.
		if (columnCount > 0) {
			sb.append("<tr bgcolor=\"#FFFFFF\">");
			if (columnCount == 1) {
				sb.append("<td align=\"center\">");
			} else {
				sb.append("<td align=\"center\" colspan=\"" + columnCount + "\">");
			}
		} else {
			sb.append("<center>");
		}
		sb.append("<br>");
		if (StringUtil.isEmpty(message)) {
			message = "尚无任何数据！";
		} 
		sb.append(message);
		sb.append("<br><br>");
		if (columnCount > 0) { 
			sb.append("</td></tr>");
		} else {
			sb.append("</center>");
		}

		return sb.toString();
	}
	
	public static void main(String[] args) {
		PagedResult pr = new PagedResult(1100, 20, 1);
		
		String[] urlArgs = new String[] { 
				"21", ""
			};
		pr.setPageRange(2);
		pr.setUrlStyle("/company/s$1/t$2/xxx/$cpxx.html", urlArgs);
		for (int i = pr.getBeginPage(); i < pr.getClosePage(); i++) {
			System.out.println(pr.getPageLink(i));
		}
	}
}
