/*
 * Remote EJB contract with a start hook and a clean call whose three settings are all strings.
 */
package com.obnotix.sys.session;

import javax.ejb.Remote;

@Remote
public interface ISessionLogCleaner {
	
	void start();

	void clean(String lastLoginTime, String retainLogMonths, String clearLogStatus);

}
