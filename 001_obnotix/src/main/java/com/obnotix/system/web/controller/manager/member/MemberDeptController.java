/*
 * Serves the member department tree. list renders only the page shell, and load returns the
 * children of one parent as JSON, which the page requests separately. view shows a single
 * department, and sort shows the ordering of departments under a parent. All department data comes
 * from IMemberDeptService; the controller only shapes it for the views or for JSON.
 */
package com.obnotix.system.web.controller.manager.member;

import com.obnotix.common.member.entity.MemberDept;
import com.obnotix.common.member.service.IMemberDeptService;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.web.controller.SimpleController;
import com.obnotix.web.utils.WebTreeHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 会员部门信息 控制器
 * 
 */
@Controller
@RequestMapping(value = "/manager/member/dept/", description = "会员部门信息管理",subsystem="运营平台")
public class MemberDeptController extends SimpleController {
	@Autowired
	private IMemberDeptService memberDeptService;
	/**
	 * 列表界面
	 */
	@RequestMapping(value = "list", description = "管理界面")
	public ModelAndView list(HttpServletRequest request,HttpServletResponse response) {
		ModelAndView modelAndView = createModelAndView();
		modelAndView.setViewName("manager/member/dept/list");
		return modelAndView;
	}
	/***
	 * 异步加载列表界面数据
	 */
	@ResponseBody
	@RequestMapping(value = "load", description = "异步加载管理界面数据",aclLevel=EAclLevel.SESSION)
	public void load( String parentId, HttpServletRequest request,HttpServletResponse response) {
		// A null parentId goes to the service as it is; only the tree helper gets "" in its place
		// as the root id.
		List<MemberDept> allTrees = memberDeptService.findChildrensByPid(parentId);
		String jsonstring = WebTreeHelper.getTreeItemFromTreeEntity(allTrees.iterator(), parentId == null ? "": parentId.toString()).toJsonString();
		// The tree JSON is wrapped under the single key "treedata" and written straight to the
		// response by jsonMapper, so the void handler renders no view.
		Map<String, String> map = Collections.singletonMap("treedata",jsonstring);
		jsonMapper.renderJson(map, response);
	}
	@RequestMapping(value = "view", description = "查看")
	public ModelAndView view(String id, HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = createModelAndView();
		modelAndView.setViewName("manager/member/dept/view");
		// A null or blank id, such as "  ", renders the page with no entity and no query.
		if (id != null && id.trim().length() > 0) {
		   modelAndView.addObject("entity", memberDeptService.getDeptById(id));
		}
		return modelAndView;
	}
	@RequestMapping(value = "sort", description = "排序")
	public ModelAndView sort(String parentId, String currentId,Integer xh, HttpServletRequest request,HttpServletResponse response) {
		ModelAndView mav = createModelAndView();
		mav.setViewName("manager/member/dept/sort");
		// Any failure is printed and swallowed. The page still renders with the echoed parameters,
		// but without sortSet if the sort call threw, since sortSet is added last.
		try {
			mav.addObject("parentId", parentId);
			mav.addObject("currentId", currentId);
			mav.addObject("xh", xh);
			mav.addObject("sortSet", memberDeptService.sort(parentId, currentId, xh));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mav;
	}
	
}
