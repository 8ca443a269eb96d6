package com.obnotix.common.dict.service.impl;

import com.obnotix.common.dict.dao.DictGBDao;
import com.obnotix.common.dict.domain.DictGB;
import com.obnotix.common.dict.service.IDictGBService;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 国家标准字典服务实现
 */
@Service
public class DictGBServiceImpl extends GeneralServiceImpl<DictGB, DictGBDao> implements IDictGBService {

}
