/*
 * Upload-file service bean that adds, on top of the generic service, a lookup turning record ids
 * into their stored relative paths.
 */
package com.obnotix.common.upload.service.impl;

import com.obnotix.common.upload.dao.UploadFileDao;
import com.obnotix.common.upload.domain.UploadFile;
import com.obnotix.common.upload.service.IUploadFileService;
import com.obnotix.core.service.impl.GeneralServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 上传文件服务实现
 */
@Service("uploadFileService")
public class UploadFileServiceImpl extends GeneralServiceImpl<UploadFile, UploadFileDao> implements IUploadFileService {

	@Override
	public List<String> getFilepath(Long... ids) {
		List<String> paths = new ArrayList<String>();
		// Null or empty varargs return an empty, modifiable list, never null.
		if (ids == null || ids.length == 0) {
			return paths;
		}
		for (Long id : ids) {
			if (id == null) {
				continue;
			}
			// One lookup per id, in argument order, so duplicate ids repeat their path. For
			// example, ids (3, null, 9) with only record 3 stored and holding a path yield a
			// single path.
			UploadFile file = findById(id);
			// A null result from findById, or a record without a path, adds nothing, so the list
			// can be shorter than ids.
			if (file != null && file.getFilepath() != null) {
				paths.add(file.getFilepath());
			}
		}
		return paths;
	}

}
