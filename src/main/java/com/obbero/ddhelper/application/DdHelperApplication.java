/*
 * Initializes the Bmob backend, the SMS SDK and the Baidu map SDK when the process starts, then
 * takes one location fix and uses it to cache nearby businesses locally. The listener in
 * myLocation stores the fix in the static latitude, longitude and address fields, stops the client
 * and calls initData. initData queries Bmob for businesses in a box around that fix, computes each
 * one's distance, and replaces the BusinessInfo table through dbUtils. dbUtils is assigned in
 * onCreate right after location starts and is used only inside the query's success callback.
 */
package com.obbero.ddhelper.application;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.smssdk.SMSSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.obbero.ddhelper.pojo.bmob.Business;
import com.obbero.ddhelper.pojo.sqlite.BusinessInfo;
import com.obbero.ddhelper.utils.Constan;

import java.util.ArrayList;
import java.util.List;

/**
 * 入门程序
 * 
 */
public class DdHelperApplication extends Application {

	/**
	 * 91.0 and 181.0 lie outside the valid ranges of [-90, 90] and [-180, 180], so they mark that
	 * no fix has arrived yet.
	 */
	public static double latitude = 91.0;
	public static double longitude = 181.0;
	/**
	 * Stays null until the first accepted fix.
	 */
	public static String address = null;
	/**
	 * Set to null once the first fix is taken, so a new fix needs a new client.
	 */
	private LocationClient mLocationClient;
	/**
	 * Opened on the database named by Constan.DB_NAME and shared statically with the rest of the
	 * app.
	 */
	public static DbUtils dbUtils;
	@Override
	public void onCreate() {
		super.onCreate();
		Bmob.initialize(DdHelperApplication.this,
				"YOUR_BMOB_APP_ID");
		SMSSDK.initSDK(DdHelperApplication.this, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");
		SDKInitializer.initialize(getApplicationContext());
		// Location starts before dbUtils exists, but the database is first touched only after the
		// asynchronous fix and the Bmob query both return.
		myLocation();
		dbUtils = DbUtils.create(getApplicationContext(), Constan.DB_NAME);
	}

	/**
	 * 定位自己的位置
	 */
	private void myLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		// A scan span of 0 asks for a single fix; the listener asks again after an error result
		// and stops the client after its first position.
		initLocation(0);
		mLocationClient.start();
		mLocationClient.requestLocation();
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				int type = location.getLocType();
				// Only GPS, network and offline results count as a fix. Any other type requests
				// again and leaves the stored coordinates unchanged.
				if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
						&& type != BDLocation.TypeOffLineLocation) {
					mLocationClient.requestLocation();
					return;
				}
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// Address data is present because initLocation sets setIsNeedAddress(true).
				address = location.getAddress().address;
				mLocationClient.stop();
				mLocationClient=null;
				initData();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		BmobQuery<Business> query = new BmobQuery<Business>();
		// The box spans ±0.5 degrees of longitude and ±0.3 of latitude. For example, a fix at lat
		// 30.0, lon 120.0 gives lat 29.7–30.3 and lon 119.5–120.5; edges are clamped to valid
		// ranges and do not wrap.
		double left_x = longitude - 0.5;
		double right_x = longitude + 0.5;
		double down_y = latitude - 0.3;
		double up_y = latitude + 0.3;
		if (left_x < -180) {
			left_x = -180;
		}
		if (right_x > 180) {
			right_x = 180;
		}
		if (down_y < -90) {
			down_y = -90;
		}
		if (up_y > 90) {
			up_y = 90;
		}
		// The bounds are strict, so a business lying exactly on an edge is left out.
		query.addWhereGreaterThan("latitude", down_y);
		query.addWhereLessThan("latitude", up_y);
		query.addWhereGreaterThan("longitude", left_x);
		query.addWhereLessThan("longitude", right_x);
		query.findObjects(getApplicationContext(), new FindListener<Business>() {

			@Override
			public void onSuccess(List<Business> list) {
				List<BusinessInfo> businessInfoList = new ArrayList<BusinessInfo>();
				for (Business business : list) {
					LatLng latLng1 = new LatLng(business.getLatitude(),
							business.getLongitude());
					LatLng latLng2 = new LatLng(latitude, longitude);
					// Both points use the bd09ll coordinates requested in initLocation, so the
					// distance compares like with like.
					double jl = DistanceUtil.getDistance(latLng1, latLng2);
					BusinessInfo businessInfo = new BusinessInfo(business, jl);
					businessInfoList.add(businessInfo);
				}
				try {
					// The table is cleared first so it holds only this result. If the delete
					// fails, the save still runs and adds to the old rows.
					dbUtils.deleteAll(BusinessInfo.class);// 删除全部BusinessInfo表中的数据
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				try {
					dbUtils.saveAll(businessInfoList);// 批量保存数据
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code, String msg) {
				// Every error is logged, but only code 9016 shows a toast.
				Log.e("<<<<<<<<<<", msg);
				switch (code) {
				case 9016:
					Toast.makeText(getApplicationContext(), "网络连接超时,请检查你的网络设置",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
	}

	/**
	 * 设置地位请求参数
	 */
	private void initLocation(int scantime) {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// 0 requests a single fix rather than periodic updates.
		option.setScanSpan(scantime);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

}
