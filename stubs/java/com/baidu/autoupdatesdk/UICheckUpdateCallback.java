// Stand-in for the Baidu app-store update SDK's UI check callback.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
