/*
 * Manages metadata records through the shared CRUD controller, which gets its service and view
 * folder from the two overrides here. Before a save, the remark text typed for each column is
 * copied from request parameters onto the entity's columns, and for a procedure onto its parameter
 * columns as well. Any failure in the base delete is reported as one fixed "linked, cannot delete"
 * message. The extra endpoints ask the metadata service to reload metadata, then redirect back
 * with a flash message.
 */
package com.obnotix.system.web.controller.manager.common.metadata;

import com.obnotix.common.metadata.domain.Columns;
import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;
import com.obnotix.common.metadata.service.IMetadataService;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.core.web.controller.CrudController;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/** 
 * <p>文件名称: MetadataController.java </p>
 * <p>摘    要： 元数据信息管理控制器
 * </p>
 */
@Controller
@RequestMapping(value = "/manager/common/metadata/",description="元数据信息管理")
public class MetadataController extends CrudController<Metadata, Long> {
	
	/**
	 * One service serves both the inherited CRUD operations, through getDefaultService, and the
	 * init endpoints below.
	 */
	@Autowired
	private IMetadataService entityService;

	@Override
	protected IGeneralService<Metadata> getDefaultService() {
		return entityService;
	}

	@Override
	protected String getViewPath() {
		// Prefix the base controller puts before its view names for this module.
		return "manager/common/metadata/";
	}
	
	@Override
	protected void beforeSave(Metadata entity, ModelAndView modelAndView,
			HttpServletRequest request, HttpServletResponse response, BindException errors) {
		// A null entity skips the remark copying entirely.
		if (entity != null) {
			List<Columns> cols = entity.getColumns();
			for (Columns columns : cols) {
				// The parameter name is the column name plus "_remarks", so column USER_ID reads
				// USER_ID_remarks; an absent parameter sets the remark to null.
				String remarks = request.getParameter(columns.getColumnName()+"_remarks");
				columns.setRemarks(remarks);
			}
			
			if (entity instanceof Procedure) {
				Procedure procedure = (Procedure)entity;
				List<ProcedureParameterColumn> ppcs = procedure.getProcedureParameterColumns();
				for (ProcedureParameterColumn ppc : ppcs) {
					// Parameter columns use the upper-case suffix "_REMARKS", so the form must
					// send e.g. P_ID_REMARKS, not P_ID_remarks.
					String remarks = request.getParameter(ppc.getCOLUMN_NAME()+"_REMARKS");
					ppc.setREMARKS(remarks);
				}
			}
		}
	}

	@Override
	protected void onDelete(Long id) throws Exception {
		try {
			// Whatever the base delete throws, the caller only sees the BaseException below,
			// without the original exception as its cause.
			super.onDelete(id);
		} catch (Exception e) {
			throw new BaseException("该信息有关联，不能删除！");
		}
	}
	
	
	@RequestMapping(value = "initAllMetadata",description="初始化所有元数据信息")
	public String initAllMetadata (HttpServletRequest request,
			RedirectAttributes redirectAttributes) throws Exception{
		entityService.initAllMetadata();
		// The flash attribute survives the redirect, so the message shows on the page the user
		// returns to.
		redirectAttributes.addFlashAttribute("message", "初始化所有元数据信息成功！");
		return getRedirectReturnUrl(request);
	}
	
	@RequestMapping(value = "initTableMetadata",description="初始化表元数据信息")
	public String initTableMetadata (HttpServletRequest request,
			RedirectAttributes redirectAttributes) throws Exception{
		entityService.initAllTableMetadata();
		redirectAttributes.addFlashAttribute("message", "初始化表元数据信息成功！");
		return getRedirectReturnUrl(request);
	}
	
	@RequestMapping(value = "initViewMetadata",description="初始化视图元数据信息")
	public String initViewMetadata (HttpServletRequest request,
			RedirectAttributes redirectAttributes) throws Exception{
		entityService.initAllViewMetadata();
		redirectAttributes.addFlashAttribute("message", "初始化视图元数据信息成功！");
		return getRedirectReturnUrl(request);
	}
	
	@RequestMapping(value = "initProcedureMetadata",description="初始化存储过程元数据信息")
	public String initProcedureMetadata(HttpServletRequest request,
			RedirectAttributes redirectAttributes) throws Exception {
		entityService.initAllProcedureMetadata();
		redirectAttributes.addFlashAttribute("message", "初始化存储过程元数据信息成功！");
		return getRedirectReturnUrl(request);
	}
	
	@RequestMapping(value = "initOneMetadata",description="更新一个元数据信息")
	public String initOneMetadata(@RequestParam("id") Long id, HttpServletRequest request,
			RedirectAttributes redirectAttributes) throws Exception {
		// The service's boolean result only picks between the success and failure wording of the
		// same message.
		boolean reval = entityService.initOneMetadata(id);
		redirectAttributes.addFlashAttribute("message", "初始化元数据信息"+(reval?"成功":"失败")+"！");
		return getRedirectReturnUrl(request);
	}
}
