package com.obbero.ddhelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.bmob.Business;
import com.obbero.ddhelper.pojo.bmob.Order;
import com.obbero.ddhelper.pojo.bmob.User;
import com.obbero.ddhelper.pojo.sqlite.UserInfo;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * What the tests share: the app as Robolectric starts it from the manifest, a device fix with
 * a geocoded address, shops and users put in through the back end's own API, and taps and pulls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.StreetGeocoder.class)
public abstract class AppTest {

    public static final String STREET = "西湖路1号";

    /** The device's geocoder: every position lies in STREET. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, STREET);
            return Collections.singletonList(address);
        }
    }

    protected final Application app = RuntimeEnvironment.getApplication();

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device reports a fix; the listeners hear of it. */
    protected void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Location is off for a second, so the pending attempts end with an error result. */
    protected void failedAttempt() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(manager).setLocationEnabled(true);
    }

    /** A save that must succeed. */
    private static final SaveListener SAVED = new SaveListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int code, String msg) {
            throw new AssertionError(code + msg);
        }
    };

    /** Stores the object on the back end and gives its objectId. */
    protected String save(BmobObject object) {
        object.save(app, SAVED);
        idle();
        return object.getObjectId();
    }

    /** The orders on the back end, read through its own query. */
    protected List<Order> orders() {
        final List<Order> found = new ArrayList<>();
        new BmobQuery<Order>().findObjects(app, new FindListener<Order>() {
            @Override
            public void onSuccess(List<Order> list) {
                found.addAll(list);
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + msg);
            }
        });
        idle();
        return found;
    }

    protected String shop(String name, double latitude, double longitude, boolean open) {
        return save(new Business(null, name, "pw", name + "@shop.cn", "0571" + name.length(), "好店",
                "补胎", name + "街", "王", latitude, longitude, open, null, true));
    }

    /** A user signed up on the back end and stored locally, as a login leaves it. */
    protected UserInfo loggedIn() throws Exception {
        User user = new User(null, "driver", "secret", "d@x.cn", "13800000000", "男", "1990-5-1", null, null);
        user.signUp(app, SAVED);
        idle();
        UserInfo info = new UserInfo(user.getObjectId(), "driver", null, "d@x.cn", "13800000000", "男",
                "1990-5-1", null, null, 0L);
        DdHelperApplication.dbUtils.save(info);
        return info;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that the screen started last, by class. */
    protected static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger pulls the list down from its top, as pull-to-refresh wants. */
    protected static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 800; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
        idle();
    }
}
