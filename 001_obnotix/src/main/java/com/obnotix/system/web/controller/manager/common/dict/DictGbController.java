/*
 * Plugs DictGB records into the shared CrudController handling by returning the autowired
 * IDictGBService as the default service.
 */
package com.obnotix.system.web.controller.manager.common.dict;

import com.obnotix.common.dict.domain.DictGB;
import com.obnotix.common.dict.service.IDictGBService;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.core.web.controller.CrudController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 数据字典（国家标准）的信息管理
 *
 */
@Controller
@RequestMapping(value = "/manager/common/dict/gb/", description = "数据字典（国家标准）信息管理")
public class DictGbController extends CrudController<DictGB, Long> {
	
	@Autowired
	private IDictGBService entityService;
	
	@Override
	protected IGeneralService<DictGB> getDefaultService() {
		return entityService;
	}
	
	@Override
	protected String getViewPath() {
		// This prefix has no leading slash, unlike the viewPath in DialogController.
		return "manager/common/dict/gb/";
	}
}
