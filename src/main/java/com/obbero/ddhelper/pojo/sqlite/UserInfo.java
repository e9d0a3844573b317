/*
 * A local SQLite copy of a User that adds a long id key. The full constructor passes the user
 * fields to User and then sets id.
 */
package com.obbero.ddhelper.pojo.sqlite;

import com.obbero.ddhelper.pojo.bmob.User;

public class UserInfo extends User {

	private long id;

	public UserInfo() {
	}

	public UserInfo(String objectId, String username, String password,
			String email, String mobilePhoneNumber, String gender,
			String birthday, String address, String remarks, long id) {
		super(objectId, username, password, email, mobilePhoneNumber, gender,
				birthday, address, remarks);
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
