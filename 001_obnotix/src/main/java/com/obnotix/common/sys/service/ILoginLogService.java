package com.obnotix.common.sys.service;

import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.core.service.IGeneralService;

/**
 * 登录日志服务
 */
public interface ILoginLogService extends IGeneralService<LoginLog> {

}
