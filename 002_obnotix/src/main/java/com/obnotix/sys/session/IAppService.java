/*
 * Remote EJB contract, serializable, with one call that returns the application's AppInfo.
 */
package com.obnotix.sys.session;

import com.obnotix.core.commons.AppInfo;

import java.io.Serializable;

import javax.ejb.Remote;

@Remote
public interface IAppService extends Serializable {

	public AppInfo getAppInfo();
}
