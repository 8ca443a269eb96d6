/*
 * Pages through users whose login names are in the online-user listener's list. Caller filters are
 * turned into conditions first, then an IN condition on those names is added as the last
 * parameter.
 */
package com.obnotix.rbac.service.impl;

import com.obnotix.core.query.Page;
import com.obnotix.core.query.PropertyFilter;
import com.obnotix.core.query.QueryBuilder;
import com.obnotix.core.query.QueryResult;
import com.obnotix.core.service.impl.GeneralServiceImpl;
import com.obnotix.rbac.dao.UserDao;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IUserService;
import com.obnotix.core.web.listener.OnLineUserlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 用户服务实现
 */
@Service
public class UserServiceImpl extends GeneralServiceImpl<User, UserDao> implements IUserService {

	@Override
	public Page<User> getOnLineUser(Page<User> page, List<PropertyFilter> filters) {
		// Copies the online names into a list before building the query.
		List<String> names = new ArrayList<String>(OnLineUserlistener.getInstance().getOnLineUser());
		// With nobody online, the query is skipped and an empty page returned, which also avoids
		// an IN over an empty list.
		if (names.isEmpty()) {
			page.setTotalCount(0);
			page.setResult(new ArrayList<User>());
			return page;
		}
		QueryBuilder qb = new QueryBuilder("", "e");
		if (filters != null) {
			for (PropertyFilter f : filters) {
				qb.appendComparison(f.getPropertyName(), f.getMatchType(), f.getValue());
			}
		}
		// 追加在线用户名条件
		List<Object> params = new ArrayList<Object>(Arrays.asList(qb.getParameters()));
		params.add(names);
		// The names are the last parameter, so the placeholder number is the count after adding
		// them. With two filter parameters the clause is e.userName IN (?3). AND is used when the
		// builder already produced a condition, otherwise WHERE.
		String where = qb.getQueryString() + (qb.getQueryString().length() > 0 ? " AND" : " WHERE") + " e.userName IN (?"
				+ params.size() + ")";
		// Subtracting 1 turns page.getFirst() into a zero-based offset: a first value of 1 becomes
		// offset 0.
		QueryResult<User> qr = getDefaultDAO().getScrollData(page.getFirst() - 1, page.getPageSize(), where,
				params.toArray(), page.getOrderByList());
		page.setTotalCount(qr.getTotalrecord());
		page.setResult(qr.getResultlist());
		return page;
	}
}
