/*
 * Entity lifecycle states, each exposing a one-letter char code through value().
 */
package com.obnotix.core.enums;

/**
 * 实体状态
 */
public enum EEntityStatus {
	
	ES_CREATED('C'),
	ES_MODIFIED('M'),
	ES_REMOVED('R'),
	ES_ORIGINAL('O');
	
	private EEntityStatus(char value){
		this.flag = value;
	}

	private char flag;
	
	public char value(){
		return flag;
	}
}
