/*
 * Shows the signed-in user's profile summary from the first UserInfo row in the local xUtils
 * database. From here the user can open the personal-info and my-helper screens, share a text, or
 * change their password. onCreate binds views, wires clicks, then loads the user; with no stored
 * user the screen closes at once. Tapping the modify-password text hides the helper and share
 * sections and reveals the password form. Submitting the form validates three fields locally
 * before calling Bmob's updateCurrentUserPassword, and both outcomes restore the sections, hide
 * the form, dismiss the progress dialog and clear every field.
 */
package com.obbero.ddhelper.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.UpdateListener;

import com.lidroid.xutils.exception.DbException;
import com.obbero.ddhelper.R;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.bmob.User;
import com.obbero.ddhelper.pojo.sqlite.UserInfo;

public class PersonCenterActivity extends Activity implements
		View.OnClickListener {
	private ImageView personCenterIvUserImage;
	private TextView personCenterTvUsername;
	private TextView personCenterTvPhone;
	private TextView personCenterTvInfo;
	private TextView personCenterTvPinglun;
	private TextView personCenterTvMyHelper;
	private TextView personCenterTvShare;
	private Button themeLlBack;
	private Button thememBtnName;
	private Button thememBtnShaixuan;
	private Button thememBtnRight;
	private TextView personCenterTvModifyPassword;
	private LinearLayout personCenterLlModidfyPassword;
	private EditText personCenterEtModifyPassword;
	private EditText personCenterEtModifyPassword2;
	private View personCenterBtnModifyPassword;
	private LinearLayout personCenterLlHelper;
	private LinearLayout personCenterLlShare;
	/**
	 * Local copy of the stored user, set once in init; it stays null, and the activity finishes,
	 * when the database has no row or the lookup throws.
	 */
	private UserInfo userInfo;
	private EditText personCenterEtOldPassword;
	/**
	 * Progress dialog created for each password-change request; the request callbacks dismiss
	 * whichever dialog was last assigned here.
	 */
	private ProgressDialog dialog;

	private void assginViews() {
		personCenterIvUserImage = (ImageView) findViewById(R.id.person_center_iv_user_image);
		personCenterTvUsername = (TextView) findViewById(R.id.person_center_tv_username);
		personCenterTvPhone = (TextView) findViewById(R.id.person_center_tv_phone);
		personCenterTvInfo = (TextView) findViewById(R.id.person_center_tv_info);
		personCenterTvPinglun = (TextView) findViewById(R.id.person_center_tv_pinglun);
		personCenterTvMyHelper = (TextView) findViewById(R.id.person_center_tv_my_helper);
		personCenterTvShare = (TextView) findViewById(R.id.person_center_tv_share);
		themeLlBack = (Button) findViewById(R.id.theme_ll_back);
		thememBtnName = (Button) findViewById(R.id.themem_btn_Name);
		thememBtnShaixuan = (Button) findViewById(R.id.themem_btn_shaixuan);
		thememBtnRight = (Button) findViewById(R.id.themem_btn_right);
		personCenterTvModifyPassword = (TextView) findViewById(R.id.person_center_tv_modify_password);
		personCenterLlModidfyPassword = (LinearLayout) findViewById(R.id.person_center_ll_modify_password);
		personCenterEtModifyPassword = (EditText) findViewById(R.id.person_center_et_modify_password);
		personCenterEtModifyPassword2 = (EditText) findViewById(R.id.person_center_et_modify_password2);
		personCenterBtnModifyPassword = findViewById(R.id.person_center_btn_modify_password);
		personCenterLlHelper = (LinearLayout) findViewById(R.id.person_center_ll_helper);
		personCenterLlShare = (LinearLayout) findViewById(R.id.person_center_ll_share);
		personCenterEtOldPassword = (EditText) findViewById(R.id.person_center_et_old_password);
	}

	private void eventViews() {
		thememBtnName.setText("个人中心");
		// The right title-bar button has no action on this screen, so it is removed from the
		// layout rather than left blank.
		thememBtnRight.setVisibility(View.GONE);
		themeLlBack.setOnClickListener(this);
		personCenterTvMyHelper.setOnClickListener(this);
		personCenterTvInfo.setOnClickListener(this);
		personCenterTvShare.setOnClickListener(this);
		personCenterTvModifyPassword.setOnClickListener(this);
		// 设置修改密码
		personCenterBtnModifyPassword.setOnClickListener(this);
	}

	/**
	 * Reads the first UserInfo row. A DbException is only printed, which leaves userInfo null, so
	 * the screen finishes exactly as when no row exists. Only a gender of "男" swaps the avatar to
	 * the male image; any other value keeps the layout's default picture.
	 */
	private void init() {
		try {
			userInfo = DdHelperApplication.dbUtils
					.findFirst(UserInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (userInfo == null) {
			// finish() does not end this method; the else branch is what keeps the null userInfo
			// from being dereferenced below.
			finish();
		} else {
			if (userInfo.getGender().equals("男")) {
				personCenterIvUserImage.setImageResource(R.mipmap.person_image_m);
			}
			personCenterTvPhone.setText(userInfo.getMobilePhoneNumber());
			personCenterTvUsername.setText(userInfo.getUsername());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		assginViews();
		eventViews();
		// init runs last because it writes into the views that assginViews must have bound first.
		init();
	}

	/**
	 * Dispatches on view id; only the ids given this listener in eventViews can reach these cases.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.theme_ll_back:
			finish();
			break;
		case R.id.person_center_tv_info:
			startActivity(new Intent(PersonCenterActivity.this,
					PersonalInfoActivity.class));
			break;
		case R.id.person_center_tv_my_helper:
			startActivity(new Intent(PersonCenterActivity.this,
					MyHelperActivity.class));
			break;
		case R.id.person_center_tv_share:
			shareText();
			break;
		case R.id.person_center_tv_modify_password:
			modifyPassword();
			break;
		case R.id.person_center_btn_modify_password:
			modifyPasswordTwo();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the old password, the new password and the confirmation in that order, each trimmed,
	 * and stops at the first empty one with a toast. A mismatch between new password and
	 * confirmation clears both so the pair is retyped. Only when every check passes does it show
	 * the progress dialog and start the update.
	 */
	private void modifyPasswordTwo() {
		//第一个输入EditText——>OLD
		String oldPassword = personCenterEtOldPassword.getText().toString().trim();
		if (TextUtils.isEmpty(oldPassword)) {
			Toast.makeText(this, "请输入您现在的密码", Toast.LENGTH_SHORT).show();
			personCenterEtOldPassword.setFocusable(true);
		} else {
			//第二个输入EditText——>NEW
			String password = personCenterEtModifyPassword.getText()
					.toString().trim();
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
				personCenterEtModifyPassword.setFocusable(true);
			} else {
				String password2 = personCenterEtModifyPassword2.getText()
						.toString().trim();
				if (TextUtils.isEmpty(password2)) {
					Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT)
							.show();
					personCenterEtModifyPassword2.setFocusable(true);
				} else if (!password.equals(password2)) {
					Toast.makeText(this, "两次密码不一样",
							Toast.LENGTH_SHORT).show();
					personCenterEtModifyPassword.setText("");
					personCenterEtModifyPassword2.setText("");
				} else {
					// 发起请求
					User user = new User();
					user.setPassword(password);

					// The dialog is shown before the request starts so that whichever callback
					// fires can dismiss it.
					dialog = ProgressDialog.show(
							PersonCenterActivity.this, "正在修改",
							"请稍候...");
					// Sends the old and new password strings with the listener; the result arrives
					// later through onSuccess or onFailure on the listener below.
					User.updateCurrentUserPassword(getApplicationContext(), oldPassword, password, new UpdateListener() {

						@Override
						public void onSuccess() {
							Toast.makeText(PersonCenterActivity.this,
									"修改成功", Toast.LENGTH_SHORT).show();
							personCenterLlShare
									.setVisibility(View.VISIBLE);
							personCenterLlHelper
									.setVisibility(View.VISIBLE);
							personCenterLlModidfyPassword
									.setVisibility(View.GONE);
							dialog.dismiss();
							personCenterEtModifyPassword.setText("");
							personCenterEtModifyPassword2.setText("");
							personCenterEtOldPassword.setText("");
						}

						@Override
						public void onFailure(int code, String message) {
							// Maps failure codes to messages: 9016 gets the network-failure text
							// and 9010 the timeout text. Code 210 gets the wrong-password text and
							// also clears the old-password field. Any other code gets a generic
							// message and is logged with its code and message.
							if (code == 9016) {
								Toast.makeText(PersonCenterActivity.this,
										"网络连接失败,请检查网络设置", Toast.LENGTH_SHORT).show();
							} else if (code == 9010) {
								Toast.makeText(PersonCenterActivity.this,
										"网络连接超时,请检查网络设置", Toast.LENGTH_SHORT).show();
							} else if (code == 210) {
								Toast.makeText(PersonCenterActivity.this,
										"密码输入错误，请输入正确的密码", Toast.LENGTH_SHORT).show();
								personCenterEtOldPassword.setText("");
							} else {
								Toast.makeText(PersonCenterActivity.this,
										"修改失败,请稍候再试", Toast.LENGTH_SHORT).show();
								Log.e("<<<<<<<<<<", code+"-->"+message);
							}
							// Whatever the failure, the screen returns to its normal state: both
							// sections visible, the form hidden, the dialog gone and all three
							// inputs emptied.
							personCenterLlShare.setVisibility(View.VISIBLE);
							personCenterLlHelper.setVisibility(View.VISIBLE);
							personCenterLlModidfyPassword
									.setVisibility(View.GONE);
							dialog.dismiss();
							personCenterEtModifyPassword.setText("");
							personCenterEtModifyPassword2.setText("");
							personCenterEtOldPassword.setText("");
						}
					});
				}
			}
		}
	}

	/**
	 * Swaps the helper and share sections for the password form; the request callbacks perform the
	 * reverse swap.
	 */
	private void modifyPassword() {
		personCenterLlHelper.setVisibility(View.GONE);
		personCenterLlShare.setVisibility(View.GONE);
		personCenterLlModidfyPassword.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends a plain-text ACTION_SEND intent so the system offers the apps that accept shared text;
	 * the intent goes straight to startActivity without a chooser.
	 */
	private void shareText() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT,
				"我正在使用\"滴滴救援\",很好用,你也来用用吧!http://www.baidu.com");
		startActivity(intent);
	}
}
