package com.obnotix.common.acl.service;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.service.IGeneralService;

import java.util.List;
import java.util.Map;

/**
 * 访问控制类信息服务
 */
public interface IAclService extends IGeneralService<AclClass> {

	/**
	 * 写入扫描到的控制器类(见 initOne)
	 */
	void init(List<AclClass> aclClasses);

	/**
	 * 写入一个扫描到的控制器类：新类整体保存；已有的类刷新描述、子系统、地址及各方法的描述和级别，
	 * 增加新方法，删除已不存在的方法(连同角色对其的权限)。参数为null时不做任何事
	 */
	void initOne(AclClass aclClass);

	/**
	 * 保存编辑后的类及其方法的级别、是否单记录访问与描述(各Map的键为方法记录ID)
	 */
	void save(AclClass entity, Map<String, EAclLevel> levels, Map<String, Boolean> singles,
			Map<String, String> descriptions);

	/**
	 * 白名单：键为"类全名.方法名"，值为描述
	 */
	Map<String, String> getWhiteList();

	/**
	 * 登录后即可访问的方法，键值同白名单
	 */
	Map<String, String> getSessionList();

	/**
	 * 黑名单，键值同白名单
	 */
	Map<String, String> getBlackList();
}
