/*
 * Groups four public string constants whose values match their lowercase field names.
 */
package com.altetra.model;

public class MapFrom {
	public static final String MAP = "map";
	public static final String NEARBY = "nearby";
	public static final String DETAIL = "detail";
	public static final String SEARCH = "search";
}
