/*
 * Shows and saves the single system configuration. getEntity runs before each handler and supplies
 * the stored config as "entity", or an empty one when none exists. save binds the posted fields
 * onto it, validates it and persists it. It then calls SystemSetup.initSystemConfig with the
 * servlet context and redirects to the form with a flash message.
 */
package com.obnotix.system.web.controller.manager.config;

import com.obnotix.common.config.domain.SystemConfig;
import com.obnotix.common.config.service.ISystemConfigService;
import com.obnotix.core.web.controller.SimpleController;
import com.obnotix.system.web.SystemSetup;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/manager/config/system/", description = "系统参数配置")
public class SystemConfigController extends SimpleController{
	@Autowired
	private ISystemConfigService systemConfigService;

	@RequestMapping(value = "input", description = "配置界面")
	public String input() {
		return "manager/config/system/input";
	}

	@RequestMapping(value = "save", description = "保存配置")
	public String save(@ModelAttribute("entity") SystemConfig entity,RedirectAttributes redirectAttributes,HttpServletRequest request) {
		// validate is called first, so it runs before both the save and the SystemSetup call.
		this.validate(entity);
		this.systemConfigService.saveSystemConfig(entity);
		// The servlet context is reached through getSession(), which creates a session if the
		// request had none.
		SystemSetup.initSystemConfig(request.getSession().getServletContext());
		redirectAttributes.addFlashAttribute("message","保存成功");
		return "redirect:/manager/config/system/input.htm";
	}
	/**
	 * 提取实体
	 */
	    @ModelAttribute(value = "entity")
		public SystemConfig getEntity() {
			SystemConfig entity = systemConfigService.getSystemConfig();
			if(entity==null){
				entity = new SystemConfig();
			}
			return entity;
		}
}
