/*
 * Shows businesses near the device's position in a pull-to-refresh list. The list first comes from
 * the local SQLite cache, then from a Bmob query on each pull. onCreate wires the views, loads the
 * cache into businessInfos and hands that same list object to the adapter, so later in-place
 * changes in the query callback appear after notifyDataSetChanged. A refresh reads the position
 * held by DdHelperApplication, queries a box around it, computes each result's distance, replaces
 * the cached rows and redraws. Tapping a row opens BusinessInforActivity with that business's
 * object id.
 */
package com.obbero.ddhelper.activity;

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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.obbero.ddhelper.R;
import com.obbero.ddhelper.adapter.ItemBusinessLayoutAdapter;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.bmob.Business;
import com.obbero.ddhelper.pojo.sqlite.BusinessInfo;

import java.util.ArrayList;
import java.util.List;

public class RescueActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra key under which onItemClick passes the selected business's object id to
     * BusinessInforActivity.
     */
    public static final String BUSINESS_ID = "business_id";
    //标题栏
    private Button themeName;
    private Button themeBack;
    private Button themeRight;
    //主界面
    private PullToRefreshListView rescuePtrlBusinessInfo;
    private ItemBusinessLayoutAdapter itemBusinessLayoutAdapter;
    //坐标和数据库信息
    private double latitude;
    private double longitude;
    /**
     * After initData this list is shared by reference with the adapter, so it has to be changed in
     * place rather than reassigned for the list view to follow it.
     */
    private List<BusinessInfo> businessInfos;

    /**
     * assiging resouces
     */
    private void assignViews() {
        themeName = (Button) findViewById(R.id.themem_btn_Name);
        themeName.setText("附近商家列表");
        themeBack = (Button) findViewById(R.id.theme_ll_back);
        themeBack.setVisibility(View.VISIBLE);
        themeRight = (Button) findViewById(R.id.themem_btn_right);
        themeRight.setText("帮助");
        rescuePtrlBusinessInfo = (PullToRefreshListView) findViewById(R.id.rescue_ptrl_business_info);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Rows come from the local cache, sorted on jl, the distance column that initBmobData
        // stores with each business.
        Selector selector = Selector.from(BusinessInfo.class).orderBy("jl", false);
        try {
            businessInfos = DdHelperApplication.dbUtils.findAll(selector);
            // An empty cache shows the network message and finishes the activity; finish() does
            // not return, so the adapter is still built and attached below.
            if (businessInfos.size() < 1) {
                Toast.makeText(this, "网络连接超时,请检查网络设置", Toast.LENGTH_LONG).show();
                finish();
            }
            itemBusinessLayoutAdapter = new ItemBusinessLayoutAdapter(this);
            // The adapter keeps this very list, which onSuccess later clears and refills.
            itemBusinessLayoutAdapter.setObjects(businessInfos);
            rescuePtrlBusinessInfo.setAdapter(itemBusinessLayoutAdapter);
        } catch (DbException e) {
            e.printStackTrace();
            Toast.makeText(this, "网络连接超时,请检查网络设置", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 事件驱动
     */
    private void eventViews() {
        //返回键监听
        themeBack.setOnClickListener(this);
        //下拉刷新监听
        rescuePtrlBusinessInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                latitude = DdHelperApplication.latitude;
                longitude = DdHelperApplication.longitude;
                // A latitude above 90 or a longitude above 180 is not a real position, so no query
                // is sent until the application holds a valid fix, and the pull ends at once.
                if (latitude > 90 || longitude > 180) {
                    rescuePtrlBusinessInfo.onRefreshComplete();
                    return;
                }
                initBmobData();
            }
        });
        //Item点击监听
        rescuePtrlBusinessInfo.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue);
        // Placeholder list so the field is never null before initData replaces it with the cached
        // rows.
        businessInfos = new ArrayList<>();
        assignViews();
        initData();
        eventViews();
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
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 下载附近的商家信息
     */
    private void initBmobData() {
        // The query keeps businesses inside a box of 0.3 degrees latitude and 0.5 degrees
        // longitude on each side, clamped to the valid ranges; for latitude 30.0 and longitude
        // 179.8 the box is 29.7 to 30.3 by 179.3 to 180.
        BmobQuery<Business> query = new BmobQuery<>();
        //查询条件
        double preLongitude = longitude - 0.5;
        if (preLongitude < -180) {
            preLongitude = -180;
        }
        double nextLongitude = longitude + 0.5;
        if (nextLongitude > 180) {
            nextLongitude = 180;
        }
        double preLatitude = latitude - 0.3;
        if (preLatitude < -90) {
            preLatitude = -90;
        }
        double nextLatitude = latitude + 0.3;
        if (nextLatitude > 90) {
            nextLatitude = 90;
        }
        // The comparisons are strict, so a business lying exactly on an edge of the box is not
        // returned.
        query.addWhereGreaterThan("latitude", preLatitude);
        query.addWhereLessThan("latitude", nextLatitude);
        query.addWhereGreaterThan("longitude", preLongitude);
        query.addWhereLessThan("longitude", nextLongitude);

        query.findObjects(getApplicationContext(), new FindListener<Business>() {
            @Override
            public void onSuccess(List<Business> list) {
                // Cleared in place rather than replaced so the adapter, which holds this same
                // list, shows the new rows.
                businessInfos.clear();
                List<BusinessInfo> businessInfoList = new ArrayList<BusinessInfo>();
                for (Business business : list) {
                    //计算距离
                    double jl = DistanceUtil.getDistance(new LatLng(business.getLatitude(), business.getLongitude()), new LatLng(latitude, longitude));
                    BusinessInfo info = new BusinessInfo(business, jl);
                    businessInfoList.add(info);
                    businessInfos.add(info);
                    Log.e("<<<<<", business.getUsername());
                }
                //删除所有数据
                try {
                    // The old cache is wiped first so it holds only this query's results; a
                    // failure here is only logged and the save still runs.
                    DdHelperApplication.dbUtils.deleteAll(BusinessInfo.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                //将数据存入数据库
                try {
                    DdHelperApplication.dbUtils.saveAll(businessInfoList);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                // Runs whether or not the cache writes succeeded, because the displayed list was
                // already rebuilt in memory.
                itemBusinessLayoutAdapter.notifyDataSetChanged();
                rescuePtrlBusinessInfo.onRefreshComplete();
            }

            @Override
            public void onError(int i, String s) {
                // Code 9016 gets a fixed network message; any other error shows the text passed to
                // the callback. The list keeps its previous rows.
                if (i == 9016) {
                    Toast.makeText(getApplicationContext(), "网络连接超时,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                }
                itemBusinessLayoutAdapter.notifyDataSetChanged();
                // The pull is also ended on failure, so the list does not stay in the refreshing
                // state.
                rescuePtrlBusinessInfo.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting one maps the position the list reports to an index in businessInfos,
        // treating position 1 as the first business.
        Log.e("<<<<<<<<<<<<<<<", businessInfos.get(position - 1).getUsername());
        String businessId = businessInfos.get(position - 1).getObjectId();
        Log.e("<<<<<<<<<<<<<<<", "" + businessId);
        Intent intent = new Intent(this, BusinessInforActivity.class);
        intent.putExtra(BUSINESS_ID, businessId);
        startActivity(intent);
    }
}
