/*
 * Robolectric tests for the launch path and the home screen. They cover WelcomeActivity's
 * three-page guide and its first-start flag, and the shop lookup run from the first successful
 * fix. They also cover IndexActivity's map, sliding-menu panels, back-press exit and buttons, plus
 * the demo screen. Positions come from simulated GPS fixes and shops from records saved on the
 * back end, both through AppTest helpers. The tests reach the SlidingMenu only by climbing from a
 * button inside it.
 */
package com.obbero.ddhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obbero.ddhelper.activity.IndexActivity;
import com.obbero.ddhelper.activity.LoginActivity;
import com.obbero.ddhelper.activity.MainActivity;
import com.obbero.ddhelper.activity.PersonCenterActivity;
import com.obbero.ddhelper.activity.RegisterActivity;
import com.obbero.ddhelper.activity.RescueActivity;
import com.obbero.ddhelper.activity.WelcomeActivity;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.sqlite.BusinessInfo;
import com.obbero.ddhelper.pojo.sqlite.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;

/** The guide, the app's start, the home screen and the demo screen. */
public class HomeTest extends AppTest {

    /**
     * Walks up the login button's parents until it meets the SlidingMenu. If no ancestor is one,
     * the walk fails with an exception once getParent stops returning a View.
     */
    private static SlidingMenu menu(IndexActivity index) {
        View v = index.findViewById(R.id.sliding_menu_btn_login);
        while (!(v instanceof SlidingMenu)) {
            v = (View) v.getParent();
        }
        return (SlidingMenu) v;
    }

    /** The launcher's guide pages, its dots and start button, the stored flag and the later skip. */
    @Test
    public void guideShowsThreePagesThenStartsTheHomeScreenOnce() {
        fix(30.0, 120.0);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = open(WelcomeActivity.class, launch);
        ViewPager pager = welcome.findViewById(R.id.view_pager_yingdao);
        LinearLayout dots = welcome.findViewById(R.id.ll_pointer);
        assertEquals(3, pager.getAdapter().getCount());
        View start = welcome.findViewById(R.id.welcome_btn_start);
        // The start button shows only on the last page (index 2) and hides again when the pager
        // moves back.
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, start.getVisibility());
        // The dot for the current page, here page 1, uses icon02, and the other dots use icon01.
        for (int i = 0; i < 3; i++) {
            int icon = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == 1 ? R.drawable.icon02 : R.drawable.icon01, icon);
        }
        pager.setCurrentItem(2);
        click(welcome, R.id.welcome_btn_start);
        // The default true would come back only if the flag was never written, so false shows that
        // pressing start stored it.
        assertFalse(welcome.getSharedPreferences("DdHelper.xml", 0).getBoolean("is_application_frist_start", true));
        assertTrue(welcome.isFinishing());
        open(IndexActivity.class, started(welcome, IndexActivity.class));
        // A second launch reads the stored flag and goes straight to the home screen, finishing
        // without showing the guide.
        WelcomeActivity again = open(WelcomeActivity.class, launch);
        started(again, IndexActivity.class);
        assertTrue(again.isFinishing());
    }

    /** A failed first attempt is no position: the shops load around the fix that comes next. */
    @Test
    public void startLoadsShopsAroundTheFixWithTheirDistances() throws Exception {
        // Distances from the fix at (30.0, 120.0) are as follows. near is 0.01° north, about 1112
        // m; edge is 0.3° north, about 33 km; far is 0.6° east, about 58 km at this latitude. Only
        // near ends up cached.
        shop("near", 30.01, 120.0, true);
        shop("edge", 30.3, 120.0, true);
        shop("far", 30.0, 120.6, true);
        // Location is switched off for a second so the first attempt ends in an error, and no
        // lookup may run on that result.
        failedAttempt();
        fix(30.0, 120.0);
        List<BusinessInfo> cached = DdHelperApplication.dbUtils.findAll(BusinessInfo.class);
        assertEquals(1, cached.size());
        assertEquals("near", cached.get(0).getUsername());
        // getJl holds the distance in metres: 0.01° of latitude is about 1112 m, checked to within
        // 1.
        assertEquals(1112, cached.get(0).getJl(), 1);
    }

    /** The map centred on the fix with a marker, the logged-out panel and the menu key. */
    @Test
    public void homeScreenCentresTheMapOnTheFix() {
        fix(30.0, 120.0);
        // Runs each AsyncTask on a real worker thread and joins it, so the task body runs off the
        // main thread yet is done before open returns.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        IndexActivity index = open(IndexActivity.class);
        BaiduMap map = ((MapView) index.findViewById(R.id.index_map_demo)).getMap();
        MapStatus status = map.getMapStatus();
        assertEquals(30.0, status.target.latitude, 1e-9);
        // The map is centred on the fix at zoom 14, and the first overlay is a marker at the fix.
        assertEquals(14f, status.zoom, 0f);
        assertEquals(120.0, ((MarkerOptions) map.getOverlays().get(0)).getPosition().longitude, 1e-9);
        assertEquals(View.VISIBLE, index.findViewById(R.id.sliding_menu_main_without_login).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.sliding_menu_main_with_login).getVisibility());
        assertFalse(menu(index).isMenuShowing());
        // The menu key toggles the sliding menu: the first press opens it and the second closes
        // it.
        index.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(menu(index).isMenuShowing());
        index.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(menu(index).isMenuShowing());
    }

    /** Logged out, person centre opens the menu and toasts; back exits only on a press within 2 s. */
    @Test
    public void loggedOutPersonCentreAndBackPresses() {
        fix(30.0, 120.0);
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.index_btn_person_center);
        assertTrue(menu(index).isMenuShowing());
        assertEquals("您还没有登录", toast());
        // While logged out, the person centre button starts no screen.
        assertNull(shadowOf(index).getNextStartedActivity());
        // No clock time is advanced between the two presses, so the second falls inside the exit
        // window.
        index.onBackPressed();
        assertEquals("再按一次退出", toast());
        assertFalse(index.isFinishing());
        index.onBackPressed();
        assertTrue(index.isFinishing());
    }

    /** The stored user's panel; person centre opens; modify-user-info drops the user and closes. */
    @Test
    public void loggedInPanelAndModifyUserInfo() throws Exception {
        loggedIn();
        fix(30.0, 120.0);
        IndexActivity index = open(IndexActivity.class);
        assertEquals(View.GONE, index.findViewById(R.id.sliding_menu_main_without_login).getVisibility());
        assertEquals(View.VISIBLE, index.findViewById(R.id.sliding_menu_main_with_login).getVisibility());
        assertEquals("昵称:driver", text(index, R.id.sliding_menu_main_with_login_user_name));
        assertEquals("性别:男", text(index, R.id.sliding_menu_main_with_login_user_gender));
        // The age is the current year minus 1990, ignoring month and day, so the expected value
        // follows the calendar.
        assertEquals("年龄:" + (Calendar.getInstance().get(Calendar.YEAR) - 1990),
                text(index, R.id.sliding_menu_main_with_login_user_age));
        assertEquals("电话:13800000000", text(index, R.id.sliding_menu_main_with_login_user_phone));
        click(index, R.id.index_btn_person_center);
        started(index, PersonCenterActivity.class);
        click(index, R.id.sliding_menu_main_btn_modify_user_info);
        // findFirst returning null means the local UserInfo table is empty afterwards.
        assertNull(DdHelperApplication.dbUtils.findFirst(UserInfo.class));
        assertTrue(index.isFinishing());
    }

    /** The buttons open shops, demo, login (whose result shows the panel) and the SMS sign-up. */
    @Test
    public void buttonsOpenTheirScreensAndSignUpPassesTheVerifiedPhone() throws Exception {
        fix(30.0, 120.0);
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.index_btn_helper);
        started(index, RescueActivity.class);
        click(index, R.id.index_btn_demo);
        MainActivity demo = open(MainActivity.class, started(index, MainActivity.class));
        // The demo screen's layout supplies the title text checked here.
        assertEquals("滴滴救援演示", text(demo, R.id.main_tv_text));
        click(index, R.id.sliding_menu_btn_login);
        ShadowActivity.IntentForResult login = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(IndexActivity.INDEX_LOGIN_REQUEST, login.requestCode);
        // loggedIn stores the user between the request and the result, the state a successful
        // login leaves behind.
        loggedIn();
        // The code sent here is -1 (RESULT_OK) rather than LOGIN_INDEX_RESULT, and the panel still
        // switches to the logged-in view.
        shadowOf(index).receiveResult(login.intent, -1, null);
        assertEquals(View.VISIBLE, index.findViewById(R.id.sliding_menu_main_with_login).getVisibility());
        assertEquals("昵称:driver", text(index, R.id.sliding_menu_main_with_login_user_name));
        click(index, R.id.sliding_menu_btn_register);
        // Sign-up first asks for the phone in an alert dialog. Confirming it starts
        // RegisterActivity with that phone and country 86 as extras.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("13900000000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent register = started(index, RegisterActivity.class);
        assertEquals("13900000000", register.getStringExtra(IndexActivity.INDEX_PHONE_NUMBER));
        assertEquals("86", register.getStringExtra(IndexActivity.INDEX_COUNTRY));
    }
}
