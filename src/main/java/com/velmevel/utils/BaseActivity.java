/*
 * Four setup steps an activity implements: data, helpers, layout and listeners.
 */
package com.velmevel.utils;

public interface BaseActivity {

	public void initData();

	public void initHelper();

	public void initLayout();

	public void initLayoutListener();

}
