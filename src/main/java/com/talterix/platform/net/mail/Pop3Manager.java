/*
 * Keeps one POP3 mailbox handle per name and lets callers connect it, open its inbox and empty it
 * through the JavaMail API. getInstance creates a handle the first time a name is asked for and
 * returns that same handle afterwards; each handle owns a single Store. connect must succeed
 * before getInboxFolder or clearInboxFolder are used, and it first closes any earlier store, so a
 * handle holds at most one connection at a time.
 */
package com.talterix.platform.net.mail;

import com.talterix.platform.util.StringUtil;
import com.sun.mail.pop3.POP3SSLStore;

import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

/**
 * 邮箱管理对象。
 */
public class Pop3Manager {
    /**
     * Hashtable synchronizes get and put, which lets getInstance read without the lock on its
     * first lookup.
     */
    private static Hashtable<String, Pop3Manager> managers = new Hashtable<String, Pop3Manager>();
    private static Object lock = new Object();

    /**
     * 获得邮箱管理对象实例。
     *
     * @param name 邮箱名称。
     * @return Pop3Manager
     */
    public static Pop3Manager getInstance(String name) {
        if (StringUtil.isEmpty(name))
            return null;

        Pop3Manager manager = managers.get(name);
        if (manager != null)
            return manager;

        // Looks again under the lock so two threads asking for a new name at once still create one
        // manager; without the second get both could put their own.
        synchronized (lock) {
            manager = managers.get(name);
            if (manager != null)
                return manager;

            manager = new Pop3Manager();
            managers.put(name, manager);

            return manager;
        }
    }

    private Store store; // 用于存储与pop3连接以便分析数据

    /**
     * constructor。
     */
    private Pop3Manager() {
    }

    /**
     * 连接到服务器。
     *
     * @param host     POP3服务器地址。
     * @param username 用户名。
     * @param password 密码。
     * @return boolean
     */
    public boolean connect(String host, String username, String password) {
        // Plain POP3 on port 110, without SSL.
        return connect(host, 110, username, password, false);
    }

    /**
     * 连接到服务器。
     *
     * @param host     POP3服务器地址。
     * @param port     服务器端口号。
     * @param username 用户名。
     * @param password 密码。
     * @return boolean
     */
    public boolean connect(String host, int port, String username, String password) {
        return connect(host, port, username, password, false);
    }

    /**
     * 连接到服务器。
     *
     * @param host     POP3服务器地址。
     * @param port     服务器端口号。
     * @param username 用户名。
     * @param password 密码。
     * @param isSSL    连接到服务器时是否使用SSL加密
     * @return boolean
     */
    public boolean connect(String host, int port, String username, String password, boolean isSSL) {
        boolean connect = false;
        // Closes and drops any earlier store first, so reconnecting does not leave the old
        // connection open.
        disconnect();

        try {
            if (isSSL) { // 使用SSL方式连接到服务器。
                Properties props = new Properties();

                // SSL加密连接，增加javax.net.SSLSocketFactory工厂类
                props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                // With fallback off, a failing SSL socket is not retried as a plain one; the port
                // is set both for the protocol and for the socket factory.
                props.setProperty("mail.pop3.socketFactory.fallback", "false"); // 关闭SocketFactory回退
                props.setProperty("mail.pop3.port", String.valueOf(port)); // 选用SSL加密端口
                props.setProperty("mail.pop3.socketFactory.port", String.valueOf(port));

                // getInstance builds a new session from these properties each time, while the
                // plain branch uses getDefaultInstance, whose shared session keeps the properties
                // it was first created with.
                Session session = Session.getInstance(props, null);
                URLName url = new URLName("pop3", host, port, null, username, password);
                store = new POP3SSLStore(session, url);
            } else {
                Properties props = new Properties();
                URLName url = new URLName("pop3", host, port, null, username, password);
                Session session = Session.getDefaultInstance(props, null);

                this.store = session.getStore(url);
            }

            // A MessagingException here or while building the store makes connect return false,
            // and store may then still hold the unconnected Store.
            this.store.connect(); // 连接pop3服务器
            connect = true;
        } catch (MessagingException e) {
        }

        return connect;
    }

    /**
     * 关闭连接。
     */
    public void disconnect() {
        if (this.store == null)
            return;

        try {
            this.store.close(); // 关闭pop3连接
        } catch (MessagingException e) {
        } finally {
            // Cleared in finally, so even a failed close leaves the handle empty and a later
            // disconnect returns at once.
            this.store = null;
        }
    }

    /**
     * 获得收件箱对象。
     *
     * @return Folder
     */
    public Folder getInboxFolder() throws MessagingException {
        // Needs an earlier connect: after disconnect store is null and this throws
        // NullPointerException.
        return this.store.getFolder("INBOX");
    }

    /**
     * 删除收件箱中的所有邮件。
     */
    public void clearInboxFolder() throws MessagingException {
        Folder folder = getInboxFolder();

        folder.open(Folder.READ_WRITE);
        Message[] ary = folder.getMessages();
        for (int i = 0; i < StringUtil.size(ary); i++)
            ary[i].setFlag(Flags.Flag.DELETED, true);

        // Deletion happens only here, when the folder closes with expunge; setting the flags alone
        // removes nothing.
        folder.close(true); // 执行删除操作，close false will rollback.
    }

    public static void main(String[] args) {
        // Demo run that prints the inbox count and subjects and disconnects in finally; after a
        // failed connect it still goes on to getInboxFolder with an unconnected store.
        Pop3Manager pop = Pop3Manager.getInstance("163");

        try {
            // 连接到服务器
            if (!pop.connect("pop3.mail.example", "user", "YOUR_PASSWORD"))
                System.out.println("not connected!");

            Folder folder = pop.getInboxFolder();
            // 打开收件箱
            folder.open(Folder.READ_WRITE);

            int count = folder.getMessageCount();
            System.out.println("共有 " + count + " 封信！");

            Message[] ary = folder.getMessages();
            for (int i = 0; i < ary.length; i++)
                System.out.println(ary[i].getSubject());

            folder.close(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pop.disconnect();
        }
    }
}
