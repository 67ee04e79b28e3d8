package com.talterix.platform.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.net.whois.WhoisClient;
import org.xbill.DNS.Address;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * 与网络相关的静态通用方法工具库类。
 */
public class NetUtil {
	private NetUtil() {
	}
	
	/**
	 * 解析指定域名的 IP 地址
	 * @param domain 域名字符串
	 * @return 指定域名的 IP 地址，若无法解析则返回 null
	 */
	public static final String getDomainIP(String domain) {
		try {
			// Address.getByName resolves through dnsjava rather than the JVM resolver. Only
			// UnknownHostException is caught, and it becomes null.
			InetAddress addr = Address.getByName(domain);
			return addr.getHostAddress();
		}
		catch (UnknownHostException e) {
			return null;
		}
	}
	
	/**
	 * Mail Exchanger (MX) 是为某个电子邮件域名接收邮件的主机名的集合。
	 * @param domain 域名字符串
	 * @return 指定域名的 MX 集合
	 */
	public static final String[] getDomainMX(String domain) {
		String[] array = null;
		try {
			// The result is one entry per MX record, formatted as "priority,target". For example,
			// priority 10 gives "10," followed by the target name as dnsjava prints it.
			Record[] records = new Lookup(domain, Type.MX).run();
			array = new String[StringUtil.size(records)];
			for (int i = 0; i < StringUtil.size(records); i++) {
				MXRecord mx = (MXRecord) records[i];
				array[i] = mx.getPriority() + "," + mx.getTarget();
			}
		}
		catch (TextParseException e) {
			// 不处理
		}
		// This stays null when the domain text cannot be parsed as a DNS name, so callers must
		// handle both null and an empty array.
		return array;
	}
	
	/**
	 * Name Server (NS) 是将其他递归服务器指向一个域名权威源的主机名的集合。
	 * @param domain 域名字符串
	 * @return 指定域名的 NS 集合
	 */
	public static final String[] getDomainNS(String domain) {
		String[] array = null;
		try {
			Lookup l = new Lookup(domain, Type.NS);
			Record[] records = l.run();
			array = new String[StringUtil.size(records)];
			for (int i = 0; i < StringUtil.size(records); i++) {
				NSRecord ns = (NSRecord) records[i];
				array[i] = ns.getTarget().toString();
			}
		}
		catch (TextParseException e) {
			// 不处理
		}
		// Like getDomainMX, this returns null on a parse failure, and otherwise one target host
		// name per NS record.
		return array;
	}
	
	/**
	 * 判断是否为有效的域名
	 * @param domain 域名字符串
	 * @return 有效则返回 true，否则返回 false
	 */
	public static final boolean isValidDomain(String domain) {
		// A domain counts as valid as soon as any address resolves; no check is made on what the
		// address is.
		return !StringUtil.isEmpty(getDomainIP(domain));
	}
	
	/**
	 * 判断是否为有效的电子邮件域名
	 * @param domain 域名字符串
	 * @return 有效则返回 true，否则返回 false
	 */
	public static final boolean isValidMX(String domain) {
		if (StringUtil.size(getDomainMX(domain)) > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 使用 whois 服务查询域名注册信息
	 * @param domain 域名字符串
	 * @return 查询结果文本
	 * @throws IOException
	 */
	public static final String whois(String domain) throws IOException {
		// The default queries whois.internic.net on the standard whois port 43.
		return whois("whois.internic.net", 43, domain);
	}
	
	/**
	 * 使用 whois 服务查询域名注册信息
	 * @param host 指定 whois 服务 主机
	 * @param port whois 服务端口号，默认为 43
	 * @param domain 域名字符串
	 * @return 查询结果文本
	 * @throws IOException
	 */
	public static final String whois(String host, int port, String domain) throws IOException {
		WhoisClient whois = new WhoisClient();
		try {
			whois.connect(host, port);
			return whois.query(domain);
		}
		finally {
			// Disconnecting in finally closes the connection even when connect or query throws.
			whois.disconnect();
		}
	}
	
	public static void main(String[] args) throws Exception {
		SystemUtil.println(NetUtil.getDomainNS("sample.example"));
	}
}
