package com.obbero.ddhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obbero.ddhelper.activity.IndexActivity;
import com.obbero.ddhelper.activity.WelcomeActivity;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.sqlite.BusinessInfo;

import org.junit.Test;

import java.util.List;

/** Jobs 1-3: the guide, the app's start and the home screen. */
public class HomeTest extends AppTest {

    @Test
    public void startLoadsShopsAroundTheFixWithTheirDistances() throws Exception {
        shop("near", 30.01, 120.0, true);
        shop("edge", 30.3, 120.0, true);
        shop("far", 30.0, 120.6, true);
        fix(30.0, 120.0);
        List<BusinessInfo> cached = DdHelperApplication.dbUtils.findAll(BusinessInfo.class);
        assertEquals(1, cached.size());
        assertEquals("near", cached.get(0).getUsername());
        assertEquals(1112, cached.get(0).getJl(), 1);
    }

    @Test
    public void homeScreenCentresTheMapOnTheFix() {
        fix(30.0, 120.0);
        IndexActivity index = open(IndexActivity.class);
        for (int i = 0; i < 100 && ((MapView) index.findViewById(R.id.index_map_demo)).getMap().getMapStatus() == null; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        idle();
        MapStatus status = ((MapView) index.findViewById(R.id.index_map_demo)).getMap().getMapStatus();
        assertEquals(30.0, status.target.latitude, 1e-9);
        assertEquals(14f, status.zoom, 0f);
        MarkerOptions marker = (MarkerOptions) ((MapView) index.findViewById(R.id.index_map_demo)).getMap().getOverlays().get(0);
        assertEquals(120.0, marker.getPosition().longitude, 1e-9);
        index.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, index.findViewById(R.id.sliding_menu_btn_login).getVisibility());
    }
}
