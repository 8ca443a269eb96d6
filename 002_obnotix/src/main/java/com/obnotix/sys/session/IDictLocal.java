/*
 * Local EJB view of IDict that adds no methods of its own.
 */
package com.obnotix.sys.session;

import javax.ejb.Local;

@Local
public interface IDictLocal extends IDict {

}
