/*
 * Local EJB view of IClientService that adds no methods of its own.
 */
package com.obnotix.sys.session;

import javax.ejb.Local;

@Local
public interface IClientServiceLocal extends IClientService {

}
