/*
 * Rescue order record kept on the Bmob back end. It holds who placed the order, the shop it
 * concerns, car and fault details, a contact person, an address, a position, a state string and a
 * comment. Every field has a getter and a setter. The full constructor sets all of them except
 * comment, and also sets the inherited objectId and createdAt.
 */
package com.obbero.ddhelper.pojo.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 救援订单
 * 
 */
public class Order extends BmobObject {

	/**
	 * Object types, so that an update sending only some fields leaves the others as they are.
	 */
	private String userId;
	/**
	 * A plain String rather than a Business reference, so it holds whatever string the caller
	 * sets.
	 */
	private String buissess;
	private String carType;
	private String faultDescription;
	private String explain;
	private String remarks;
	private String personname;
	private String personnumber;
	private String address;
	/**
	 * Boxed Double, so an unset position stays null rather than 0.0, unlike the primitive doubles
	 * in Business.
	 */
	private Double latitude;
	private Double longitude;
	private String state;
	/**
	 * The full constructor does not take this field; it is filled only through setComment and
	 * stays null on orders built there.
	 */
	private String comment;

	public Order() {
	}

	public Order(String objectId, String userId, String buissess,
			String carType, String faultDescription, String explain,
			String remarks, String personname, String personnumber,
			String address, Double latitude, Double longitude, String state,
			String createdAt) {
		super();
		// objectId is inherited from BmobObject and set through its setter.
		this.setObjectId(objectId);
		this.userId = userId;
		this.buissess = buissess;
		this.carType = carType;
		this.faultDescription = faultDescription;
		this.explain = explain;
		this.remarks = remarks;
		this.personname = personname;
		this.personnumber = personnumber;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.state = state;
		// createdAt is also inherited; the constructor takes it as a String and passes it to the
		// setter as given.
		this.setCreatedAt(createdAt);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBuissess() {
		return buissess;
	}

	public void setBuissess(String buissess) {
		this.buissess = buissess;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getFaultDescription() {
		return faultDescription;
	}

	public void setFaultDescription(String faultDescription) {
		this.faultDescription = faultDescription;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getPersonname() {
		return personname;
	}

	public void setPersonname(String personname) {
		this.personname = personname;
	}

	public String getPersonnumber() {
		return personnumber;
	}

	public void setPersonnumber(String personnumber) {
		this.personnumber = personnumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
