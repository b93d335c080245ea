/*
 * Mutable bean holding one user's id, display name, email, mobile and two status strings, exposed
 * through the UserInfo interface; SsoHelper's deserializer accepts it because it is a UserInfo.
 * Each constructor fills more fields than the one before it and leaves the rest null.
 */
package com.beltavia.portal.sso.domain;

import com.beltavia.sso.common.UserInfo;

public class User implements UserInfo {

	/**
	 * Keep this value fixed: if it changes, streams written with the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String disname;
	private String email;
	private String mobile;
	private String isAccount;
	private String isActive;

	public User() {
		super();
	}

	public User(String userId, String disname, String email, String mobile) {
		super();
		this.userId = userId;
		this.disname = disname;
		this.email = email;
		this.mobile = mobile;
	}

	public User(String userId, String disname, String email, String mobile,
			String isAccount) {
		super();
		this.userId = userId;
		this.disname = disname;
		this.email = email;
		this.mobile = mobile;
		this.isAccount = isAccount;
	}

	public User(String userId, String disname, String email, String mobile,
			String isAccount, String isActive) {
		super();
		this.userId = userId;
		this.disname = disname;
		this.email = email;
		this.mobile = mobile;
		this.isAccount = isAccount;
		this.isActive = isActive;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDisname() {
		return disname;
	}

	public void setDisname(String disname) {
		this.disname = disname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIsAccount() {
		return isAccount;
	}

	public void setIsAccount(String isAccount) {
		this.isAccount = isAccount;
	}

	/**
	 * Prints only the id, so an unset id prints as null and two users with the same id print
	 * alike.
	 */
	public String toString() {
		return userId;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

}
