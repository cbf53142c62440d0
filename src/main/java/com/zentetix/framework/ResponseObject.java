/*
 * Bundles one response's body stream, error stream and HttpCode. All three are set only in the
 * constructor, and each getter returns the stored object itself without copying or checking it.
 */
package com.zentetix.framework;

import java.io.InputStream;

public class ResponseObject {
	private InputStream inputStream;
	private InputStream errorInputStream;
	private HttpCode code;

	public ResponseObject(final InputStream inputStream, final InputStream errorInputStream,
			final HttpCode code) {
		this.inputStream = inputStream;
		this.errorInputStream = errorInputStream;
		this.code = code;
	}

	public InputStream getInputStream() {
		return this.inputStream;
	}

	public InputStream getErrorInputStream() {
		return this.errorInputStream;
	}

	public HttpCode getHttpCode() {
		return this.code;
	}
}
