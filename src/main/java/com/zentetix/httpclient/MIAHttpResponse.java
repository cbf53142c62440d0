package com.zentetix.httpclient;

import java.io.InputStream;

/**
 * Result of one MIAHttpClient exchange: the status code (0 when there was no answer), the unread
 * body stream and the endpoint that was called.
 */
public class MIAHttpResponse {

    private int code;
    private InputStream inputStream;
    private String endPoint;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}
