/*
 * HTTP verbs that MIAHttpClient can build and send.
 */
package com.zentetix.httpclient;

public enum HttpMethods {
    GET,POST,PUT
}
