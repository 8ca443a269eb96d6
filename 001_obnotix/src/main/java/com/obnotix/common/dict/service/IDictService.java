package com.obnotix.common.dict.service;

import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.query.Page;

import java.util.List;

/**
 * 数据字典查询服务(字典名称规则同EntityDaoSupport.getDictByName)。
 * condition为条件片段(调用方已把'@'换成单引号)，只用字典的列DM、MC、PARENT_DM，字符串值作为参数绑定
 * (见DictConfigDao.bindCondition)，追加为WHERE/AND条件。
 */
public interface IDictService {

	/**
	 * 查询字典全部条目，未知字典返回空列表
	 */
	List<BaseDict> selectByTblNameZdlx(String dictName);

	/**
	 * 按条件查询字典条目，未知字典返回空列表
	 */
	List<BaseDict> selectByTblNameZdlxCondition(String dictName, String condition);

	/**
	 * 分页查询字典，otherCondition与condition都以AND追加，填充并返回page
	 */
	Page<BaseDict> findDictListByCondition(Page<BaseDict> page, String dictName, String otherCondition,
			String condition);

	/**
	 * 取代码为key的条目，没有时返回null
	 */
	BaseDict getValueByDictKey(String dictName, String key);

	/**
	 * 按条件查询字典，取代码为key的条目，没有时返回null
	 */
	BaseDict getValueByDictListKey(String dictName, String condition, String key);

}
