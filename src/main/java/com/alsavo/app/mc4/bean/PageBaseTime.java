/*
 * Holds a date as three string parts that start empty rather than null, counts it empty when any
 * part is blank, and joins the parts with no separator.
 */
package com.alsavo.app.mc4.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class PageBaseTime implements Serializable{

	public String year;
	public String month;
	public String day;
	
	public PageBaseTime() {
		this.year = "";
		this.month = "";
		this.day = "";
	}
	public boolean isEmpty() {
		return TextUtils.isEmpty(year) || TextUtils.isEmpty(month) || TextUtils.isEmpty(day);
	}
	public String toString(){
		StringBuilder build = new StringBuilder(year);
		build.append(month);
		build.append(day);
		return build.toString();
		
	}
}
