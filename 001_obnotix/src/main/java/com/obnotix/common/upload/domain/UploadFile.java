/*
 * Persistent record of one uploaded file, mapped to table UPLOAD_FILE, holding the file's path, an
 * optional description and an upload time. The upload time is set by a field initializer, so every
 * new instance, from either constructor, is stamped with its creation time unless a caller
 * overwrites it. The path column is non-nullable, so an instance made with the no-arg constructor
 * needs setFilepath before it is saved. Each @Size limit matches its column length, letting
 * validation reject a value that is too long before the database does.
 */
package com.obnotix.common.upload.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Size;

/**
 * 上传文件记录：文件保存在站点根目录下，filepath为相对于应用上下文的路径
 * (如 /resources/uploadfile/2024/01/31/09/&lt;uuid&gt;.txt)
 */
@Entity
@Table(name = "UPLOAD_FILE")
public class UploadFile extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 文件路径(相对于应用上下文，以"/"开头)
	 */
	@Column(name = "filepath", length = 255, nullable = false)
	@AnnoField(caption = "文件路径")
	@Size(max = 255)
	private String filepath;

	/**
	 * 文件说明
	 */
	@Column(name = "description", length = 255)
	@AnnoField(caption = "文件说明")
	@Size(max = 255)
	private String description;

	/**
	 * 上传时间
	 */
	@Column(name = "uploadTime")
	@Temporal(TemporalType.TIMESTAMP)
	@AnnoField(caption = "上传时间")
	private Date uploadTime = new Date();

	public UploadFile() {
		super();
	}

	/**
	 * Sets only the path; description stays null and uploadTime already holds the construction
	 * time.
	 */
	public UploadFile(String filepath) {
		super();
		this.filepath = filepath;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getUploadTime() {
		return uploadTime;
	}

	/**
	 * Overwrites the construction-time default; passing null stores no time.
	 */
	public void setUploadTime(Date uploadTime) {
		this.uploadTime = uploadTime;
	}

}
