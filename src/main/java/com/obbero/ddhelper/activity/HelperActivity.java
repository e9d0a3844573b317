/*
 * Collects a driver's contact, vehicle and fault details and saves them as a new Order on the Bmob
 * backend, for the shop whose id arrives in the intent. onCreate binds the views, checks online
 * that the shop is doing business (closing the screen otherwise), and starts a single Baidu
 * location fix. The fix fills latitude, longitude and address, and submitHelper refuses to run
 * until all three are set. After a successful save it clears the local OrderInfo table, starts
 * refilling it from the server with every order of the logged-in user, and then closes.
 */
package com.obbero.ddhelper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.DbException;
import com.obbero.ddhelper.R;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.bmob.Business;
import com.obbero.ddhelper.pojo.bmob.Order;
import com.obbero.ddhelper.pojo.sqlite.OrderInfo;
import com.obbero.ddhelper.pojo.sqlite.UserInfo;
import com.obbero.ddhelper.utils.Constan;

import java.util.List;

/**
 * 车主向车铺请求救援的界面
 */
public class HelperActivity extends AppCompatActivity implements View.OnClickListener {

	// view

	private EditText helperEtPhone;
	private EditText helperEtName;
	private TextView helperTvAddress;
	private EditText helperEtAddress;
	private RadioButton helperRbCar;
	private RadioButton helperRbBus;
	private RadioButton helperRbTruck;
	private RadioButton helperRbTuolaji;
	private CheckBox helperCbGzyc;
	private CheckBox helperCbYcxs;
	private CheckBox helperCbGrxx;
	private CheckBox helperCbPqysbzc;
	private CheckBox helperCbRlrhclxhyc;
	private CheckBox helperCbQwyc;
	private EditText helperEtXxsm;
	private EditText helperEtNote;
	private Button helperBtnSubmit;
	private Button themeLlBack;
	private Button thememBtnName;
	private Button thememBtnShaixuan;
	private Button thememBtnRight;

	// object
	private String businessId;
	private Order order;
	/**
	 * objectId of the first local UserInfo row; set in submitHelper and used both on the order and
	 * as the filter when reloading orders.
	 */
	private String userId;

	private void assignViews() {
		helperEtPhone = (EditText) findViewById(R.id.helper_et_phone);
		helperEtName = (EditText) findViewById(R.id.helper_et_name);
		helperTvAddress = (TextView) findViewById(R.id.helper_tv_address);
		helperEtAddress = (EditText) findViewById(R.id.helper_et_address);
		helperRbCar = (RadioButton) findViewById(R.id.helper_rb_car);
		helperRbBus = (RadioButton) findViewById(R.id.helper_rb_bus);
		helperRbTruck = (RadioButton) findViewById(R.id.helper_rb_truck);
		helperRbTuolaji = (RadioButton) findViewById(R.id.helper_rb_tuolaji);
		helperCbGzyc = (CheckBox) findViewById(R.id.helper_cb_gzyc);
		helperCbYcxs = (CheckBox) findViewById(R.id.helper_cb_ycxs);
		helperCbGrxx = (CheckBox) findViewById(R.id.helper_cb_grxx);
		helperCbPqysbzc = (CheckBox) findViewById(R.id.helper_cb_pqysbzc);
		helperCbRlrhclxhyc = (CheckBox) findViewById(R.id.helper_cb_rlrhclxhyc);
		helperCbQwyc = (CheckBox) findViewById(R.id.helper_cb_qwyc);
		helperEtXxsm = (EditText) findViewById(R.id.helper_et_xxsm);
		helperEtNote = (EditText) findViewById(R.id.helper_et_note);
		helperBtnSubmit = (Button) findViewById(R.id.helper_btn_submit);

		themeLlBack = (Button) findViewById(R.id.theme_ll_back);
		themeLlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelperActivity.this.finish();
			}
		});
		thememBtnName = (Button) findViewById(R.id.themem_btn_Name);
		thememBtnName.setText("救援信息");
		thememBtnShaixuan = (Button) findViewById(R.id.themem_btn_shaixuan);
		thememBtnRight = (Button) findViewById(R.id.themem_btn_right);
	}

	private void eventViews() {
		helperBtnSubmit.setOnClickListener(this);
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();
		// With no extras only a toast is shown; businessId stays null and the screen stays open.
		if (extras == null) {
			Toast.makeText(HelperActivity.this, "后台繁忙,请稍候再试", Toast.LENGTH_SHORT)
					.show();
		} else {
			businessId = extras.getString(BusinessInforActivity.BUSINESS_BUSINESS_ID);
			BmobQuery<Business> query = new BmobQuery<Business>();
			query.addWhereEqualTo("objectId", businessId);
			query.addWhereEqualTo("isDoBusiness", true);
			// getObject looks up the id alone, so a shop not doing business is checked here, and
			// the screen closes.
			query.getObject(this, businessId, new GetListener<Business>() {

				@Override
				public void onSuccess(Business business) {
					if (business == null || !business.isDoBusiness()) {
						Toast.makeText(HelperActivity.this, "该车铺在休息,请稍候再试",
								Toast.LENGTH_SHORT).show();
						HelperActivity.this.finish();
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					// Only code 9016 gets a message, worded as a network timeout; other failures
					// leave the screen open with no message.
					if (code == 9016) {
						Toast.makeText(getApplicationContext(),
								"网络连接超时,请检查你的网络设置", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper);
		assignViews();
		eventViews();
		initData();
		// The location fix is requested last; until it arrives, submitHelper rejects every submit.
		myLocation();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.helper_btn_submit:
			submitHelper();
			break;
		default:
			break;
		}
	}

	private ProgressDialog dialog;
	/**
	 * 91 and 181 lie outside the valid latitude and longitude ranges, so together with a null
	 * address they mark that no fix has arrived yet; submitHelper tests exactly these bounds.
	 */
	private double latitude = 91;
	private double longitude = 181;
	private String address = null;

	/**
	 * 提交救援请求
	 */
	private void submitHelper() {
		// For example, before any fix latitude is still 91, which is greater than 90, so the
		// submit stops here with a toast.
		if (address == null || latitude > 90 || longitude > 180) {
			Toast.makeText(this, "请给予该应用定位权限或打开网络连接", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		try {
			UserInfo userInfo = DdHelperApplication.dbUtils
					.findFirst(UserInfo.class);
			// A DbException from this lookup lands in the catch at the end, which sends the user
			// to LoginActivity.
			userId = userInfo.getObjectId();
			// The typed detail is appended directly after the located address with no separator.
			String fullAddress = address + helperEtAddress.getText().toString().trim();
			String personnumber = helperEtPhone.getText().toString().trim();
			if (TextUtils.isEmpty(personnumber)) {
				Toast.makeText(this, "请输入您的电话,方便联系您", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String personname = helperEtName.getText().toString().trim();
			if (TextUtils.isEmpty(personname)) {
				Toast.makeText(this, "请输入您的姓名,方便联系您", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Car is the default when none of the bus, truck or fourth radio buttons is checked.
			String carType = "轿车";
			if (helperRbBus.isChecked()) {
				carType = "客车";
			} else if (helperRbTruck.isChecked()) {
				carType = "货车";
			} else if (helperRbTuolaji.isChecked()) {
				carType = "其他";
			}

			// Checked fault names are joined with no separator, in the order of these tests;
			// checking the first and third boxes tested here gives 工作异常燃料消耗异常.
			String gzType = "";
			if (helperCbGzyc.isChecked()) {
				gzType += "工作异常";
			}
			if (helperCbGrxx.isChecked()) {
				gzType += "过热现象";
			}
			if (helperCbRlrhclxhyc.isChecked()) {
				gzType += "燃料消耗异常";
			}
			if (helperCbPqysbzc.isChecked()) {
				gzType += "排气不正常";
			}
			if (helperCbYcxs.isChecked()) {
				gzType += "异常响声";
			}
			if (helperCbQwyc.isChecked()) {
				gzType += "气味异常";
			}
			// An empty string here means no fault box was checked.
			if (gzType.equals("")) {
				Toast.makeText(this, "请至少选一种故障类型", Toast.LENGTH_SHORT).show();
				return;
			}
			String explain = helperEtXxsm.getText().toString().trim();
			if (TextUtils.isEmpty(explain)) {
				Toast.makeText(this, "请输入故障描述", Toast.LENGTH_SHORT).show();
				return;
			}
			// Remarks are optional, so an empty note is saved as an empty string.
			String remarks = helperEtNote.getText().toString().trim();
			order = new Order();
			order.setPersonnumber(personnumber);
			order.setPersonname(personname);
			order.setAddress(fullAddress);
			order.setCarType(carType);
			order.setFaultDescription(gzType);
			order.setExplain(explain);
			order.setRemarks(remarks);
			order.setLatitude(latitude);
			order.setLongitude(longitude);
			order.setUserId(userId);
			order.setBuissess(businessId);
			// Every new order starts in the Constan.WAIT_FOR_HRLP state.
			order.setState(Constan.WAIT_FOR_HRLP);
			// This dialog is dismissed in both save callbacks, on success and on failure.
			dialog = ProgressDialog.show(this, "正在请求...", "请稍候");
			order.save(this, new SaveListener() {

				@Override
				public void onSuccess() {
					Toast.makeText(HelperActivity.this, "请求救援成功,请耐心等候", Toast.LENGTH_LONG).show();
					try {
						// The local order cache is emptied before the reload so it ends up holding
						// the server's list for this user; a delete error is only printed and the
						// reload still starts.
						DdHelperApplication.dbUtils.deleteAll(OrderInfo.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					BmobQuery<Order> query = new BmobQuery<Order>();
					query.addWhereEqualTo("userId", userId);
					query.findObjects(HelperActivity.this,
							new FindListener<Order>() {

								@Override
								public void onSuccess(List<Order> orders) {
									for (Order order : orders) {
										try {
											// Each server order is stored as a new OrderInfo with
											// 0L as second argument; a failure on one order shows
											// a toast and the loop goes on with the next.
											DdHelperApplication.dbUtils
													.save(new OrderInfo(order,
															0L));
										} catch (DbException e) {
											Toast.makeText(
													HelperActivity.this,
													"救援信息保存在本地失败",
													Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onError(int code, String msg) {
									if (code == 9016) {
										Toast.makeText(HelperActivity.this,
												"网络连接失败,请检查网络设置",
												Toast.LENGTH_SHORT).show();
									} else {
										Log.e("<<<<<", code + ":" + msg);
										Toast.makeText(HelperActivity.this,
												msg, Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
					// The screen closes right after starting the reload, without waiting for its
					// result.
					dialog.dismiss();
					HelperActivity.this.finish();
				}

				@Override
				public void onFailure(int code, String msg) {
					dialog.dismiss();
					if (code == 9016) {
						Toast.makeText(HelperActivity.this, "网络连接失败,请检查网络设置",
								Toast.LENGTH_SHORT).show();
					} else {
						Log.e("<<<<<", code + ":" + msg);
						Toast.makeText(HelperActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (DbException e) {
			// Reached when a local database read fails; the user is sent to log in and this screen
			// closes.
			e.printStackTrace();
			Toast.makeText(HelperActivity.this, "请登录或注册登录再操作",
					Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * Non-null only while a fix is pending; the listener stops and clears it after the first
	 * accepted fix.
	 */
	private LocationClient locationClient;

	private void myLocation() {
		locationClient = new LocationClient(getApplicationContext());
		// A scan span of 0 asks for a single fix rather than periodic updates.
		initLocation(0);
		locationClient.start();
		locationClient.requestLocation();
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// An error result carries no position: ask again and keep the "no fix yet" values.
				int type = location.getLocType();
				if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
						&& type != BDLocation.TypeOffLineLocation) {
					locationClient.requestLocation();
					return;
				}
				// The first accepted fix fills all three fields submitHelper needs, shows the
				// address, and stops the client.
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				address = location.getAddress().address;
				helperTvAddress.setText(address);
				locationClient.stop();
				locationClient = null;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where a fix already arrived and the listener cleared the
		// client.
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/**
	 * 配置定位参数
	 */
	private void initLocation(int scantime) {
		// Builds the options for a high-accuracy fix in Baidu bd09ll coordinates that includes
		// address text; scantime goes straight to setScanSpan.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setScanSpan(scantime); // 设置发起定位请求的间隔时间,0：单次定位
		option.setIsNeedAddress(true); // 需要地址信息
		option.setOpenGps(true); // 打开GPS
		option.setLocationNotify(true); // 设置是否当GPS有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(true); // 是否需要POI结果，可以在BDLocation中获取
		option.setIgnoreKillProcess(false); // 设置是否在stop的时候杀死定位服务进程
		option.SetIgnoreCacheException(false); // 设置是否收集Crash信息
		option.setEnableSimulateGps(false);
		locationClient.setLocOption(option);
	}
}
