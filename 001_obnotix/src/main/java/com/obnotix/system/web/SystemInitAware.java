package com.obnotix.system.web;

import com.obnotix.core.web.IAppInitAware;

import javax.servlet.ServletContext;

import org.springframework.stereotype.Component;

/**
 * 系统启动时初始化基础数据和系统配置
 */
@Component
public class SystemInitAware implements IAppInitAware {

	@Override
	public void run(ServletContext application) {
		// Data first: the system config read next may come from the rows it creates.
		SystemSetup.initData(application);
		SystemSetup.initSystemConfig(application);
	}
}
