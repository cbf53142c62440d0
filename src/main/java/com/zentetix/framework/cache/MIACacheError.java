package com.zentetix.framework.cache;

import java.net.HttpURLConnection;

/**
 * Outcome of a cache download
 */

public class MIACacheError {
	
	public enum Code {
		OK,
		NULL,
		INTERNAL_ERROR,
		HTTP_ERROR
	}
	
	private final Code code;
	
	/*
	 * HTTP status the code comes from, -1 when none
	 */
	
	private final int httpResponseCode;
	
	public MIACacheError(Code code) {
		this.code = code;
		this.httpResponseCode = -1;
	}
	
	/**
	 * @param httpResponseCode status of the download: 200 is OK, anything else an HTTP error
	 */
	
	public MIACacheError(int httpResponseCode) {
		this.code = httpResponseCode == HttpURLConnection.HTTP_OK ? Code.OK : Code.HTTP_ERROR;
		this.httpResponseCode = httpResponseCode;
	}
	
	public Code getCodeValue() {
		return code;
	}
	
	@Override
	public String toString() {
		return httpResponseCode == -1 ? code.name() : code.name() + " (" + httpResponseCode + ")";
	}
}
