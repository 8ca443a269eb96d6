/*
 * Local EJB view of IAppService that adds nothing to the inherited call.
 */
package com.obnotix.sys.session;

import javax.ejb.Local;

@Local
public interface IAppServiceLocal extends IAppService {

}
