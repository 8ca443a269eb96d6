/*
 * Local EJB view of ISessionLogCleaner that adds no methods of its own.
 */
package com.obnotix.sys.session;

import javax.ejb.Local;

@Local
public interface ISessionLogCleanerLocal extends ISessionLogCleaner {

}
