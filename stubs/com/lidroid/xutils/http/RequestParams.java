// Replacement for xUtils 2's RequestParams: the charset and the raw body entity of a request.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

public class RequestParams {

	private String charset = "UTF-8";

	private HttpEntity bodyEntity;

	public RequestParams() {
	}

	public RequestParams(String charset) {
		if (charset != null) {
			this.charset = charset;
		}
	}

	public String getCharset() {
		return charset;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}
}
