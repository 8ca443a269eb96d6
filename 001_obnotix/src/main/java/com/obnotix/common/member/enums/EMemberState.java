package com.obnotix.common.member.enums;

/**
 * 会员状态
 */
public enum EMemberState {

	/**
	 * 未审核认证(新注册会员)
	 */
	UNCERTIFIED,

	/**
	 * 启用
	 */
	ENABLE,

	/**
	 * 停用
	 */
	DISABLE,

	/**
	 * 注销
	 */
	CANCEL
}
