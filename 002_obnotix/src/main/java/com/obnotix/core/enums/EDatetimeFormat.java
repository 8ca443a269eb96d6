/*
 * Three date and time format kinds, each with an integer code from 1 to 3.
 */
package com.obnotix.core.enums;

/**
 * 各种格式化日期格式枚举
 */
public enum EDatetimeFormat {

	DATE(1), DATETIME(2), TIME(3);	
	
	private EDatetimeFormat(int flag){
		this.flag = flag;
	}
	
	private int flag;
	
	public int value(){
		return flag;
	}
}
