/*
 * Plugs DictGA records into the shared CrudController handling by returning the autowired
 * IDictGAService as the default service.
 */
package com.obnotix.system.web.controller.manager.common.dict;

import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.common.dict.service.IDictGAService;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.core.web.controller.CrudController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 数据字典（公安部标准）的信息管理
 *
 */
@Controller
@RequestMapping(value = "/manager/common/dict/ga/", description = "数据字典（公安部标准）信息管理")
public class DictGaController extends CrudController<DictGA, Long> {
	
	@Autowired
	private IDictGAService entityService;
	
	@Override
	protected IGeneralService<DictGA> getDefaultService() {
		return entityService;
	}
	
	@Override
	protected String getViewPath() {
		// This prefix has no leading slash, unlike the viewPath in DialogController.
		return "manager/common/dict/ga/";
	}
}
