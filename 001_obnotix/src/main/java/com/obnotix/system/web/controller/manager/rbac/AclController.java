/*
 * Manages stored access-control class records through the generic CRUD base controller, and can
 * rebuild them from the definitions AclTools supplies, either all at once or for one stored class.
 * Every write path here (full init, single init, save, delete) ends by fetching the CacheManager
 * bean from ServicesFactory and reloading permissions into the cache, so cached permissions follow
 * the stored data. Saving also collects per-method settings from the request and passes them to
 * the service with the entity.
 */
package com.obnotix.system.web.controller.manager.rbac;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.service.IAclService;
import com.obnotix.common.acl.utils.AclTools;
import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.core.web.cache.CacheManager;
import com.obnotix.core.web.controller.CrudController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * 访问控制类信息管理<br>
 */
@Controller
@RequestMapping(value = "/manager/rbac/acl/", description = "访问控制类信息管理")
public class AclController extends
		CrudController<AclClass, String> {

	/**
	 * This service is the default CRUD service handed to the base controller and is also called
	 * directly for init, initOne and the extended save. All writes in this class therefore go
	 * through it.
	 */
	@Autowired
	private IAclService aclService;

	/**
	 * 返回当前service
	 */
	protected IGeneralService<AclClass> getDefaultService() {
		return this.aclService;
	}

	@Override
	protected String getViewPath() {
		return "manager/rbac/acl/";
	}

	/**
	 * 初始化所有访问控制类信息
	 * 
	 * @return
	 * @throws BusinessException
	 */
	@RequestMapping(value = "initAll", description = "初始化所有访问控制类信息")
	public String initAllMetadata(HttpServletRequest request,
			final RedirectAttributes redirectAttributes) throws BusinessException {
		// Definitions come from AclTools rather than the database. The cache reload happens only
		// after the service has stored them, so the cache reads the new state.
		List<AclClass> aclClasss = AclTools.getAclClasss();
		this.aclService.init(aclClasss);
		ServicesFactory.getBean(CacheManager.class).reloadPermissionsToCache();
		redirectAttributes.addFlashAttribute("message", "初始化访问控制类信息成功");
		
		// The flash message set above survives this redirect to the return URL worked out by the
		// base controller.
		return getRedirectReturnUrl(request);
	}

	/**
	 * 初始化一个控制类信息
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "initOne", description = "更新一个访问控制类信息")
	public String initOneMetadata(@RequestParam("id") String id,
			HttpServletRequest request,
			final RedirectAttributes redirectAttributes) throws Exception {
		// The request id must match a stored record with a non-null id. Otherwise only the failure
		// message is set and neither the service nor the cache is touched.
		AclClass entity = this.getModelById(id);
		if (entity != null && entity.getId() != null) {
			// The definition is fetched again from AclTools by the stored full name, and that
			// fresh definition, not the stored entity, is what initOne receives.
			AclClass aclClass = AclTools
					.getAclClass(entity.getFullname());
			redirectAttributes.addFlashAttribute("message",
					"初始化[" + entity.getFullname() + "]访问控制类信息成功");
			this.aclService.initOne(aclClass);
			ServicesFactory.getBean(CacheManager.class).reloadPermissionsToCache();
		} else {
			redirectAttributes.addFlashAttribute("message", "初始化访问控制类信息失败");
		}
		return getRedirectReturnUrl(request);
	}

	/**
	 * Reloads the cache after a delete so that the removed class's permissions stop being served
	 * from it.
	 */
	@Override
	protected void afterDelete(String id, HttpServletRequest request, HttpServletResponse response) {
		ServicesFactory.getBean(CacheManager.class).reloadPermissionsToCache();
	}

	@Override
	protected void onSave(AclClass entity, ModelAndView modelAndView,
			HttpServletRequest request) throws Exception {
		if (entity != null) {
			// 设置级别
			Map<String, EAclLevel> aclMethodLevels = new HashMap<String, EAclLevel>();
			// Each value in "ids" is a method id whose settings arrive in companion parameters
			// named "<id>_level", "<id>_single" and "<id>_description". For example, ids=["m1"]
			// with m1_single="true" puts m1 -> TRUE into the singles map.
			String[] ids_str = request.getParameterValues("ids");
			if (ids_str != null && ids_str.length > 0) {
				for (int i = 0; i < ids_str.length; i++) {	
					String level = request.getParameter(ids_str[i]+"_level");
					aclMethodLevels.put(ids_str[i], EAclLevel.getValue(level));
				}
			}

			// 设置是否单记录访问
			Map<String, Boolean> aclMethodSingles = new HashMap<String, Boolean>();
			if (ids_str != null && ids_str.length > 0) {
				for (int i = 0; i < ids_str.length; i++) {	
					String single = request.getParameter(ids_str[i]+"_single");
					// Boolean.valueOf yields true only for "true" in any letter case. A missing
					// parameter (null) or any other text gives false.
					aclMethodSingles.put(ids_str[i], Boolean.valueOf(single));
				}
			}
			
			// 权限描述
			Map<String, String> aclMethodDescriptions = new HashMap<String, String>();
			if (ids_str != null && ids_str.length > 0) {
				for (int i = 0; i < ids_str.length; i++) {	
					String description = request.getParameter(ids_str[i]+"_description");
					aclMethodDescriptions.put(ids_str[i], description);
				}
			}
			
			// All three maps are keyed by the same ids and are all empty when no "ids" parameter
			// was sent.
			this.aclService.save(entity, aclMethodLevels,
					aclMethodSingles,aclMethodDescriptions);
			
			ServicesFactory.getBean(CacheManager.class).reloadPermissionsToCache();
		}
	}
}
