/*
 * Manages member roles together with their visible resources and their per-method rights.
 * getAclMenu merges a role's saved rights with every restricted controller method and groups them
 * by class. saveRole saves the role, reloads it, and edits the rights and both sides of the
 * resource association on the reloaded instance. Deleting a role first detaches it from resources
 * and removes user links with a native statement, then removes the entity.
 */
package com.obnotix.common.member.service.impl;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.member.dao.MemberRoleDao;
import com.obnotix.common.member.entity.Member;
import com.obnotix.common.member.entity.MemberResource;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberRoleAcl;
import com.obnotix.common.member.service.IMemberRoleService;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.springframework.stereotype.Service;

/**
 * 会员角色服务实现
 */
@Service
public class MemberRoleServiceImpl extends GeneralServiceImpl<MemberRole, MemberRoleDao> implements IMemberRoleService {

	@Override
	public MemberRole getRoleById(String id) {
		MemberRole role = StringUtils.isBlank(id) ? null : findById(id);
		if (role != null) {
			// 页面在事务外读取资源ID
			Hibernate.initialize(role.getResources());
		}
		return role;
	}

	@Override
	public Map<AclClass, List<MemberRoleAcl>> getAclMenu(String roleId) {
		// Saved rights indexed by method ID, so each restricted method below picks up its saved
		// right or gets a new unsaved one with no right code.
		Map<String, MemberRoleAcl> saved = new HashMap<String, MemberRoleAcl>();
		MemberRole role = getRoleById(roleId);
		if (role != null) {
			for (MemberRoleAcl right : role.getRights()) {
				saved.put(right.getAclMethod().getId(), right);
			}
		}
		List<AclMethod> methods = getEntityManager().createQuery(
				"SELECT m FROM AclMethod m WHERE m.level = ?1 ORDER BY m.aclClass.fullname, m.name", AclMethod.class)
				.setParameter(1, EAclLevel.RESTRICTE).getResultList();
		// LinkedHashMap keeps classes in first-seen order, and the query sorts by class full name,
		// so classes A then B in the result become menu keys A, B with their methods sorted by
		// name.
		Map<AclClass, List<MemberRoleAcl>> menu = new LinkedHashMap<AclClass, List<MemberRoleAcl>>();
		for (AclMethod method : methods) {
			MemberRoleAcl right = saved.get(method.getId());
			if (right == null) {
				right = new MemberRoleAcl();
				right.setAclMethod(method);
			}
			List<MemberRoleAcl> list = menu.get(method.getAclClass());
			if (list == null) {
				list = new ArrayList<MemberRoleAcl>();
				menu.put(method.getAclClass(), list);
			}
			list.add(right);
		}
		return menu;
	}

	@Override
	public MemberRole saveRole(MemberRole role, Member member, List<String> resourceIds,
			Map<String, ERightCode> aclRightCodes) {
		if (member != null) {
			role.setMember(member);
		}
		save(role);
		MemberRole managed = findById(role.getId());
		saveRights(managed, aclRightCodes);
		EntityManager em = getEntityManager();
		// Unlinks both sides of the many-to-many and relinks below, so the final set matches
		// resourceIds exactly; a null list leaves the role with no resources.
		for (MemberResource resource : new ArrayList<MemberResource>(managed.getResources())) {
			resource.getRoles().remove(managed);
		}
		managed.getResources().clear();
		if (resourceIds != null) {
			for (String id : resourceIds) {
				// Blank entries are skipped, the others are trimmed, and IDs without a resource
				// are ignored; e.g. [" r1 ", "", "x"] links only r1 when x does not exist.
				MemberResource resource = StringUtils.isBlank(id) ? null : em.find(MemberResource.class, id.trim());
				if (resource != null) {
					resource.getRoles().add(managed);
					managed.getResources().add(resource);
				}
			}
		}
		return managed;
	}

	/**
	 * 按方法记录ID更新权限：无权限的删除，其余修改或新增
	 */
	private void saveRights(MemberRole role, Map<String, ERightCode> aclRightCodes) {
		// A null map changes nothing, and so does an empty one; only the methods named in the map
		// are touched.
		if (aclRightCodes == null) {
			return;
		}
		Map<String, MemberRoleAcl> saved = new HashMap<String, MemberRoleAcl>();
		for (MemberRoleAcl right : role.getRights()) {
			saved.put(right.getAclMethod().getId(), right);
		}
		for (Map.Entry<String, ERightCode> entry : aclRightCodes.entrySet()) {
			MemberRoleAcl right = saved.get(entry.getKey());
			// A null code counts as no permission. For any other code, an existing right is
			// updated, while a new right is created only when the method ID exists.
			if (entry.getValue() == null || entry.getValue() == ERightCode.NO_PERMISSION) {
				if (right != null) {
					role.getRights().remove(right);
				}
			} else if (right != null) {
				right.setRightCode(entry.getValue());
			} else {
				AclMethod method = getEntityManager().find(AclMethod.class, entry.getKey());
				if (method != null) {
					right = new MemberRoleAcl();
					right.setMemberRole(role);
					right.setAclMethod(method);
					right.setRightCode(entry.getValue());
					role.getRights().add(right);
				}
			}
		}
	}

	@Override
	public void deleteRoleByIds(String[] ids) {
		EntityManager em = getEntityManager();
		for (String id : ids) {
			MemberRole role = getRoleById(id);
			if (role == null) {
				continue;
			}
			// Removes the role from each resource's role set; user-role links are deleted directly
			// in the join table before the role itself is removed.
			for (MemberResource resource : role.getResources()) {
				resource.getRoles().remove(role);
			}
			em.createNativeQuery("DELETE FROM MEMBER_USER_ROLE WHERE role_id = ?1").setParameter(1, id).executeUpdate();
			em.remove(role);
		}
	}

	@Override
	public boolean isRoleNameUnique(String name, String orgName) {
		// A null name, or one equal to orgName, is treated as unique without querying the
		// database.
		if (name == null || name.equals(orgName)) {
			return true;
		}
		return getCount("WHERE e.name = ?1", new Object[] { name }) == 0;
	}

	@Override
	public List<MemberRole> getAllRoleForRight() {
		return query("SELECT e FROM MemberRole e WHERE e.status = ?1 ORDER BY e.name", new Object[] { Boolean.TRUE });
	}

	@Override
	public List<MemberRole> getAllRoleNotInMember() {
		return query("SELECT e FROM MemberRole e WHERE e.member IS NULL AND e.status = ?1 ORDER BY e.name",
				new Object[] { Boolean.TRUE });
	}

	@Override
	public Set<MemberRole> findRolesByIds(String roleIds) {
		Set<MemberRole> roles = new HashSet<MemberRole>();
		// StringUtils.split drops empty tokens but does not trim, so "a,,b" gives a and b, while
		// "a, b" gives "a" and " b".
		String[] ids = StringUtils.split(roleIds, ",");
		if (ids != null && ids.length > 0) {
			roles.addAll(findByIds((Object[]) ids));
		}
		return roles;
	}

	private EntityManager getEntityManager() {
		return getDefaultDAO().getEntityManager();
	}
}
