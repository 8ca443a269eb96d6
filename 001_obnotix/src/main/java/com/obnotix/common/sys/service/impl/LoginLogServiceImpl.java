package com.obnotix.common.sys.service.impl;

import com.obnotix.common.sys.dao.LoginLogDao;
import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.common.sys.service.ILoginLogService;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 登录日志服务实现
 */
@Service("loginLogService")
public class LoginLogServiceImpl extends GeneralServiceImpl<LoginLog, LoginLogDao> implements ILoginLogService {

}
