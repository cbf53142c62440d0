/*
 * Callback receiving a view and its data map on check.
 */
package com.zentetix.framework.components;

import android.view.View;

import java.util.HashMap;

public abstract interface SelectionListener
{
  public abstract void setItemChecked(View v, HashMap<String, Object> aData);
}
