// Stand-in for the Baidu location SDK's listener. The stand-in client reports through
// onReceiveLocation only; onReceivePoi (an old SDK callback) is kept for the listeners that override it.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    default void onReceivePoi(BDLocation poiLocation) {
    }
}
