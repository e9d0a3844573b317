/*
 * Shared constants: the SharedPreferences file name and first-start key, the database name that
 * DdHelperApplication opens, and order-state text labels.
 */
package com.obbero.ddhelper.utils;

/**
 * 常量类
 * 
 */
public class Constan {

	public static final String SHAREPERFER = "DdHelper.xml";// SharedPreferences名称
	public static final String IS_APPLICATION_FRIST_START = "is_application_frist_start";// 程序是否第一次启动
	public static final String DB_NAME = "ddhelper.db";// 数据库名

	/**
	 * These are order-state labels covering waiting for a shop's rescue, rescue under way, rescue
	 * done, commented, cancelled and awaiting comment.
	 */
	public static final String WAIT_FOR_HRLP = "正在等待车铺救援";
	public static final String HELPING = "救援中";
	public static final String HELPED = "完成救援";
	public static final String COMMENTED = "已评论救援";
	public static final String CANEL_HELPER = "已取消救援";
	public static final String WAIT_FOR_COMMENT = "等待评论";

}
