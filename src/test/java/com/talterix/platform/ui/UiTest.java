/*
 * Renders the UI builders (inputs, selects, text, links, tables, meta tags, pages) and compares
 * the exact HTML they produce. Several tests call toString twice to show that rendering leaves the
 * builder unchanged, and the link and text tests feed a parse string back in and expect the same
 * markup out.
 */
package com.talterix.platform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UiTest {

    @Test
    public void formControlsAndSelect() {
        assertEquals("<label><input type=\"radio\" name=\"r\" id=\"r\" value=\"1\" checked=\"checked\"/>一</label>",
                Input.getRadioBox("r", "1", "一", true).toString());
        // Text inside the textarea is HTML-escaped, so "<" becomes "&lt;".
        assertEquals("<textarea name=\"t\" id=\"t\" rows=\"2\" cols=\"3\">a&lt;b</textarea>",
                Input.getTextArea("t", "a<b").setRow(2).setColumn(3).toString());
        assertEquals("<input type=\"hidden\" name=\"h\" id=\"h\" value=\"1\"/>", Input.getHiddenBox("h", "1").toString());
        String hint = Input.getTextBox("q").setDefaultValue("搜索", true).toString();
        // A default value set as a hint is shown as the value and cleared on focus only while it
        // still equals the hint.
        assertTrue(hint, hint.contains(" value=\"搜索\"") && hint.contains(" onfocus=\"if(this.value=='搜索'){this.value='';}\""));
        Input button = Input.getSubmitButton("s", "提交").setAutoDisabled(true).onClick("go();");
        String html = button.toString();
        // Auto-disable puts "this.disabled=true;" in front of the caller's onclick code.
        assertTrue(html, html.contains(" onclick=\"this.disabled=true;go();\""));
        // A second render gives the same markup, so the prefix is not added again each time.
        assertEquals(html, button.toString());
        // The label "城市" becomes both the title text and an empty-valued first option, and only
        // the option added with true is selected.
        assertEquals("<select id=\"s\" name=\"s\" title=\"请选择城市\"><option value=\"\">--城市--</option>"
                + "<option value=\"1\" selected>北京</option><option value=\"2\">上海</option></select>",
                Select.getSelect("s", "城市").addOption("1", "北京", true).addOption("2", "上海").toString());
    }

    @Test
    public void textIsEscapedStyledAndCutWhereCjkCountsTwo() {
        // Bold wraps the heading level, giving strong around h2, with the text escaped.
        assertEquals("<strong><h2>a&lt;b</h2></strong>", Text.getText("a<b", true, 2).toString());
        assertEquals("abcdef", Text.getText("abcdef").setLength(6).toString());
        // Length counts ASCII as one and CJK as two; "abcdefg" is 7 over 6, so four letters plus
        // an ellipsis that takes two units are kept.
        assertEquals("abcd…", Text.getText("abcdefg").setLength(6).toString());
        assertEquals("我爱你", Text.getText("我爱你").setLength(6).toString());
        // "我爱你中" counts 8, so two characters (4 units) plus the ellipsis are kept.
        assertEquals("我爱…", Text.getText("我爱你中").setLength(6).toString());
        // With a limit of 1 not even one character fits beside the ellipsis.
        assertEquals("…", Text.getText("abc").setLength(1).toString());
        Text text = Text.parse(Text.getText("词", true).toParseString());
        assertEquals("<strong>词</strong>", text.toString());
    }

    @Test
    public void linksRoundTripThroughTheirParseStrings() {
        Link link = Link.getTextLink("/a?x=1", "首页", "_blank");
        assertEquals("<a href=\"/a?x=1\" target=\"_blank\" title=\"首页\">首页</a>", link.toString());
        // Round trips use the default separators first, then custom ones that must be passed to
        // both the writer and the parser.
        assertEquals(link.toString(), Link.parseTextLink(link.toTextLinkParseString()).toString());
        assertEquals(link.toString(), Link.parseTextLink(link.toTextLinkParseString("##", "#;", ":"), "##", "#;", ":").toString());

        Link image = Link.getImageLink("/b", "/i.png", "图");
        assertEquals("<a href=\"/b\" title=\"图\"><img src=\"/i.png\" alt=\"图\"/></a>", image.toString());
        assertEquals(image.toString(),
                Link.parseImageLink(image.toImageLinkParseString("##", "#;", ":"), "##", "#;", ":").toString());
        // The first optional group is filled with "a"; the second group has no argument, so its
        // brackets go but "$2" stays.
        assertEquals("/list/sa/p$2.html",
                Link.getTextLink("", "x").setUrlStyle("/list(/s$1)(/p$2).html", new String[] { "a" }).getUrl());
    }

    @Test
    public void tableRowsPadByColumnsToggleFromTheFirstRowAndRenderAlike() {
        // A table of two rows and three columns whose class and style alternate starting from the
        // first row.
        Table table = Table.getTable(2, 3).setRowToggleClass("odd", "even").setRowToggleStyle("a:1;", "b:2;");
        // Cell "a" spans two columns, so "a" and "b" fill row one and "c" starts row two, which is
        // padded with two &nbsp; cells.
        table.addContent("a", 2, 1).addContent("b").addContent("c");
        table.getTableRow(1).setAlign("center").setHeight("20").setNowrap(true);
        String html = table.toString();
        assertEquals("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\">"
                + "<tr height=\"20\" nowrap=\"nowrap\" align=\"center\" class=\"odd\" style=\"a:1;\"><td colspan=\"2\">a</td><td>b</td></tr>"
                + "<tr class=\"even\" style=\"b:2;\"><td>c</td><td>&nbsp;</td><td>&nbsp;</td></tr></table>", html);
        // Rendering again gives the same markup, so padding cells are not added twice.
        assertEquals(html, table.toString());
        // Quotes in a title are escaped as &quot;.
        assertEquals("<td title=\"&quot;x&quot;\">c</td>", TableCell.getTableCell("c").setTitle("\"x\"").toString());
    }

    @Test
    public void metaAndPage() {
        assertEquals("<meta name=\"keywords\" content=\"k\"/>", Meta.getKeywords("k").toString());
        assertEquals("<html><head><title>标题</title><link rel=\"stylesheet\" type=\"text/css\" href=\"/s.css\" />"
                + "<meta name=\"keywords\" content=\"k\"/></head><body><p>x</p></body></html>",
                Page.getPage("标题").addStyleFile("/s.css").addMeta(Meta.getKeywords("k")).addBody("<p>x</p>").toString());
    }
}
