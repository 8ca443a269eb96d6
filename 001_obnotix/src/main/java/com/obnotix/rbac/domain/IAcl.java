/*
 * One user's right on one controller method: a right code plus a single-record flag.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.enums.ERightCode;

/**
 * 用户对一个控制器方法的权限
 */
public interface IAcl {

	ERightCode getRightCode();

	/**
	 * 是否单记录访问(有任何权限即可访问，不检查登记人)
	 */
	boolean isSingle();
}
