/*
 * Queues Mail objects in one shared FIFO list and sends them on background worker threads through
 * Apache Commons Email, using SMTP settings read once from platform properties when the class
 * loads. Callers only use send, which appends to the list under the lock and wakes the workers.
 * Each worker blocks in nextMail, takes the head, picks the HTML, multipart or plain path, and
 * fills in the message in init. A failed send goes back to the tail until the mail's own try
 * counter runs out, after which it is only logged. Loading the class starts the workers, so the
 * first reference to MailManager starts them.
 */
package com.talterix.platform.net.mail;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.mail.SimpleEmail;

/**
 * 邮件任务管理。 <br/>
 * 邮件由线程自动发送。<br/>
 * 所有邮件设置从平台配置获得。
 */
public class MailManager {
    private static Log log = LogManager.getLog(MailManager.class);

    /**
     * Shared between callers of send and the worker threads; every read and write of it is made
     * while holding lock, which is also the monitor the workers wait on.
     */
    private static LinkedList<Mail> taskList = new LinkedList<Mail>(); // 任务列表。

    /**
     * Holds the started MailSender threads; nothing reads it after the static block.
     */
    private static Thread[] workers = null; // 任务执行器。
    private static final byte[] lock = new byte[0]; // 线程锁定。

    /* 全局配置信息 */
    private static final boolean mailDebug =
            NumberUtil.parseBoolean(Platform.getProperty("platform.mail.debug")); // false 表示每封邮件不输出日志。

    private static final boolean smtpDebug =
            NumberUtil.parseBoolean(Platform.getProperty("platform.mail.smtp.debug")); // 是否输出SMTP执行信息。

    private static final String charset = Platform.getProperty("platform.mail.charset"); // 邮件内容编码格式。

    /* SMTP配置信息，默认发送者使用。 */
    private static final String smtpHost = Platform.getProperty("platform.mail.smtp.host"); // SMTP服务器地址。
    /**
     * 25 is passed as the default for an unset port; the two timeouts below use 3000 ms the same
     * way.
     */
    private static final int smtpPort = NumberUtil.parseInt(
            Platform.getProperty("platform.mail.smtp.port"), 25); // SMTP服务器端口号。
    private static final String smtpUsername = Platform.getProperty("platform.mail.smtp.username"); // 用户名。
    private static final String smtpPassword = Platform.getProperty("platform.mail.smtp.password"); // 密码。
    private static final String smtpAddress = Platform.getProperty("platform.mail.smtp.address"); // 默认退信地址。
    private static final int maxConnectionTimeout =
            NumberUtil.parseInt(Platform.getProperty("platform.mail.smtp.maxConnectionTimeout"), 3000);
    // 在连接一个服务器套接字时最大的等待时间，以毫秒为单位。
    private static final int maxReadDataTimeout =
            NumberUtil.parseInt(Platform.getProperty("platform.mail.smtp.maxReadDataTimeout"), 3000);
    // 从服务器读取数据最大的等待时间，以毫秒为单位。

    private static final String defaultSenderName = Platform.getProperty("platform.mail.sender"); // 发件人昵称。
    /**
     * Used with defaultSenderName in init when a Mail has no sender of its own.
     */
    private static final String defaultSenderAddress = Platform.getProperty("platform.mail.address"); // 发件人地址。

    static { // 启动工作线程。
        // Number of worker threads, with 1 passed as the default; each is started at once and
        // never returns from run.
        int count = NumberUtil.parseInt(Platform.getProperty("platform.mail.worker"), 1);

        workers = new MailSender[count];
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new MailSender();
            workers[i].start();
        }
    }

    /**
     * constructor。
     */
    private MailManager() {
    }

    /**
     * 邮件发送工作线程。 <br/>
     * 自动发送。 <br/>
     */
    private static class MailSender extends Thread {

        @Override
        public void run() {
            // Each pass takes one mail, blocking in nextMail while the list is empty, so a worker
            // is either sending or waiting on the lock.
            while (true) {
                Mail mail = nextMail();
                if (mailDebug)
                    log.error("发送邮件：" + mail.getSubject() + "(" + mail.getReceiverInString() + ")");

                try {
                    // HTML is checked first, so an HTML mail with attachments goes through
                    // sendHtmlEmail, which attaches them itself; only plain mails with attachments
                    // take the multipart path.
                    if (mail.isHtml())
                        sendHtmlEmail(mail); // HTML邮件
                    else if (mail.isMultiPart())
                        sendMultiPartEmail(mail); // 含附件邮件。
                    else
                        sendSimpleEmail(mail); // 纯文本邮件。
                } catch (Exception e) {
                    // isTryAgain increments before comparing with the total of 3: the first
                    // failure gives 1 and the second 2, both re-queue, and the third gives 3, so
                    // the mail is dropped after three attempts. Any Exception counts, including a
                    // bad attachment URL, and the re-queued mail waits behind anything queued
                    // meanwhile.
                    if (mail.isTryAgain())
                        send(mail); // 再次尝试发送邮件。
                    else
                        log.error("发送邮件失败：" + mail.getSubject());
                }
            }
        }

        /**
         * 发送纯文本邮件，不带任何附加数据。
         */
        private static void sendSimpleEmail(Mail mail) throws EmailException {
            SimpleEmail email = new SimpleEmail();
            init(email, mail);

            email.setSubject(mail.getSubject());
            // Passing an explicit content type puts the configured charset into the body part
            // header.
            email.setContent(mail.getContent(), "text/plain; charset=" + charset);

            email.send();
        }

        /**
         * 发送带附加文件的纯文本邮件。
         *
         * @param mail 邮件对象。
         */
        private static void sendMultiPartEmail(Mail mail) throws MalformedURLException, EmailException {
            MultiPartEmail email = new MultiPartEmail();
            init(email, mail);

            email.setSubject(mail.getSubject());
            // The text body is set first; attachments are added after it as further parts.
            email.setMsg(mail.getContent());

            // 添加附件。
            EmailAttachment[] attachments = processAttachment(mail.getAttachment());
            for (int i = 0; (attachments != null) && (i < attachments.length); i++)
                email.attach(attachments[i]);

            email.send();
        }

        /**
         * 发送HTML邮件。 <p/>
         * 可能还带有纯文本和附加数据。 <p/>
         * <p>
         * 内联时，图片以文件名（最后一个'/'字符后面的部分）嵌入邮件。
         * </p>
         *
         * @param mail 邮件对象。
         */
        private static void sendHtmlEmail(Mail mail) throws MalformedURLException, EmailException {
            HtmlEmail email = new HtmlEmail();
            init(email, mail);

            /* 主题及内容 */
            email.setSubject(mail.getSubject());
            // The plain-text alternative is set only when present; Mail.setTextMessage stores it
            // only for HTML mails.
            if (!StringUtil.isEmpty(mail.getTextMessage()))
                email.setTextMsg(mail.getTextMessage());

            // With inlining on, processHtml embeds each referenced image and swaps in cid
            // references; otherwise the HTML is used as given, and an empty body is not set.
            if (mail.getInline())
                email.setHtmlMsg(processHtml(email, mail.getContent()));
            else if (!StringUtil.isEmpty(mail.getContent()))
                email.setHtmlMsg(mail.getContent());

            // 添加附件。
            EmailAttachment[] attachments = processAttachment(mail.getAttachment());
            for (int i = 0; (attachments != null) && (i < attachments.length); i++)
                email.attach(attachments[i]);

            email.send();
        }

        /**
         * 初始化邮件参数配置对象。
         *
         * @param email Email对象。
         * @param mail  邮件对象。
         */
        private static void init(Email email, Mail mail) throws EmailException {
            // Runs before any content is set: global SMTP settings first, then sender, reply-to
            // and the three recipient lists taken from the Mail.
            email.setDebug(smtpDebug); // 输出SMTP行为日志。
            email.setCharset(charset); // 邮件内容编码。
            email.setHostName(smtpHost); // SMTP服务器地址。
            email.setSmtpPort(smtpPort); // SMTP服务器端口号。
            // 设置SMTP用户，包括密码；未设置用户名时不登录。
            if (!StringUtil.isEmpty(smtpUsername))
                email.setAuthentication(smtpUsername, smtpPassword);
            // 设置退信地址。
            email.setBounceAddress(smtpAddress);
            // 在连接一个服务器套接字时最大的等待时间，以毫秒为单位。
            email.setSocketConnectionTimeout(maxConnectionTimeout);
            // 从服务器读取数据最大的等待时间，以毫秒为单位。
            email.setSocketTimeout(maxReadDataTimeout);

            // 设置发件人。
            MailAddress sender = mail.getSender();
            // A Mail's own sender keeps its address but takes defaultSenderName when its name is
            // empty; without one, both address and name come from platform properties.
            if (sender != null)
                email.setFrom(sender.getAddress(), sender.getName(defaultSenderName));
            else
                email.setFrom(defaultSenderAddress, defaultSenderName);

            MailAddress replyer = mail.getReplyer();
            if (replyer != null) { // 设置回信地址。
                if (!StringUtil.isEmpty(replyer.getName()))
                    email.addReplyTo(replyer.getAddress(), replyer.getName());
                else
                    email.addReplyTo(replyer.getAddress());
            }
            // 设置收件人。
            List<MailAddress> receiver = mail.getReceiver();
            // A display name is passed only when it is not empty, otherwise the bare address is
            // added; the cc and bcc loops below follow the same rule.
            for (int i = 0; i < StringUtil.size(receiver); i++) {
                MailAddress ma = receiver.get(i);
                if (!StringUtil.isEmpty(ma.getName()))
                    email.addTo(ma.getAddress(), ma.getName());
                else
                    email.addTo(ma.getAddress());
            }
            // 设置抄送对象。
            List<MailAddress> cc = mail.getCc();
            for (int i = 0; i < StringUtil.size(cc); i++) {
                MailAddress ma = cc.get(i);
                if (!StringUtil.isEmpty(ma.getName()))
                    email.addCc(ma.getAddress(), ma.getName());
                else
                    email.addCc(ma.getAddress());
            }
            // 设置密送对象。
            List<MailAddress> bcc = mail.getBcc();
            for (int i = 0; i < StringUtil.size(bcc); i++) {
                MailAddress ma = bcc.get(i);
                if (!StringUtil.isEmpty(ma.getName()))
                    email.addBcc(ma.getAddress(), ma.getName());
                else
                    email.addBcc(ma.getAddress());
            }
        }

        /**
         * 将 HTML 中的图片及 background 地址嵌入邮件，并替换为 cid 引用。
         *
         * @param email   Email 对象。
         * @param content 邮件内容。
         * @return 返回处理的文件内容。
         */
        private static String processHtml(HtmlEmail email, String content) throws MalformedURLException, EmailException {
            // Two passes: the first rewrites the src attribute of every "<img" tag, the second every
            // " background=" attribute in the output of the first; CSS such as background-color
            // stays as it is.
            StringBuffer sb = new StringBuffer();
            String src = "";
            char c = ' ';
            int begin = 0, end = 0;

            /* 处理图片 */
            while ((begin = content.indexOf("<img", begin)) > -1) {
                begin = content.indexOf(" src=", begin) + 5; // begin stands for the value
                c = ' ';
                if ((content.charAt(begin) == '"') || (content.charAt(begin) == '\'')) {
                    c = content.charAt(begin);
                    begin += 1;
                }
                // The tag's other attributes and the opening quote are kept.
                sb.append(content.substring(end, begin));
                // end lands on the closing quote or space; the next copy starts there, so that
                // delimiter stays after the cid. The next "<img" search resumes from begin, inside
                // the value just handled.
                end = content.indexOf(String.valueOf(c), begin); // end start for c
                src = content.substring(begin, end);

                String name = FileUtil.getFileName(src);
                // The value must be an absolute URL: a relative path throws MalformedURLException,
                // and that, like a failed fetch in embed, reaches run and counts as a failed
                // attempt.
                URL url = new URL(src);
                // embed fetches the resource, attaches it under the given name and returns the
                // content id that replaces the URL in the markup.
                String cid = email.embed(url, name);

                sb.append("cid:" + cid);
            }
            // Copies the rest after the last handled value; with no "<img" found end is still 0
            // and the whole content is copied unchanged.
            sb.append(content.substring(end));

            /* 处理 background 属性 */
            begin = 0;
            end = 0;
            // The second pass scans the first pass's output, so begin, end and the buffer start
            // fresh.
            content = sb.toString();
            sb = new StringBuffer();
            while ((begin = content.indexOf(" background=", begin)) > -1) {
                // 12 is the length of " background=", putting begin on the first character of the
                // value; quoting works as for src.
                begin += 12; // begin stands for the value
                c = ' ';
                if ((content.charAt(begin) == '"') || (content.charAt(begin) == '\'')) {
                    c = content.charAt(begin);
                    begin += 1;
                }
                sb.append(content.substring(end, begin));
                end = content.indexOf(String.valueOf(c), begin); // end start for c
                src = content.substring(begin, end);

                String name = FileUtil.getFileName(src);
                URL url = new URL(src);
                String cid = email.embed(url, name);

                sb.append("cid:" + cid);
            }
            sb.append(content.substring(end));

            return sb.toString();
        }

        /**
         * 将附加文件从字符串数组转换为 EmailAttachment[]。
         *
         * @param attachmentList 字符串数组。
         * @return EmailAttachment[]
         */
        private static EmailAttachment[] processAttachment(List<String> attachmentList) throws MalformedURLException {
            // Entries are the raw strings from Mail.addAttachment; null is returned when there are
            // none, which is why both callers check for null in their loop condition.
            String[] aryAttachment = StringUtil.ListToArray(attachmentList, true); // 去除重复项。
            int size = StringUtil.size(aryAttachment);
            if (size == 0)
                return null;

            EmailAttachment[] attachments = new EmailAttachment[size];
            for (int i = 0; i < size; i++) {
                String url = aryAttachment[i];
                EmailAttachment attachment = new EmailAttachment();

                String fileName = FileUtil.getFileName(url);
                // Each file is attached, not inline, with its file name as both display name and
                // description.
                attachment.setDisposition("attachment");
                attachment.setName(fileName); // show name
                attachment.setDescription(fileName); // 暂用附加文件名称。
                // Case-insensitive prefix test, so http and https addresses are fetched by URL;
                // anything else is taken as a local file path.
                if (url.toLowerCase().startsWith("http")) {
                    attachment.setURL(new URL(url));
                } else {
                    attachment.setPath(url);
                }

                attachments[i] = attachment;
            }

            return attachments;
        }

    }

    /* 对外开放接口 */

    /**
     * 发送邮件。<br/>
     * 将邮件加入任务列表，等待被发送执行。
     */
    public static void send(Mail mail) {
        // notifyAll wakes every waiting worker; any that find the list already emptied by another
        // go back to waiting through the while loop in nextMail.
        synchronized (lock) {
            taskList.addLast(mail);
            lock.notifyAll();
        }
    }

    /**
     * 获得待发送的邮件数量。
     *
     * @return int
     */
    public static int getCount() {
        // Counts only mails still queued; one a worker has already taken and is sending is not
        // included.
        synchronized (lock) {
            return taskList.size();
        }
    }

    /**
     * 获得下一个邮件对象，没有任务时等待。
     */
    private static Mail nextMail() {
        synchronized (lock) {
            // The condition is checked again after every wake-up, so a worker leaves only when a
            // mail is there; an interrupt is swallowed and the worker keeps waiting.
            while (taskList.isEmpty()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }

            // Taken from the head, so mails go out in queue order, apart from retries, which
            // re-enter at the tail.
            return taskList.removeFirst();
        }
    }

    /**
     * Prints the parsed SMTP debug flag; referring to MailManager also loads the class, which
     * starts the worker threads.
     */
    public static void main(String[] args) {
        System.out.println(NumberUtil.parseBoolean(Platform.getProperty("platform.mail.smtp.debug")));
    }

}
