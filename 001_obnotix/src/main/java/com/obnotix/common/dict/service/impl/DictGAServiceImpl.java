package com.obnotix.common.dict.service.impl;

import com.obnotix.common.dict.dao.DictGADao;
import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 公安标准字典服务实现
 */
@Service
public class DictGAServiceImpl extends GeneralServiceImpl<DictGA, DictGADao> implements IDictGAService {

}
