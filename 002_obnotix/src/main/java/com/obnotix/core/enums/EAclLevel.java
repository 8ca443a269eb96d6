/*
 * Access-control levels, running from unrestricted (0) to always denied (3), whose integer flags
 * equal their ordinals.
 */
package com.obnotix.core.enums;

public enum EAclLevel {
	
	/**
	 * 该用户对该资源完全访问，不用检查权限
	 */
	WHITE(0),
	
	/**
	 * 只有在用户会话期间不用检查权限，直接返回true，会话到期后走权限验证方法
	 */
	SESSION(1),
	
	/**
	 * 走权限验证方法
	 */
	RESTRICTE(2),
	
	/**
	 * 该用户对该资源绝对不能访问
	 */
	BLACK(3);
	
	private EAclLevel(int flag){
		this.flag = flag;
	}
	
	private int flag;
	
	public int value(){
		return flag;
	}
	
	public static EAclLevel getValue(String ordinal){
		if(ordinal == null){
			ordinal = "2";
		}
		// Parses the string and indexes values(), so null falls back to "2" (RESTRICTE). Because
		// toString prints the flag, getValue(BLACK.toString()) returns BLACK. Non-numeric text
		// throws NumberFormatException, and "4" throws ArrayIndexOutOfBoundsException.
		return EAclLevel.values()[Integer.valueOf(ordinal)];
	}
	
	@Override
	public String toString(){
		return String.valueOf(flag);
	}
	
}
