/*
 * Manages DictConfig records through the inherited CrudController handlers. The class supplies the
 * autowired IDictConfigService as the default service and "manager/common/dict/config/" as the
 * view prefix. It adds checkDictName, an AJAX check that the dictionary name is unique, which
 * answers with the plain strings "true" or "false".
 */
package com.obnotix.system.web.controller.manager.common.dict;

import com.obnotix.common.dict.domain.DictConfig;
import com.obnotix.common.dict.service.IDictConfigService;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.core.web.controller.CrudController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据字典（业务相关联）的信息管理
 *
 */
@Controller
@RequestMapping(value = "/manager/common/dict/config/", description = "数据字典（业务相关联）信息管理")
public class DictConfigController extends CrudController<DictConfig, Long> {
	
	@Autowired
	private IDictConfigService entityService;
	
	@Override
	protected IGeneralService<DictConfig> getDefaultService() {
		return entityService;
	}
	
	@Override
	protected String getViewPath() {
		return "manager/common/dict/config/";
	}
	/**
	 * 检验字典名称是否唯一
	 */
	@RequestMapping(value = "checkDictName", aclLevel = EAclLevel.SESSION, description = "AJAX 检验字典名是否唯一")
	@ResponseBody
	public String checkDictName(Long id, @RequestParam("orgDictName") String orgDictName, @RequestParam("dictName") String dictName) {
		// The service is not queried when dictName is null or equals orgDictName, so saving an
		// edit without renaming always passes. For example, orgDictName "a" with dictName "b"
		// calls isUnique(id, "dictName", "b") and returns its result as "true" or "false".
		if (dictName != null && !dictName.equals(orgDictName)) {
			if (entityService.isUnique(id, "dictName", dictName)) {
				return "true";
			} else {
				return "false";
			}
		} else {
			return "true";
		}

	}
}
