/*
 * Generates two files for one report definition: a BIRT design in XML and a JSP parameter page
 * that posts to the report viewer. `buildReport` checks the name and loads the report's metadata
 * by id. It resolves both target files inside their configured folders and reads JDBC details from
 * the application DataSource. It then writes the strings built by `buildDesign` and `buildView` as
 * UTF-8. `buildQuery` fills a binding list whose order must match the "?" placeholders in the SQL,
 * and `buildDesign` emits those bindings as numbered data-set parameters.
 */
package com.obnotix.birt.report;

import com.obnotix.birt.BirtEngine;
import com.obnotix.common.metadata.domain.Columns;
import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;
import com.obnotix.common.metadata.service.IMetadataService;
import com.obnotix.common.report.domain.Report;
import com.obnotix.common.report.domain.ReportColumn;
import com.obnotix.common.report.domain.ReportParameter;
import com.obnotix.core.commons.ServicesFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.jdbc.datasource.AbstractDriverBasedDataSource;

/**
 * 生成报表文件：
 * <ul>
 * <li>&lt;报表目录&gt;&lt;name&gt;.rptdesign：BIRT报表设计(XML)，含JDBC数据源、选取所选列的数据集
 * (表、视图带参数条件；存储过程以参数调用)、报表参数和带列标题的表格；</li>
 * <li>&lt;页面目录&gt;&lt;name&gt;&lt;扩展名&gt;：参数页面(JSP)，按参数的输入方式使用项目的JSP标签
 * (text文本框、date日期、select字典下拉、tree字典树、multi字典多选、list字典列表)，提交到报表查看器(/frameset)。</li>
 * </ul>
 * 目录见{@link BirtEngine}。写入的报表内容都经过转义：XML转义、JSP模板文本的HTML转义(含$、#)、
 * 标签属性用Java字符串字面量。
 */
public class BuildSerivce {

	/**
	 * This sets BirtEngine's static web root, which affects every later path lookup, not just this
	 * instance.
	 */
	public BuildSerivce(ServletContext servletContext) {
		BirtEngine.init(servletContext);
	}

	/**
	 * 生成报表设计文件和参数页面
	 *
	 * @return 写入的两个文件：报表设计、参数页面
	 */
	public File[] buildReport(Report report) throws Exception {
		// A report without a metadata id leaves metadata null; column and parameter types then
		// default to "string", and the table name comes from `getMetaName`.
		if (report == null) {
			throw new IllegalArgumentException("报表不存在");
		}
		String name = report.getName();
		if (name == null || name.trim().length() == 0) {
			throw new IllegalArgumentException("报表名称为空");
		}
		Metadata metadata = null;
		if (report.getMetadataid() != null) {
			IMetadataService metadataService = ServicesFactory.getBean(IMetadataService.class);
			metadata = metadataService.findById(report.getMetadataid());
		}
		// Both targets are resolved before either is written, so a name that escapes its folder
		// (such as "../x") fails with no file written.
		File design = inFolder(BirtEngine.getOutputReportPath(), name + BirtEngine.REPORT_FILE_EXT);
		File view = inFolder(BirtEngine.getOutputViewPath(), name + BirtEngine.getOutputViewFileExt());
		// The design is written before the page, so if writing the page fails, the new design file
		// remains.
		write(design, buildDesign(report, metadata, readConnectionInfo()));
		write(view, buildView(report, metadata));
		return new File[] { design, view };
	}

	/**
	 * 删除某名称的报表设计文件和参数页面(只删目录内已存在的文件)，用于报表改名后清除旧文件
	 */
	public static void deleteReportFiles(String name) {
		if (name == null || name.trim().length() == 0) {
			return;
		}
		// Each pair is a folder path and a file name, the same pairs `buildReport` writes to.
		String[][] files = { { BirtEngine.getOutputReportPath(), name + BirtEngine.REPORT_FILE_EXT },
				{ BirtEngine.getOutputViewPath(), name + BirtEngine.getOutputViewFileExt() } };
		for (String[] f : files) {
			try {
				File folder = new File(f[0]).getCanonicalFile();
				File file = new File(f[0] + f[1]).getCanonicalFile();
				// This is the same containment test as `inFolder`, but a name outside the folder
				// is skipped quietly rather than rejected; only existing regular files are
				// deleted, and the result of `delete` is ignored.
				if (file.toPath().startsWith(folder.toPath()) && !file.equals(folder) && file.isFile()) {
					file.delete();
				}
			} catch (IOException e) {
				// 路径不可解析时不删除
			}
		}
	}

	// ------------------------------------------------------------------ 报表设计

	/**
	 * JDBC连接信息：驱动类、URL、用户、密码、标识符引号
	 */
	static final class ConnectionInfo {
		/**
		 * Empty defaults keep the emitted XML properties empty rather than "null"; the
		 * double-quote default for `quote` applies when no connection can be opened.
		 */
		String driver = "";
		String url = "";
		String user = "";
		String password = "";
		String quote = "\"";
	}

	/**
	 * Reads connection details from the DataSource bean, or returns the defaults when the lookup
	 * throws or yields null. Spring driver-based data sources provide URL, user and password
	 * directly. Other kinds only get URL and user from a live connection's metadata, and their
	 * password stays empty.
	 */
	private ConnectionInfo readConnectionInfo() {
		ConnectionInfo info = new ConnectionInfo();
		DataSource ds;
		try {
			ds = ServicesFactory.getBean(DataSource.class);
		} catch (RuntimeException e) {
			return info;
		}
		if (ds == null) {
			return info;
		}
		if (ds instanceof AbstractDriverBasedDataSource) {
			AbstractDriverBasedDataSource dbds = (AbstractDriverBasedDataSource) ds;
			info.url = nvl(dbds.getUrl());
			info.user = nvl(dbds.getUsername());
			info.password = nvl(dbds.getPassword());
		}
		Connection conn = null;
		try {
			conn = ds.getConnection();
			DatabaseMetaData md = conn.getMetaData();
			// Metadata is used only to fill what the data source itself did not supply.
			if (info.url.length() == 0) {
				info.url = nvl(md.getURL());
			}
			if (info.user.length() == 0) {
				info.user = nvl(md.getUserName());
			}
			String q = md.getIdentifierQuoteString();
			// JDBC reports a single space when identifier quoting is unsupported; trimming turns
			// that into "", which makes `quote` leave identifiers bare.
			info.quote = q == null || q.trim().length() == 0 ? "" : q.trim();
			// `DriverManager.getDriver` throws `SQLException` when no registered driver accepts
			// the URL; the driver then stays "" while the fields found earlier are kept.
			Driver driver = DriverManager.getDriver(info.url);
			info.driver = driver.getClass().getName();
		} catch (SQLException e) {
			// 保持已知的部分
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					// 忽略
				}
			}
		}
		return info;
	}

	/**
	 * 数据集的一个参数绑定：链接的报表参数及其数据类型
	 */
	private static final class Binding {
		/**
		 * A null `reportParameter` makes `buildDesign` omit `paramName`, leaving that data-set
		 * parameter unlinked to any report parameter.
		 */
		final String reportParameter;
		final String dataType;

		Binding(String reportParameter, String dataType) {
			this.reportParameter = reportParameter;
			this.dataType = dataType;
		}
	}

	/**
	 * Builds the design by string appends in document order. The query is built first because it
	 * fills `bindings`, which the data-set section needs.
	 */
	String buildDesign(Report report, Metadata metadata, ConnectionInfo info) {
		String q = info.quote;
		List<ReportColumn> columns = report.getReportColumns();
		List<ReportParameter> parameters = report.getParameters();
		List<Binding> bindings = new ArrayList<Binding>();
		String query = buildQuery(report, metadata, q, bindings);

		// Holds the next element id. The report takes 1, and each later id attribute takes the
		// next value in document order; for example, with two parameters they get 2 and 3, and the
		// data source gets 4.
		int[] id = { 1 };
		StringBuilder x = new StringBuilder();
		x.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		x.append("<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\" id=\"")
				.append(id[0]++).append("\">\n");
		x.append("    <property name=\"createdBy\">obnotix report builder</property>\n");
		x.append("    <property name=\"units\">in</property>\n");
		x.append("    <text-property name=\"title\">").append(xml(title(report))).append("</text-property>\n");
		x.append("    <html-property name=\"description\">").append(xml(nvl(report.getDescription())))
				.append("</html-property>\n");
		// The generation time is embedded, so two builds of the same report never produce
		// identical files.
		x.append("    <property name=\"comments\">").append(xml("生成于 "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "，元数据 "
				+ nvl(report.getMetaName()))).append("</property>\n");

		// 报表参数
		if (!parameters.isEmpty()) {
			x.append("    <parameters>\n");
			for (ReportParameter p : parameters) {
				x.append("        <scalar-parameter name=\"").append(xml(p.getName())).append("\" id=\"")
						.append(id[0]++).append("\">\n");
				x.append("            <text-property name=\"promptText\">").append(xml(nvl(p.getPromptText())))
						.append("</text-property>\n");
				x.append("            <property name=\"valueType\">static</property>\n");
				x.append("            <property name=\"dataType\">").append(parameterDataType(p, metadata))
						.append("</property>\n");
				x.append("            <property name=\"paramType\">simple</property>\n");
				x.append("            <property name=\"controlType\">text-box</property>\n");
				// Parameters are marked required only for procedure reports, matching the " *"
				// marker that `buildView` adds.
				x.append("            <property name=\"isRequired\">").append(report.isProcedure())
						.append("</property>\n");
				x.append("            <property name=\"distinct\">true</property>\n");
				x.append("            <structure name=\"format\">\n");
				x.append("                <property name=\"category\">Unformatted</property>\n");
				x.append("            </structure>\n");
				x.append("            <user-property-values name=\"enterType\">").append(xml(nvl(p.getEnterType())))
						.append("</user-property-values>\n");
				x.append("        </scalar-parameter>\n");
			}
			x.append("    </parameters>\n");
		}

		// 数据源
		x.append("    <data-sources>\n");
		x.append("        <oda-data-source extensionID=\"org.eclipse.birt.report.data.oda.jdbc\" name=\"dataSource\" id=\"")
				.append(id[0]++).append("\">\n");
		x.append("            <property name=\"odaDriverClass\">").append(xml(info.driver)).append("</property>\n");
		x.append("            <property name=\"odaURL\">").append(xml(info.url)).append("</property>\n");
		x.append("            <property name=\"odaUser\">").append(xml(info.user)).append("</property>\n");
		// The password's UTF-8 bytes are Base64-encoded, as the declared encryptionID expects; an
		// empty password gives an empty element.
		x.append("            <encrypted-property name=\"odaPassword\" encryptionID=\"base64\">")
				.append(java.util.Base64.getEncoder().encodeToString(info.password.getBytes(StandardCharsets.UTF_8)))
				.append("</encrypted-property>\n");
		x.append("        </oda-data-source>\n");
		x.append("    </data-sources>\n");

		// 数据集
		x.append("    <data-sets>\n");
		x.append("        <oda-data-set extensionID=\"org.eclipse.birt.report.data.oda.jdbc.JdbcSelectDataSet\" name=\"dataSet\" id=\"")
				.append(id[0]++).append("\">\n");
		x.append("            <list-property name=\"columnHints\">\n");
		// Column hints, cached result metadata, bound columns and table cells all iterate
		// `getReportColumns` in the same order that `buildQuery` uses for the select list, so
		// position n refers to the same column everywhere.
		for (ReportColumn c : columns) {
			x.append("                <structure>\n");
			x.append("                    <property name=\"columnName\">").append(xml(c.getColumnName()))
					.append("</property>\n");
			x.append("                    <text-property name=\"displayName\">").append(xml(head(c)))
					.append("</text-property>\n");
			x.append("                </structure>\n");
		}
		x.append("            </list-property>\n");
		x.append("            <structure name=\"cachedMetaData\">\n");
		x.append("                <list-property name=\"resultSet\">\n");
		int pos = 1;
		for (ReportColumn c : columns) {
			x.append("                    <structure>\n");
			x.append("                        <property name=\"position\">").append(pos++).append("</property>\n");
			x.append("                        <property name=\"name\">").append(xml(c.getColumnName()))
					.append("</property>\n");
			x.append("                        <property name=\"dataType\">").append(columnDataType(c, metadata))
					.append("</property>\n");
			x.append("                    </structure>\n");
		}
		x.append("                </list-property>\n");
		x.append("            </structure>\n");
		x.append("            <property name=\"dataSource\">dataSource</property>\n");
		// Data-set parameters are written only when the query has placeholders. They are named
		// param_1 to param_n, with positions taken from the binding order; a table report with two
		// parameters yields four entries.
		if (!bindings.isEmpty()) {
			x.append("            <list-property name=\"parameters\">\n");
			pos = 1;
			for (Binding b : bindings) {
				x.append("                <structure>\n");
				x.append("                    <property name=\"name\">param_").append(pos).append("</property>\n");
				if (b.reportParameter != null) {
					x.append("                    <property name=\"paramName\">").append(xml(b.reportParameter))
							.append("</property>\n");
				}
				x.append("                    <property name=\"dataType\">").append(b.dataType).append("</property>\n");
				x.append("                    <property name=\"position\">").append(pos).append("</property>\n");
				x.append("                    <property name=\"isInput\">true</property>\n");
				x.append("                    <property name=\"isOutput\">false</property>\n");
				x.append("                </structure>\n");
				pos++;
			}
			x.append("            </list-property>\n");
		}
		x.append("            <xml-property name=\"queryText\">").append(xml(query)).append("</xml-property>\n");
		x.append("        </oda-data-set>\n");
		x.append("    </data-sets>\n");

		// 页面与表格
		x.append("    <page-setup>\n");
		x.append("        <simple-master-page name=\"Simple MasterPage\" id=\"").append(id[0]++).append("\"/>\n");
		x.append("    </page-setup>\n");
		x.append("    <body>\n");
		x.append("        <label id=\"").append(id[0]++).append("\">\n");
		x.append("            <property name=\"fontSize\">large</property>\n");
		x.append("            <property name=\"fontWeight\">bold</property>\n");
		x.append("            <text-property name=\"text\">").append(xml(title(report))).append("</text-property>\n");
		x.append("        </label>\n");
		x.append("        <table name=\"table\" id=\"").append(id[0]++).append("\">\n");
		x.append("            <property name=\"width\">100%</property>\n");
		x.append("            <property name=\"dataSet\">dataSet</property>\n");
		x.append("            <list-property name=\"boundDataColumns\">\n");
		for (ReportColumn c : columns) {
			x.append("                <structure>\n");
			x.append("                    <property name=\"name\">").append(xml(c.getColumnName())).append("</property>\n");
			x.append("                    <text-property name=\"displayName\">").append(xml(head(c)))
					.append("</text-property>\n");
			// The column name is escaped for a JavaScript string and then the whole expression is
			// XML-escaped; a"b becomes dataSetRow["a\"b"], with the quotes then written as &quot;.
			x.append("                    <expression name=\"expression\" type=\"javascript\">")
					.append(xml("dataSetRow[\"" + js(c.getColumnName()) + "\"]")).append("</expression>\n");
			x.append("                    <property name=\"dataType\">").append(columnDataType(c, metadata))
					.append("</property>\n");
			x.append("                </structure>\n");
		}
		x.append("            </list-property>\n");
		// The table gets one column element per report column, and the header, detail and footer
		// rows below each get one cell per column, all with fresh ids.
		for (int i = 0; i < columns.size(); i++) {
			x.append("            <column id=\"").append(id[0]++).append("\"/>\n");
		}
		x.append("            <header>\n");
		x.append("                <row id=\"").append(id[0]++).append("\">\n");
		for (ReportColumn c : columns) {
			x.append("                    <cell id=\"").append(id[0]++).append("\">\n");
			x.append("                        <label id=\"").append(id[0]++).append("\">\n");
			x.append("                            <property name=\"fontWeight\">bold</property>\n");
			x.append("                            <text-property name=\"text\">").append(xml(head(c)))
					.append("</text-property>\n");
			x.append("                        </label>\n");
			x.append("                    </cell>\n");
		}
		x.append("                </row>\n");
		x.append("            </header>\n");
		x.append("            <detail>\n");
		x.append("                <row id=\"").append(id[0]++).append("\">\n");
		for (ReportColumn c : columns) {
			x.append("                    <cell id=\"").append(id[0]++).append("\">\n");
			x.append("                        <data id=\"").append(id[0]++).append("\">\n");
			x.append("                            <property name=\"resultSetColumn\">").append(xml(c.getColumnName()))
					.append("</property>\n");
			x.append("                        </data>\n");
			x.append("                    </cell>\n");
		}
		x.append("                </row>\n");
		x.append("            </detail>\n");
		x.append("            <footer>\n");
		x.append("                <row id=\"").append(id[0]++).append("\">\n");
		for (int i = 0; i < columns.size(); i++) {
			x.append("                    <cell id=\"").append(id[0]++).append("\"/>\n");
		}
		x.append("                </row>\n");
		x.append("            </footer>\n");
		x.append("        </table>\n");
		x.append("    </body>\n");
		x.append("</report>\n");
		return x.toString();
	}

	/**
	 * 数据集查询。表、视图：SELECT 所选列 FROM 对象 WHERE 各参数条件(参数为空时不过滤，每个参数绑定两次)；
	 * 返回结果集的存储过程：SELECT 所选列 FROM 过程(参数...)；返回单值的存储过程：SELECT 过程(参数...) AS RESULT。
	 */
	String buildQuery(Report report, Metadata metadata, String q, List<Binding> bindings) {
		// The object name is quoted and, when metadata has a schema, qualified as "schema"."name".
		String object = objectName(report, metadata, q);
		StringBuilder select = new StringBuilder();
		for (ReportColumn c : report.getReportColumns()) {
			select.append(select.length() == 0 ? "" : ", ").append(quote(q, c.getColumnName()));
		}
		// The procedure form is used when either the report flag or the metadata type says so.
		if (report.isProcedure() || metadata instanceof Procedure) {
			StringBuilder args = new StringBuilder();
			List<String> order = new ArrayList<String>();
			// With procedure metadata, every parameter except those typed `procedureColumnOut`
			// becomes an argument, and a null type counts as input. Without it, the report
			// parameters' columns are used in their own order.
			if (metadata instanceof Procedure) {
				for (ProcedureParameterColumn ppc : ((Procedure) metadata).getProcedureParameterColumns()) {
					Integer type = ppc.getCOLUMN_TYPE();
					if (type == null || type != DatabaseMetaData.procedureColumnOut) {
						order.add(ppc.getCOLUMN_NAME());
					}
				}
			} else {
				for (ReportParameter p : report.getParameters()) {
					order.add(p.getColumn());
				}
			}
			for (String paramColumn : order) {
				args.append(args.length() == 0 ? "" : ", ");
				// Each argument becomes "?" bound to the report parameter matching that column or
				// name, or a literal NULL. For example, procedure parameters a (IN), b (OUT) and c
				// (IN), with a report parameter only on c, give "NULL, ?" and one binding.
				ReportParameter p = parameterForColumn(report, paramColumn);
				if (p == null) {
					args.append("NULL");
				} else {
					args.append('?');
					bindings.add(new Binding(p.getName(), parameterDataType(p, metadata)));
				}
			}
			// Without procedure metadata the call is assumed to return a result set.
			boolean resultSet = !(metadata instanceof Procedure) || ((Procedure) metadata).isResultSet();
			if (resultSet) {
				return "SELECT " + select + " FROM " + object + "(" + args + ")";
			}
			// For a scalar procedure the selected report columns are not used; the single value is
			// aliased to `Procedure.SCALAR_RESULT_COLUMN`.
			return "SELECT " + object + "(" + args + ") AS " + quote(q, Procedure.SCALAR_RESULT_COLUMN);
		}
		StringBuilder sql = new StringBuilder("SELECT ").append(select).append(" FROM ").append(object);
		boolean first = true;
		for (ReportParameter p : report.getParameters()) {
			// The parameter name stands in for the column when no column is set.
			String column = quote(q, p.getColumn() == null ? p.getName() : p.getColumn());
			String type = parameterDataType(p, metadata);
			// Both a missing match type and any value not listed below produce an equality test.
			String matchType = p.getMatchType() == null ? "EQ" : p.getMatchType();
			String condition;
			if ("NE".equals(matchType)) {
				condition = column + " <> ?";
			} else if ("LIKE".equals(matchType)) {
				condition = column + " LIKE CONCAT('%', ?, '%')";
			} else if ("GT".equals(matchType)) {
				condition = column + " > ?";
			} else if ("LT".equals(matchType)) {
				condition = column + " < ?";
			} else if ("GE".equals(matchType)) {
				condition = column + " >= ?";
			} else if ("LE".equals(matchType)) {
				condition = column + " <= ?";
			} else if ("IN".equals(matchType)) {
				// The column value wrapped in commas is searched for in the comma-wrapped
				// parameter, so only whole items match: "1,3" gives ",1,3,", which contains ",3,"
				// but not ",13,".
				condition = "LOCATE(CONCAT(',', " + column + ", ','), CONCAT(',', ?, ',')) > 0";
			} else {
				condition = column + " = ?";
			}
			// CASE而不是OR：参数为空时不再求比较(空串不能与数值、日期列比较)
			sql.append(first ? " WHERE " : " AND ").append("CASE WHEN COALESCE(CAST(? AS VARCHAR), '') = '' THEN TRUE ELSE ")
					.append(condition).append(" END");
			first = false;
			// Each condition uses two placeholders, the emptiness test and the comparison, so the
			// parameter is bound twice. One EQ parameter on column code gives: WHERE CASE WHEN
			// COALESCE(CAST(? AS VARCHAR), '') = '' THEN TRUE ELSE "code" = ? END.
			bindings.add(new Binding(p.getName(), type));
			bindings.add(new Binding(p.getName(), type));
		}
		return sql.toString();
	}

	/**
	 * Returns the first parameter whose column or name equals the given column; a null column
	 * matches none.
	 */
	private static ReportParameter parameterForColumn(Report report, String column) {
		for (ReportParameter p : report.getParameters()) {
			if (column != null && (column.equals(p.getColumn()) || column.equals(p.getName()))) {
				return p;
			}
		}
		return null;
	}

	private static String objectName(Report report, Metadata metadata, String q) {
		if (metadata == null) {
			// Without metadata the report's meta name is used as the object, unqualified.
			return quote(q, nvl(report.getMetaName()));
		}
		String name = quote(q, metadata.getName());
		if (metadata.getSchemaName() != null && metadata.getSchemaName().length() > 0) {
			name = quote(q, metadata.getSchemaName()) + "." + name;
		}
		return name;
	}

	/**
	 * An empty or null quote string returns the identifier unchanged; otherwise embedded quotes
	 * are doubled, so a"b becomes "a""b".
	 */
	private static String quote(String q, String identifier) {
		if (q == null || q.length() == 0) {
			return identifier;
		}
		return q + nvl(identifier).replace(q, q + q) + q;
	}

	private static String columnDataType(ReportColumn c, Metadata metadata) {
		// The column is looked up by name; when there is no metadata or no matching column, the
		// type becomes "string".
		Columns col = metadata == null ? null : metadata.getColumnByName(c.getColumnName());
		return birtType(col == null ? null : col.getDataType());
	}

	/**
	 * 报表参数的数据类型：日期输入为date；模糊匹配、多选为string；否则取参数(存储过程)或所过滤列的类型
	 */
	private static String parameterDataType(ReportParameter p, Metadata metadata) {
		// The date check comes first, so a date-entered parameter stays "date" even with a LIKE
		// match type.
		if (ReportParameter.ENTER_DATE.equals(p.getEnterType())) {
			return "date";
		}
		// LIKE and IN values are text that the SQL wraps or splits, so they are bound as strings
		// whatever the column type.
		if ("LIKE".equals(p.getMatchType()) || "IN".equals(p.getMatchType())
				|| ReportParameter.ENTER_MULTI.equals(p.getEnterType())) {
			return "string";
		}
		Integer jdbcType = null;
		if (metadata instanceof Procedure) {
			// For a procedure the parameter's own declared type is used; for a table or view it is
			// the filtered column's type, looked up by `getColumn`, not by the parameter name.
			ProcedureParameterColumn ppc = ((Procedure) metadata).getParameterByName(p.getColumn());
			jdbcType = ppc == null ? null : ppc.getDATA_TYPE();
		} else if (metadata != null) {
			Columns col = metadata.getColumnByName(p.getColumn());
			jdbcType = col == null ? null : col.getDataType();
		}
		return birtType(jdbcType);
	}

	/**
	 * JDBC类型对应的BIRT数据类型
	 */
	static String birtType(Integer jdbcType) {
		// Null and any unlisted JDBC type both map to "string".
		if (jdbcType == null) {
			return "string";
		}
		switch (jdbcType.intValue()) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "integer";
		// BIGINT goes to "decimal" rather than "integer", which keeps 64-bit values representable.
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "decimal";
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return "float";
		case Types.DATE:
			return "date";
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return "time";
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "dateTime";
		case Types.BIT:
		case Types.BOOLEAN:
			return "boolean";
		default:
			return "string";
		}
	}

	// ------------------------------------------------------------------ 参数页面

	String buildView(Report report, Metadata metadata) {
		// Every report-supplied string on the page passes through `text`, and tag attributes pass
		// through `attr`, so no user text is read as JSP, EL or markup.
		String title = title(report);
		StringBuilder j = new StringBuilder();
		j.append("<%@ page contentType=\"text/html;charset=UTF-8\" pageEncoding=\"UTF-8\" %>\n");
		j.append("<%@ taglib uri=\"/WEB-INF/obnotix.tld\" prefix=\"ob\" %>\n");
		j.append("<%-- 报表参数页面，由报表管理生成，重新生成报表时覆盖 --%>\n");
		// Sets the request attribute that each date input reads as its default value.
		j.append("<% request.setAttribute(\"reportToday\", new java.util.Date()); %>\n");
		j.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n");
		j.append("<title>").append(text(title)).append("</title>\n");
		j.append("<style>\nbody{font-family:sans-serif;font-size:14px;margin:8px}\n")
				.append("table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:3px 6px}\n")
				.append("th{text-align:right;font-weight:normal}\n</style>\n");
		j.append("<script src=\"<%= request.getContextPath() %>/resources/js/common.js\"></script>\n");
		j.append("<script src=\"<%= request.getContextPath() %>/resources/js/dict.js\"></script>\n");
		j.append("</head>\n<body>\n");
		j.append("<h3>").append(text(title)).append("</h3>\n");
		if (report.getDescription() != null && report.getDescription().trim().length() > 0) {
			j.append("<p>").append(text(report.getDescription())).append("</p>\n");
		}
		// The form posts to the context path plus the configured viewer URL, carrying the design
		// path, title and html format as hidden fields.
		j.append("<form method=\"post\" action=\"<%= request.getContextPath() %>").append(text(BirtEngine.getViewerUrl()))
				.append("\">\n");
		j.append("<input type=\"hidden\" name=\"__report\" value=\"")
				.append(text(BirtEngine.getReportPathForViewer(report.getName()))).append("\"/>\n");
		j.append("<input type=\"hidden\" name=\"__title\" value=\"").append(text(title)).append("\"/>\n");
		j.append("<input type=\"hidden\" name=\"__format\" value=\"html\"/>\n");
		List<ReportParameter> parameters = report.getParameters();
		if (parameters.isEmpty()) {
			j.append("<p>该报表没有查询条件。</p>\n");
		} else {
			j.append("<table>\n");
			int i = 0;
			for (ReportParameter p : parameters) {
				i++;
				// Field ids p1, p2 and so on tie each label to its control.
				String fieldId = "p" + i;
				j.append("<tr><th><label for=\"").append(fieldId).append("\">").append(text(nvl(p.getPromptText())))
						.append("</label></th><td>");
				j.append(widget(p, fieldId));
				// Procedure parameters are marked, matching `isRequired` in the design.
				if (report.isProcedure()) {
					j.append(" *");
				}
				j.append("</td></tr>\n");
			}
			j.append("</table>\n");
		}
		j.append("<p><input type=\"submit\" value=\"查询\"/> <input type=\"reset\" value=\"重置\"/></p>\n");
		j.append("</form>\n</body>\n</html>\n");
		return j.toString();
	}

	/**
	 * 按输入方式的输入控件。参数名和字典名称以Java字符串字面量写入标签属性，value取同名请求参数(回显)
	 */
	private static String widget(ReportParameter p, String fieldId) {
		// A null enter type and any unrecognised value both produce a plain text box.
		String enterType = p.getEnterType() == null ? ReportParameter.ENTER_TEXT : p.getEnterType();
		String name = attr(p.getName());
		String dict = attr(nvl(p.getDictName()));
		// The four dictionary tags differ only in tag name and in the options that follow; name
		// and value both get the same `attr` expression.
		if (ReportParameter.ENTER_SELECT.equals(enterType)) {
			return "<ob:dictSelect id=\"" + fieldId + "\" name=" + name + " value=" + name + " dictname=" + dict
					+ " emptyOption=\"true\"/>";
		} else if (ReportParameter.ENTER_TREE.equals(enterType)) {
			return "<ob:dictTree id=\"" + fieldId + "\" name=" + name + " value=" + name + " dictname=" + dict
					+ " size=\"30\"/>";
		} else if (ReportParameter.ENTER_MULTI.equals(enterType)) {
			return "<ob:multiSelect id=\"" + fieldId + "\" name=" + name + " value=" + name + " dictname=" + dict
					+ " size=\"30\"/>";
		} else if (ReportParameter.ENTER_LIST.equals(enterType)) {
			return "<ob:dictList id=\"" + fieldId + "\" name=" + name + " value=" + name + " dictname=" + dict
					+ " size=\"30\"/>";
		} else if (ReportParameter.ENTER_DATE.equals(enterType)) {
			// The date input's default value comes from a custom tag that formats the reportToday
			// attribute set at the top of the page.
			return "<input type=\"date\" id=\"" + fieldId + "\" name=\"" + text(p.getName())
					+ "\" value=\"<ob:date name=\"reportToday\" format=\"yyyy-MM-dd\"/>\"/>";
		}
		return "<input type=\"text\" id=\"" + fieldId + "\" name=\"" + text(p.getName()) + "\" value=\"\" size=\"30\"/>";
	}

	// ------------------------------------------------------------------ 工具

	private static String title(Report report) {
		String t = report.getTitle();
		// A blank title falls back to the report name.
		return t == null || t.trim().length() == 0 ? report.getName() : t;
	}

	private static String head(ReportColumn c) {
		// A blank heading falls back to the column name.
		return c.getHead() == null || c.getHead().trim().length() == 0 ? c.getColumnName() : c.getHead();
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	/**
	 * XML文本/属性转义，去掉XML不允许的控制字符
	 */
	static String xml(String s) {
		return StringEscapeUtils.escapeXml10(nvl(s));
	}

	/**
	 * JavaScript字符串内容转义
	 */
	static String js(String s) {
		return StringEscapeUtils.escapeEcmaScript(nvl(s));
	}

	/**
	 * JSP模板文本(及普通HTML属性值)：HTML转义，并转义JSP/EL有意义的 $ # % \ 字符
	 */
	static String text(String s) {
		StringBuilder sb = new StringBuilder();
		// For example, "${x}" becomes "&#36;{x}" and "<%" becomes "&lt;&#37;". Control characters
		// below 0x20 other than tab, newline and carriage return are dropped.
		for (char c : nvl(s).toCharArray()) {
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			case '$':
				sb.append("&#36;");
				break;
			case '#':
				sb.append("&#35;");
				break;
			case '%':
				sb.append("&#37;");
				break;
			case '\\':
				sb.append("&#92;");
				break;
			default:
				if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 自定义标签的属性值：单引号括起的JSP表达式，内容为Java字符串字面量；
	 * 字母、数字、下划线和非ASCII字母原样，其余ASCII字符写为三位八进制转义，其余非ASCII字符写为\\u转义
	 */
	static String attr(String s) {
		// For example, "a-b" becomes '<%= "a\055b" %>'. Octal escapes are always three digits, so
		// a following digit is not read as part of the escape: "-1" gives "\0551".
		StringBuilder sb = new StringBuilder("'<%= \"");
		for (char c : nvl(s).toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_'
					|| (c > 127 && Character.isLetterOrDigit(c))) {
				sb.append(c);
			} else if (c <= 127) {
				sb.append(String.format("\\%03o", (int) c));
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append("\" %>'").toString();
	}

	/**
	 * 目录下的文件；文件不在目录内时抛出异常。创建所需的目录
	 */
	private static File inFolder(String folderPath, String fileName) throws IOException {
		// Both paths are made canonical, which resolves ".." and symlinks, before the containment
		// test; names such as "../x.jsp" or "" are rejected.
		File folder = new File(folderPath).getCanonicalFile();
		File file = new File(folderPath + fileName).getCanonicalFile();
		if (!file.toPath().startsWith(folder.toPath()) || file.equals(folder)) {
			throw new IOException("报表名称不合法：" + fileName);
		}
		// A name containing a separator, such as "sub/a", targets a subfolder, which is created
		// here.
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("不能创建目录：" + parent);
		}
		return file;
	}

	private static void write(File file, String content) throws IOException {
		// Any existing file is overwritten. The encoding is UTF-8 to match the XML declaration and
		// the JSP `pageEncoding`, and the writer is closed even when writing fails.
		Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			w.write(content);
		} finally {
			w.close();
		}
	}
}
