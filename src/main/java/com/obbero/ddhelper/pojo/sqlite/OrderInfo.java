/*
 * A local SQLite copy of an Order that adds a long id key and a time string taken from the order's
 * creation time.
 */
package com.obbero.ddhelper.pojo.sqlite;

import com.obbero.ddhelper.pojo.bmob.Order;

public class OrderInfo extends Order {

	private long id;

	public OrderInfo(Order order, long id) {
		super(order.getObjectId(), order.getUserId(), order.getBuissess(),
				order.getCarType(), order.getFaultDescription(),
				order.getExplain(), order.getRemarks(), order.getPersonname(),
				order.getPersonnumber(), order.getAddress(), order
						.getLatitude(), order.getLongitude(), order.getState(),
				order.getCreatedAt());
		this.id = id;
		// time duplicates createdAt, which is also passed to super. The comment is copied
		// separately because the super constructor takes no comment.
		time = order.getCreatedAt();
		setComment(order.getComment());
	}

	public OrderInfo() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
