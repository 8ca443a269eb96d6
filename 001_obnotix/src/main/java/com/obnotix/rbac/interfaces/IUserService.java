package com.obnotix.rbac.interfaces;

import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.rbac.domain.User;

import java.util.List;

/**
 * 用户服务
 */
public interface IUserService extends IGeneralService<User> {

	/**
	 * 分页查询在线用户
	 */
	Page<User> getOnLineUser(Page<User> page, List<PropertyFilter> filters);
}
