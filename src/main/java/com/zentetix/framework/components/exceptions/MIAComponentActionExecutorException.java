package com.zentetix.framework.components.exceptions;

/**
 * Raised when a component action cannot be executed.
 */
public class MIAComponentActionExecutorException extends Exception {

    public MIAComponentActionExecutorException(String componentUid, String actionType, String message) {
        super("component " + componentUid + ", action " + actionType + ":" + message);
    }
}
