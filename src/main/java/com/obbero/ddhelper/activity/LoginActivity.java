/*
 * Signs a user in by phone number and password against Bmob and mirrors the signed-in account into
 * the local SQLite table of UserInfo rows. onCreate binds the views, wires the click handlers and
 * then prefills the phone field, first from the stored user and then from an intent extra. A
 * successful login replaces the stored UserInfo rows with one built from the current Bmob user,
 * returns LOGIN_INDEX_RESULT and closes. The register link runs the SMS verification page and
 * hands the verified country code and phone to RegisterActivity.
 */
package com.obbero.ddhelper.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.obbero.ddhelper.R;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.bmob.User;
import com.obbero.ddhelper.pojo.sqlite.UserInfo;

import java.util.HashMap;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Result code set only on a successful login; the back button calls finish without setting any
     * result, so the caller can tell the two apart.
     */
    public static final int LOGIN_INDEX_RESULT = 2;

    private EditText loginEtPhone;
    private EditText loginEtPwd;
    private Button loginBtnLogin;
    private TextView loginTvRegister;
    private TextView loginTvForgetPwd;
    private Button themeName;
    private Button themeBack;
    private ImageView imageView;

    private ProgressDialog progressDialog;
    private String phoneNumber;
    private String pwd;

    /**
     * Must run before eventViews and initData, which dereference the fields assigned here; the
     * header button doubles as the page title.
     */
    private void assignViews() {
        imageView = (ImageView) findViewById(R.id.imageView);
        loginEtPhone = (EditText) findViewById(R.id.login_et_username);
        loginEtPwd = (EditText) findViewById(R.id.login_et_pwd);
        loginBtnLogin = (Button) findViewById(R.id.login_btn_login);
        loginTvRegister = (TextView) findViewById(R.id.login_tv_register);
        loginTvForgetPwd = (TextView) findViewById(R.id.login_tv_forgetPwd);

        themeName = (Button) findViewById(R.id.themem_btn_Name);
        themeName.setText("登录");
        themeBack = (Button) findViewById(R.id.theme_ll_back);
    }

    private void eventViews() {
        loginTvRegister.setOnClickListener(this);
        themeBack.setOnClickListener(this);
        loginBtnLogin.setOnClickListener(this);
    }

    /**
     * Fills the phone field from the stored user, or with the phone number or nickname passed in by
     * the caller.
     */
    private void initData() {
        try {
            // Reads the stored UserInfo rows sorted by id and takes the first; if no row comes
            // back, get(0) fails, the broad catch logs it and the field stays blank, and a
            // database error takes the same path.
            Selector selector = Selector.from(UserInfo.class).orderBy("id", true);
            UserInfo userLogin = (UserInfo) DdHelperApplication.dbUtils.findAll(selector).get(0);
            loginEtPhone.setText(userLogin.getUsername());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same key that registerUser puts on its intent; the value is shown in the field, and
        // login() later overwrites phoneNumber from the field.
        Bundle bundle = getIntent().getExtras();
        // Runs after the stored-user read, so a phone passed by the caller replaces it; when the
        // key is missing the default is the empty string, which blanks the field even if a stored
        // user was found.
        if (bundle != null) {
            phoneNumber = bundle.getString(IndexActivity.INDEX_PHONE_NUMBER, "");
            loginEtPhone.setText(phoneNumber);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        assignViews();
        eventViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.theme_ll_back:
                finish();
                break;
            case R.id.login_tv_register:
                smsDemo();
                break;
            case R.id.login_btn_login:
                login();
                break;
        }

    }

    private void login() {

        // Validation is sequential: an empty phone stops before the password is read, so one tap
        // shows at most one toast; both values are trimmed, so a password of only spaces counts as
        // empty.
        phoneNumber = loginEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
        } else {
            pwd = loginEtPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
            } else {
                User user = new User();
                user.setUsername(phoneNumber);
                user.setPassword(pwd);

                progressDialog = ProgressDialog.show(this, "正在登录", "请稍候...");
                user.login(this, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        String result = "";
                        //登录成功  将登录用户信息保存本地数据库
                        try {
                            // Clearing the table before saving leaves one UserInfo row, which
                            // MyHelperActivity reads with findFirst as the logged-in user; if the
                            // delete fails the save still runs and older rows remain.
                            DdHelperApplication.dbUtils.deleteAll(UserInfo.class);
                            result += "delete ok";
                        } catch (DbException e) {
                            e.printStackTrace();
                            result += "delete err";
                        }
                        // onSuccess receives no user object, so the fields are read back from the
                        // session cached by the Bmob SDK; the password slot is left null and the
                        // trailing long is stored as 0.
                        User user = BmobUser.getCurrentUser(LoginActivity.this, User.class);

                        UserInfo userInfo = new UserInfo(user.getObjectId(), user.getUsername()
                                , null, user.getEmail(), user.getMobilePhoneNumber()
                                , user.getGender(), user.getBirthday(), user.getAddress()
                                , user.getRemarks(), 0L);
                        try {
                            DdHelperApplication.dbUtils.save(userInfo);
                            result += "\n" + "save ok";
                        } catch (DbException e) {
                            e.printStackTrace();
                            result += "\n" + "save err";
                        }
                        // Dismiss, result and finish run whether or not the local save succeeded,
                        // so the caller can receive LOGIN_INDEX_RESULT while the local table is
                        // empty.
                        progressDialog.dismiss();
                        setResult(LOGIN_INDEX_RESULT);
                        finish();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        progressDialog.dismiss();
                        // The error code picks the toast: 9016 shows a network timeout message,
                        // 101 a wrong nickname-or-password message and also clears the password
                        // field for re-entry, and any other code a generic retry message.
                        if (i == 9016) {
                            Toast.makeText(LoginActivity.this, "网络连接超时,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                        } else if (i == 101) {
                            Toast.makeText(LoginActivity.this, "昵称或密码错误", Toast.LENGTH_SHORT).show();
                            loginEtPwd.setText("");
                            loginEtPwd.setFocusable(true);
                        } else {
                            Toast.makeText(LoginActivity.this, "登录失败,请稍候再试!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }


    }

    private void smsDemo() {
        RegisterPage registerPage = new RegisterPage();
        registerPage.setRegisterCallback(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Only a completed verification continues, with the country code and number read
                // from the data map under the keys below; any other result is ignored.
                if (result == SMSSDK.RESULT_COMPLETE) {
// 处理成功的结果
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String country = (String) phoneMap.get("country");// 国家代码
                    String phone = (String) phoneMap.get("phone");// 手机号码
                    registerUser(country, phone);
                }
            }
        });
        registerPage.show(this);
    }

    /**
     * The parameter shadows the phoneNumber field, so the field is untouched; the extras use the
     * same IndexActivity keys that initData reads back.
     */
    private void registerUser(String country, String phoneNumber) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra(IndexActivity.INDEX_COUNTRY, country);
        intent.putExtra(IndexActivity.INDEX_PHONE_NUMBER, phoneNumber);
        startActivity(intent);

    }
}
