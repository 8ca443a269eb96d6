package com.obnotix.common.upload.service;

import com.obnotix.common.upload.domain.UploadFile;
import com.obnotix.core.service.IGeneralService;

import java.util.List;

/**
 * 上传文件服务
 */
public interface IUploadFileService extends IGeneralService<UploadFile> {

	/**
	 * 取指定记录的文件路径(相对于应用上下文)；不存在的id略过，ids为空时返回空列表
	 */
	public List<String> getFilepath(Long... ids);

}
