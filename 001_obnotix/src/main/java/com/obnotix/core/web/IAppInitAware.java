package com.obnotix.core.web;

import javax.servlet.ServletContext;

/**
 * 应用启动时的处理接口</br>
 *
 */
public interface IAppInitAware {
    /**
     * 应用启动时执行的操作
     *
     */
    void run(ServletContext application);

}
