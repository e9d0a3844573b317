/*
 * Lists the logged-in user's rescue orders, using the local OrderInfo table as a cache of the Bmob
 * Order records whose userId matches that user. init requires a stored UserInfo row and otherwise
 * closes; it shows cached orders if any exist, and only when the cache is empty fetches from Bmob,
 * saves each result and builds the adapter. Pulling the list down refetches and, for a non-empty
 * answer, replaces the cached rows and the entries of orderInfos. Tapping a row opens
 * HelperDetailedActivity with that order's object id.
 */
package com.obbero.ddhelper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.obbero.ddhelper.R;
import com.obbero.ddhelper.adapter.ItemMyHelperLayoutAdapter;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.bmob.Order;
import com.obbero.ddhelper.pojo.sqlite.OrderInfo;
import com.obbero.ddhelper.pojo.sqlite.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的救援
 */
public class MyHelperActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button themeLlBack;
    private Button thememBtnName;
    private Button thememBtnShaixuan;
    private Button thememBtnRight;
    private PullToRefreshListView myHelperPtrDemo;

    /**
     * Shared by init, the refresh callback and onItemClick; it starts as the cached rows or a
     * fresh list filled by the first fetch, and refreshes clear and refill this same instance.
     */
    private List<OrderInfo> orderInfos;
    private ItemMyHelperLayoutAdapter itemMyHelperLayoutAdapter;
    /**
     * The locally stored user; its objectId is the userId filter for both Bmob queries.
     */
    private UserInfo userInfo;

    private void assignViews() {
        themeLlBack = (Button) findViewById(R.id.theme_ll_back);
        thememBtnName = (Button) findViewById(R.id.themem_btn_Name);
        thememBtnShaixuan = (Button) findViewById(R.id.themem_btn_shaixuan);
        thememBtnRight = (Button) findViewById(R.id.themem_btn_right);
        myHelperPtrDemo = (PullToRefreshListView) findViewById(R.id.my_helper_ptr_demo);
    }

    private void eventViews() {
        themeLlBack.setOnClickListener(this);
        myHelperPtrDemo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                dialog = ProgressDialog.show(MyHelperActivity.this, "请稍候", "正在加载");
                BmobQuery<Order> bmobQuery = new BmobQuery<Order>();
                // Same query as init's first load: the Order records whose userId equals the
                // stored user's objectId, with no ordering set.
                bmobQuery.addWhereEqualTo("userId", userInfo.getObjectId());
                bmobQuery.findObjects(MyHelperActivity.this, new FindListener<Order>() {

                    @Override
                    public void onSuccess(List<Order> list) {
                        // A null or empty answer keeps the old list and cached rows, so a refresh
                        // never empties the screen; the adapter is still notified and the spinner
                        // stopped.
                        if (list != null && list.size() > 0) {
                            // Cleared and refilled in place rather than replaced with a new list.
                            // If deleteAll throws, the list and the stored rows stay as they were.
                            try {
                                DdHelperApplication.dbUtils.deleteAll(OrderInfo.class);
                                orderInfos.clear();
                                for (Order order : list) {
                                    OrderInfo orderInfo = new OrderInfo(order, 0L);
                                    orderInfos.add(orderInfo);
                                    // A failed save only shows a toast; the order stays in the
                                    // on-screen list, so list and table can differ until the next
                                    // successful refresh.
                                    try {
                                        DdHelperApplication.dbUtils.save(orderInfo);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                        Toast.makeText(MyHelperActivity.this, "我的救援保存失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        itemMyHelperLayoutAdapter.notifyDataSetChanged();
                        myHelperPtrDemo.onRefreshComplete();
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(int i, String s) {
                        // Refresh errors leave the current list shown and the activity open; 9016
                        // gets a network-settings toast, and other codes show the server message
                        // and log it.
                        if (i == 9016) {
                            Toast.makeText(MyHelperActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyHelperActivity.this, s, Toast.LENGTH_SHORT).show();
                            Log.e("<<<<<<<<>>>>>", i + "-->" + s);
                        }
                        itemMyHelperLayoutAdapter.notifyDataSetChanged();
                        myHelperPtrDemo.onRefreshComplete();
                        dialog.dismiss();
                    }
                });


            }
        });

        myHelperPtrDemo.setOnItemClickListener(this);
    }

    /**
     * Intent extra key under which onItemClick passes the tapped order's objectId.
     */
    public static final String ORDER_OBJECT_ID = "order_object_id";
    private ProgressDialog dialog;

    private void init() {
        thememBtnName.setText("我的救援");
        // 查询本地的用户  是否有登录用户
        try {
            // A null result is treated as logged out; LoginActivity clears the table before saving
            // its user, so the first row is the one signed in last.
            userInfo = DdHelperApplication.dbUtils.findFirst(UserInfo.class);
            if (userInfo == null) {
                Toast.makeText(MyHelperActivity.this, "用户没有登录", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                orderInfos = DdHelperApplication.dbUtils.findAll(OrderInfo.class);
                // The network is queried here only when the cache is empty; once any order is
                // cached, new ones appear only after a pull-to-refresh.
                if (orderInfos == null || orderInfos.size() < 1) {
                    BmobQuery<Order> bmobQuery = new BmobQuery<Order>();
                    bmobQuery.addWhereEqualTo("userId", userInfo.getObjectId());
                    orderInfos = new ArrayList<>();
                    dialog = ProgressDialog.show(MyHelperActivity.this, "正在加载数据", "请稍候...");
                    bmobQuery.findObjects(this, new FindListener<Order>() {
                        @Override
                        public void onSuccess(List<Order> list) {

                            // An empty answer still installs an adapter over an empty list; each
                            // order is saved as it is added, with 0 as the second constructor
                            // argument.
                            for (Order order : list) {
                                OrderInfo orderInfo = new OrderInfo(order, 0L);
                                orderInfos.add(orderInfo);
                                try {
                                    DdHelperApplication.dbUtils.save(orderInfo);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    Toast.makeText(MyHelperActivity.this, "我的救援保存失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            itemMyHelperLayoutAdapter = new ItemMyHelperLayoutAdapter(MyHelperActivity.this);
                            itemMyHelperLayoutAdapter.setObjects(orderInfos);
                            myHelperPtrDemo.setAdapter(itemMyHelperLayoutAdapter);
                            dialog.dismiss();

                        }

                        @Override
                        public void onError(int i, String s) {
                            // Both branches dismiss the dialog and close the screen, so a failed
                            // first load never shows an empty list; they differ only in the toast
                            // text and logging.
                            if (i == 9016) {
                                Toast.makeText(MyHelperActivity.this, "网络连接超时,请设置网络", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                finish();
                            } else {
                                Toast.makeText(MyHelperActivity.this, s, Toast.LENGTH_SHORT).show();
                                Log.e("<<<<<<", s + "-->" + i);
                                dialog.dismiss();
                                finish();
                            }
                        }
                    });

                } else {
                    for (OrderInfo orderInfo : orderInfos) {
                        Log.e("<<<<>>>>>>",orderInfo.getObjectId()+"-->"+orderInfo.getTime());
                    }
                    itemMyHelperLayoutAdapter = new ItemMyHelperLayoutAdapter(MyHelperActivity.this);
                    itemMyHelperLayoutAdapter.setObjects(orderInfos);
                    myHelperPtrDemo.setAdapter(itemMyHelperLayoutAdapter);
                }
            }
        } catch (DbException e) {
            // A database error while reading the user or the orders is reported as not logged in
            // and closes the screen.
            e.printStackTrace();
            Toast.makeText(MyHelperActivity.this, "用户没有登录", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_helper);

        assignViews();
        eventViews();
        // init runs last because it reads views assigned by assignViews; eventViews only registers
        // listeners, which fire later.
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.theme_ll_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, HelperDetailedActivity.class);
        // The pull-to-refresh list puts a header row before the data, so positions count from 1:
        // tapping the first order gives position 1 and reads orderInfos index 0.
        intent.putExtra(ORDER_OBJECT_ID, orderInfos.get(position - 1).getObjectId());
        startActivity(intent);
    }
}
