package com.zentetix.framework;

/**
 * Status of a ResponseObject. HTTPConnection gives HTTP_OK for a 2xx answer, HTTP_ERROR for any
 * other status and HTTP_NOT_CONNECTED when no answer was received at all.
 */
public class HttpCode {

	public enum Code {
		HTTP_OK, HTTP_ERROR, HTTP_NOT_CONNECTED
	}

	private final Code code;

	public HttpCode(Code code) {
		this.code = code;
	}

	public Code getCodeValue() {
		return code;
	}

	@Override
	public String toString() {
		return "HttpCode.Code." + code;
	}
}
