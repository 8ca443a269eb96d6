package com.obnotix.common.dict.service;

import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.core.service.IGeneralService;

/**
 * 公安标准字典服务
 */
public interface IDictGAService extends IGeneralService<DictGA> {

}
