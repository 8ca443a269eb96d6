package com.obnotix.common.dict.service;

import com.obnotix.common.dict.domain.DictGB;
import com.obnotix.core.service.IGeneralService;

/**
 * 国家标准字典服务
 */
public interface IDictGBService extends IGeneralService<DictGB> {

}
