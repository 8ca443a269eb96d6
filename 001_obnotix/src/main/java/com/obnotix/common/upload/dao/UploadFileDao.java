/*
 * Repository bean giving data access to upload-file records keyed by Long id, with every operation
 * inherited from the generic entity DAO base.
 */
package com.obnotix.common.upload.dao;

import com.obnotix.common.upload.domain.UploadFile;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;

/**
 * 上传文件DAO
 */
@Repository
public class UploadFileDao extends EntityDaoSupport<UploadFile, Long> {

	private static final long serialVersionUID = 1L;

}
