/*
 * Manages report definitions built on metadata records. For an existing report, the form hook
 * marks which metadata columns and procedure parameters the report already uses; for a new report,
 * it fills the title and name from the chosen metadata. Saving reads the selected column ids and
 * parameter ids, each with its own id-prefixed request fields. It checks that the report name
 * keeps both generated files inside their BIRT output folders, saves through the report service,
 * then builds the report. Delete removes the two generated files before the record, and checkName
 * answers AJAX name checks.
 */
package com.obnotix.system.web.controller.manager.common.report;

import com.obnotix.birt.BirtEngine;
import com.obnotix.birt.report.BuildSerivce;
import com.obnotix.common.metadata.domain.Columns;
import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;
import com.obnotix.common.metadata.service.IMetadataService;
import com.obnotix.common.report.domain.Report;
import com.obnotix.common.report.domain.ReportColumn;
import com.obnotix.common.report.domain.ReportParameter;
import com.obnotix.common.report.service.IReportService;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.core.web.controller.CrudController;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * 
 * <p>文件名称: ReportController.java </p>
 * <p>摘    要： 报表信息管理控制器
 * </p>
 */
@Controller
@RequestMapping(value = "/manager/common/report/",description="报表管理")
public class ReportController extends CrudController<Report, Long> {
	
	@Autowired
	private IReportService reportService;
	
	/**
	 * Used only by onEntity, to load the metadata a report is built from.
	 */
	@Autowired
	private IMetadataService metadataService;

	@Override
	protected IGeneralService<Report> getDefaultService() {
		return reportService;
	}

	@Override
	protected String getViewPath() {
		return "manager/common/report/";
	}
	
	@Override
	protected void onEntity(Report entity, ModelAndView mav,
			HttpServletRequest request) {
		// These defaults reach the view unchanged when no metadata is found, or when no metadata
		// id is given.
		Metadata metadata = null;
		int reportParameterSize = 0;
		if (entity.getId() != null) {
			metadata = metadataService.findById(entity.getMetadataid());
			//处理报表列被选中
			if (metadata != null) {
				List<Columns> columnses = metadata.getColumns();
				for (Columns col : columnses) {
					// Columns are matched by name; a matched column shows the report's own heading
					// as its remark and is marked selected.
					ReportColumn rc = entity.getReportColumnByName(col.getColumnName());
					if (rc != null) {
						col.setRemarks(rc.getHead());
						col.setSelected(true);
					}
				}
				
				//处理存储过程参数列
				boolean isProcedure = metadata instanceof Procedure;
				if (isProcedure) {
					Procedure procedure = (Procedure)metadata;
					List<ProcedureParameterColumn> ppcs = procedure.getProcedureParameterColumns();
					for (ProcedureParameterColumn ppc : ppcs) {
						ReportParameter rp = entity.getReportParameterByName(ppc.getCOLUMN_NAME());
						if (rp != null) {
							ppc.setREMARKS(rp.getPromptText());
							ppc.setEnterType(rp.getEnterType());
							ppc.setDictName(rp.getDictName());
						}
					}
				} else {
					// The parameter count is set only for table or view metadata; for procedures
					// it stays 0, since their parameters come from the procedure's parameter
					// columns.
					reportParameterSize = entity.getParameters().size();
				}
			}
			
		} else {
			// A new report takes its metadata from the metadataid parameter; a missing or empty
			// value leaves metadata null, and a non-numeric one makes Long.valueOf throw.
			String metadataid = request.getParameter("metadataid");
			if (metadataid != null && !"".equals(metadataid)) {
				entity.setMetadataid(Long.valueOf(metadataid));
				//对Report的标题等赋初值
				metadata = metadataService.findById(entity.getMetadataid());
				if (metadata != null) {
					entity.setTitle(metadata.getNote());
					entity.setMetaName(metadata.getName());
					
					boolean isProcedure = metadata instanceof Procedure;
					if (isProcedure) {
						entity.setProcedure(true);
					}
				}
			} 
		}
		// Passes the caller's return path to the view under the key it expects.
		mav.addObject("REQUEST_ENCODED_CURRENT_PATH", 
				request.getParameter("PARAMETER_RETURN_PATH"));
		mav.addObject("metadata", metadata);
		mav.addObject("reportParameterSize", reportParameterSize);
	}
	
	@Override
	protected void onSave(Report entity, ModelAndView modelAndView, HttpServletRequest request) throws Exception {
		if (entity != null) {
			// Each selected column is sent as one "colids" value; id 12 then carries its fields in
			// "12_columnName" and "12_head".
			String[] colids_str = request.getParameterValues("colids");
			if (colids_str == null || colids_str.length == 0) {
				throw new BaseException("没有选择列信息！");
			} else {
				Long[] colids = new Long[colids_str.length];
				Map<Long, String> columnNames = new HashMap<Long, String>();
				Map<Long, String> columnHeads = new HashMap<Long, String>();
				for (int i = 0; i < colids_str.length; i++) {
					colids[i] = Long.valueOf(colids_str[i]);
					String columnName = request.getParameter(colids[i]+"_columnName");
					String head = request.getParameter(colids[i]+"_head");
					columnNames.put(colids[i], columnName);
					columnHeads.put(colids[i], head);
				}
				
				Map<Long, String> columns = new HashMap<Long, String>();
				Map<Long, String> names = new HashMap<Long, String>();
				Map<Long, String> promptTexts = new HashMap<Long, String>();
				Map<Long, String> matchTypes = new HashMap<Long, String>();
				Map<Long, String> enterTypes = new HashMap<Long, String>();
				Map<Long, String> dictNames = new HashMap<Long, String>();
				// Parameters are optional: with no "parids" values, parids stays null and all six
				// parameter maps stay empty when passed to the service.
				String[] parids_str = request.getParameterValues("parids");
				Long[] parids = null;
				if (parids_str != null && parids_str.length > 0) {
					parids = new Long[parids_str.length];
					for (int j = 0; j < parids_str.length; j++) {
						parids[j] = Long.valueOf(parids_str[j]);
						String column = request.getParameter(parids[j]+"_column");
						String name = request.getParameter(parids[j]+"_name");
						String promptText = request.getParameter(parids[j]+"_promptText");
						String enterType = request.getParameter(parids[j]+"_enterType");
						String dictName = request.getParameter(parids[j]+"_dictName");
						String matchType = request.getParameter(parids[j]+"_matchType");
						
						columns.put(parids[j], column);
						names.put(parids[j], name);
						promptTexts.put(parids[j], promptText);
						matchTypes.put(parids[j], matchType);
						enterTypes.put(parids[j], enterType);
						dictNames.put(parids[j], dictName);
					}
				}
				// Both the view file (name plus the engine's view extension) and the .rptdesign
				// file must resolve inside their folders; a name such as "../x" resolves outside
				// and is rejected before anything is saved.
				if (!isInFolder(BirtEngine.getOutputViewPath(), entity.getName() + BirtEngine.getOutputViewFileExt())
						|| !isInFolder(BirtEngine.getOutputReportPath(), entity.getName() + ".rptdesign")) {
					throw new BaseException("报表名称不合法！");
				}
				// The entity returned by the service replaces the submitted one, so the build
				// works on the saved state.
				entity = reportService.save(entity, colids,columnNames,columnHeads, parids,
						columns, names, matchTypes, promptTexts, enterTypes, dictNames);
				BuildSerivce buildService = new BuildSerivce(request.getSession().getServletContext());
				buildService.buildReport(entity);
			}
		} else {
			// A null entity is rejected before anything is saved or built.
			throw new BaseException("保存报表信息失败");
		}
	}
	
	@Override
	protected void onDelete(Long id) throws Exception {
		try {
			Report entity = getModelById(id);
			// Each generated file is deleted only if its resolved path lies inside its output
			// folder and it exists.
			File viewfile = new File(BirtEngine.getOutputViewPath() + entity.getName()+BirtEngine.getOutputViewFileExt());
			if (isInFolder(BirtEngine.getOutputViewPath(), entity.getName()+BirtEngine.getOutputViewFileExt())
					&& viewfile.exists()) {
				viewfile.delete();
			}
			File designfile = new File(BirtEngine.getOutputReportPath() + entity.getName()+".rptdesign");
			if (isInFolder(BirtEngine.getOutputReportPath(), entity.getName()+".rptdesign")
					&& designfile.exists()) {
				designfile.delete();
			}
			// The record goes after the files; any exception in these steps, including the file
			// steps, surfaces as the "linked, cannot delete" message.
			reportService.deleteById(id);
		} catch (Exception e) {
			throw new BaseException("该信息有关联，不能删除！");
		}
	}
	
	/**
	 * 
	* @Title: buildReport 
	* @Description: 生成报表 
	* @param id
	* @param request
	* @param redirectAttributes
	* @return String    返回类型 
	 */
	@RequestMapping(value = "buildReport",description="生成报表")
	public String buildReport(Long id, HttpServletRequest request,
			RedirectAttributes redirectAttributes) {
		Report entity = getModelById(id);
		BuildSerivce buildService = new BuildSerivce(request.getSession().getServletContext());
		// A build failure is logged and shown to the user in the flash message; the redirect
		// happens either way.
		try {
			buildService.buildReport(entity);
			redirectAttributes.addFlashAttribute("message", "生成报表成功");
		} catch (Exception e) {
			logger.error("生成报表失败", e);
			redirectAttributes.addFlashAttribute("message", "生成报表失败：" + e.getMessage());
		}
		return getRedirectReturnUrl(request);
	}
	/**
	 * Resolves both paths canonically, so ".." and symbolic links are followed, then requires the
	 * target to lie under the folder and not be the folder itself.
	 */
	private static boolean isInFolder(String basePath, String fileName) throws IOException {
		String base = basePath == null ? "" : basePath;
		// Appending a dummy "_" and taking the parent yields the folder itself when basePath ends
		// with a separator: "/out/" gives "/out", and "/out/a.html" is accepted while
		// "/out/../b.html", which resolves to "/b.html", is not.
		File folder = new File(base + "_").getCanonicalFile().getParentFile();
		File target = new File(base + fileName).getCanonicalFile();
		return folder != null && target.toPath().startsWith(folder.toPath())
				&& !target.equals(folder);
	}
	
	@RequestMapping(value = "checkName",description="AJAX检查报表名称唯一性")
	@ResponseBody
	public String checkName(@RequestParam("orgName") String orgName, 
			@RequestParam("name")String name) {
		// Keeping the current name counts as available, so editing a report without renaming it
		// passes; the answer is the plain text "true" or "false".
		if (name != null && !name.equals(orgName)) {
			Report report = reportService.findUniqueByProperty("name", name);
			if (report != null) {
				return "false";
			}
		}
		return "true";
	}
}
