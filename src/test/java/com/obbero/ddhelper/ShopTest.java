/*
 * Tests the nearby-shop list, a shop's detail screen and the rescue request form. Shops are seeded
 * through shop() with a latitude, longitude and open flag, and the device position through fix().
 * Checks cover the list rows, the intents each screen starts, toasts, and what lands in the remote
 * order table and the local BusinessInfo and OrderInfo tables.
 */
package com.obbero.ddhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.ddhelper.activity.BusinessInforActivity;
import com.obbero.ddhelper.activity.HelperActivity;
import com.obbero.ddhelper.activity.RescueActivity;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.bmob.Order;
import com.obbero.ddhelper.pojo.sqlite.BusinessInfo;
import com.obbero.ddhelper.pojo.sqlite.OrderInfo;
import com.obbero.ddhelper.pojo.sqlite.UserInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Nearby shops, a shop's detail and the rescue request. */
public class ShopTest extends AppTest {

    /**
     * Builds a fresh row view for the position, so the check reads the adapter's data rather than
     * a visible child. Position 0 is the pull-to-refresh header.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private Intent withShop(Class<?> type, String id) {
        return new Intent(app, type).putExtra("business_id", id);
    }

    /** Cached shops nearest first with their distance; a tap opens the shop; a pull replaces the cache, or ends with no fix. */
    @Test
    public void nearbyShopsListRefreshAndOpen() throws Exception {
        // Both shops sit on the fix's longitude, so their distance comes only from latitude.
        // 0.005° is about 555 m and 0.02° about 2.223 km; the far one is shown in kilometres with
        // three decimals.
        shop("far", 30.02, 120.0, true);
        String near = shop("near", 30.005, 120.0, true);
        fix(30.0, 120.0);
        RescueActivity rescue = open(RescueActivity.class);
        PullToRefreshListView ptrl = (PullToRefreshListView) rescue.findViewById(R.id.rescue_ptrl_business_info);
        ListView list = ptrl.getRefreshableView();
        assertEquals("near", row(list, 1, R.id.item_business_tv_name));
        assertEquals("距您555米", row(list, 1, R.id.item_business_tv_jl));
        assertEquals("far", row(list, 2, R.id.item_business_tv_name));
        assertEquals("距您2.223公里", row(list, 2, R.id.item_business_tv_jl));
        list.performItemClick(null, 1, 1);
        assertEquals(near, started(rescue, BusinessInforActivity.class).getStringExtra("business_id"));

        // The added shop is nearer than both others, and it only appears after the pull replaces
        // the cached list.
        String added = shop("added", 30.001, 120.0, true);
        pull(ptrl);
        List<String> shown = new ArrayList<>();
        // Positions 1 to 3 skip the header and cover all three shops, whatever their order.
        for (int i = 1; i < 4; i++) {
            shown.add(row(list, i, R.id.item_business_tv_name));
        }
        assertTrue(shown.contains("added"));
        List<BusinessInfo> cached = DdHelperApplication.dbUtils.findAll(BusinessInfo.class);
        assertEquals(3, cached.size());
        assertTrue(cached.stream().anyMatch(b -> b.getObjectId().equals(added)));
        // A latitude of 91 is outside the valid −90 to 90 range, so there is no usable fix. The
        // pull must still stop refreshing rather than hang.
        DdHelperApplication.latitude = 91;
        pull(ptrl);
        assertFalse(ptrl.isRefreshing());
    }

    /** With no cached shop the list toasts and closes. */
    @Test
    public void emptyCacheClosesTheList() {
        RescueActivity rescue = open(RescueActivity.class);
        assertEquals("网络连接超时,请检查网络设置", toast());
        assertTrue(rescue.isFinishing());
    }

    /** The detail shows the shop, dials its phone, and asks for help only with a stored user. */
    @Test
    public void shopDetailDialsAndHelpNeedsAUser() throws Exception {
        String id = shop("near", 30.005, 120.0, true);
        fix(30.0, 120.0);
        BusinessInforActivity detail = open(BusinessInforActivity.class, withShop(BusinessInforActivity.class, id));
        assertEquals("near", text(detail, R.id.business_info_tv_name));
        assertEquals("near街", text(detail, R.id.business_info_tv_address));
        assertEquals("near@shop.cn", text(detail, R.id.business_info_tv_email));
        assertEquals("补胎", text(detail, R.id.business_info_tv_fwfw));
        assertEquals("好店", text(detail, R.id.business_info_tv_recommend));
        // ACTION_DIAL opens the dialer with the number filled in and places no call.
        click(detail, R.id.business_info_btn_phone);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:05714", dial.getDataString());

        // Nobody is logged in yet, so asking for help only toasts and starts nothing.
        click(detail, R.id.business_info_btn_helper);
        assertEquals("您还没有登录,请登录或注册以后再试", toast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        loggedIn();
        click(detail, R.id.business_info_btn_helper);
        assertEquals(id, started(detail, HelperActivity.class).getStringExtra("business_id"));
    }

    /** A closed shop takes no request. */
    @Test
    public void closedShopClosesTheRequest() {
        String id = shop("shut", 30.0, 120.0, false);
        HelperActivity helper = open(HelperActivity.class, withShop(HelperActivity.class, id));
        assertEquals("该车铺在休息,请稍候再试", toast());
        assertTrue(helper.isFinishing());
    }

    /** Validation in order, then the order is saved and the local table holds only the user's orders. */
    @Test
    public void rescueRequestValidatesSavesAndCachesTheUsersOrders() throws Exception {
        UserInfo user = loggedIn();
        String id = shop("near", 30.0, 120.0, true);
        // Another user's order sits in the remote table, so the filter at 267 and the local count
        // at 276 show that only this user's orders are cached.
        save(new Order(null, "someone", id, "轿车", "异常响声", "x", "", "a", "1", "b", 30.0, 120.0, "正在等待车铺救援", null));
        // A blank local row placed beforehand must be gone afterwards, so saving replaces the
        // local table rather than adding to it.
        DdHelperApplication.dbUtils.save(new OrderInfo(new Order(), 0L));
        HelperActivity helper = open(HelperActivity.class, withShop(HelperActivity.class, id));
        // The first submit comes before any fix, so the location check fails before any field is
        // checked.
        click(helper, R.id.helper_btn_submit);
        assertEquals("请给予该应用定位权限或打开网络连接", toast());
        failedAttempt();
        fix(30.0, 120.0);
        // The fix fills in the street, and the typed address at 262 is appended to it to give
        // STREET + "3号".
        assertEquals(STREET, text(helper, R.id.helper_tv_address));
        click(helper, R.id.helper_btn_submit);
        assertEquals("请输入您的电话,方便联系您", toast());
        type(helper, R.id.helper_et_phone, "13900000000");
        click(helper, R.id.helper_btn_submit);
        assertEquals("请输入您的姓名,方便联系您", toast());
        type(helper, R.id.helper_et_name, "张三");
        click(helper, R.id.helper_btn_submit);
        assertEquals("请至少选一种故障类型", toast());
        // Fault checkboxes are joined in the order they are ticked, giving "工作异常气味异常". The bus
        // radio button gives the car type "客车".
        click(helper, R.id.helper_cb_gzyc);
        click(helper, R.id.helper_cb_qwyc);
        click(helper, R.id.helper_rb_bus);
        click(helper, R.id.helper_btn_submit);
        assertEquals("请输入故障描述", toast());
        type(helper, R.id.helper_et_xxsm, "熄火");
        type(helper, R.id.helper_et_address, "3号");
        click(helper, R.id.helper_btn_submit);
        assertTrue(helper.isFinishing());

        List<Order> saved = orders();
        saved.removeIf(o -> !o.getUserId().equals(user.getObjectId()));
        assertEquals(1, saved.size());
        Order order = saved.get(0);
        assertEquals("正在等待车铺救援", order.getState());
        assertEquals(STREET + "3号", order.getAddress());
        assertEquals("工作异常气味异常", order.getFaultDescription());
        assertEquals("客车", order.getCarType());
        assertEquals(id, order.getBuissess());
        List<OrderInfo> local = DdHelperApplication.dbUtils.findAll(OrderInfo.class);
        assertEquals(1, local.size());
        assertEquals(order.getObjectId(), local.get(0).getObjectId());
    }
}
