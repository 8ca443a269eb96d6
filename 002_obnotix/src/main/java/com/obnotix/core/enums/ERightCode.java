/*
 * Permission grades from none (0) to full (3), whose integer flags equal their ordinals.
 */
package com.obnotix.core.enums;

public enum ERightCode {
	
	/**
	 * 没有任何权限
	 */
	NO_PERMISSION(0),
	
	/**
	 * 拥有部分权限（如：查询与删除权限）
	 */
	HAVE_PERMISSION(1),
	
	/**
	 * 拥有下属单位的操作权限
	 */
	DEPT_PERMISSION(2),
	
	/**
	 * 拥有权限地区的所有管理权限（编辑、删除、管理等）
	 */
	ALL_PERMISSION(3);
	
	private ERightCode(int flag){
		this.flag = flag;
	}
	
	private int flag;
	
	public int value(){
		return flag;
	}
	
	public static ERightCode getValue(String ordinal){
		if(ordinal == null){
			ordinal = "0";
		}
		// A null argument falls back to "0" (NO_PERMISSION). Since flags match ordinals,
		// getValue(code.toString()) returns the same constant. Non-numeric or out-of-range text
		// throws instead of returning a default.
		return values()[Integer.valueOf(ordinal)];
	}
	
	@Override
	public String toString(){
		return String.valueOf(flag);
	}
	
}
