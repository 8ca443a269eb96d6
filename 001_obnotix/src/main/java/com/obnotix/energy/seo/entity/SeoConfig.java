/*
 * Persistent SEO settings for one request URI, holding a title, keywords and a description, mapped
 * to table SEO_CONFIG with a Long id. The URI is required, unique and 1 to 255 characters long, so
 * at most one stored row exists per URI. Each @Size limit matches its column length, letting
 * validation reject an overlong value before the database would.
 */
package com.obnotix.energy.seo.entity;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * 页面SEO配置(按请求URI)
 */
@Entity
@Table(name = "SEO_CONFIG")
public class SeoConfig extends LongIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 请求URI(唯一)
	 */
	@Column(name = "uri", length = 255, nullable = false, unique = true)
	@AnnoField(caption = "URI")
	@NotNull
	@Size(min = 1, max = 255)
	private String uri;

	/**
	 * 页面标题
	 */
	@Column(name = "title", length = 255)
	@AnnoField(caption = "标题")
	@Size(max = 255)
	private String title;

	/**
	 * 关键字
	 */
	@Column(name = "keywords", length = 500)
	@AnnoField(caption = "关键字")
	@Size(max = 500)
	private String keywords;

	/**
	 * 描述
	 */
	@Column(name = "description", length = 1000)
	@AnnoField(caption = "描述")
	@Size(max = 1000)
	private String description;

	public String getUri() {
		return uri;
	}

	/**
	 * Changing the URI of a saved record must not collide with another row's URI, because the
	 * column is unique.
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
