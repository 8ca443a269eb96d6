/*
 * Serves the RFID connection settings form for the current user and saves it. Before each handler,
 * getEntity supplies the "entity" model attribute: the config stored for the current user name, or
 * a new one that carries that name. save binds the posted fields onto that object and persists it.
 * It then passes the request to SystemSetup.initRfidConfig and redirects back to the form with a
 * flash message.
 */
package com.obnotix.system.web.controller.manager.config;

import com.obnotix.common.config.domain.RfidConfig;
import com.obnotix.common.config.service.IRfidConfigService;
import com.obnotix.core.web.utils.MemberAuthenticationUtils;
import com.obnotix.system.web.SystemSetup;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/manager/config/rfid/", description = "RFID设备连接配置")
public class RfidConfigController{
	@Autowired
	private IRfidConfigService rfidConfigService;

	@RequestMapping(value = "input", description = "配置界面")
	public String input() {
		return "manager/config/rfid/input";
	}

	@RequestMapping(value = "save", description = "保存参数")
	public String save(@ModelAttribute("entity") RfidConfig entity,RedirectAttributes redirectAttributes,HttpServletRequest request) {
		this.rfidConfigService.saveConfig(entity);
		SystemSetup.initRfidConfig(request);
		redirectAttributes.addFlashAttribute("message","保存成功");
		return "redirect:/manager/config/rfid/input.htm";
	}
	/**
	 * 提取实体
	 */
	    @ModelAttribute(value = "entity")
		public RfidConfig getEntity(HttpServletRequest request) {
			// The lookup key is the logged-in user name, so the record shown and saved is the one
			// tied to that name.
			RfidConfig entity = rfidConfigService.getConfig(MemberAuthenticationUtils.getCurrentUserName(request));
			if(entity==null){
				entity = new RfidConfig();
				// A new record gets the user name before binding, so a first save is stored under
				// the current user.
				entity.setUserName(MemberAuthenticationUtils.getCurrentUserName(request));
			}
			return entity;
		}
}
