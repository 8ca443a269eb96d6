package com.obnotix.common.dict.service.impl;

import com.obnotix.common.dict.dao.DictZDYDao;
import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.common.dict.service.IDictZDYService;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 自定义字典服务实现
 */
@Service
public class DictZDYServiceImpl extends GeneralServiceImpl<DictZDY, DictZDYDao> implements IDictZDYService {

}
