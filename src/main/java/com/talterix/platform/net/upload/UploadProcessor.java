/*
 * Takes a parsed multipart upload and redirects the browser to a caller-given callback address,
 * with the stored file paths appended as one query parameter. process checks the Referer, reads
 * its control fields through UploadManager, and validates the callback before it builds the
 * redirect. Any refusal or exception is printed as a script alert that goes back a page.
 */
package com.talterix.platform.net.upload;

import com.talterix.platform.util.ScriptUtil;
import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.WebUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploadProcessor {

	/**
	 * Host names checked against the Referer and the callback host; when StringUtil.isEmpty treats
	 * the array as empty, the Referer check is skipped.
	 */
	private String[] domains;
	private String siteURL;
	
	public UploadProcessor() {
		this(null, null);
	}
	
	public UploadProcessor(String[] domains) {
		this(domains, null);
	}
	
	public UploadProcessor(String[] domains, String siteURL) {
		this.domains = domains;
		this.siteURL = siteURL;
	}
	
	public void process(HttpServletRequest request, HttpServletResponse response) throws IOException {

		PrintWriter out = response.getWriter();
		try {
			
			// The field is filled by the first request that finds it empty and kept afterwards, so
			// later requests on this instance reuse that request's site prefix.
			if (StringUtil.isEmpty(siteURL)) {
				siteURL = WebUtil.getRequestSiteURL(request);
			}

			/*
			* 1.校验Referer，防止跨站攻击
			* 2.获取相应参数
			* 3.返回处理结果
			* */
			if (!StringUtil.isEmpty(domains)) {
				String referer = request.getHeader("referer");
				if (!StringUtil.isContainWith(referer, domains, true)) {
					out.print(ScriptUtil.alert("来源地址错误！", "back"));
					return;
				}
			}

			UploadManager um = UploadManager.getInstance(request);
			UploadItem item = um.getFormValue("_CallbackUrl");
			if (item == null) {
				out.print(ScriptUtil.alert("回调地址不能为空！", "back"));
				return;
			}
			String callbackUrl = item.getValue();
			// 回调地址只能是本站、站内路径或允许的来源域名
			String callbackHost = URI.create(callbackUrl).getHost();
			// A callback is accepted if it starts with the site prefix and a slash, if it is a
			// host-less path starting with "/", or if its host is among the allowed domains. A
			// malformed address makes URI.create throw, and the catch block reports it.
			if (!callbackUrl.startsWith(siteURL + "/") && !(callbackHost == null && callbackUrl.startsWith("/"))
					&& !StringUtil.isContainWith(callbackHost, domains, true)) {
				out.print(ScriptUtil.alert("回调地址错误！", "back"));
				return;
			}
			
			item = um.getFormValue("_CallbackField");
			String callbackField = (item == null)? "FilePath" : item.getValue();
			
			item = um.getFormValue("_MultiUpload");
			String filePath = null;
			String uploadField = null;
			if (item == null) {
				item = um.getFormValue("_UploadField");
				uploadField = (item == null)? "file" : item.getValue();
				filePath = um.getUploadFile(uploadField).getFilePath();
				filePath = siteURL + filePath;
			} else {
				List<UploadItem> list = um.getAll();
				StringBuilder sb = new StringBuilder();
				for (int i=0; i<StringUtil.size(list); i++) {
					UploadItem theItem = list.get(i);
					if (theItem.isFile()) {
						// With files /a.jpg and /b.jpg under site S this builds
						// ",S/a.jpg,S/b.jpg", and substring(1) removes the leading comma.
						sb.append(",").append(siteURL).append(theItem.getFilePath());
					}
				}
				filePath = sb.substring(1);
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append(callbackUrl);
			// A callback "/done?id=7" already has a query, so the field is joined with "&"; a
			// callback "/done" gets "?FilePath=..." instead.
			if ( sb.indexOf("?") > -1 ) {
				sb.append("&").append(callbackField).append("=").append(filePath);
			} else {
				sb.append("?").append(callbackField).append("=").append(filePath);
			}

			response.sendRedirect(sb.toString());

		} catch (Exception e) {
			out.print(ScriptUtil.alert(e.getMessage(), "back"));
		}
	}

}
