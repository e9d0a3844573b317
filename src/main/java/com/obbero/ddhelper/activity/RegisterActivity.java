/*
 * Collects a new account's nickname, gender, birthday and password, takes the phone number from
 * the launching intent, and signs the user up through Bmob's User.signUp. onCreate binds views,
 * wires clicks and then reads the phone number; without a phone number the register button is made
 * unclickable. registerUser validates the fields in a fixed order and sends the request only once
 * all of them pass. Success, and the already-registered-phone failure, both open LoginActivity and
 * close this screen.
 */
package com.obbero.ddhelper.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.obbero.ddhelper.R;
import com.obbero.ddhelper.pojo.bmob.User;

public class RegisterActivity extends AppCompatActivity implements
		View.OnClickListener {
	private EditText registerEtPhoneNumber;
	private EditText registerEtUsername;
	private RadioButton registerRbGenderM;
	private RadioButton registerRbGenderF;
	private Button registerSelectDate;
	private EditText registerEtPwd;
	private EditText registerEtPwd2;
	private Button registerBtnRegister;
	private Button themeName;
	private Button themeBack;
	/**
	 * Set only by the date picker, as year-month-day with unpadded numbers, for example 1992-7-5;
	 * it stays null until a date is chosen.
	 */
	private String birthday;

	private ProgressDialog progressDialog;

	/**
	 * Read from the launching intent's extras; null when the extra is absent.
	 */
	private String phoneNumber;

	private void assignViews() {
		registerEtPhoneNumber = (EditText) findViewById(R.id.register_et_phone_number);
		registerEtUsername = (EditText) findViewById(R.id.register_et_username);
		registerRbGenderM = (RadioButton) findViewById(R.id.register_rb_gender_m);
		registerRbGenderF = (RadioButton) findViewById(R.id.register_rb_gender_f);
		registerSelectDate = (Button) findViewById(R.id.register_select_date);
		registerEtPwd = (EditText) findViewById(R.id.register_et_pwd);
		registerEtPwd2 = (EditText) findViewById(R.id.register_et_pwd2);
		registerBtnRegister = (Button) findViewById(R.id.register_btn_register);
		themeName = (Button) findViewById(R.id.themem_btn_Name);
		themeName.setText("注册");
		themeBack = (Button) findViewById(R.id.theme_ll_back);
	}

	private void eventViews() {
		registerSelectDate.setOnClickListener(this);
		registerBtnRegister.setOnClickListener(this);
		themeBack.setOnClickListener(this);
	}

	/**
	 * Runs after eventViews because setOnClickListener makes a view clickable again, which would
	 * undo the setClickable(false) calls here.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			registerBtnRegister.setClickable(false);
		} else {
			// The null default means a missing key and an absent Bundle both end with the register
			// button disabled.
			phoneNumber = bundle.getString(IndexActivity.INDEX_PHONE_NUMBER,
					null);
			if (phoneNumber == null) {
				registerBtnRegister.setClickable(false);
			} else {
				registerEtPhoneNumber.setText(phoneNumber);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		assignViews();
		eventViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_select_date:
			selectDate();
			break;
		case R.id.register_btn_register:
			registerUser();
			break;
		case R.id.theme_ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Validation order is nickname, birthday chosen, password, confirmation, match, then a length
	 * of at least six. The first failure shows a toast and stops, and a mismatch also clears both
	 * password fields. Gender defaults to "男" unless the female radio button is checked.
	 */
	private void registerUser() {
		final String username = registerEtUsername.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		} else {
			String showText = registerSelectDate.getText().toString();
			// The button still showing its placeholder text means no date was picked; this relies
			// on selectDate replacing that text.
			if (showText.equals("选择日期")) {
				Toast.makeText(this, "请选择您的生日哦", Toast.LENGTH_SHORT).show();
			} else {
				String pwd = registerEtPwd.getText().toString().trim();
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					String pwd2 = registerEtPwd2.getText().toString().trim();
					if (TextUtils.isEmpty(pwd2)) {
						Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT)
								.show();
					} else if (!pwd.equals(pwd2)) {
						Toast.makeText(this, "您两次输入的密码不一样",
								Toast.LENGTH_SHORT).show();
						registerEtPwd.setText("");
						registerEtPwd2.setText("");
						registerEtPwd.setFocusable(true);
					} else {
						String gender = "男";
						if (registerRbGenderF.isChecked()) {
							gender = "女";
						}
						// Length is checked only after the match, so "12345" typed twice gets the
						// too-short message rather than the mismatch message.
						if (pwd.length() < 6) {
							Toast.makeText(this, "您设置的密码应该再长一些",
									Toast.LENGTH_SHORT).show();
						} else {
							// 至此,已经得到了手机号,昵称,生日,密码,性别,可以发起注册请求了
							final User user = new User();
							user.setMobilePhoneNumber(phoneNumber);// 获取上一个页面传过来的
							user.setUsername(username);
							user.setPassword(pwd);
							user.setGender(gender);
							user.setBirthday(birthday);
							progressDialog = ProgressDialog.show(
									RegisterActivity.this, "正在注册", "请稍候...");
							// signUp returns at once; each callback dismisses the progress dialog
							// before reacting.
							user.signUp(this, new SaveListener() {

								@Override
								public void onSuccess() {
									progressDialog.dismiss();
									Toast.makeText(RegisterActivity.this,
											"注册成功,请登录", Toast.LENGTH_SHORT)
											.show();
									Intent intent = new Intent(
											RegisterActivity.this,
											LoginActivity.class);
									intent.putExtra(
											IndexActivity.INDEX_PHONE_NUMBER,
											username);// 将昵称传给登录页面,默认在输入框里显示
									startActivity(intent);
									finish();
								}

								@Override
								public void onFailure(int code, String message) {
									Log.d("*****************", code + message);
									progressDialog.dismiss();
									// 9016 shows the network message; 202 reports a taken nickname
									// and clears that field; 209 reports an existing phone number
									// and opens login with it; any other code gets a generic
									// message.
									if (code == 9016) {
										Toast.makeText(RegisterActivity.this,
												"网络连接超时,请检查你的网络设置",
												Toast.LENGTH_SHORT).show();
									} else if (code == 202) {
										Toast.makeText(RegisterActivity.this,
												"昵称已经存在,请填写别的昵称哦",
												Toast.LENGTH_SHORT).show();
										registerEtUsername.setText("");
										registerEtUsername.setFocusable(true);
									} else if (code == 209) {
										Toast.makeText(RegisterActivity.this,
												"手机号已经存在,请登录",
												Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(
												RegisterActivity.this,
												LoginActivity.class);
										intent.putExtra(
												IndexActivity.INDEX_PHONE_NUMBER,
												phoneNumber);// 传递手机号码
										startActivity(intent);
										finish();
									} else {
										Toast.makeText(RegisterActivity.this,
												"注册失败,请稍候再试",
												Toast.LENGTH_SHORT).show();
									}
									// Re-registering the listener after any failure leaves the
									// register button clickable for another attempt.
									registerBtnRegister.setOnClickListener(RegisterActivity.this);
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Opens a picker starting at year 1992, month index 6, day 5. DatePicker months are
	 * zero-based, so picking that start date stores birthday "1992-7-5" and shows 1992年7月5日 on the
	 * button, whose new text is what lets registerUser's birthday check pass.
	 */
	private void selectDate() {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				String showBirthday = year + "年" + (monthOfYear + 1) + "月"
						+ dayOfMonth + "日";
				registerSelectDate.setText(showBirthday);
			}
		}, 1992, 6, 5).show();
	}
}
