/*
 * Remote EJB contract for operation logs: data logs tagged with a persistence action and client
 * info, action logs tagged with a query type, module entry and exit, saving, and clearing one
 * user's logs.
 */
package com.obnotix.sys.session;

import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.enums.EPersistAction;
import com.obnotix.core.enums.EQueryType;

import java.io.Serializable;

import javax.ejb.Remote;

/**
 * 操作日志记录
 */
@Remote
public interface ISessionLog extends Serializable {

	void createDataLog(final Object log);

	/**
	 * The varargs lets one call pass any number of log objects for the same action and client.
	 */
	void createDataLog(EPersistAction executedMethod,
			IClientInfo clientInfo, final Object... logs);

	void createActionLog(final Object actionLog);

	void createActionLog(final String action,
			final EQueryType queryType, final IClientInfo clientInfo);

	Object enterModule(IClientInfo clientInfo);

	void exitModule(final Object t);

	void saveLog(Object log);

	/**
	 * The user id is any Serializable, so no single key type is fixed.
	 */
	void clearLogByUser(Serializable userId);

}
