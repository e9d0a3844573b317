/*
 * Shows one shop's stored details from the local database and lets the user dial the shop or go on
 * to a rescue request. onCreate binds the views, wires the listeners, then loads the shop whose
 * objectId came in the intent extras. The loaded record is kept in businessInfo, which both the
 * dial button and the help button read later. The help button first checks that a user row exists
 * locally, then starts HelperActivity with the same shop id and closes this screen.
 */
package com.obbero.ddhelper.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.obbero.ddhelper.R;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.sqlite.BusinessInfo;
import com.obbero.ddhelper.pojo.sqlite.UserInfo;

/**
 * 车铺数据详情
 */
public class BusinessInforActivity extends Activity implements View.OnClickListener {

	/**
	 * Key for the shop objectId, read here and passed on to HelperActivity, which reads it too.
	 */
	public static final String BUSINESS_BUSINESS_ID = "business_id";

	// view

	private TextView businessInfoTvName;
	private TextView businessInfoTvPingfeng;
	private TextView businessInfoTvAddress;
	private ImageButton businessInfoBtnPhone;
	private TextView businessInfoTvEmail;
	private TextView businessInfoTvRecommend;
	private TextView businessInfoTvFwfw;
	private Button businessInfoBtnHelper;
	private Button themeName;
	private Button themeBack;
	private Button themeRight;

	/**
	 * Looks up every view and sets the title bar texts; must run after setContentView and before
	 * eventViews and initData, which use these fields.
	 */
	private void assignViews() {
		businessInfoTvName = (TextView) findViewById(R.id.business_info_tv_name);
		businessInfoTvPingfeng = (TextView) findViewById(R.id.business_info_tv_pingfeng);
		businessInfoTvAddress = (TextView) findViewById(R.id.business_info_tv_address);
		businessInfoBtnPhone = (ImageButton) findViewById(R.id.business_info_btn_phone);
		businessInfoTvEmail = (TextView) findViewById(R.id.business_info_tv_email);
		businessInfoTvRecommend = (TextView) findViewById(R.id.business_info_tv_recommend);
		businessInfoTvFwfw = (TextView) findViewById(R.id.business_info_tv_fwfw);
		businessInfoBtnHelper = (Button) findViewById(R.id.business_info_btn_helper);

		themeName = (Button) findViewById(R.id.themem_btn_Name);
		themeName.setText("车铺信息");
		themeBack = (Button) findViewById(R.id.theme_ll_back);
		themeRight = (Button) findViewById(R.id.themem_btn_right);
		themeRight.setText("帮助");
	}

	private void initData() {
		// Without extras nothing is loaded, the text views keep their layout text and businessInfo
		// stays null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String businessId = extras.getString(BUSINESS_BUSINESS_ID);
			try {
				// findFirst returns the first row matching the objectId; a database error is only
				// printed, leaving the views unfilled.
				Selector where = Selector.from(BusinessInfo.class).where(
						"objectId", "=", businessId);
				businessInfo = DdHelperApplication.dbUtils.findFirst(where);
				businessInfoTvName.setText(businessInfo.getUsername());
				businessInfoTvAddress.setText(businessInfo.getAddress());
				businessInfoTvEmail.setText(businessInfo.getEmail());
				businessInfoTvFwfw.setText(businessInfo.getScopeOfService());
				businessInfoTvRecommend.setText(businessInfo.getIntroduction());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	private void eventViews() {
		businessInfoBtnPhone.setOnClickListener(this);
		businessInfoBtnHelper.setOnClickListener(this);
		// The back button gets its own listener, so it closes the screen directly rather than
		// going through onClick.
		themeBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusinessInforActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_infor);
		assignViews();
		eventViews();
		initData();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.business_info_btn_phone:
			// ACTION_DIAL opens the dialer with the shop's number filled in; it does not place the
			// call itself.
			Uri uri = Uri
					.parse("tel:" + businessInfo.getMobilePhoneNumber());
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		case R.id.business_info_btn_helper:
			helper();
			break;
		case R.id.theme_ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Set by initData and read later by onClick and helper; holds the shop row for the id passed
	 * in.
	 */
	private BusinessInfo businessInfo;

	/**
	 * 帮助车铺
	 */
	private void helper() {
		UserInfo userInfo;
		try {
			// Any stored UserInfo row counts as logged in; a read error is treated the same as
			// having no row.
			userInfo = DdHelperApplication.dbUtils.findFirst(UserInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
			Toast.makeText(this, "您还没有登录,请登录或注册以后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (userInfo == null) {
			Toast.makeText(this, "您还没有登录,请登录或注册以后再试", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, HelperActivity.class);
			intent.putExtra(BUSINESS_BUSINESS_ID, businessInfo.getObjectId());
			startActivity(intent);
			// Finishing here means going back from HelperActivity does not return to this screen.
			this.finish();
		}
	}

}
