/*
 * Handles the login page, the credential check and logout for management users. loginCheck
 * authenticates through the injected ISessionLogin service and records the login in the request's
 * cookie and session. It then registers the user as online and loads the user's RFID settings into
 * the session before redirecting to a target URL read from the data dictionary. logout calls the
 * service and then clears the cookie and session. All redirect targets come from DataDict keys, so
 * changing them needs no code change here.
 */
package com.obnotix.system.web.controller.manager;

import com.obnotix.core.commons.ClientInfo;
import com.obnotix.core.commons.IClientInfo;
import com.obnotix.core.exception.BusinessException;
import com.obnotix.core.web.controller.SimpleController;
import com.obnotix.core.web.filter.MemcachedSessionFilter;
import com.obnotix.core.web.listener.OnLineUserlistener;
import com.obnotix.core.web.utils.MemberAuthenticationUtils;
import com.obnotix.rbac.interfaces.ISessionLogin;
import com.obnotix.system.web.SystemSetup;
import com.obnotix.system.web.WebConstants;
import com.obnotix.system.web.dd.DataDict;
import com.obnotix.web.utils.ReturnPathUtils;
import com.obnotix.web.utils.WebAppUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/manager/", description = "运营管理用户登录")
public class AdminLoginController extends SimpleController {

    /**
     * Injected by Spring; performs the service-side login, which returns the client info used
     * afterwards, and the service-side logout.
     */
    @Autowired
    private ISessionLogin sessionLogin;

    /**
     * 页面登录
     *
     * @return
     */
    @RequestMapping(value = "login", description = "进入运营管理登录界面")
    public String login(HttpServletRequest request) {
        // 重定向路径入request内
        request.setAttribute(WebConstants.PARAMETER_RETURN_PATH,
                ReturnPathUtils.getReturnPathDefaultUseRefererHeaderValue(request));
        // Returns a view name rather than a redirect, so the return-path attribute set above is
        // still visible to the login page.
        return "manager/login";
    }

    /**
     * 登录验证
     *
     * @param j_username
     * @param j_password
     * @param redirectAttributes
     * @return
     */
    @RequestMapping(value = "loginCheck", description = "运营管理登录校验")
    public String loginCheck(String j_username, String j_password, HttpServletRequest request,
                             HttpServletResponse response, RedirectAttributes redirectAttributes) {
        // 保留路径
        request.setAttribute(WebConstants.PARAMETER_RETURN_PATH, request.getParameter(WebConstants.PARAMETER_RETURN_PATH));
        // Any failure sends the user back to the login URL from the data dictionary with a message:
        // a BusinessException's own, or a general one for any other error (which is logged).
        try {
            // Packs the submitted credentials with the client's IP address and the value of the
            // cookie named by MemcachedSessionFilter.SESSION_ID; the object the service returns
            // replaces this one for the steps that follow.
            IClientInfo clientInfo = new ClientInfo(j_username, j_password, MemberAuthenticationUtils.getRemoteIpAddress(request),  WebAppUtils.getCookieByName(request, MemcachedSessionFilter.SESSION_ID));
            //用户登录
            clientInfo = sessionLogin.login(clientInfo);
            // Must come before initRfidConfig, which reads the current user name from the request
            // and so needs the login already recorded here.
            MemberAuthenticationUtils.login(request, response, clientInfo);
            // Registers the user name against the current session ID with the online-user
            // listener.
            OnLineUserlistener.getInstance().valueBound(j_username, request.getSession().getId());
            SystemSetup.initRfidConfig(request);
            //登录成功,跳转到默认页面
            return "redirect:" + DataDict.getString("LOGIN_ADMIN_USER_SUCCESS_DEFAULT_TARGET_URL");
        } catch (BusinessException e) {
            // 跳转
            redirectAttributes.addFlashAttribute("message", e.getMessage());
            return "redirect:" + DataDict.getString("LOGIN_ADMIN_USER_URL");
        } catch (Exception e) {
            if (logger.isErrorEnabled()) logger.error("登录失败", e);
            redirectAttributes.addFlashAttribute("message", "登录失败，请稍后再试");
            // 返回登录界面
            return "redirect:" + DataDict.getString("LOGIN_ADMIN_USER_URL");
        }
    }

    /**
     * 退出登录
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "logout", description = "退出运营管理")
    public String logout(HttpServletRequest request, HttpServletResponse response) {
        // A failure of the service logout is logged; the cookie and the session are cleared
        // anyway, and the user is redirected to the login page.
        try {
            // The user name and IP are read here, before MemberAuthenticationUtils.logout in the
            // finally block clears the login state.
            sessionLogin.logout(new ClientInfo(MemberAuthenticationUtils.getCurrentUserName(request),
                    MemberAuthenticationUtils.getRemoteIpAddress(request)));
        } catch (Exception e) {
            if (logger.isErrorEnabled()) logger.error("退出登录失败", e);
        } finally {
            // 解除cookie和session,需要先解除,否则如果cookie和session自动登录,无法退出
            MemberAuthenticationUtils.logout(request, response);
        }
        // 返回登录界面
        return "redirect:" + DataDict.getString("LOGIN_ADMIN_USER_URL");
    }
}
