/*
 * Keeps the ACL tables in step with scanned controller classes, saves admin edits to method
 * settings, and lists the methods at a given access level. initOne matches classes by fullname and
 * methods by name, and it updates the matching rows in place, so their ids and the grants that
 * point at them are kept across a rescan. Wherever method rows disappear, deleteRoleAcls first
 * deletes the RoleAcl and MemberRoleAcl rows that reference them.
 */
package com.obnotix.common.acl.service.impl;

import com.obnotix.common.acl.dao.AclClassDao;
import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.acl.service.IAclService;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 访问控制类信息服务实现
 */
@Service("aclService")
public class AclServiceImpl extends GeneralServiceImpl<AclClass, AclClassDao> implements IAclService {

	@Override
	public void init(List<AclClass> aclClasses) {
		for (AclClass aclClass : aclClasses) {
			initOne(aclClass);
		}
	}

	@Override
	public void initOne(AclClass aclClass) {
		if (aclClass == null) {
			return;
		}
		// Fullname is the unique key. A class that is not stored yet is saved whole, and its
		// methods follow by cascade.
		AclClass old = findUniqueByProperty("fullname", aclClass.getFullname());
		if (old == null) {
			save(aclClass);
			return;
		}
		// Only description, subsystem and url are refreshed. Fullname stays as it is because it is
		// the matching key.
		old.setDescription(aclClass.getDescription());
		old.setSubsystem(aclClass.getSubsystem());
		old.setUrl(aclClass.getUrl());
		Map<String, AclMethod> scanned = new HashMap<String, AclMethod>();
		for (AclMethod method : aclClass.getMethods()) {
			scanned.put(method.getName(), method);
		}
		List<AclMethod> vanished = new ArrayList<AclMethod>();
		for (AclMethod method : old.getMethods()) {
			// This uses remove rather than get, so once the loop ends, scanned holds only the new
			// methods. Example: stored {list, edit} and scanned {list, view} means edit is
			// dropped, list is updated, and view is added.
			AclMethod found = scanned.remove(method.getName());
			if (found == null) {
				vanished.add(method);
			} else {
				// The single flag is not copied, so the per-record setting an admin chose survives
				// a rescan.
				method.setDescription(found.getDescription());
				method.setLevel(found.getLevel());
			}
		}
		// This runs before the methods leave the list, so the grant rows are gone before orphan
		// removal deletes the method rows they reference.
		deleteRoleAcls(vanished);
		old.getMethods().removeAll(vanished);
		for (AclMethod method : scanned.values()) {
			method.setAclClass(old);
			old.getMethods().add(method);
		}
	}

	@Override
	public void save(AclClass entity, Map<String, EAclLevel> levels, Map<String, Boolean> singles,
			Map<String, String> descriptions) {
		// Each map is keyed by method record id. A method whose id is absent from a map keeps its
		// current value for that attribute, and a null entry in singles sets single to false.
		for (AclMethod method : entity.getMethods()) {
			String id = method.getId();
			if (levels.containsKey(id)) {
				method.setLevel(levels.get(id));
			}
			if (singles.containsKey(id)) {
				method.setSingle(Boolean.TRUE.equals(singles.get(id)));
			}
			if (descriptions.containsKey(id)) {
				method.setDescription(descriptions.get(id));
			}
		}
		save(entity);
	}

	/**
	 * 先删除角色对这些方法的权限
	 */
	@Override
	public void deleteById(Object primaryKey) {
		// The grants go first. The class delete then removes the method rows by cascade.
		AclClass aclClass = findById(primaryKey);
		if (aclClass != null) {
			deleteRoleAcls(aclClass.getMethods());
		}
		super.deleteById(primaryKey);
	}

	/**
	 * Two bulk JPQL deletes are keyed by method id. An empty list skips both of them.
	 */
	private void deleteRoleAcls(List<AclMethod> methods) {
		List<String> ids = new ArrayList<String>();
		for (AclMethod method : methods) {
			ids.add(method.getId());
		}
		if (!ids.isEmpty()) {
			getDefaultDAO().executeUpdate("DELETE FROM RoleAcl r WHERE r.aclMethod.id IN (?1)", new Object[] { ids });
			getDefaultDAO().executeUpdate("DELETE FROM MemberRoleAcl r WHERE r.aclMethod.id IN (?1)", new Object[] { ids });
		}
	}

	@Override
	public Map<String, String> getWhiteList() {
		return getList(EAclLevel.WHITE);
	}

	@Override
	public Map<String, String> getSessionList() {
		return getList(EAclLevel.SESSION);
	}

	@Override
	public Map<String, String> getBlackList() {
		return getList(EAclLevel.BLACK);
	}

	/**
	 * 指定级别的方法："类全名.方法名" → 描述(描述为空时为"")
	 */
	private Map<String, String> getList(EAclLevel level) {
		Map<String, String> map = new HashMap<String, String>();
		List<AclMethod> methods = getDefaultDAO().query("SELECT m FROM AclMethod m WHERE m.level = ?1",
				new Object[] { level });
		for (AclMethod method : methods) {
			// Example: method list in class com.obnotix.a.UserController gives the key
			// "com.obnotix.a.UserController.list". A null description becomes "".
			map.put(method.getAclClass().getFullname() + "." + method.getName(),
					method.getDescription() == null ? "" : method.getDescription());
		}
		return map;
	}
}
