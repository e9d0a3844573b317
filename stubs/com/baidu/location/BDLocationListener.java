// Stand-in for the Baidu location SDK's listener (a device stand-in): told of each fix, on the main thread.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
