/*
 * Lists login log records page by page. list sets a default sort order, builds property filters
 * from the request parameters through JpaWebUtils, passes both to the login log service, and
 * returns the fixed list view name.
 */
package com.obnotix.system.web.controller.manager.common.log;

import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.common.sys.service.ILoginLogService;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.web.controller.SimpleController;
import com.obnotix.core.web.utils.orm.JpaWebUtils;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 用户登录日志的信息管理
 *
 */
@Controller
@RequestMapping(value = "/manager/common/log/loginlog/", description = "用户登录日志管理")
public class LoginLogController extends SimpleController {

	@Resource
	private ILoginLogService loginLogService;

	@RequestMapping(value = "list", description = "管理界面", aclLevel = EAclLevel.RESTRICTE)
	public String list(Page<LoginLog> page, HttpServletRequest request) {
		// An empty order field, or an order by id, is forced to id descending. So a request for id
		// ascending still comes back newest id first, while sorting by any other field keeps the
		// requested direction.
		if (page.getOrderBy() == null || "".equals(page.getOrderBy()) || "id".equals(page.getOrderBy())) {
			page.setOrderBy("id");
			page.setOrder("desc");
		}
		ListPropertyFilter filters = JpaWebUtils.buildPropertyFilters(request);
		page = loginLogService.findPagesByFilters(page, filters);
		return "manager/common/log/loginlog/list";
	}

}
