/*
 * Seeds an empty database with a super administrator in a root department, the admin menu tree
 * with some of its pages marked as that user's favourites, and ACL rows from a controller scan.
 * Each part runs only when its table has no rows, so calling init again leaves existing data as it
 * is. The whole init runs in one Spring-managed transaction. The user is created before the menus
 * so createMenus can look it up and attach favourites.
 */
package com.obnotix.common.config.service.impl;

import com.obnotix.common.acl.service.IAclService;
import com.obnotix.common.acl.utils.AclTools;
import com.obnotix.common.config.service.ISetupSystemService;
import com.obnotix.rbac.domain.Dept;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.domain.User;
import com.obnotix.rbac.interfaces.IDeptService;
import com.obnotix.rbac.interfaces.IResourceService;
import com.obnotix.rbac.interfaces.IUserService;
import com.obnotix.system.web.dd.DataDict;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统初始数据实现：各部分只在其表为空时建立
 */
@Service("setupSystemService")
@Transactional
public class SetupSystemServiceImpl implements ISetupSystemService {

	/**
	 * Read once, when the class loads. It serves as the user name and also as the plain password
	 * before hashing.
	 */
	private static final String SUPERMAN = DataDict.getString("SUPERMAN");

	/**
	 * 管理菜单：每组第一项为目录名，其后为(页面名, 地址不含后缀)
	 */
	private static final String[][] MENUS = {
			{ "权限管理",
					"部门信息管理", "/manager/rbac/dept/list",
					"资源信息管理", "/manager/rbac/resource/list",
					"自定义权限信息管理", "/manager/rbac/authority/list",
					"访问控制类信息管理", "/manager/rbac/acl/list",
					"在线用户信息", "/manager/rbac/onLineUser/list",
					"修改密码", "/manager/rbac/modifyPwd",
					"修改个人资料", "/manager/rbac/modifyUser" },
			{ "会员管理",
					"会员信息管理", "/manager/member/member/list",
					"会员用户信息管理", "/manager/member/user/list",
					"会员部门信息管理", "/manager/member/dept/list",
					"会员资源信息管理", "/manager/member/resource/list",
					"会员角色信息管理", "/manager/member/role/list" },
			{ "数据字典",
					"数据字典（国家标准）", "/manager/common/dict/gb/list",
					"数据字典（公安部标准）", "/manager/common/dict/ga/list",
					"数据字典（自定义标准）", "/manager/common/dict/zdy/list",
					"数据字典（业务相关联）", "/manager/common/dict/config/list" },
			{ "系统管理",
					"系统参数配置", "/manager/config/system/input",
					"RFID设备连接配置", "/manager/config/rfid/input",
					"元数据信息管理", "/manager/common/metadata/list",
					"报表管理", "/manager/common/report/list",
					"用户登录日志管理", "/manager/common/log/loginlog/list",
					"上传文件管理", "/manager/common/uploadfile/list" } };

	/**
	 * 超级管理员的收藏(快捷方式)
	 */
	private static final List<String> FAVOURITES = Arrays.asList("/manager/rbac/dept/list",
			"/manager/rbac/resource/list", "/manager/rbac/acl/list", "/manager/rbac/modifyPwd");

	@Autowired
	private IDeptService deptService;

	@Autowired
	private IUserService userService;

	@Autowired
	private IResourceService resourceService;

	@Autowired
	private IAclService aclService;

	@Override
	public void init() {
		if (userService.getCount() == 0) {
			createSuperman();
		}
		if (resourceService.getCount() == 0) {
			// If users exist but none has the SUPERMAN name, the lookup yields no user and the
			// menus are created without favourites.
			createMenus(userService.findUniqueByProperty("userName", SUPERMAN));
		}
		if (aclService.getCount() == 0) {
			// Merged by fullname, so an empty ACL table receives every @Controller class under
			// com.obnotix.
			aclService.init(AclTools.getAclClasss());
		}
	}

	/**
	 * 超级管理员，放在第一个根部门(无部门时新建)
	 */
	private void createSuperman() {
		List<Dept> roots = deptService.findChildrensByPid(null);
		Dept root;
		if (roots.isEmpty()) {
			root = new Dept();
			root.setName("总部");
			deptService.saveNode(null, root);
		} else {
			root = roots.get(0);
		}
		User admin = new User();
		admin.setUserName(SUPERMAN);
		// The stored password is the hex MD5 of the user name, with no salt, so the first login
		// uses the user name as the password.
		admin.setPassword(DigestUtils.md5Hex(SUPERMAN));
		admin.setTrueName("超级管理员");
		admin.setDept(root);
		userService.save(admin);
	}

	/**
	 * 目录(类型01)及其页面(类型02)，资源串同 ResourceController.onSave 的算法
	 */
	private void createMenus(User admin) {
		// The suffix goes only on executeObject. resString is the bare path plus "*", for example
		// "/manager/rbac/dept/list*".
		String suffix = DataDict.getString("DEFAULT_URL_SUFFIZ");
		for (String[] menu : MENUS) {
			Resource folder = new Resource();
			folder.setName(menu[0]);
			folder.setType("01");
			folder.setCategory("M");
			folder.setLeaf(false);
			// The folder is saved before its pages so that its id can be passed as their parent
			// id.
			resourceService.saveNode(null, folder);
			// Index 0 is the folder name, then names and paths alternate. Each group therefore
			// needs an odd length, or menu[i + 1] runs past the end.
			for (int i = 1; i < menu.length; i += 2) {
				Resource page = new Resource();
				page.setName(menu[i]);
				page.setType("02");
				page.setCategory("F");
				page.setLeaf(true);
				page.setExecuteObject(menu[i + 1] + suffix);
				page.setResString(menu[i + 1] + "*");
				resourceService.saveNode(folder.getId(), page);
				if (admin != null && FAVOURITES.contains(menu[i + 1])) {
					// The page is added to the user object's favourites only. No save call follows
					// here.
					admin.getFavourites().add(page);
				}
			}
		}
	}
}
