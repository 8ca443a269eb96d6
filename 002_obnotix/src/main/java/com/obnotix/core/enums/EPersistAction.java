/*
 * Persistence actions, each exposing a one-letter string code through value().
 */
package com.obnotix.core.enums;

public enum EPersistAction {

	PA_CREATE("C"),
	PA_DELETE("D"),
	PA_UPDATE("U");
	
	EPersistAction(String value){
		flag = value;
	}
	
	private String flag;
	
	public String value(){
		return flag;
	}
	
	/**
	 * These constants repeat the enum codes so they can serve where Java requires a compile-time
	 * constant, such as switch case labels.
	 */
	public final static String __PA_CREATE = "C";
	
	public final static String __PA_DELETE = "D";
	
	public final static String __PA_UPDATE = "U";
	
}
