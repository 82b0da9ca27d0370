// Stand-in for the Baidu map SDK 2.x overlay item; the app only uses it as a type.
package com.baidu.mapapi.map;

public class OverlayItem {
}
