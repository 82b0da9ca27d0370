// Stand-in for the Baidu map SDK's overlay base type (2.x overlay list entries, 3.x addOverlay result).
package com.baidu.mapapi.map;

public class Overlay {
}
