/*
 * A Bmob-stored record that links a user id to a latitude/longitude point with free-text remarks.
 * The full constructor also sets the Bmob object id.
 */
package com.obbero.ddhelper.pojo.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 用户位置信息
 * 
 */
public class UserLocation extends BmobObject {

	private String userId;
	private double latitude;
	private double longitude;
	private String remarks;

	public UserLocation() {
	}

	public UserLocation(String objectId, String userId, double latitude,
			double longitude, String remarks) {
		super();
		this.setObjectId(objectId);
		this.userId = userId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.remarks = remarks;
	}

}
