package com.obnotix.common.dict.service;

import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.core.service.IGeneralService;

/**
 * 字典配置(业务相关联字典)服务
 */
public interface IDictConfigService extends IGeneralService<DictConfig> {

}
