/*
 * Local EJB view of ISessionLog that adds no methods of its own.
 */
package com.obnotix.sys.session;

import javax.ejb.Local;

@Local
public interface ISessionLogLocal extends ISessionLog {
}
