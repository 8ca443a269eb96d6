/*
 * Handles login, logout, password checks and menus for back-office users, and also for member
 * users when no back-office user has the name. A successful login folds each enabled role's rights
 * into the account's transient map, keeping the highest right per controller method. loggedOn then
 * copies the user, department and roles into the IClientInfo, clears the password and writes a
 * login log. Menu methods prune the resource tree to nodes that share an enabled role with the
 * user, and the superman sees every node.
 */
package com.obnotix.rbac.service.impl;

import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberRoleAcl;
import com.obnotix.common.member.entity.MemberUser;
import com.obnotix.common.member.service.IMemberUserService;
import com.obnotix.common.sys.entitys.LoginLog;
import com.obnotix.common.sys.service.ILoginLogService;
import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.rbac.domain.IAcl;
import com.obnotix.rbac.domain.IUser;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.Role;
import com.obnotix.rbac.domain.RoleAcl;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.domain.UserAcl;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.ISessionLogin;
import com.obnotix.rbac.interfaces.IUserService;
import com.obnotix.rbac.utils.UserUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 登录、退出、密码与菜单服务实现
 */
@Service("sessionLogin")
@Transactional
public class SessionLoginImpl implements ISessionLogin {

	@Autowired
	private IUserService userService;

	@Autowired
	private IResourceService resourceService;

	@Autowired
	private ILoginLogService loginLogService;

	@Autowired
	private IMemberUserService memberUserService;

	@Override
	public IClientInfo login(IClientInfo clientInfo) throws BusinessException {
		User user = findUser(clientInfo.getUserName());
		// Member accounts are tried only when no back-office user has the name, so a back-office
		// user hides a member with the same name. A blank name skips both lookups and fails below.
		if (user == null && StringUtils.isNotBlank(clientInfo.getUserName())) {
			MemberUser memberUser = memberUserService.findUniqueByProperty("userName", clientInfo.getUserName());
			if (memberUser != null) {
				return loginMember(clientInfo, memberUser);
			}
		}
		// An unknown user and a wrong password raise the same message. The password is checked
		// before the enabled flag, so a disabled user who types a wrong password sees the password
		// error.
		if (user == null || !md5(clientInfo.getPassword()).equals(user.getPassword())) {
			throw new BusinessException("用户名或密码错误");
		}
		if (!user.isEnabled()) {
			throw new BusinessException("该用户已停用");
		}
		fillAcls(user);
		// Copies the roles into a new list, so clientInfo holds a list separate from the entity's
		// set.
		return loggedOn(clientInfo, user, user.getDept(), new ArrayList<Role>(user.getRoles()));
	}

	/**
	 * 登录成功：客户端信息填入用户、部门和角色，清除密码并记登录日志
	 */
	private IClientInfo loggedOn(IClientInfo clientInfo, IUser user, AbstractTreeEntity<String> dept, List<?> roles) {
		clientInfo.setUser(user);
		clientInfo.setUserId(user.getId());
		clientInfo.setUserName(user.getUserName());
		clientInfo.setRoles(roles);
		// If the account has no department, the department fields in clientInfo keep whatever
		// values they already had.
		if (dept != null) {
			clientInfo.setDeptId(dept.getId());
			clientInfo.setDeptCode(dept.getCode());
			clientInfo.setDeptName(dept.getName());
		}
		clientInfo.setPassword(null);
		writeLog(user.getUserName(), clientInfo.getClient(), "登录");
		return clientInfo;
	}

	/**
	 * 按用户的角色填入访问权限：键为控制器类全名+方法名，多个角色取最高权限
	 */
	private void fillAcls(User user) {
		Map<String, IAcl> acls = user.getAclsForRight();
		// Clearing first means a repeated login on the same User instance starts from an empty map
		// rather than merging with old rights.
		acls.clear();
		for (Role role : user.getRoles()) {
			// 用户存入会话前加载角色权限
			Hibernate.initialize(role.getRights());
			// A disabled role adds no rights, although it stays in the user's roles.
			if (!role.isEnabled()) {
				continue;
			}
			for (RoleAcl right : role.getRights()) {
				putAcl(acls, right.getAclMethod(), right.getRightCode());
			}
		}
	}

	/**
	 * 记入一项权限，已有更高权限时不变
	 */
	private static void putAcl(Map<String, IAcl> acls, AclMethod method, ERightCode rightCode) {
		// Joins the two names with no separator. Example: class full name a.b.Ctl and method save
		// give the key a.b.Ctlsave.
		String key = method.getAclClass().getFullname() + method.getName();
		IAcl old = acls.get(key);
		// Only a strictly higher value replaces an entry, so a tie keeps the first role's entry.
		// Two roles granting values 1 and 3 to one method leave 3, whichever role comes first.
		if (old == null || rightCode.value() > old.getRightCode().value()) {
			acls.put(key, new UserAcl(rightCode, method.isSingle()));
		}
	}

	/**
	 * 会员用户登录：检查同管理用户；权限来自其已启用的会员角色
	 */
	private IClientInfo loginMember(IClientInfo clientInfo, MemberUser user) throws BusinessException {
		if (!md5(clientInfo.getPassword()).equals(user.getPassword())) {
			throw new BusinessException("用户名或密码错误");
		}
		if (!user.isEnabled()) {
			throw new BusinessException("该用户已停用");
		}
		Map<String, IAcl> acls = user.getAclsForRight();
		acls.clear();
		for (MemberRole role : user.getRoles()) {
			// 用户存入会话前加载角色权限
			Hibernate.initialize(role.getRights());
			// Member roles are filtered on getStatus: a false status adds no rights.
			if (role.getStatus()) {
				for (MemberRoleAcl right : role.getRights()) {
					putAcl(acls, right.getAclMethod(), right.getRightCode());
				}
			}
		}
		return loggedOn(clientInfo, user, user.getDept(), new ArrayList<MemberRole>(user.getRoles()));
	}

	@Override
	public void logout(IClientInfo clientInfo) {
		// Nothing is logged when clientInfo carries no user name.
		if (StringUtils.isNotBlank(clientInfo.getUserName())) {
			writeLog(clientInfo.getUserName(), clientInfo.getClient(), "退出");
		}
	}

	private void writeLog(String userName, String ip, String operation) {
		LoginLog log = new LoginLog();
		log.setUserName(userName);
		log.setIp(ip);
		log.setOperation(operation);
		log.setLogTime(new Date());
		loginLogService.save(log);
	}

	@Override
	public void changePwd(String userName, String oldPassword, String newPassword) {
		// checkPwd and findUser look only in back-office users, so a member account always gets
		// the original-password error here.
		if (!checkPwd(userName, oldPassword)) {
			throw new BaseException("原密码不正确");
		}
		User user = findUser(userName);
		// Stores the MD5 hex digest; a null new password is stored as the digest of the empty
		// string.
		user.setPassword(md5(newPassword));
		userService.save(user);
	}

	@Override
	public boolean checkPwd(String userName, String password) {
		User user = findUser(userName);
		return user != null && md5(password).equals(user.getPassword());
	}

	/**
	 * 只读事务：按权限过滤下级时不写回数据库
	 */
	@Override
	@Transactional(readOnly = true)
	public List<Resource> getPrimaryMenu(String userName) {
		// Loads only depth-0 resources, ordered by index and then id. They are copied into a new
		// list so filter can remove entries without touching the list the query returned.
		List<Resource> menus = new ArrayList<Resource>(resourceService.query(
				"SELECT e FROM Resource e WHERE e.depth = ?1 ORDER BY e.index, e.id", new Object[] { 0 }));
		filter(menus, visibleRoleIds(userName));
		return menus;
	}

	@Override
	@Transactional(readOnly = true)
	public List<Resource> getSubmenu(String userName, String mid) {
		List<Resource> submenu = new ArrayList<Resource>();
		// A blank or unknown mid gives an empty list.
		Resource menu = resourceService.getResourceById(mid);
		if (menu != null) {
			for (AbstractTreeEntity<String> child : menu.getChildren()) {
				submenu.add((Resource) child);
			}
			filter(submenu, visibleRoleIds(userName));
		}
		return submenu;
	}

	@Override
	@Transactional(readOnly = true)
	public List<Resource> queryPerFavByUserName(String userName) {
		// Returns every favourite of the named user ordered by depth and index, with no role
		// filtering.
		return resourceService.query("SELECT r FROM Resource r WHERE r IN "
				+ "(SELECT f FROM User u JOIN u.favourites f WHERE u.userName = ?1) ORDER BY r.depth, r.index",
				new Object[] { userName });
	}

	/**
	 * 去掉用户看不到的资源并加载其余资源的下级；roleIds为null(超级管理员)时全部保留
	 */
	private void filter(Collection<? extends AbstractTreeEntity<String>> nodes, Set<String> roleIds) {
		for (Iterator<? extends AbstractTreeEntity<String>> it = nodes.iterator(); it.hasNext();) {
			Resource node = (Resource) it.next();
			// A hidden node is dropped along with its whole subtree, since recursion only enters
			// kept nodes. Example: a user with enabled role R2 loses a top menu whose only role is
			// R1, and all of its children with it. Kept nodes have hidden children removed from
			// their loaded children collections.
			if (roleIds != null && !visible(node, roleIds)) {
				it.remove();
			} else {
				filter(node.getChildren(), roleIds);
			}
		}
	}

	private boolean visible(Resource node, Set<String> roleIds) {
		// A resource with no roles is visible only to the superman.
		for (Role role : node.getRoles()) {
			if (roleIds.contains(role.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 用户已启用角色的ID；超级管理员返回null
	 */
	private Set<String> visibleRoleIds(String userName) {
		if (UserUtils.isSuperman(userName)) {
			return null;
		}
		Set<String> ids = new HashSet<String>();
		User user = findUser(userName);
		// An unknown or blank name gives an empty set, which hides every resource.
		if (user != null) {
			for (Role role : user.getRoles()) {
				if (role.isEnabled()) {
					ids.add(role.getId());
				}
			}
		}
		return ids;
	}

	private User findUser(String userName) {
		return StringUtils.isBlank(userName) ? null : userService.findUniqueByProperty("userName", userName);
	}

	/**
	 * Treats a null password as the empty string, so hashing never fails on null.
	 */
	private static String md5(String password) {
		return DigestUtils.md5Hex(password == null ? "" : password);
	}
}
