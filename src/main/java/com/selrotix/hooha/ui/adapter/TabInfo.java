/*
 * Holds what TabsPagerAdapter needs for one page: an id sent in broadcasts, a title, the fragment
 * class and its arguments.
 */
package com.selrotix.hooha.ui.adapter;

import android.os.Bundle;

final class TabInfo
{

	final String tabId;
	CharSequence title;
	final Class<?> fragmentClass;
	final Bundle arguments;

	TabInfo(String tabId, CharSequence title, Class<?> fragmentClass,
			Bundle arguments)
	{
		this.tabId = tabId;
		this.title = title;
		this.fragmentClass = fragmentClass;
		this.arguments = arguments;
	}
}
