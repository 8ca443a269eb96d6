/*
 * JPA entity mapping the DICT_ZDY table onto the columns and accessors inherited from BaseDict.
 */
package com.obnotix.common.dict.domain;

import com.obnotix.core.entity.BaseDict;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 自定义字典(ZDLB为字典名称，如ZDY_XB)
 */
@Entity
@Table(name = "DICT_ZDY")
public class DictZDY extends BaseDict {

	private static final long serialVersionUID = 1L;

}
