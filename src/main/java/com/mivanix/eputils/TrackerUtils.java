/*
 * Stores a tracker id in PreferenceTool together with its validity in hours and an absolute expiry
 * time in milliseconds. getTracker returns the id only until that expiry passes.
 */
package com.mivanix.eputils;

public class TrackerUtils {

    /**
     * The expiry is now plus hours * 3,600,000 ms, so 24 hours adds 86,400,000. The 60L forces
     * long arithmetic so large hour counts do not overflow int.
     */
    public static void setTracker(String trackerId, int trackerValidHour) {
        //获取当前系统时间（ms）
        long now_t = System.currentTimeMillis();
        //设置新的过期时间
        long expired = now_t + trackerValidHour * 60L * 60 * 1000;
        //在Sp中记录tracker、过期时间
        PreferenceTool.put("tracker_t", trackerValidHour);
        PreferenceTool.put("tracker_expired", expired);
        PreferenceTool.put("tracker_u", trackerId);
        PreferenceTool.commit();
    }

    /**
     * Leaves the expiry untouched, so a new id only becomes readable if an expiry has already been
     * set and has not passed.
     */
    public static void setTracker_u(String trackerId) {
        //在Sp中记录tracker
        PreferenceTool.put("tracker_u", trackerId);
        PreferenceTool.commit();
    }

    public static void setTracker_t(int trackerValidHour) {
        //获取当前系统时间（ms）
        long now_t = System.currentTimeMillis();
        //设置新的过期时间
        long expired = now_t + trackerValidHour * 60L * 60 * 1000;
        //在Sp中记录有效时长、过期时间
        PreferenceTool.put("tracker_t", trackerValidHour);
        PreferenceTool.put("tracker_expired", expired);
        PreferenceTool.commit();
    }

    /**
     * 返回空值时，表示tracker为空或已过期
     *
     * @return tracker
     */
    public static String getTracker() {
        //获取过期时间
        long expired = PreferenceTool.get("tracker_expired", -1L);

        //获取当前tracker
        String tracker = PreferenceTool.get("tracker_u", "");

        //获取当前系统时间（ms）
        long now_t = System.currentTimeMillis();

        // A missing expiry defaults to -1, which any current time exceeds, so the result is "". At
        // exactly the expiry instant the tracker is still returned.
        if (tracker.equals("") || now_t > expired) {
            return "";
        } else {
            return tracker;
        }
    }
}
