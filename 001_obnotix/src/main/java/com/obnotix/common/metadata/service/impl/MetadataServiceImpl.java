package com.obnotix.common.metadata.service.impl;

import com.obnotix.common.metadata.dao.MetadataDao;
import com.obnotix.common.metadata.domain.Columns;
import com.obnotix.common.metadata.domain.Metadata;
import com.obnotix.common.metadata.domain.Procedure;
import com.obnotix.common.metadata.domain.ProcedureParameterColumn;
import com.obnotix.common.metadata.service.IMetadataService;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 元数据服务实现
 */
@Service
@Transactional
public class MetadataServiceImpl extends GeneralServiceImpl<Metadata, MetadataDao> implements IMetadataService {

	@Override
	public int initAllMetadata() throws Exception {
		return initAll(Metadata.TYPE_TABLE) + initAll(Metadata.TYPE_VIEW) + initAll(Metadata.TYPE_PROCEDURE);
	}

	@Override
	public int initAllTableMetadata() throws Exception {
		return initAll(Metadata.TYPE_TABLE);
	}

	@Override
	public int initAllViewMetadata() throws Exception {
		return initAll(Metadata.TYPE_VIEW);
	}

	@Override
	public int initAllProcedureMetadata() throws Exception {
		return initAll(Metadata.TYPE_PROCEDURE);
	}

	@Override
	public boolean initOneMetadata(Long id) throws Exception {
		if (id == null) {
			return false;
		}
		Metadata m = getDefaultDAO().findById(id);
		if (m == null) {
			return false;
		}
		List<Metadata> read = getDefaultDAO().readDatabaseMetadata(m.getMetaType(), m.getSchemaName(), m.getName());
		if (read.isEmpty()) {
			return false;
		}
		refresh(m, read.get(0));
		return true;
	}

	@Override
	public long countReports(Long metadataId) {
		return metadataId == null ? 0 : getDefaultDAO().countReports(metadataId);
	}

	/**
	 * 保存；新增的元数据与已有的(模式、名称、类型相同)重复时抛出BaseException
	 */
	@Override
	public Metadata save(Metadata entity) {
		if (entity != null && entity.getId() == null) {
			for (Metadata m : getDefaultDAO().findByMetaType(entity.getMetaType())) {
				if (key(m).equals(key(entity))) {
					throw new BaseException("该元数据已存在！");
				}
			}
		}
		return super.save(entity);
	}

	/**
	 * 删除元数据及其列；被报表使用时抛出BaseException
	 */
	@Override
	public void deleteById(Object primaryKey) {
		Long id = primaryKey instanceof Long ? (Long) primaryKey : Long.valueOf(String.valueOf(primaryKey));
		Metadata m = getDefaultDAO().findById(id);
		if (m == null) {
			return;
		}
		if (getDefaultDAO().countReports(id) > 0) {
			throw new BaseException("该信息有关联，不能删除！");
		}
		getDefaultDAO().getEntityManager().remove(m);
	}

	/**
	 * 读取某一类型的全部对象：新对象保存，已有的更新，数据库中已不存在且未被报表使用的删除
	 */
	private int initAll(String metaType) {
		MetadataDao dao = getDefaultDAO();
		List<Metadata> read = dao.readDatabaseMetadata(metaType, null, null);
		Map<String, Metadata> existing = new HashMap<String, Metadata>();
		for (Metadata m : dao.findByMetaType(metaType)) {
			existing.put(key(m), m);
		}
		for (Metadata r : read) {
			Metadata m = existing.remove(key(r));
			if (m == null) {
				r.setInitTime(new Date());
				if (r.getNote() == null) {
					r.setNote(r.getName());
				}
				dao.getEntityManager().persist(r);
			} else {
				refresh(m, r);
			}
		}
		for (Metadata gone : existing.values()) {
			if (dao.countReports(gone.getId()) == 0) {
				dao.getEntityManager().remove(gone);
			}
		}
		dao.getEntityManager().flush();
		return read.size();
	}

	private static String key(Metadata m) {
		return m.getSchemaName() + "\u0000" + m.getName();
	}

	/**
	 * 用读取到的对象r更新已保存的m：结构取自数据库；已填写的说明保留，未填写(或说明即名称)时取数据库注释
	 */
	private void refresh(Metadata m, Metadata r) {
		m.setCatalogName(r.getCatalogName());
		m.setInitTime(new Date());
		if (isEmpty(m.getNote()) || m.getNote().equals(m.getName())) {
			m.setNote(r.getNote() != null ? r.getNote() : m.getName());
		}
		Map<String, Columns> oldColumns = new HashMap<String, Columns>();
		for (Columns c : m.getColumns()) {
			oldColumns.put(c.getColumnName(), c);
		}
		List<Columns> columns = new ArrayList<Columns>();
		for (Columns rc : r.getColumns()) {
			Columns c = oldColumns.remove(rc.getColumnName());
			if (c == null) {
				c = rc;
				c.setMetadata(m);
			} else {
				c.setDataType(rc.getDataType());
				c.setTypeName(rc.getTypeName());
				c.setColumnSize(rc.getColumnSize());
				c.setDecimalDigits(rc.getDecimalDigits());
				c.setNullable(rc.getNullable());
				c.setOrdinalPosition(rc.getOrdinalPosition());
				if (isEmpty(c.getRemarks())) {
					c.setRemarks(rc.getRemarks());
				}
			}
			columns.add(c);
		}
		// 替换集合内容(不替换集合本身，orphanRemoval删除消失的列)
		m.getColumns().clear();
		m.getColumns().addAll(columns);

		if (m instanceof Procedure && r instanceof Procedure) {
			Procedure p = (Procedure) m;
			Procedure rp = (Procedure) r;
			p.setResultSet(rp.isResultSet());
			Map<String, ProcedureParameterColumn> oldParams = new HashMap<String, ProcedureParameterColumn>();
			for (ProcedureParameterColumn ppc : p.getProcedureParameterColumns()) {
				oldParams.put(ppc.getCOLUMN_NAME(), ppc);
			}
			List<ProcedureParameterColumn> params = new ArrayList<ProcedureParameterColumn>();
			for (ProcedureParameterColumn rppc : rp.getProcedureParameterColumns()) {
				ProcedureParameterColumn ppc = oldParams.remove(rppc.getCOLUMN_NAME());
				if (ppc == null) {
					ppc = rppc;
					ppc.setProcedure(p);
				} else {
					ppc.setCOLUMN_TYPE(rppc.getCOLUMN_TYPE());
					ppc.setDATA_TYPE(rppc.getDATA_TYPE());
					ppc.setTYPE_NAME(rppc.getTYPE_NAME());
					ppc.setORDINAL_POSITION(rppc.getORDINAL_POSITION());
					if (isEmpty(ppc.getREMARKS())) {
						ppc.setREMARKS(rppc.getREMARKS());
					}
				}
				params.add(ppc);
			}
			p.getProcedureParameterColumns().clear();
			p.getProcedureParameterColumns().addAll(params);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
