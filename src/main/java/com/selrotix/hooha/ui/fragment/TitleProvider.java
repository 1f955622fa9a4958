/*
 * Supplies a display label string for whatever implements it.
 */
package com.selrotix.hooha.ui.fragment;

public interface TitleProvider {
	
	public String getLabel();
}
