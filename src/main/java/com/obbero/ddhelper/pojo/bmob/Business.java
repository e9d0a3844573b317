/*
 * Shop record stored on the Bmob back end through BmobObject. It holds account and contact
 * details, a service description, an address, a latitude/longitude position, an open flag and a
 * verified flag. Apart from the empty constructor, values are set only through the full
 * constructor. Only getters are exposed, and password has none.
 */
package com.obbero.ddhelper.pojo.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 车铺信息
 * 
 */
public class Business extends BmobObject {

	private String username;
	private String password;
	private String email;
	private String mobilePhoneNumber;
	private String introduction;
	private String scopeOfService;
	private String address;
	private String personInCharge;
	/**
	 * Primitive doubles, so a Business built with the empty constructor reads 0.0 here, never
	 * null.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Filled from the constructor's DoBusiness argument and read back through isDoBusiness(); the
	 * tests pass true for the shops they seed.
	 */
	private boolean isDoBusiness;
	private String remarks;
	private boolean verified;

	public Business() {
	}

	public Business(String objectId, String username, String password,
			String email, String mobilePhoneNumber, String introduction,
			String scopeOfService, String address, String personInCharge,
			double latitude, double longitude, boolean DoBusiness,
			String remarks, boolean verified) {
		super();
		// objectId belongs to BmobObject. The tests pass null and read the id back after save.
		this.setObjectId(objectId);
		this.username = username;
		this.password = password;
		this.email = email;
		this.mobilePhoneNumber = mobilePhoneNumber;
		this.introduction = introduction;
		this.scopeOfService = scopeOfService;
		this.address = address;
		this.personInCharge = personInCharge;
		this.latitude = latitude;
		this.longitude = longitude;
		this.isDoBusiness = DoBusiness;
		this.remarks = remarks;
		this.verified = verified;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getScopeOfService() {
		return scopeOfService;
	}

	public String getAddress() {
		return address;
	}

	public String getPersonInCharge() {
		return personInCharge;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isDoBusiness() {
		return isDoBusiness;
	}

	public String getRemarks() {
		return remarks;
	}

	public boolean isVerified() {
		return verified;
	}

}
