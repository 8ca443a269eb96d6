package com.obnotix.system.web.controller.manager.member;

import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.service.IMemberRoleService;
import com.obnotix.utils.Collections3;

import java.beans.PropertyEditorSupport;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection its own instance, because PropertyEditorSupport keeps the
 * current value as state.
 */
@Component
@Scope("prototype")
public class MemberRoleListEditor extends PropertyEditorSupport {

	@Autowired
	private IMemberRoleService memberRoleService;

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		// StringUtils.split skips empty tokens, so "a,,b" yields two ids. Each lookup result goes
		// into the set as returned.
		String[] ids = StringUtils.split(text, ",");
		Set<MemberRole> roles = new HashSet<MemberRole>();
		for (String id : ids) {
			roles.add(memberRoleService.findById(id));
		}
		this.setValue(roles);
	}

	@Override
	public String getAsText() {
		// The reverse of setAsText: role ids are joined with commas.
		return Collections3.extractToString((Set<?>) getValue(), "id", ",");
	}

}
