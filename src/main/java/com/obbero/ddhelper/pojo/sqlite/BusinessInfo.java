/*
 * A local SQLite copy of a Business that adds a long id key and jl, the distance from the current
 * fix that DdHelperApplication computes while caching businesses. toString yields only the
 * username.
 */
package com.obbero.ddhelper.pojo.sqlite;

import com.obbero.ddhelper.pojo.bmob.Business;

public class BusinessInfo extends Business {

	private long id;// 主键

	public long getId() {
		return id;
	}

	public BusinessInfo(String objectId, String username, String password,
			String email, String mobilePhoneNumber, String introduction,
			String scopeOfService, String address, String personInCharge,
			double latitude, double longitude, boolean DoBusiness,
			String remarks, boolean verfied, long id) {
		super(objectId, username, password, email, mobilePhoneNumber,
				introduction, scopeOfService, address, personInCharge,
				latitude, longitude, DoBusiness, remarks, verfied);
		this.id = id;
	}

	public BusinessInfo() {

	}

	public BusinessInfo(Business b, double jl) {
		// The password is passed as null, so cached copies never carry it.
		super(b.getObjectId(), b.getUsername(), null, b.getEmail(),
				b.getMobilePhoneNumber(), b.getIntroduction(),
				b.getScopeOfService(), b.getAddress(), b.getPersonInCharge(),
				b.getLatitude(), b.getLongitude(), b.isDoBusiness(),
				b.getRemarks(), b.isVerified());
		this.jl = jl;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return super.getUsername();
	}

	/**
	 * Filled only by the (Business, double) constructor or setJl; otherwise it stays 0.
	 */
	private double jl;

	public double getJl() {
		return jl;
	}

	public void setJl(double jl) {
		this.jl = jl;
	}

}
