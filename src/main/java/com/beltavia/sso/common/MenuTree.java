/*
 * Serializable bean for one menu entry of an application, holding its id, a parent id, display
 * data, ordering, status and audit fields behind plain getters and setters with no validation. The
 * filter caches lists of it in the HTTP session, so it is serialized along with that session.
 * Every field is an object type, so any of them can be null.
 */
package com.beltavia.sso.common;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so the serialization id is computed from the class structure,
 * and adding, removing or retyping a field makes earlier serialized copies, such as those in a
 * persisted session, fail to load.
 */
public class MenuTree implements Serializable {

	/**
	 * Stays null until set, because there is no constructor and no field has a default value.
	 */
	private Long id;
	
	/** 父结点 */ 
	private Long pid;
	
	/** 所属应用 */
	private Long appId;
	
	/** 名称 */
	private String name;
	
	/** 链接地址 */
	private String url;
	
	/** 备注 */
	private String remarks;
	
	/** 同级排序值 */
	private Integer seq;
	
	/** 类型 */
	private Integer typ;
	
	/** 菜单层次 */
	private Integer lvl;
	
	/** 叶子节点标识 */
	private String leaf;
	
	/** 其他菜单判断方式 */
	private Integer otyp;
	
	/** 菜单状态 */
	private Integer status;
	
	/** 权限代码 */
	private String pvgCode;
	
	/** 权限功能使能 */
	private String sysMenu;
	
	/** 审批单号 */
	private String reCode;
	
	/** 负责人员 */
	private String rePerson;
	
	/** 开发人员 */
	private String developer;
	
	/** 开发人员手机 */
	private String devPhone;
	
	/** 当前开发状态 */
	private Integer deStatus;
	
	/** 应用上线时间 */
	private Date onTime;
	
	/** 更新时间 */
	private Date updateTime;
	
	/** 节点创建时间 */
	private Date createTime;
	
	/** 请求方式 */
	private String reqTyp;
	
	/** 守护进程 */
	private String daemon;
	
	/** 守护进程名称 */
	private String daemonName;
	
	/** 应用下线时间 */
	private Date offTime;
	
	/** 对方单位 */
	private String officialCounterpart;
	
	/** 对方厂商 */
	private String firmCounterpart;
	
	/** 显示时间 */
	private String showTime;

	/**
	 * Getters and setters store and return values as given, with no checks or copies.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * A null parent id is passed through as is, and nothing here decides whether that marks a
	 * root.
	 */
	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * Nothing in this class sorts by this value, so any ordering happens outside it.
	 */
	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	/**
	 * Returns an Integer that may be null, so assigning it to an int throws NullPointerException
	 * when it is unset; the same holds for the other Integer getters.
	 */
	public Integer getTyp() {
		return typ;
	}

	public void setTyp(Integer typ) {
		this.typ = typ;
	}

	public Integer getLvl() {
		return lvl;
	}

	public void setLvl(Integer lvl) {
		this.lvl = lvl;
	}

	/**
	 * The leaf flag is a free String, not a boolean, and is returned unchanged.
	 */
	public String getLeaf() {
		return leaf;
	}

	public void setLeaf(String leaf) {
		this.leaf = leaf;
	}

	public Integer getOtyp() {
		return otyp;
	}

	public void setOtyp(Integer otyp) {
		this.otyp = otyp;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getPvgCode() {
		return pvgCode;
	}

	public void setPvgCode(String pvgCode) {
		this.pvgCode = pvgCode;
	}

	public String getSysMenu() {
		return sysMenu;
	}

	public void setSysMenu(String sysMenu) {
		this.sysMenu = sysMenu;
	}

	public String getReCode() {
		return reCode;
	}

	public void setReCode(String reCode) {
		this.reCode = reCode;
	}

	public String getRePerson() {
		return rePerson;
	}

	public void setRePerson(String rePerson) {
		this.rePerson = rePerson;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getDevPhone() {
		return devPhone;
	}

	public void setDevPhone(String devPhone) {
		this.devPhone = devPhone;
	}

	public Integer getDeStatus() {
		return deStatus;
	}

	public void setDeStatus(Integer deStatus) {
		this.deStatus = deStatus;
	}

	/**
	 * Returns the stored Date object itself, so a caller that changes it also changes this node;
	 * the other Date getters work the same way.
	 */
	public Date getOnTime() {
		return onTime;
	}

	/**
	 * Keeps the caller's Date reference, so later changes to that Date show up here.
	 */
	public void setOnTime(Date onTime) {
		this.onTime = onTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getReqTyp() {
		return reqTyp;
	}

	public void setReqTyp(String reqTyp) {
		this.reqTyp = reqTyp;
	}

	public String getDaemon() {
		return daemon;
	}

	public void setDaemon(String daemon) {
		this.daemon = daemon;
	}

	public String getDaemonName() {
		return daemonName;
	}

	public void setDaemonName(String daemonName) {
		this.daemonName = daemonName;
	}

	public Date getOffTime() {
		return offTime;
	}

	public void setOffTime(Date offTime) {
		this.offTime = offTime;
	}

	public String getOfficialCounterpart() {
		return officialCounterpart;
	}

	public void setOfficialCounterpart(String officialCounterpart) {
		this.officialCounterpart = officialCounterpart;
	}

	public String getFirmCounterpart() {
		return firmCounterpart;
	}

	public void setFirmCounterpart(String firmCounterpart) {
		this.firmCounterpart = firmCounterpart;
	}

	public String getShowTime() {
		return showTime;
	}

	/**
	 * Display time is held as text, unlike the Date fields, and is never parsed here.
	 */
	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
}
