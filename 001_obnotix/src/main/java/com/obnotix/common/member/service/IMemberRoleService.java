package com.obnotix.common.member.service;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.member.entity.Member;
import com.obnotix.common.member.entity.MemberRole;
import com.obnotix.common.member.entity.MemberRoleAcl;
import com.obnotix.core.enums.ERightCode;
import com.obnotix.core.service.IGeneralService;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 会员角色服务
 */
public interface IMemberRoleService extends IGeneralService<MemberRole> {

	/**
	 * 按ID取角色(含资源)，ID为空时返回null
	 */
	MemberRole getRoleById(String id);

	/**
	 * 权限菜单：每个控制器类的受限方法及该角色对其的权限(没有记录时为未保存的无权限记录)；
	 * 页面以方法记录ID作为aclid
	 * 
	 * @param roleId 可为null(新角色)
	 */
	Map<AclClass, List<MemberRoleAcl>> getAclMenu(String roleId);

	/**
	 * 保存角色、其可见资源与权限
	 * 
	 * @param member 所属会员，为null时不改变
	 * @param resourceIds 资源ID
	 * @param aclRightCodes 方法记录ID到权限代码，无权限的删除
	 */
	MemberRole saveRole(MemberRole role, Member member, List<String> resourceIds, Map<String, ERightCode> aclRightCodes);

	/**
	 * 删除角色，连同其权限及用户、资源与它的关联
	 */
	void deleteRoleByIds(String[] ids);

	/**
	 * 角色名是否未被使用；与原名相同视为唯一
	 */
	boolean isRoleNameUnique(String name, String orgName);

	/**
	 * 可授权的角色(已启用，按名称排序)
	 */
	List<MemberRole> getAllRoleForRight();

	/**
	 * 运营平台所建(不属于任何会员)的已启用角色，按名称排序
	 */
	List<MemberRole> getAllRoleNotInMember();

	/**
	 * 按逗号分隔的ID取角色，ID为空时返回空集合
	 */
	Set<MemberRole> findRolesByIds(String roleIds);
}
