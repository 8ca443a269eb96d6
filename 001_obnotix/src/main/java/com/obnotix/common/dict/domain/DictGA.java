/*
 * JPA entity mapping the DICT_GA table onto the columns and accessors inherited from BaseDict.
 */
package com.obnotix.common.dict.domain;

import com.obnotix.core.entity.BaseDict;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 公安标准字典(ZDLB为字典名称，如GA_XB)
 */
@Entity
@Table(name = "DICT_GA")
public class DictGA extends BaseDict {

	private static final long serialVersionUID = 1L;

}
