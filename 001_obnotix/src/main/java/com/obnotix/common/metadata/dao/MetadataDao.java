/*
 * Stores metadata entities and builds new, unsaved Metadata objects from the database's JDBC
 * catalog, using the current session's connection. readDatabaseMetadata sends procedures to one
 * reader and tables or views to another. Each reader first lists the matching objects, then fills
 * in their columns or parameters in a second pass. Schema and name filters become escaped LIKE
 * patterns for the driver and are checked again exactly on each row. Strings are cut to the entity
 * column lengths.
 */
package com.obnotix.common.metadata.dao;

import com.obnotix.common.metadata.domain.Columns;
import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.jdbc.ReturningWork;
import org.springframework.stereotype.Repository;

/**
 * 元数据DAO。除实体的存取外，按数据库自身的JDBC元数据(DatabaseMetaData)读取表、视图和存储过程
 * (H2中为函数别名)，读取使用当前事务的连接。
 */
@Repository
public class MetadataDao extends EntityDaoSupport<Metadata, Long> {

	private static final long serialVersionUID = 1L;

	/** 不读取的系统模式 */
	private static final String SYSTEM_SCHEMA = "INFORMATION_SCHEMA";

	/**
	 * 某一类型(TABLE、VIEW、PROCEDURE)已保存的元数据
	 */
	@SuppressWarnings("unchecked")
	public List<Metadata> findByMetaType(String metaType) {
		// A null type is bound as an empty string instead of as null.
		return getEntityManager().createQuery("SELECT m FROM Metadata m WHERE m.metaType = :metaType")
				.setParameter("metaType", metaType == null ? "" : metaType).getResultList();
	}

	/**
	 * 使用该元数据的报表数量
	 */
	public long countReports(Long metadataId) {
		Number n = (Number) getEntityManager()
				.createQuery("SELECT COUNT(r.id) FROM Report r WHERE r.metadataid = :id")
				.setParameter("id", metadataId).getSingleResult();
		// Falls back to 0 when the query yields no value.
		return n == null ? 0 : n.longValue();
	}

	/**
	 * 从数据库读取元数据(新的未保存对象，带列与参数)。
	 *
	 * @param metaType TABLE、VIEW或PROCEDURE
	 * @param schema 模式，null为所有模式(系统模式INFORMATION_SCHEMA除外)
	 * @param name 对象名称(精确匹配)，null为全部
	 */
	public List<Metadata> readDatabaseMetadata(final String metaType, final String schema, final String name) {
		Session session = getEntityManager().unwrap(Session.class);
		// doReturningWork passes in the session's own JDBC connection, so the catalog is read
		// inside the same transaction as the entity manager.
		return session.doReturningWork(new ReturningWork<List<Metadata>>() {
			@Override
			public List<Metadata> execute(Connection connection) throws SQLException {
				if (Metadata.TYPE_PROCEDURE.equals(metaType)) {
					return readProcedures(connection, schema, name);
				}
				return readTables(connection, metaType, schema, name);
			}
		});
	}

	private List<Metadata> readTables(Connection conn, String metaType, String schema, String name)
			throws SQLException {
		DatabaseMetaData md = conn.getMetaData();
		String esc = md.getSearchStringEscape();
		List<Metadata> list = new ArrayList<Metadata>();
		// The catalog is left unrestricted. A null schema stays a null pattern, meaning no schema
		// filter, and the type array limits rows to the requested metaType.
		ResultSet rs = md.getTables(null, pattern(schema, esc), name == null ? "%" : pattern(name, esc),
				new String[] { metaType });
		try {
			while (rs.next()) {
				String tableSchema = rs.getString("TABLE_SCHEM");
				String tableName = rs.getString("TABLE_NAME");
				// The driver's pattern match is not exact: accept drops INFORMATION_SCHEMA rows
				// and any row whose schema or name differs from the requested value by
				// case-sensitive equality.
				if (!accept(schema, name, tableSchema, tableName)) {
					continue;
				}
				Metadata m = new Metadata();
				m.setCatalogName(cut(rs.getString("TABLE_CAT"), 128));
				m.setSchemaName(cut(tableSchema, 128));
				m.setName(cut(tableName, 128));
				m.setMetaType(metaType);
				m.setNote(cut(trimToNull(rs.getString("REMARKS")), 500));
				list.add(m);
			}
		} finally {
			rs.close();
		}
		// Columns are read only after the table result set is closed, using each table's own
		// catalog and escaped schema and name; accept again drops columns of tables that matched
		// only as a pattern.
		for (Metadata m : list) {
			ResultSet crs = md.getColumns(m.getCatalogName(), pattern(m.getSchemaName(), esc),
					pattern(m.getName(), esc), "%");
			try {
				while (crs.next()) {
					if (!accept(m.getSchemaName(), m.getName(), crs.getString("TABLE_SCHEM"),
							crs.getString("TABLE_NAME"))) {
						continue;
					}
					Columns c = new Columns();
					c.setColumnName(cut(crs.getString("COLUMN_NAME"), 128));
					c.setDataType(crs.getInt("DATA_TYPE"));
					c.setTypeName(cut(crs.getString("TYPE_NAME"), 60));
					c.setColumnSize(intOrNull(crs, "COLUMN_SIZE"));
					c.setDecimalDigits(intOrNull(crs, "DECIMAL_DIGITS"));
					// Only columnNoNulls gives false; columnNullableUnknown counts as nullable.
					c.setNullable(crs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
					c.setOrdinalPosition(intOrNull(crs, "ORDINAL_POSITION"));
					c.setRemarks(cut(trimToNull(crs.getString("REMARKS")), 500));
					m.addColumn(c);
				}
			} finally {
				crs.close();
			}
		}
		return list;
	}

	private List<Metadata> readProcedures(Connection conn, String schema, String name) throws SQLException {
		DatabaseMetaData md = conn.getMetaData();
		String esc = md.getSearchStringEscape();
		// 同名重载的过程只取一次(按模式+名称)
		Map<String, Procedure> procedures = new LinkedHashMap<String, Procedure>();
		ResultSet rs = md.getProcedures(null, pattern(schema, esc), name == null ? "%" : pattern(name, esc));
		try {
			while (rs.next()) {
				String procSchema = rs.getString("PROCEDURE_SCHEM");
				String procName = rs.getString("PROCEDURE_NAME");
				if (!accept(schema, name, procSchema, procName)) {
					continue;
				}
				// The key concatenates schema and name, so a null schema gives "null.NAME".
				String key = procSchema + "." + procName;
				if (procedures.containsKey(key)) {
					continue;
				}
				Procedure p = new Procedure();
				p.setCatalogName(cut(rs.getString("PROCEDURE_CAT"), 128));
				p.setSchemaName(cut(procSchema, 128));
				p.setName(cut(procName, 128));
				p.setNote(cut(trimToNull(rs.getString("REMARKS")), 500));
				procedures.put(key, p);
			}
		} finally {
			rs.close();
		}
		String quote = md.getIdentifierQuoteString();
		for (Procedure p : procedures.values()) {
			Columns returnColumn = null;
			ResultSet prs = md.getProcedureColumns(p.getCatalogName(), pattern(p.getSchemaName(), esc),
					pattern(p.getName(), esc), "%");
			try {
				while (prs.next()) {
					if (!accept(p.getSchemaName(), p.getName(), prs.getString("PROCEDURE_SCHEM"),
							prs.getString("PROCEDURE_NAME"))) {
						continue;
					}
					int columnType = prs.getInt("COLUMN_TYPE");
					String columnName = cut(prs.getString("COLUMN_NAME"), 128);
					String typeName = cut(prs.getString("TYPE_NAME"), 60);
					// Return and result rows are not parameters. A RESULT_SET type marks the
					// procedure as returning rows. Otherwise the first such row becomes one scalar
					// column, with PRECISION and SCALE as size and digits, and later return rows
					// are ignored.
					if (columnType == DatabaseMetaData.procedureColumnReturn
							|| columnType == DatabaseMetaData.procedureColumnResult) {
						if ("RESULT_SET".equalsIgnoreCase(typeName)) {
							p.setResultSet(true);
						} else if (returnColumn == null) {
							returnColumn = new Columns();
							returnColumn.setColumnName(Procedure.SCALAR_RESULT_COLUMN);
							returnColumn.setDataType(prs.getInt("DATA_TYPE"));
							returnColumn.setTypeName(typeName);
							returnColumn.setColumnSize(intOrNull(prs, "PRECISION"));
							returnColumn.setDecimalDigits(intOrNull(prs, "SCALE"));
							returnColumn.setNullable(Boolean.TRUE);
							returnColumn.setOrdinalPosition(1);
							returnColumn.setRemarks("返回值");
						}
						continue;
					}
					// Rows without a name, and names already added (e.g. from an overload sharing
					// the key), are skipped, so each parameter name appears once.
					if (columnName == null || p.getParameterByName(columnName) != null) {
						continue;
					}
					ProcedureParameterColumn ppc = new ProcedureParameterColumn();
					ppc.setCOLUMN_NAME(columnName);
					ppc.setCOLUMN_TYPE(columnType);
					ppc.setDATA_TYPE(prs.getInt("DATA_TYPE"));
					ppc.setTYPE_NAME(typeName);
					ppc.setORDINAL_POSITION(intOrNull(prs, "ORDINAL_POSITION"));
					ppc.setREMARKS(cut(trimToNull(prs.getString("REMARKS")), 500));
					p.addProcedureParameterColumn(ppc);
				}
			} finally {
				prs.close();
			}
			// A null position sorts as 0, so such parameters come first, and the stable sort keeps
			// read order for ties; positions 2, 5, null are then renumbered as null→1, 2→2, 5→3.
			Collections.sort(p.getProcedureParameterColumns(), new Comparator<ProcedureParameterColumn>() {
				@Override
				public int compare(ProcedureParameterColumn a, ProcedureParameterColumn b) {
					int x = a.getORDINAL_POSITION() == null ? 0 : a.getORDINAL_POSITION();
					int y = b.getORDINAL_POSITION() == null ? 0 : b.getORDINAL_POSITION();
					return x < y ? -1 : x == y ? 0 : 1;
				}
			});
			// 位置按参数顺序重排为1..n
			int pos = 1;
			for (ProcedureParameterColumn ppc : p.getProcedureParameterColumns()) {
				ppc.setORDINAL_POSITION(pos++);
			}
			// A result-set procedure gets its columns from a compiled query and never the scalar
			// column; a scalar procedure gets only that one column; a procedure with neither gets
			// none.
			if (p.isResultSet()) {
				readResultSetColumns(conn, quote, p);
			} else if (returnColumn != null) {
				p.addColumn(returnColumn);
			}
		}
		return new ArrayList<Metadata>(procedures.values());
	}

	/**
	 * 取返回结果集的存储过程的结果列：编译(不执行)SELECT * FROM 过程(?, ...)并读取其结果集元数据。
	 * 数据库不能给出时，该过程没有列。
	 */
	private void readResultSetColumns(Connection conn, String quote, Procedure p) {
		// Every parameter except pure OUT ones gets a placeholder, e.g. IN, OUT, INOUT gives (?,
		// ?). The statement is only prepared, never executed, and any SQLException is logged
		// without being rethrown.
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(qualifiedName(quote, p)).append('(');
		int inputs = 0;
		for (ProcedureParameterColumn ppc : p.getProcedureParameterColumns()) {
			Integer type = ppc.getCOLUMN_TYPE();
			if (type == null || type != DatabaseMetaData.procedureColumnOut) {
				sql.append(inputs++ == 0 ? "?" : ", ?");
			}
		}
		sql.append(')');
		try {
			PreparedStatement ps = conn.prepareStatement(sql.toString());
			try {
				ResultSetMetaData rsmd = ps.getMetaData();
				// JDBC lets getMetaData return null when the driver cannot describe a statement
				// before it runs; the procedure then keeps no columns.
				if (rsmd == null) {
					return;
				}
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					Columns c = new Columns();
					c.setColumnName(cut(rsmd.getColumnLabel(i), 128));
					c.setDataType(rsmd.getColumnType(i));
					c.setTypeName(cut(rsmd.getColumnTypeName(i), 60));
					c.setColumnSize(rsmd.getPrecision(i));
					c.setDecimalDigits(rsmd.getScale(i));
					c.setNullable(rsmd.isNullable(i) != ResultSetMetaData.columnNoNulls);
					c.setOrdinalPosition(i);
					p.addColumn(c);
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			logger.warn("读取存储过程结果列失败：" + p.getName(), e);
		}
	}

	/**
	 * 带引号的限定名称："模式"."名称"
	 */
	public static String qualifiedName(String quote, Metadata m) {
		// A blank quote string, which JDBC returns when quoting is not supported, means
		// identifiers are not quoted. With quote " the schema PUBLIC and name my"fn give
		// "PUBLIC"."my""fn".
		String q = quote == null || quote.trim().length() == 0 ? "" : quote.trim();
		StringBuilder sb = new StringBuilder();
		if (m.getSchemaName() != null && m.getSchemaName().length() > 0) {
			sb.append(quoteIdentifier(q, m.getSchemaName())).append('.');
		}
		return sb.append(quoteIdentifier(q, m.getName())).toString();
	}

	/**
	 * 加引号的标识符，标识符中的引号双写
	 */
	public static String quoteIdentifier(String quote, String identifier) {
		if (quote == null || quote.length() == 0) {
			return identifier;
		}
		return quote + identifier.replace(quote, quote + quote) + quote;
	}

	private static boolean accept(String schema, String name, String rowSchema, String rowName) {
		if (SYSTEM_SCHEMA.equalsIgnoreCase(rowSchema)) {
			return false;
		}
		if (schema != null && !schema.equals(rowSchema)) {
			return false;
		}
		return name == null || name.equals(rowName);
	}

	/**
	 * 精确匹配用的LIKE模式：转义_与%；null仍为null(不限)
	 */
	private static String pattern(String value, String esc) {
		// With escape \ the name MY_PROC becomes MY\_PROC, so the underscore no longer matches any
		// character; the escape character is escaped as well.
		if (value == null || esc == null || esc.length() == 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c == '_' || c == '%' || esc.indexOf(c) >= 0) {
				sb.append(esc);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * getInt returns 0 for SQL NULL, so wasNull tells a real 0 from a missing value.
	 */
	private static Integer intOrNull(ResultSet rs, String column) throws SQLException {
		int v = rs.getInt(column);
		return rs.wasNull() ? null : v;
	}

	private static String trimToNull(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		return s.length() == 0 ? null : s;
	}

	/**
	 * Keeps at most max characters to fit the entity columns, e.g. a 130-character name keeps its
	 * first 128.
	 */
	private static String cut(String s, int max) {
		return s != null && s.length() > max ? s.substring(0, max) : s;
	}
}
