/*
 * Concrete mapped base for dictionary rows. It adds pinyin and wubi codes, parent and root codes,
 * first- and second-level categories, a remark, who changed the row and when, and a change flag.
 * The constructors fill the code, name and parent code through the trimming setters, so
 * constructor arguments are trimmed as well. Among this class's setters, only setXGSJ stores its
 * argument unchanged.
 */
package com.obnotix.core.entity;

import com.obnotix.core.entity.annotations.AnnoField;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Size;

/**
 * 数据字典基类
 */
@MappedSuperclass
public class BaseDict extends BaseCodeEntity {
	
	/**
	 * 拼音
	 */
	@Column(name = "PY", length = 15)
	@AnnoField(caption = "拼音")
	@Size(max=15)
	private String PY;

	/**
	 * 五笔
	 */
	@Column(name = "WB", length = 15)
	@AnnoField(caption = "五笔")
	@Size(max=15)
	private String WB;

	/**
	 * 父节点代码
	 */
	@Column(name = "PARENT_DM", length = 15)
	@AnnoField(caption = "父节点代码")
	@Size(max=15)
	private String PARENT_DM;

	/**
	 * 一级分类
	 */
	@Column(name = "YJFL", length = 60)
	@AnnoField(caption = "一级分类")
	@Size(max=60)
	private String YJFL;

	/**
	 * 二级分类
	 */
	@Column(name = "EJFL", length = 60)
	@AnnoField(caption = "二级分类")
	@Size(max=60)
	private String EJFL;

	/**
	 * 根节点代码
	 */
	@Column(name = "ROOT_DM", length = 15)
	@AnnoField(caption = "根节点代码")
	@Size(max=15)
	private String ROOT_DM;

	/**
	 * 备注
	 */
	@Column(name = "BZ", length = 200)
	@AnnoField(caption = "备注")
	@Size(max=200)
	private String BZ;

	/**
	 * 修改人
	 */
	@Column(name = "XGR", length = 30)
	@AnnoField(caption = "修改人")
	@Size(max=30)
	private String XGR;

	/**
	 * 修改时间
	 */
	@Column(name = "XGSJ")
	@Temporal(TemporalType.TIMESTAMP)
	@AnnoField(caption = "修改时间")
	private Date XGSJ;

	/**
	 * 登记(变更)标识字典ZDY_DJBGBS
	 */
	@Column(name = "XGBS", length = 2)
	@AnnoField(caption = "登记(变更)标识字典ZDY_DJBGBS")
	private String XGBS;

	public BaseDict() {
		super();
	}

	/**
	 * Leaves PARENT_DM null and every other column for the caller; for example, (" 01 ", "Yes")
	 * stores DM "01" and MC "Yes".
	 */
	public BaseDict(String dm, String mc) {
		super();
		this.setDM(dm);
		this.setMC(mc);
	}

	/**
	 * The parent code is passed as text and trimmed in the same way as DM and MC.
	 */
	public BaseDict(String parent_dm, String dm, String mc) {
		super();
		this.setPARENT_DM(parent_dm);
		this.setDM(dm);
		this.setMC(mc);
	}

	/**
	 * Uses the parent's code, not its id, as PARENT_DM; a null parent and a parent whose code is
	 * null both leave PARENT_DM null.
	 */
	public BaseDict(AbstractTreeEntity parent, String dm, String mc) {
		super();
		if (parent == null) {
			this.setPARENT_DM(null);
		} else {
			this.setPARENT_DM(parent.getCode());
		}
		this.setDM(dm);
		this.setMC(mc);
	}

	/**
	 * Turns numeric codes into text: (1L, 12L, "x") gives PARENT_DM "1" and DM "12". A null
	 * parent_dm stays null, but a null dm becomes an empty string, not null.
	 */
	public BaseDict(Long parent_dm, Long dm, String mc) {
		super();
		this.setPARENT_DM(parent_dm == null ? null : parent_dm.toString());
		this.setDM(dm == null ? "" : dm.toString());
		this.setMC(mc);
	}

	public String getPY() {
		return PY;
	}

	public void setPY(String PY) {
		this.PY = PY == null ? null : PY.trim();
	}

	public String getWB() {
		return WB;
	}

	public void setWB(String WB) {
		this.WB = WB == null ? null : WB.trim();
	}

	public String getPARENT_DM() {
		return PARENT_DM;
	}

	public void setPARENT_DM(String PARENT_DM) {
		this.PARENT_DM = PARENT_DM == null ? null : PARENT_DM.trim();
	}

	public String getYJFL() {
		return YJFL;
	}

	public void setYJFL(String YJFL) {
		this.YJFL = YJFL == null ? null : YJFL.trim();
	}

	public String getEJFL() {
		return EJFL;
	}

	public void setEJFL(String EJFL) {
		this.EJFL = EJFL == null ? null : EJFL.trim();
	}

	public String getROOT_DM() {
		return ROOT_DM;
	}

	public void setROOT_DM(String ROOT_DM) {
		this.ROOT_DM = ROOT_DM == null ? null : ROOT_DM.trim();
	}

	public String getBZ() {
		return BZ;
	}

	public void setBZ(String BZ) {
		this.BZ = BZ == null ? null : BZ.trim();
	}

	public String getXGR() {
		return XGR;
	}

	public void setXGR(String XGR) {
		this.XGR = XGR == null ? null : XGR.trim();
	}

	public Date getXGSJ() {
		return XGSJ;
	}

	/**
	 * Stores the given Date reference itself, with no trimming or conversion, unlike the string
	 * setters.
	 */
	public void setXGSJ(Date XGSJ) {
		this.XGSJ = XGSJ;
	}

	public String getXGBS() {
		return XGBS;
	}

	public void setXGBS(String XGBS) {
		this.XGBS = XGBS == null ? null : XGBS.trim();
	}

}
