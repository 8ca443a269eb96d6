/*
 * JPA entity for a member enterprise in the MEMBER table, holding its full name, registration and
 * tax numbers, member number and lifecycle state. Every setter stores its argument unchanged, with
 * no trimming or format check, and length limits apply only through the @Size annotations when
 * validation runs. The state is kept as the enum constant's name in a 20-character column, so
 * renaming an EMemberState constant means existing rows no longer map to it.
 */
package com.obnotix.common.member.entity;

import com.obnotix.common.member.enums.EMemberState;
import com.obnotix.core.entity.BusinessStringIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 会员(企业)
 */
@Entity
@Table(name = "MEMBER")
public class Member extends BusinessStringIdEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 企业全称
	 */
	@Column(name = "full_name", length = 200)
	@AnnoField(caption = "企业全称")
	@Size(max = 200)
	private String fullName;

	/**
	 * 组织机构代码
	 */
	@Column(name = "organization_code", length = 50)
	@AnnoField(caption = "组织机构代码")
	@Size(max = 50)
	private String organizationCode;

	/**
	 * 营业执照号
	 */
	@Column(name = "business_scope", length = 50)
	@AnnoField(caption = "营业执照号")
	@Size(max = 50)
	private String businessScope;

	/**
	 * 税务登记证(国)编号
	 */
	@Column(name = "tax_certificate", length = 50)
	@AnnoField(caption = "税务登记证(国)编号")
	@Size(max = 50)
	private String taxCertificate;

	/**
	 * 税务登记证(地)编号
	 */
	@Column(name = "area_tax_certificate", length = 50)
	@AnnoField(caption = "税务登记证(地)编号")
	@Size(max = 50)
	private String areaTaxCertificate;

	/**
	 * 会员编号
	 */
	@Column(name = "member_num", length = 50)
	@AnnoField(caption = "会员编号")
	@Size(max = 50)
	private String memberNum;

	/**
	 * 状态
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "state", length = 20, nullable = false)
	@AnnoField(caption = "状态")
	private EMemberState state = EMemberState.UNCERTIFIED;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getOrganizationCode() {
		return organizationCode;
	}

	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}

	/**
	 * Backs the business_scope column, whose caption labels it as the business licence number.
	 */
	public String getBusinessScope() {
		return businessScope;
	}

	public void setBusinessScope(String businessScope) {
		this.businessScope = businessScope;
	}

	public String getTaxCertificate() {
		return taxCertificate;
	}

	public void setTaxCertificate(String taxCertificate) {
		this.taxCertificate = taxCertificate;
	}

	public String getAreaTaxCertificate() {
		return areaTaxCertificate;
	}

	public void setAreaTaxCertificate(String areaTaxCertificate) {
		this.areaTaxCertificate = areaTaxCertificate;
	}

	public String getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}

	/**
	 * New instances start as UNCERTIFIED, so a member saved without an explicit state is stored
	 * with that value.
	 */
	public EMemberState getState() {
		return state;
	}

	/**
	 * The state column is declared nullable = false, so a null set here must not reach
	 * persistence.
	 */
	public void setState(EMemberState state) {
		this.state = state;
	}
}
