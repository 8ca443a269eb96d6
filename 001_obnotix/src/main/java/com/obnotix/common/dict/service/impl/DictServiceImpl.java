/*
 * Read-only dictionary lookup service that forwards list and page queries to DictConfigDao and
 * finds single entries by scanning the list the DAO returns.
 */
package com.obnotix.common.dict.service.impl;

import com.obnotix.common.dict.dao.DictConfigDao;
import com.obnotix.common.dict.service.IDictService;
import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.query.Page;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据字典查询服务实现，只读；事务由DictConfigDao的方法决定(查询在事务之外执行)
 */
@Service("dictService")
public class DictServiceImpl implements IDictService {

	/**
	 * This is the only collaborator, and every method ends in a call on this DAO.
	 */
	@Autowired
	private DictConfigDao dictDao;

	@Override
	public List<BaseDict> selectByTblNameZdlx(String dictName) {
		return dictDao.findDict(dictName);
	}

	@Override
	public List<BaseDict> selectByTblNameZdlxCondition(String dictName, String condition) {
		return dictDao.findDict(dictName, condition);
	}

	@Override
	public Page<BaseDict> findDictListByCondition(Page<BaseDict> page, String dictName, String otherCondition,
			String condition) {
		return dictDao.findDictPage(page, dictName, otherCondition, condition);
	}

	@Override
	public BaseDict getValueByDictKey(String dictName, String key) {
		// Delegates with a null condition, so the lookup scans the dictionary's full entry list.
		return getValueByDictListKey(dictName, null, key);
	}

	@Override
	public BaseDict getValueByDictListKey(String dictName, String condition, String key) {
		// A null key returns null at once, without querying.
		if (key == null) {
			return null;
		}
		// 在字典条目中按代码查找(自定义SQL的代码列名未知，不拼入SQL)
		for (BaseDict dict : dictDao.findDict(dictName, condition)) {
			// Only the key is trimmed and matching is case-sensitive: key ' 01 ' matches DM '01',
			// but key '01' does not match DM '01 '.
			if (key.trim().equals(dict.getDM())) {
				return dict;
			}
		}
		return null;
	}

}
