package com.zentetix.framework.components.exceptions;

/**
 * Raised when a squid expression (e.g. "$mia.res.string.app_name") cannot be resolved.
 */
public class MIASquidException extends Exception {

    public MIASquidException(String squidExpression, String message) {
        super(message + " [" + squidExpression + "]");
    }
}
