/*
 * JPA entity mapping the DICT_GB table onto the columns and accessors inherited from BaseDict.
 */
package com.obnotix.common.dict.domain;

import com.obnotix.core.entity.BaseDict;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 国家标准字典(ZDLB为字典名称，如GB_XB)
 */
@Entity
@Table(name = "DICT_GB")
public class DictGB extends BaseDict {

	private static final long serialVersionUID = 1L;

}
