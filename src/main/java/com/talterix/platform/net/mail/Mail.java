package com.talterix.platform.net.mail;

import com.talterix.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装邮件基础信息。 <br/>
 * 如果要发送HTML邮件，请参考org.apache.commons.mail.HtmlEmail， <br/>
 * 将HTML文本中的图片嵌入到邮件中。
 */
public class Mail {
    /**
     * Shared by every Mail: isTryAgain returns true while the incremented count stays below 3, so
     * a mail gets at most 3 send attempts in all.
     */
    private static int TotalTryCount = 3; // 尝试发送邮件的次数。

    /**
     * 获得一个发送纯文本邮件对象实例。
     *
     * @param address 邮件地址
     * @param subject 邮件主题
     * @param content 邮件内容
     * @return Mail
     */
    public static Mail getTextMail(String address, String subject, String content) {
        return new Mail(address, subject, content, false);
    }

    /**
     * 获得一个发送HTML邮件对象实例。
     *
     * @param address 邮件地址
     * @param subject 邮件主题
     * @param content 邮件内容
     * @return Mail
     */
    public static Mail getHtmlMail(String address, String subject, String content) {
        return new Mail(address, subject, content, true);
    }

    /**
     * 获得一个发送邮件对象实例。
     *
     * @param address 邮件地址
     * @param subject 邮件主题
     * @param content 邮件内容
     * @param isHtml  true为HTML，否则为纯文本
     * @return Mail
     */
    public static Mail getMail(String address, String subject, String content, boolean isHtml) {
        return new Mail(address, subject, content, isHtml);
    }

    private MailAddress sender; // mail sender
    private MailAddress replyer; // mail replyer
    private List<MailAddress> receiver; // mail receiver
    private List<MailAddress> cc; // cc to
    private List<MailAddress> bcc; // bcc to
    private String subject; // mail subject
    private String content; // mail body
    private boolean isHtml; // is html body ?
    private String textMessage; // text message for html.
    private boolean isInline; // isInline
    private List<String> attachment; // saved attachment file names
    private int tryCount; // 失败尝试发送次数。

    /**
     * constructor， 私有，只能用 static 方法实例化。
     */
    private Mail() {
    }

    /**
     * constructor， 私有，只能用 static 方法实例化。
     *
     * @param address 邮件地址
     * @param subject 邮件主题
     * @param content 邮件内容
     * @param isHtml  true为HTML，否则为纯文本
     */
    private Mail(String address, String subject, String content, boolean isHtml) {
        // Always null here because the only caller is this constructor, so the address given to
        // the factory method becomes the first receiver.
        if (this.receiver == null)
            this.receiver = new ArrayList<MailAddress>();

        // Throws IllegalArgumentException through MailAddress when the address is empty or not a
        // valid email, so a Mail with a bad primary receiver never exists.
        this.receiver.add(MailAddress.getInstance(address, null));
        this.subject = subject;
        this.content = content;
        this.isHtml = isHtml;
        this.isInline = false;
        this.tryCount = 0;
    }

    /**
     * 判断该邮件发送是否需要再次尝试发送。
     *
     * @return true为再次尝试，否则为失败。
     */
    protected boolean isTryAgain() {
        // Counts this failed attempt before comparing: after the 1st and 2nd failures it returns
        // true, after the 3rd it returns false.
        this.tryCount++;
        if (this.tryCount < TotalTryCount)
            return true;

        return false;
    }

    /**
     * 获得尝试发送的次数及总数。
     *
     * @return String
     */
    protected String getTryCount() {
        // Gives text such as "2/3" for logging: the failures counted so far, then the total
        // allowed.
        return this.tryCount + "/" + TotalTryCount;
    }

    /**
     * 判断该邮件是否已经尝试发送过，且发送不成功。
     *
     * @return 失败返回true，没有尝试过或成功返回false。
     */
    protected boolean isFailed() {
        // Any counted failure marks the mail as failed, even if a later retry succeeds, because
        // tryCount is never reset.
        if (this.tryCount > 0)
            return true;

        return false;
    }

    /**
     * 设置发件人。
     *
     * @param address 邮件用户地址
     * @return Mail
     */
    public Mail setSender(String address) {
        return this.setSender(address, null);
    }

    /**
     * 设置发件人。
     *
     * @param address 邮件用户地址
     * @param name    用户姓名
     * @return Mail
     */
    public Mail setSender(String address, String name) {
        this.sender = MailAddress.getInstance(address, name);

        return this;
    }

    /**
     * 获得发件人地址。
     *
     * @return MailAddress
     */
    protected MailAddress getSender() {
        return this.sender;
    }

    /**
     * 设置回信人地址。
     *
     * @param address 邮件用户地址
     * @return Mail
     */
    public Mail setReplyer(String address) {
        return this.setReplyer(address, null);
    }

    /**
     * 设置回信人地址。
     *
     * @param address 邮件用户地址
     * @param name    用户姓名
     * @return Mail
     */
    public Mail setReplyer(String address, String name) {
        this.replyer = MailAddress.getInstance(address, name);

        return this;
    }

    /**
     * 获得回信人地址。
     *
     * @return MailAddress
     */
    protected MailAddress getReplyer() {
        return this.replyer;
    }

    /**
     * 设置邮件收件人地址。
     *
     * @param address 邮件用户地址
     * @return Mail
     */
    public Mail addReceiver(String address) {
        return this.addReceiver(address, null);
    }

    /**
     * 设置邮件收件人地址。
     *
     * @param address 邮件用户地址
     * @param name    用户姓名
     * @return Mail
     */
    public Mail addReceiver(String address, String name) {
        if (this.receiver == null)
            this.receiver = new ArrayList<MailAddress>();

        this.receiver.add(MailAddress.getInstance(address, name));

        return this;
    }

    /**
     * 获得收件人地址。
     *
     * @return List
     */
    public List<MailAddress> getReceiver() {
        return this.receiver;
    }

    /**
     * 获得用分号分隔的收件人地址。<br/>
     * 作为获得日志信息用，不能用作发送邮件。
     *
     * @return String
     */
    public String getReceiverInString() {
        // Empty string rather than null keeps log text building safe.
        if (this.receiver == null)
            return "";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.receiver.size(); i++) {
            MailAddress ma = this.receiver.get(i);
            if (i > 0)
                sb.append(";");

            sb.append(ma.getAddress());
        }

        return sb.toString();
    }

    /**
     * 设置邮件抄送地址。
     *
     * @param address 邮件用户地址
     * @return Mail
     */
    public Mail addCc(String address) {
        return this.addCc(address, null);
    }

    /**
     * 设置邮件抄送地址。
     *
     * @param address 邮件用户地址
     * @param name    用户姓名
     * @return Mail
     */
    public Mail addCc(String address, String name) {
        if (this.cc == null)
            this.cc = new ArrayList<MailAddress>();

        this.cc.add(MailAddress.getInstance(address, name));

        return this;
    }

    /**
     * 获得抄送地址。
     *
     * @return List
     */
    protected List<MailAddress> getCc() {
        return this.cc;
    }

    /**
     * 设置邮件密送地址。
     *
     * @param address 邮件用户地址
     * @return Mail
     */
    public Mail addBcc(String address) {
        return this.addBcc(address, null);
    }

    /**
     * 设置邮件密送地址。
     *
     * @param address 邮件用户地址
     * @param name    用户姓名
     * @return Mail
     */
    public Mail addBcc(String address, String name) {
        if (this.bcc == null)
            this.bcc = new ArrayList<MailAddress>();

        this.bcc.add(MailAddress.getInstance(address, name));

        return this;
    }

    /**
     * 获得密送地址。
     *
     * @return List
     */
    protected List<MailAddress> getBcc() {
        return this.bcc;
    }

    /**
     * 获得邮件主题。
     *
     * @return String
     */
    protected String getSubject() {
        return this.subject;
    }

    /**
     * 获得邮件内容。
     *
     * @return String
     */
    protected String getContent() {
        return this.content;
    }

    /**
     * 判断邮件是否为HTML内容。
     *
     * @return boolean
     */
    protected boolean isHtml() {
        return this.isHtml;
    }

    /**
     * 设置 HTML 邮件的纯文本信息。
     *
     * @param textMessage 纯文本信息
     * @return Mail
     */
    public Mail setTextMessage(String textMessage) {
        // Ignored for plain-text mails, so calling it before the mail is HTML has no effect; the
        // type is fixed at construction.
        if (this.isHtml)
            this.textMessage = textMessage;

        return this;
    }

    /**
     * 获得HTML邮件的纯文本信息。
     *
     * @return String
     */
    protected String getTextMessage() {
        return this.textMessage;
    }

    /**
     * 设置HTML邮件，图片等数据是否内联。
     *
     * @param inline true是内联，false是不内联
     * @return Mail
     */
    public Mail setInline(boolean inline) {
        // Inline embedding is only kept for HTML mails; on plain-text mails the flag stays false.
        if (this.isHtml)
            this.isInline = inline;

        return this;
    }

    /**
     * 获得HTML邮件，图片等数据是否内联。
     *
     * @return boolean
     */
    protected boolean getInline() {
        return this.isInline;
    }

    /**
     * 添加邮件附件。 <p/>
     * <p>
     * 本地文件格式: /var/htdocs.... <br/>
     * 远程网络文件格式: http://url/...
     * </p>
     *
     * @param url 文件的完整地址。
     * @return Mail
     */
    public Mail addAttachment(String url) {
        if (this.attachment == null)
            this.attachment = new ArrayList<String>();

        // Duplicates are kept here; they are removed only when attachments are built for sending.
        this.attachment.add(url);

        return this;
    }

    /**
     * 判断邮件是否是复合邮件（即包含附件）。
     *
     * @return boolean
     */
    protected boolean isMultiPart() {
        // Only decides the path for non-HTML mails; HTML mails attach files whatever this returns.
        return (!StringUtil.isEmpty(this.attachment));
    }

    /**
     * 获得附加文件名称的集合。
     *
     * @return List
     */
    protected List<String> getAttachment() {
        return this.attachment;
    }

}
