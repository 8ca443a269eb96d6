/*
 * Serves the management back-office frame: the main page, the top-level menu built from the
 * resources the logged-in user may access, the user's shortcut list and a submenu by menu ID.
 * Every query goes through the injected ISessionLogin with the current user name from
 * MemberAuthenticationUtils, and results reach the views only as request attributes.
 */
package com.obnotix.system.web.controller.manager;

import com.obnotix.core.exception.BaseException;
import com.obnotix.core.web.utils.MemberAuthenticationUtils;
import com.obnotix.rbac.domain.Resource;
import com.obnotix.rbac.interfaces.ISessionLogin;
import com.obnotix.web.utils.WebTreeHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping(value = "/manager/", description = "运营系统后台管理")
public class MainController {

    @Autowired
    private ISessionLogin sessionLogin;

    /**
     * 后台主界面
     */
    @RequestMapping(value = "main", description = "后台主界面")
    public void main() {

    }

    /**
     * 菜单
     *
     * @return
     */
    @RequestMapping(value = "menu", description = "系统操作菜单")
    public String menu(HttpServletRequest request) {
        // Any exception while building the menu is rethrown wrapped in a BaseException; when the
        // user is not logged in or has no menu resources, the same view is returned without a
        // rights attribute.
        try {
            // 仅登录后才能查询,未登录不显示菜单
            if (MemberAuthenticationUtils.isLoggedOn(request)) {
                List<Resource> rightResources = sessionLogin.getPrimaryMenu(MemberAuthenticationUtils.getCurrentUserName(request));
                if (rightResources != null && rightResources.size() > 0) {
                    // A LinkedHashMap keeps the menu groups in the order the service returned
                    // them, with the other group added last.
                    Map<Resource, String> rights = new LinkedHashMap<Resource, String>();
                    //将其他资源转换为树状
                    Resource other = new Resource("0", 0, "其它功能", 0, true, null);
                    for (Resource resource : rightResources) {
                        // Entries deeper than the first level are skipped here and appear only
                        // inside their parent's tree. Example: with a non-leaf top-level A of type
                        // 01 that has children, a leaf top-level B and a second-level C, the map
                        // ends up as A with the JSON tree of its children, then the other group
                        // with a tree holding only B.
                        if (resource.getDepth() == 0) {//只有第一层菜单需要小菜单
                            // 非叶子节点且类型不是05
                            if (resource.getChildren() != null && !resource.isLeaf() && !resource.getType().equals("05")) {
                                String treeJson = WebTreeHelper.getTreeItemFromTreeEntity(resource.getChildren().iterator(), true, resource.getId().toString(), true).toJsonString();
                                rights.put(resource, treeJson);
                            } else {
                                other.getChildren().add(resource);
                            }

                        }
                    }
                    if (other.getChildren().size() > 0) {
                        String treeJson = WebTreeHelper.getTreeItemFromTreeEntity(other.getChildren().iterator(), true, other.getId().toString(), true).toJsonString();
                        rights.put(other, treeJson);
                    }
                    request.setAttribute("rights", rights);
                    return "manager/menu";
                }
            }
            return "manager/menu";
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * 快捷方式
     *
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "shortcut-menu", description = "快捷方式")
    public String shortcutMenu(HttpServletRequest request) throws Exception {
        request.setAttribute("favlist",
                sessionLogin.queryPerFavByUserName(MemberAuthenticationUtils.getCurrentUserName(request)));
        return "manager/shortcut-menu";
    }

    /**
     * 子菜单
     *
     * @param mid
     * @return
     */
    @RequestMapping(value = "submenu", description = "子菜单")
    public String submenu(@RequestParam("mid") String mid, HttpServletRequest request) {
        // mid is required by @RequestParam, so Spring rejects a request without it before this
        // method runs.
        request.setAttribute("submenu",
                sessionLogin.getSubmenu(MemberAuthenticationUtils.getCurrentUserName(request), mid));
        return "manager/submenu";
    }
}
