/*
 * Spring property editor that turns a comma-separated role ID string into a Set of Role, loading
 * each ID through the role service. The current value goes back to text as the roles' ids joined
 * by commas.
 */
package com.obnotix.system.web.controller.manager.rbac;

import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.interfaces.IRoleService;
import com.obnotix.utils.Collections3;

import java.beans.PropertyEditorSupport;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 角色集合编辑器：逗号分隔的角色ID与 Set&lt;Role&gt; 互转。PropertyEditorSupport 保存当前值，故为原型作用域
 */
@Component
@Scope("prototype")
public class RoleListEditor extends PropertyEditorSupport {

	@Autowired
	private IRoleService roleService;

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		// StringUtils.split skips empty tokens, so "a,,b" looks up two IDs.
		String[] ids = StringUtils.split(text, ",");
		Set<Role> roles = new HashSet<Role>();
		for (String id : ids) {
			roles.add(roleService.findById(id));
		}
		this.setValue(roles);
	}

	@Override
	public String getAsText() {
		// Reads the id property of each role in the current value and joins them with commas.
		return Collections3.extractToString((Set<?>) getValue(), "id", ",");
	}

}
