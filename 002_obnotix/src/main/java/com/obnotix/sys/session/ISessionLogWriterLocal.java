/*
 * Local EJB view of ISessionLogWriter that adds no methods of its own.
 */
package com.obnotix.sys.session;

import javax.ejb.Local;

@Local
public interface ISessionLogWriterLocal extends ISessionLogWriter {

}
