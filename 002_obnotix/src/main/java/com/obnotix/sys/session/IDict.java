/*
 * Remote EJB contract that returns the BaseDict entries found under a dictionary name.
 */
package com.obnotix.sys.session;

import com.obnotix.core.entity.BaseDict;

import java.io.Serializable;
import java.util.List;

import javax.ejb.Remote;

@Remote
public interface IDict extends Serializable {

	List<BaseDict> getDictByName(String dictName);

}
