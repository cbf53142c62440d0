/*
 * Declares a single callback that returns a map of string-keyed values.
 */
package com.zentetix.framework.components;

import java.util.HashMap;

public interface LoadMoreInsertedListener
{
    HashMap<String, Object> notifyBottomViewInserted();
}
