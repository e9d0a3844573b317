/*
 * Displays the stored user's username, phone, email, birthday and address from the first local
 * UserInfo row, and lets the user edit only the address. The right title-bar button swaps the
 * address text for an edit box and a save button. Saving copies the text back, updates the address
 * on the server through Bmob's User.update using the stored objectId, and on success writes the
 * address column to the local database. Views and click listeners are set up together in
 * assignViews, then initData fills them.
 */
package com.obbero.ddhelper.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.UpdateListener;

import com.lidroid.xutils.exception.DbException;
import com.obbero.ddhelper.R;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.bmob.User;
import com.obbero.ddhelper.pojo.sqlite.UserInfo;

public class PersonalInfoActivity extends AppCompatActivity implements
		View.OnClickListener {
	private ImageView personCenterIvImage;
	private TextView personalInfoUsername;
	private TextView personalInfoPhone;
	private TextView personalInfoEmail;
	private TextView personalInfoBirthday;
	private TextView personalInfoAddress;
	private Button buttonAddress;
	private EditText editTextAddress;
	private Button themeLlBack;
	private Button thememBtnName;
	private Button thememBtnShaixuan;
	private Button thememBtnRight;
	/**
	 * Loaded in initData and edited in place when the address is saved, so the local row update on
	 * success writes the new value.
	 */
	private UserInfo userInfo;

	private void assignViews() {
		personCenterIvImage = (ImageView) findViewById(R.id.person_center_iv_image);
		personalInfoUsername = (TextView) findViewById(R.id.personal_info_username);
		personalInfoPhone = (TextView) findViewById(R.id.personal_info_phone);
		personalInfoEmail = (TextView) findViewById(R.id.personal_info_email);
		personalInfoBirthday = (TextView) findViewById(R.id.personal_info_birthday);
		personalInfoAddress = (TextView) findViewById(R.id.personal_info_address);

		editTextAddress = (EditText) findViewById(R.id.personal_info_et_address);
		buttonAddress = (Button) findViewById(R.id.personal_info_btn_address);

		themeLlBack = (Button) findViewById(R.id.theme_ll_back);
		themeLlBack.setOnClickListener(this);
		thememBtnName = (Button) findViewById(R.id.themem_btn_Name);
		thememBtnName.setText("个人信息");
		thememBtnShaixuan = (Button) findViewById(R.id.themem_btn_shaixuan);
		thememBtnRight = (Button) findViewById(R.id.themem_btn_right);
		thememBtnRight
				.setBackgroundResource(R.mipmap.personal_info_update);
		thememBtnRight.setOnClickListener(this);

		buttonAddress.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		assignViews();
		initData();
	}

	/**
	 * A DbException skips all the remaining setText calls and leaves the layout defaults in place.
	 * Only the gender "女" switches the avatar to the female image.
	 */
	private void initData() {
		try {
			userInfo = DdHelperApplication.dbUtils
					.findFirst(UserInfo.class);
			personalInfoUsername.setText(userInfo.getUsername());
			if (userInfo.getGender().equals("女")) {

				personCenterIvImage.setImageResource(R.mipmap.person_image_f);
			}
			personalInfoAddress.setText(userInfo.getAddress());
			personalInfoBirthday.setText(userInfo.getBirthday());
			personalInfoEmail.setText(userInfo.getEmail());
			personalInfoPhone.setText(userInfo.getMobilePhoneNumber());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.theme_ll_back:
			finish();
			break;
		case R.id.personal_info_btn_address:
			// Copies the edited text back and returns to read mode before the request is sent, so
			// the new address is displayed whether or not the save succeeds.
			personalInfoAddress.setText(editTextAddress.getText());
			personalInfoAddress.setVisibility(View.VISIBLE);
			editTextAddress.setVisibility(View.GONE);
			buttonAddress.setVisibility(View.GONE);

			// Appending "" turns the CharSequence from getText into a String.
			userInfo.setAddress(personalInfoAddress.getText()+"");

			// 传输数据
			User user = new User();
			user.setAddress(userInfo.getAddress());
			// The fresh User carries only the address, so only that field is sent, targeted at the
			// stored user's objectId.
			user.update(this, userInfo.getObjectId(), new UpdateListener() {

				@Override
				public void onSuccess() {
					Toast.makeText(PersonalInfoActivity.this, "保存成功",
							Toast.LENGTH_SHORT).show();
					// On success only the "address" column of the local row is rewritten.
					personalInfoAddress.setText(userInfo.getAddress());
					try {
						DdHelperApplication.dbUtils.update(userInfo,
								 "address");
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String message) {
					// On failure userInfo and the displayed text keep the new address, but the
					// local database row is left untouched.
					if (code == 9016) {
						Toast.makeText(PersonalInfoActivity.this,
								"网络连接错误,请检查网络设置",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PersonalInfoActivity.this,
								"保存失败,请稍候再试哦,亲",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			break;
		// Enters edit mode, pre-filling the edit box with the address currently shown.
		case R.id.themem_btn_right:
			personalInfoAddress.setVisibility(View.GONE);
			editTextAddress.setVisibility(View.VISIBLE);
			buttonAddress.setVisibility(View.VISIBLE);
			editTextAddress.setText(personalInfoAddress.getText());
			break;
		default:
			break;
		}
	}
}
