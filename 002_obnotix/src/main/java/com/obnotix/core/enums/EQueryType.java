/*
 * Query kinds with integer codes; NONE uses 10, apart from the 1 to 4 run.
 */
package com.obnotix.core.enums;

public enum EQueryType {

	EJB_QL(1),NAMED_QUERY(2),ENTITY(3),SQL(4),NONE(10);
	
	private EQueryType(int flag){
		this.flag = flag;
	}
	
	private int flag;
	
	public int value(){
		return flag;
	}
}
