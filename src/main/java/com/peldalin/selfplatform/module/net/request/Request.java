/*
 * Pairs a header with a typed body taken from one of the request classes.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * 请求: Header + Body, 由 WebUtil 以 Gson 发送, 由 XmlParser 拼成 xml
 */
public class Request<T> {

	private THeader Header;	//请求头, 构造时即创建
	private T Body;	//请求体

	/**
	 * Header is created up front, so getHeader returns non-null unless setHeader(null) is called.
	 */
	public Request() {
		Header = new THeader();
	}

	public THeader getHeader() {
		return Header;
	}

	public void setHeader(THeader header) {
		Header = header;
	}

	public T getBody() {
		return Body;
	}

	public void setBody(T body) {
		Body = body;
	}
}
