/*
 * Local EJB view that redeclares sendLog with the same signature as the remote contract.
 */
package com.obnotix.sys.session;

import javax.ejb.Local;

@Local
public interface ISystemLoggerSenderLocal extends ISystemLoggerSender {

	@Override
	void sendLog(Object log);
}
