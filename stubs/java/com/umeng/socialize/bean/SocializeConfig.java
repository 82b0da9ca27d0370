// Stand-in for the old Umeng share SDK's configuration: keeps which SSO handlers were removed.
package com.umeng.socialize.bean;

import java.util.EnumSet;
import java.util.Set;

public class SocializeConfig {
    private final Set<SHARE_MEDIA> removedSso = EnumSet.noneOf(SHARE_MEDIA.class);

    public void removeSsoHandler(SHARE_MEDIA platform) {
        removedSso.add(platform);
    }
}
