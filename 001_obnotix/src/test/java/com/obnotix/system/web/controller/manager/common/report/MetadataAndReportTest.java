/*
 * Builds database objects with JDBC, then reads them into metadata and builds reports on that
 * metadata through the manager screens via MockMvc. Before each test a table, a view over it and
 * an alias for Math.abs(int) are created. The init endpoints load these into metadata rows, and
 * the tests check their columns and parameters. saveReport builds the report save request that the
 * report tests post. A saved report writes a design file and a view page, and the tests follow
 * these files through rebuild and delete, along with the rules that refuse a report.
 */
package com.obnotix.system.web.controller.manager.common.report;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obnotix.birt.BirtEngine;
import com.obnotix.common.metadata.domain.Columns;
import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;
import com.obnotix.common.metadata.service.IMetadataService;
import com.obnotix.common.report.domain.Report;
import com.obnotix.common.report.service.IReportService;
import com.obnotix.test.ContextTestSupport;

import java.io.File;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Metadata read from the database's own JDBC metadata, and reports built on it.
 */
public class MetadataAndReportTest extends ContextTestSupport {

	@Autowired
	private DataSource dataSource;
	@Autowired
	private IMetadataService metadataService;
	@Autowired
	private IReportService reportService;

	@Before
	public void databaseObjects() {
		// IF NOT EXISTS lets the setup run before every test once the objects exist; the alias
		// uses H2's CREATE ALIAS FOR syntax.
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.execute("CREATE TABLE IF NOT EXISTS RPT_T (ID INT PRIMARY KEY, NAME VARCHAR(20), SEX VARCHAR(2))");
		jdbc.execute("CREATE VIEW IF NOT EXISTS RPT_V AS SELECT ID, NAME FROM RPT_T");
		jdbc.execute("CREATE ALIAS IF NOT EXISTS RPT_ABS FOR \"java.lang.Math.abs(int)\"");
	}

	private Metadata metadata(String name) {
		return metadataService.findUniqueByProperty("name", name);
	}

	@Test
	public void initReadsTablesViewsAndProcedures() throws Exception {
		Browser admin = login("admin", "admin");
		// Each init endpoint answers with its own flash message; the table, view and procedure
		// kinds are each tried alone and then all together.
		mvc.perform(admin.on(get("/manager/common/metadata/initTableMetadata.htm")))
				.andExpect(flash().attribute("message", "初始化表元数据信息成功！"));
		mvc.perform(admin.on(get("/manager/common/metadata/initViewMetadata.htm")))
				.andExpect(flash().attribute("message", "初始化视图元数据信息成功！"));
		mvc.perform(admin.on(get("/manager/common/metadata/initProcedureMetadata.htm")))
				.andExpect(flash().attribute("message", "初始化存储过程元数据信息成功！"));
		mvc.perform(admin.on(get("/manager/common/metadata/initAllMetadata.htm")))
				.andExpect(flash().attribute("message", "初始化所有元数据信息成功！"));

		Metadata table = metadata("RPT_T"), view = metadata("RPT_V");
		// The table has three columns, ID, NAME and SEX; the view keeps NAME; the alias is read in
		// as a Procedure.
		assertEquals(3, table.getColumns().size());
		assertNotNull(view.getColumnByName("NAME"));
		assertTrue(metadata("RPT_ABS") instanceof Procedure);
		mvc.perform(admin.on(get("/manager/common/metadata/initOneMetadata.htm").param("id", table.getId().toString())))
				.andExpect(flash().attribute("message", "初始化元数据信息成功！"));
		mvc.perform(admin.on(get("/manager/common/metadata/list.htm"))).andExpect(content().string(containsString("RPT_T")));
	}

	@Test
	public void saveStoresColumnAndParameterRemarks() throws Exception {
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/common/metadata/initAllMetadata.htm")));
		Metadata table = metadata("RPT_T");
		// The update form names each column's remark field as the column name plus "_remarks", and
		// saving NAME_remarks sets that column's remarks.
		mvc.perform(admin.on(get("/manager/common/metadata/update.htm").param("id", table.getId().toString())))
				.andExpect(content().string(containsString("NAME_remarks")));
		mvc.perform(admin.on(post("/manager/common/metadata/save.htm").param("id", table.getId().toString())
				.param("name", "RPT_T").param("NAME_remarks", "姓名")));
		assertEquals("姓名", metadata("RPT_T").getColumnByName("NAME").getRemarks());
		mvc.perform(admin.on(get("/manager/common/metadata/view.htm").param("id", table.getId().toString())))
				.andExpect(content().string(containsString("姓名")));

		Procedure abs = (Procedure) metadata("RPT_ABS");
		// Procedure parameter remarks are posted as COLUMN_NAME plus "_REMARKS" in upper case; the
		// last parameter in the list is the one used.
		ProcedureParameterColumn parameter = abs.getProcedureParameterColumns().get(abs.getProcedureParameterColumns().size() - 1);
		mvc.perform(admin.on(post("/manager/common/metadata/save.htm").param("id", abs.getId().toString())
				.param("name", "RPT_ABS").param(parameter.getCOLUMN_NAME() + "_REMARKS", "数值")));
		Procedure saved = (Procedure) metadata("RPT_ABS");
		assertEquals("数值", saved.getProcedureParameterColumns().get(saved.getProcedureParameterColumns().size() - 1).getREMARKS());
	}

	/**
	 * Builds the save post for a report over RPT_T. When withColumns is set, ID is sent as an
	 * output column under "colids" and SEX as a query parameter under "parids". Each field name is
	 * prefixed with that column's id, and SEX is matched with EQ and entered through a select over
	 * GA_TEST_XB.
	 */
	private MockHttpServletRequestBuilder saveReport(String name, Metadata table, boolean withColumns) {
		Columns id = table.getColumnByName("ID"), sex = table.getColumnByName("SEX");
		MockHttpServletRequestBuilder save = post("/manager/common/report/save.htm").param("id", "").param("name", name)
				.param("title", "人员报表").param("metadataid", table.getId().toString()).param("metaName", "RPT_T");
		if (withColumns) {
			save.param("colids", id.getId().toString()).param(id.getId() + "_columnName", "ID")
					.param(id.getId() + "_head", "编号").param("parids", sex.getId().toString())
					.param(sex.getId() + "_column", "SEX").param(sex.getId() + "_name", "sex")
					.param(sex.getId() + "_promptText", "性别").param(sex.getId() + "_matchType", "EQ")
					.param(sex.getId() + "_enterType", "select").param(sex.getId() + "_dictName", "GA_TEST_XB");
		}
		return save;
	}

	@Test
	public void reportSaveWritesBothFilesAndDeleteRemovesThem() throws Exception {
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/common/metadata/initTableMetadata.htm")));
		Metadata table = metadata("RPT_T");
		mvc.perform(admin.on(get("/manager/common/report/create.htm").param("metadataid", table.getId().toString())))
				.andExpect(content().string(containsString("SEX")));
		mvc.perform(admin.on(saveReport("rpt_people", table, true))).andExpect(status().is3xxRedirection());
		Report report = reportService.findUniqueByProperty("name", "rpt_people");
		// A save writes two files: the design under the report path with a .rptdesign suffix, and
		// the view page under the view path with the engine's view extension.
		File design = new File(BirtEngine.getOutputReportPath() + "rpt_people.rptdesign");
		File page = new File(BirtEngine.getOutputViewPath() + "rpt_people" + BirtEngine.getOutputViewFileExt());
		assertTrue(design.exists() && page.exists());
		String jsp = new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8");
		// The generated page refers to /frameset and names the dictionary used by the SEX
		// parameter.
		assertTrue(jsp.contains("/frameset") && jsp.contains("GA_TEST_XB"));

		mvc.perform(admin.on(get("/manager/common/report/checkName.htm").param("orgName", "").param("name", "rpt_people")))
				.andExpect(content().string("false"));
		mvc.perform(admin.on(get("/manager/common/report/view.htm").param("id", report.getId().toString())))
				.andExpect(content().string(containsString("编号")));
		// With the design file removed, buildReport writes it again from the stored report.
		assertTrue(design.delete());
		mvc.perform(admin.on(get("/manager/common/report/buildReport.htm").param("id", report.getId().toString())))
				.andExpect(flash().attribute("message", "生成报表成功"));
		assertTrue(design.exists());

		// Metadata used by a report is refused for deletion with the related-data message.
		mvc.perform(admin.on(get("/manager/common/metadata/delete.htm").param("id", table.getId().toString())))
				.andExpect(content().string(containsString("该信息有关联，不能删除！")));
		// Deleting the report removes both files and the row, and buildReport then reports that
		// the report does not exist.
		mvc.perform(admin.on(post("/manager/common/report/delete.htm").param("id", report.getId().toString())));
		assertFalse(design.exists() || page.exists());
		assertNull(reportService.findById(report.getId()));
		mvc.perform(admin.on(get("/manager/common/report/buildReport.htm").param("id", report.getId().toString())))
				.andExpect(flash().attribute("message", "生成报表失败：报表不存在"));
	}

	@Test
	public void reportSaveRefusesNoColumnsAndANameOutsideTheFolders() throws Exception {
		Browser admin = login("admin", "admin");
		mvc.perform(admin.on(get("/manager/common/metadata/initTableMetadata.htm")));
		Metadata table = metadata("RPT_T");
		// A report with no columns is refused. A name containing "../" is refused as invalid, and
		// nothing is stored for the empty report.
		mvc.perform(admin.on(saveReport("rpt_empty", table, false))).andExpect(content().string(containsString("没有选择列信息！")));
		mvc.perform(admin.on(saveReport("../../evil", table, true))).andExpect(content().string(containsString("报表名称不合法！")));
		assertNull(reportService.findUniqueByProperty("name", "rpt_empty"));
	}
}
