/*
 * Wraps one Response value behind a plain getter and setter.
 */
package com.peldalin.selfplatform.module.net.response;

/** 回参 */
public class ResponseXml {

	private Response Response;

	public Response getResponse() {
		return Response;
	}

	public void setResponse(Response response) {
		Response = response;
	}
}
