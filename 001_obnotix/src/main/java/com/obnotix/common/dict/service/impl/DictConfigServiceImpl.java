package com.obnotix.common.dict.service.impl;

import com.obnotix.common.dict.dao.DictConfigDao;
import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 字典配置服务实现
 */
@Service
public class DictConfigServiceImpl extends GeneralServiceImpl<DictConfig, DictConfigDao> implements IDictConfigService {

}
