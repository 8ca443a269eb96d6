package com.obnotix.common.dict.service;

import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.core.service.IGeneralService;

/**
 * 自定义字典服务
 */
public interface IDictZDYService extends IGeneralService<DictZDY> {

}
