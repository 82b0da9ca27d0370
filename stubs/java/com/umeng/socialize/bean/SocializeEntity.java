// Stand-in for the old Umeng share SDK's entity; the app only passes it through (always null here).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
