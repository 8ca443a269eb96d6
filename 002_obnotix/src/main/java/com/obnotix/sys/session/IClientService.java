/*
 * Remote EJB contract for client info entries keyed by a string id, with calls to add, remove and
 * look up an entry, plus a call that lists online users as untyped objects.
 */
package com.obnotix.sys.session;

import com.obnotix.core.commons.IClientInfo;

import java.io.Serializable;
import java.util.List;

import javax.ejb.Remote;

@Remote
public interface IClientService extends Serializable {

	boolean add(String clientInfoId, IClientInfo clientInfo);

	boolean remove(String clientId);

	IClientInfo getClientInfo(String clientInfoId);

	List<Object> getOnlineUsers();

}
