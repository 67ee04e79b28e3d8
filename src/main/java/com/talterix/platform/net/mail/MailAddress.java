package com.talterix.platform.net.mail;

import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.ValidatorRule;

/**
 * Mail 地址。
 */
public class MailAddress {

    /**
     * 实例化 MailAddress 对象。
     *
     * @param address 邮件地址
     * @param name    用户名
     * @return MailAddress
     */
    public static MailAddress getInstance(String address, String name) {
        return new MailAddress(address, name);
    }

    private String address = null; // 邮件地址
    private String name = null; // 昵称

    /**
     * constructor。
     */
    private MailAddress() {
    }

    /**
     * constructor。
     *
     * @param address 邮件地址
     * @param name    用户名
     */
    private MailAddress(String address, String name) {
        // Every address, including sender and reply-to, fails fast with IllegalArgumentException
        // when empty or malformed.
        if (StringUtil.isEmpty(address))
            throw new IllegalArgumentException("邮件地址不能为空！");

        if (!ValidatorRule.Email.match(address))
            throw new IllegalArgumentException("邮件地址格式错误！");

        this.address = address;
        this.name = name;
    }

    /**
     * 获得邮件地址。
     *
     * @return String
     */
    public String getAddress() {
        return this.address;
    }

    /**
     * 获得用户名。
     *
     * @return String
     */
    public String getName() {
        return this.name;
    }

    /**
     * 当用户名不存在时，返回默认名称。
     *
     * @param defaultName 默认名称
     * @return String
     */
    protected String getName(String defaultName) {
        // An empty name counts as absent, so the default is used for it as well as for null.
        if (StringUtil.isEmpty(this.name))
            return defaultName;

        return this.name;
    }
}
