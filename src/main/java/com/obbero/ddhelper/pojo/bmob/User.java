/*
 * Back-end user account. BmobUser supplies objectId, username, password, email and phone, and this
 * class adds gender, birthday, address and remarks. The full constructor sets every field; remarks
 * can be read but has no setter.
 */
package com.obbero.ddhelper.pojo.bmob;

import cn.bmob.v3.BmobUser;

/**
 * 用户信息
 * 
 */
public class User extends BmobUser {

	/**
	 * Object types, so that an update sending only the address leaves the others as they are.
	 */
	private String gender;
	private String birthday;
	private String address;
	private String remarks;

	public User() {
	}

	public User(String objectId, String username, String password,
			String email, String mobilePhoneNumber, String gender,
			String birthday, String address, String remarks) {
		super();
		this.setObjectId(objectId);
		// These account fields live in BmobUser, so they go through its setters rather than direct
		// assignment.
		this.setUsername(username);
		this.setPassword(password);
		this.setEmail(email);
		this.setMobilePhoneNumber(mobilePhoneNumber);
		this.gender = gender;
		this.birthday = birthday;
		this.address = address;
		this.remarks = remarks;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemarks() {
		return remarks;
	}

}
