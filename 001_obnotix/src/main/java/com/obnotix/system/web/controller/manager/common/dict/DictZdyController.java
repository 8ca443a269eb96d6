/*
 * Plugs DictZDY records into the shared CrudController handling by returning the autowired
 * IDictZDYService as the default service.
 */
package com.obnotix.system.web.controller.manager.common.dict;

import com.obnotix.common.dict.domain.DictZDY;
import com.obnotix.common.dict.service.IDictZDYService;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.core.web.controller.CrudController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 数据字典（自定义标准）的信息管理
 *
 */
@Controller
@RequestMapping(value = "/manager/common/dict/zdy/", description = "数据字典（自定义标准）信息管理")
public class DictZdyController extends CrudController<DictZDY, Long> {
	
	@Autowired
	private IDictZDYService entityService;
	
	@Override
	protected IGeneralService<DictZDY> getDefaultService() {
		return entityService;
	}
	
	@Override
	protected String getViewPath() {
		// This prefix has no leading slash, unlike the viewPath in DialogController.
		return "manager/common/dict/zdy/";
	}
}
