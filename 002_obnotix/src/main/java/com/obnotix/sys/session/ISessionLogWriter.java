/*
 * Remote EJB contract with a start hook and a write call that takes an untyped log object.
 */
package com.obnotix.sys.session;

import javax.ejb.Remote;

@Remote
public interface ISessionLogWriter {

	void start();

	/**
	 * 写日志
	 **/
	void writyLog(Object log);
}
