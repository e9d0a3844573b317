/*
 * Tests the rescue-history list and an order's detail screen against both order stores: the remote
 * order table, read back through orders(), and the local OrderInfo table in
 * DdHelperApplication.dbUtils. Each test seeds orders through order(), opens a screen with open(),
 * acts on it, then checks views, toasts and both stores. detail() seeds the same order in both
 * stores before opening, so a cancel or a comment can be checked in each copy.
 */
package com.obbero.ddhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.ddhelper.activity.HelperDetailedActivity;
import com.obbero.ddhelper.activity.MyHelperActivity;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.bmob.Order;
import com.obbero.ddhelper.pojo.sqlite.OrderInfo;
import com.obbero.ddhelper.utils.Constan;

import org.junit.Test;

import java.util.List;

/** My rescues and a rescue's detail. */
public class OrderTest extends AppTest {

    /**
     * Every field but the user and the state is fixed, so the row checks at 60 can expect "工作异常".
     * Callers read the returned object's objectId, which save() must therefore fill in.
     */
    private Order order(String userId, String state) {
        Order o = new Order(null, userId, "shop", "轿车", "工作异常", "说明", "备注", "张三", "13900000000",
                "地址", 30.0, 120.0, state, null);
        save(o);
        return o;
    }

    private HelperDetailedActivity detail(String state) throws Exception {
        Order o = order("u", state);
        // The local copy is what findFirst reads back at 84 and 101 to see that the detail screen
        // updated the cache as well as the remote row.
        DdHelperApplication.dbUtils.save(new OrderInfo(o, 0L));
        return open(HelperDetailedActivity.class, new Intent(app, HelperDetailedActivity.class)
                .putExtra(MyHelperActivity.ORDER_OBJECT_ID, o.getObjectId()));
    }

    private static int shown(HelperDetailedActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * The pull-to-refresh list wraps its adapter with a header row, so counting the wrapped
     * adapter gives only the data rows, and list position 1 is the first order.
     */
    private static int rows(PullToRefreshListView ptr) {
        return ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** The user's orders are fetched and cached, the cache is shown until a pull, a tap opens the order. */
    @Test
    public void myRescuesShowCacheRefreshAndOpen() throws Exception {
        String user = loggedIn().getObjectId();
        Order mine = order(user, Constan.WAIT_FOR_HRLP);
        // Another user's order must stay out of both the list and the cache, which the single
        // cached row at 61 confirms.
        order("someone", Constan.HELPED);
        ListView list = ((PullToRefreshListView) open(MyHelperActivity.class).findViewById(R.id.my_helper_ptr_demo)).getRefreshableView();
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(mine.getCreatedAt(), ((TextView) row.findViewById(R.id.item_my_helper_tv_time)).getText().toString());
        assertEquals(Constan.WAIT_FOR_HRLP, ((TextView) row.findViewById(R.id.item_my_helper_tv_state)).getText().toString());
        assertEquals("工作异常", ((TextView) row.findViewById(R.id.item_my_helper_tv_fault)).getText().toString());
        assertEquals(1, DdHelperApplication.dbUtils.findAll(OrderInfo.class).size());

        // This order is added after the first visit, so the reopened screen still shows the one
        // cached row until the pull fetches both.
        String second = order(user, Constan.HELPED).getObjectId();
        MyHelperActivity screen = open(MyHelperActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.my_helper_ptr_demo);
        assertEquals(1, rows(ptr));
        pull(ptr);
        assertEquals(2, rows(ptr));
        List<OrderInfo> cached = DdHelperApplication.dbUtils.findAll(OrderInfo.class);
        assertEquals(2, cached.size());
        // The cache keeps fetch order, so the newer order is second.
        assertEquals(second, cached.get(1).getObjectId());
        // Position 1 is the first data row behind the header, which is the first order.
        ptr.getRefreshableView().performItemClick(null, 1, 1);
        assertEquals(mine.getObjectId(), started(screen, HelperDetailedActivity.class).getStringExtra(MyHelperActivity.ORDER_OBJECT_ID));
    }

    /** Cancelling a waiting request stores 已取消救援 remotely and locally and hides the actions. */
    @Test
    public void cancelAWaitingRequest() throws Exception {
        HelperDetailedActivity a = detail(Constan.WAIT_FOR_HRLP);
        assertEquals(View.VISIBLE, shown(a, R.id.helper_detailed_btn_canel_helper));
        assertEquals(View.GONE, shown(a, R.id.helper_detailed_ll_comment));
        click(a, R.id.helper_detailed_btn_canel_helper);
        assertEquals(Constan.CANEL_HELPER, orders().get(0).getState());
        assertEquals(Constan.CANEL_HELPER, DdHelperApplication.dbUtils.findFirst(OrderInfo.class).getState());
        assertEquals(Constan.CANEL_HELPER, text(a, R.id.helper_detailed_tv_state));
        assertEquals(View.GONE, shown(a, R.id.helper_detailed_btn_canel_helper));
        assertEquals(View.GONE, shown(a, R.id.helper_detailed_ll_comment));
    }

    /** A comment on a finished rescue is stored remotely and locally, shown, and shown again later. */
    @Test
    public void commentOnAFinishedRescue() throws Exception {
        HelperDetailedActivity a = detail(Constan.HELPED);
        assertEquals(View.VISIBLE, shown(a, R.id.helper_detailed_ll_submit_comment));
        assertEquals(View.GONE, shown(a, R.id.helper_detailed_tv_comment));
        // The surrounding spaces are typed on purpose: both stores and the view expect the trimmed
        // "很快".
        type(a, R.id.helper_detailed_et_comment, " 很快 ");
        click(a, R.id.helper_detailed_btn_comment);
        Order stored = orders().get(0);
        assertEquals(Constan.COMMENTED, stored.getState());
        assertEquals("很快", stored.getComment());
        OrderInfo local = DdHelperApplication.dbUtils.findFirst(OrderInfo.class);
        assertEquals(Constan.COMMENTED, local.getState());
        assertEquals("很快", local.getComment());
        assertEquals("很快", text(a, R.id.helper_detailed_tv_comment));
        assertEquals(View.VISIBLE, shown(a, R.id.helper_detailed_tv_comment));
        assertEquals(View.GONE, shown(a, R.id.helper_detailed_ll_submit_comment));
        // Reopening with the same intent checks that the comment is read back from storage, not
        // just left in the old view.
        a = open(HelperDetailedActivity.class, a.getIntent());
        assertEquals("很快", text(a, R.id.helper_detailed_tv_comment));
        assertEquals(View.VISIBLE, shown(a, R.id.helper_detailed_tv_comment));
    }

    /** Other states' panels; no user, no extras or an unknown order close the screens. */
    @Test
    public void panelsAndRefusals() throws Exception {
        assertEquals(View.VISIBLE, shown(detail(Constan.WAIT_FOR_COMMENT), R.id.helper_detailed_ll_submit_comment));
        assertEquals(View.GONE, shown(detail(Constan.CANEL_HELPER), R.id.helper_detailed_ll_comment));
        // Without the order-id extra the detail screen closes at once.
        assertTrue(open(HelperDetailedActivity.class).isFinishing());
        assertTrue(open(HelperDetailedActivity.class, new Intent(app, HelperDetailedActivity.class)
                .putExtra(MyHelperActivity.ORDER_OBJECT_ID, "none")).isFinishing());
        assertEquals("没有数据，请刷新再试", toast());
        // No user is logged in during this test, so the history list refuses and closes.
        assertTrue(open(MyHelperActivity.class).isFinishing());
        assertEquals("用户没有登录", toast());
    }
}
