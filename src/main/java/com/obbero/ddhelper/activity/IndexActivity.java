/*
 * Home screen with a map centred on the device position, shortcut buttons to other screens, and a
 * left sliding menu that shows either login and register buttons or the stored user's profile.
 * onCreate builds the layout, attaches the sliding menu and finds its views, then initData fills
 * in the profile and starts a background wait for a position to mark on the map. The presence of a
 * locally stored UserInfo row stands for being logged in: it switches the menu to the profile
 * panel, the person-centre button checks it, deleting it logs out, and returning from login or
 * registration checks it again. The back key has to be pressed twice within two seconds to leave.
 */
package com.obbero.ddhelper.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.exception.DbException;
import com.obbero.ddhelper.R;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.sqlite.UserInfo;

import java.util.Calendar;
import java.util.HashMap;

public class IndexActivity extends Activity implements View.OnClickListener {
    private LinearLayout indexImageView;
    private MapView mapView;
    private Button themeName;
    private Button themeBack;
    private Button themeRight;
    /**
     * Request code for the login screen; onActivityResult does not read it and refreshes the login
     * state for any result.
     */
    public static final int INDEX_LOGIN_REQUEST = 0x01;
    /**
     * These two keys carry the SMS-verified country and phone number into the registration screen.
     */
    public static final String INDEX_COUNTRY = "index_country";
    public static final String INDEX_PHONE_NUMBER = "index_phone_number";
    private ProgressDialog dialog;
    private Button indexBtnDemo;
    private Button indexBtnHelper;
    private Button indexBtnYuyue;
    private Button indexBtnPinglun;
    private Button indexBtnTousu;
    private Button indexBtnTousujiankong;
    private Button indexBtnPersonCenter;
    private BaiduMap map;
    private Button slidingMenuBtnLogin;
    private Button slidingMenuBtnRegister;
    private SlidingMenu slidingMenu;
    private Button slidingMenuMainBtnModifyUserInfo;
    private TextView slidingMenuMainWithLoginUserName;
    private TextView slidingMenuMainWithLoginUserGender;
    private TextView slidingMenuMainWithLoginUserAge;
    private TextView slidingMenuMainWithLoginUserAddress;
    private TextView slidingMenuMainWithLoginUserPhone;
    private TextView slidingMenuMainWithLoginUserRemarks;
    private LinearLayout slidingMenuMainWithoutLogin;
    private LinearLayout slidingMenuMainWithLogin;
    private ImageView slidingMenuMainWithLoginUserImage;
    private UserInfo userInfo;

    /**
     * The menu layout is inflated apart from the activity layout, so its views are looked up in v
     * rather than with the activity's findViewById.
     */
    private void assignSlidingMenuViews(View v) {
        slidingMenuMainWithLogin = (LinearLayout) v.findViewById(R.id.sliding_menu_main_with_login);
        slidingMenuMainWithLoginUserImage = (ImageView)v.findViewById(R.id.sliding_menu_main_with_login_user_image);
        slidingMenuMainWithLoginUserName = (TextView) v.findViewById(R.id.sliding_menu_main_with_login_user_name);
        slidingMenuMainWithLoginUserGender = (TextView) v.findViewById(R.id.sliding_menu_main_with_login_user_gender);
        slidingMenuMainWithLoginUserAge = (TextView) v.findViewById(R.id.sliding_menu_main_with_login_user_age);
        slidingMenuMainWithLoginUserAddress = (TextView) v.findViewById(R.id.sliding_menu_main_with_login_user_address);
        slidingMenuMainWithLoginUserPhone = (TextView) v.findViewById(R.id.sliding_menu_main_with_login_user_phone);
        slidingMenuMainWithLoginUserRemarks = (TextView) v.findViewById(R.id.sliding_menu_main_with_login_user_remarks);
        slidingMenuMainBtnModifyUserInfo = (Button) v.findViewById(R.id.sliding_menu_main_btn_modify_user_info);

        slidingMenuMainWithoutLogin = (LinearLayout) v.findViewById(R.id.sliding_menu_main_without_login);
        slidingMenuBtnLogin = (Button) v.findViewById(R.id.sliding_menu_btn_login);
        slidingMenuBtnRegister = (Button) v.findViewById(R.id.sliding_menu_btn_register);
    }

    /**
     * Must follow assignSlidingMenuViews, which sets these buttons.
     */
    private void eventSlidingMenuViews() {
        slidingMenuBtnLogin.setOnClickListener(this);
        slidingMenuBtnRegister.setOnClickListener(this);
        slidingMenuMainBtnModifyUserInfo.setOnClickListener(this);
    }


    /**
     * Sets up the shared title bar for the home screen: a fixed title, a hidden back button and a
     * right button labelled as help.
     */
    private void assignViews() {
        themeName = (Button) findViewById(R.id.themem_btn_Name);
        themeName.setText("滴滴救援");
        themeBack = (Button) findViewById(R.id.theme_ll_back);
        themeBack.setVisibility(View.INVISIBLE);
        themeRight = (Button) findViewById(R.id.themem_btn_right);
        themeRight.setText("帮助");
        indexBtnDemo = (Button) findViewById(R.id.index_btn_demo);
        indexBtnHelper = (Button) findViewById(R.id.index_btn_helper);
        indexBtnYuyue = (Button) findViewById(R.id.index_btn_yuyue);
        indexBtnPinglun = (Button) findViewById(R.id.index_btn_pinglun);
        indexBtnTousu = (Button) findViewById(R.id.index_btn_tousu);
        indexBtnTousujiankong = (Button) findViewById(R.id.index_btn_tousujiankong);
        indexBtnPersonCenter = (Button) findViewById(R.id.index_btn_person_center);
    }

    /**
     * Besides the click listeners, this finds the map view that initData needs, so it must run
     * before initData.
     */
    private void eventViews() {
        indexBtnHelper.setOnClickListener(this);
        indexBtnPersonCenter.setOnClickListener(this);
        indexBtnDemo.setOnClickListener(this);
        indexImageView = (LinearLayout) findViewById(R.id.index_imageView);
        mapView = (MapView) findViewById(R.id.index_map_demo);
    }

    /**
     * Any exception in this block, such as a null row when nobody is logged in, jumps to the empty
     * catch before the switch to the profile panel, so the login buttons stay showing.
     */
    private void initData() {
        try {
            userInfo = DdHelperApplication.dbUtils.findFirst(UserInfo.class);
            slidingMenuMainWithLoginUserName.append(userInfo.getUsername());
            slidingMenuMainWithLoginUserGender.append(userInfo.getGender());
            // The first four characters of the birthday are parsed as the year; the age is the
            // current year minus that, with no month or day taken into account, so 1990 and a
            // current year of 2020 append 30.
            int birthYear = Integer.parseInt(userInfo.getBirthday().substring(0, 4));
            Calendar c = Calendar.getInstance();
            int nowYear = c.get(Calendar.YEAR);
            slidingMenuMainWithLoginUserAge.append("" +(nowYear-birthYear));
            // The address is the only field checked for null; the others are appended as they are.
            if(userInfo.getAddress()!=null){
                slidingMenuMainWithLoginUserAddress.append(userInfo.getAddress());
            }
            slidingMenuMainWithLoginUserPhone.append(userInfo.getMobilePhoneNumber());
            // Female users get the female portrait; everyone else keeps the image set by the
            // layout.
            if(userInfo.getGender().equals("女")){
                slidingMenuMainWithLoginUserImage.setImageDrawable(getResources().getDrawable(R.mipmap.person_image_f));
            }

            slidingMenuMainWithoutLogin.setVisibility(View.GONE);
            slidingMenuMainWithLogin.setVisibility(View.VISIBLE);

        }catch(Exception e){
        }


        /**
         * 获取地图控制器类
         */
        map = mapView.getMap();

        // The position is awaited off the UI thread behind a progress dialog, so the screen is not
        // blocked while no position is known yet.
        new AsyncTask<Void, String, String>() {
            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(IndexActivity.this, "正在加载中...", "请稍候");
            }

            @Override
            protected String doInBackground(Void... params) {
                double la = DdHelperApplication.latitude;
                double lo = DdHelperApplication.longitude;
                // Rereads the application-wide coordinates until latitude is at most 90 and
                // longitude at most 180; for example 31.2 and 121.5 end the loop, while any
                // longitude above 180 keeps it going.
                while (la > 90 || lo > 180) {
                    la = DdHelperApplication.latitude;
                    lo = DdHelperApplication.longitude;
                }
                final LatLng point = new LatLng(la, lo);

                // Centres the map on the position at zoom level 14 and drops a marker there, on the
                // UI thread that the map belongs to.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(14).build()));

                        OverlayOptions option = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding));
                        map.addOverlay(option);
                    }
                });

                // The result is unused; onPostExecute only closes the dialog.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the UI thread once doInBackground returns, which is only after a
                // position in range was found.
                dialog.dismiss();
            }
        }.execute();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        assignViews();
        eventViews();
        // showSlidingMenu has to come before initData, because initData writes into the menu's
        // views.
        showSlidingMenu();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // The menu key opens or closes the sliding menu, and the event still goes on to the
            // default handling.
            case KeyEvent.KEYCODE_MENU:
                slidingMenu.toggle();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    long time = 0;

    @Override
    public void onBackPressed() {
        // The first press, or any press more than 2000 ms after the last prompt, shows the prompt
        // and restarts the window; a prompt at time t followed by a press at t+1500 closes the
        // screen, but a press at t+2500 only prompts again.
        if (time <= 0) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            time = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - time > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            time = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_btn_demo:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.index_btn_helper:
                startActivity(new Intent(this, RescueActivity.class));
                break;
            // The stored user row is the login check; when it is missing or cannot be read, the
            // menu is toggled to show the login buttons and break skips opening the person centre.
            case R.id.index_btn_person_center:
                try {
                    userInfo = DdHelperApplication.dbUtils.findFirst(UserInfo.class);
                    if(userInfo==null) {
                        slidingMenu.toggle();
                        Toast.makeText(this,"您还没有登录",Toast.LENGTH_LONG).show();
                        break;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    slidingMenu.toggle();
                    Toast.makeText(this,"您还没有登录",Toast.LENGTH_LONG).show();
                    break;
                }
                startActivity(new Intent(this, PersonCenterActivity.class));
                break;
            case R.id.sliding_menu_main_btn_modify_user_info:
                try {
                    // Removing every stored UserInfo row is what logs the user out; the home
                    // screen then closes even if the delete failed.
                    DdHelperApplication.dbUtils.deleteAll(UserInfo.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.sliding_menu_btn_login:
                // Started for a result so that onActivityResult can refresh the menu after login.
                startActivityForResult(new Intent(this,LoginActivity.class),INDEX_LOGIN_REQUEST);
                break;
            case R.id.sliding_menu_btn_register:
                // Registration first verifies the phone number by SMS, then moves on to the
                // registration screen.
                smsDemo();
                break;
        }
    }

    /**
     * 显示侧滑栏
     */
    private void showSlidingMenu() {
        View v = getLayoutInflater().inflate(R.layout.sliding_menu_main, null);
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        // The menu comes from the left, leaves 200 pixels of the content showing, can be dragged
        // open from anywhere on the screen and fades by 0.55 while it slides.
        slidingMenu.setBehindOffset(200);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setFadeDegree(0.55f);
        // The menu is attached around the activity's content, so setContentView must already have
        // run.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(v);
        assignSlidingMenuViews(v);
        eventSlidingMenuViews();
    }

    /**
     * 短信注册
     */
    private void smsDemo() {
        RegisterPage registerPage = new RegisterPage();
        registerPage.setRegisterCallback(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Only a completed verification is acted on; its data is a map whose country and
                // phone entries are passed on to the registration screen.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String country = (String) phoneMap.get("country");
                    String phone = (String) phoneMap.get("phone");
                    registerUser(country, phone);
                }
            }
        });
        registerPage.show(this);
    }

    /**
     * 注册用户
     * @param country
     * @param phone
     */
    private void registerUser(String country, String phone) {
        Intent registerIntent = new Intent(this,RegisterActivity.class);
        registerIntent.putExtra(INDEX_COUNTRY,country);
        registerIntent.putExtra(INDEX_PHONE_NUMBER,phone);
        // Request code 4 is not checked; onActivityResult handles every result the same way.
        startActivityForResult(registerIntent,4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, successful or not, checks the stored user again and updates the
        // menu.
        userIsLogin();
    }

    /**
     * 检查用户是否登录
     */
    private void userIsLogin() {
        // Unlike initData, a missing row is checked for explicitly and leaves the menu unchanged,
        // and only a DbException is caught here.
        try {
            userInfo = DdHelperApplication.dbUtils.findFirst(UserInfo.class);
            if(userInfo!=null) {
                slidingMenuMainWithoutLogin.setVisibility(View.GONE);
                slidingMenuMainWithLogin.setVisibility(View.VISIBLE);

                slidingMenuMainWithLoginUserName.append(userInfo.getUsername());
                slidingMenuMainWithLoginUserGender.append(userInfo.getGender());
                // The age uses the same rule as initData: current year minus the first four
                // characters of the birthday.
                int birthYear = Integer.parseInt(userInfo.getBirthday().substring(0,4));
                Calendar c = Calendar.getInstance();
                int nowYear = c.get(Calendar.YEAR);
                slidingMenuMainWithLoginUserAge.append(""+(nowYear-birthYear));
                if(userInfo.getAddress()!=null){
                    slidingMenuMainWithLoginUserAddress.append(userInfo.getAddress());
                }
                slidingMenuMainWithLoginUserPhone.append(userInfo.getMobilePhoneNumber());
                if(userInfo.getGender().equals("女")){
                    slidingMenuMainWithLoginUserImage.setImageDrawable(getResources().getDrawable(R.mipmap.person_image_f));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
