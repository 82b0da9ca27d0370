// Stand-in for the Baidu map SDK 3.x overlay description base type.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
