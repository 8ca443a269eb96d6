/*
 * Remote, serializable EJB contract with a single call that accepts any log object to send.
 */
package com.obnotix.sys.session;

import java.io.Serializable;

import javax.ejb.Remote;

@Remote
public interface ISystemLoggerSender extends Serializable {

	void sendLog(Object log);
}
