/*
 * Exposes one response-body endpoint that reports, as the text "true" or "false", whether the
 * online-user listener recognises the caller's session id.
 */
package com.obnotix.system.web.controller.manager.common;

import com.obnotix.core.web.listener.OnLineUserlistener;
import com.obnotix.core.web.listener.OnlineUserBindingListener;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/manager/common/system/", description = "系统管理")
public class SystemController {
	@Autowired
	private OnlineUserBindingListener onlineUserBindingListener;

	@RequestMapping(value = "checkSession", description = "检查sessionid是否已经登录")
        @ResponseBody
	public String checkSession(HttpServletRequest request) {
            String sessionid = request.getSession().getId();
            // The answer is inverted: "true" is returned when checkSessionid reports false for
            // this session, and "false" when it reports true.
            if (!OnLineUserlistener.checkSessionid(sessionid))
                return "true";
            else return "false";
        }
}
