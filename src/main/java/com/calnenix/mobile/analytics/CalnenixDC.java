/*
 * Builds key/value maps for tracking calls and passes them to the shared data-collector singleton
 * for clicks, app opens and errors. All three entry points share static state. `mobile` is added
 * as WT.gd_mobile whenever it is not empty. `dt` holds the time of the previous call: WT.dat
 * carries the milliseconds since then, and `dt` is then moved to now. Only dcTrack checks
 * useDcTrack, which starts false; dcOpen and dcException report regardless of it.
 */
package com.calnenix.mobile.analytics;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalnenixDC {

	public static String mobile = "";
    private static boolean useDcTrack = false;

	public enum WTEventType {
		Click("click"), Page("page"), Event("event");

		private String id;

		private WTEventType(String _id) {
			this.id = _id;
		}

		public String Value() {
			return this.id;
		}
	}

    /**
     * Wraps the page name as one WT.event key/value pair in the array form.
     */
    public static void dcTrack(String title, WTEventType eventType, String pageName) {
        dcTrack(title, eventType, new String[] { "WT.event", pageName });
    }

	public static Date dt = null;

	public static void dcTrack(String title, WTEventType eventType, String[] datas) {
        if(useDcTrack) {
            try {
			Map<String, String> customData = new HashMap<String, String>();
			if (mobile != "")
				customData.put("WT.gd_mobile", mobile);
			Date now = new java.util.Date();
			// Example: a previous call at 1000 ms and this one at 1750 ms give WT.dat "750"; the
			// first call has no dt, so WT.dat is omitted.
			if (dt != null)
				customData.put("WT.dat", Long.toString(now.getTime() - dt.getTime()));
			dt = now;
			// An odd-length array is ignored entirely; pairs with a null key or value are skipped.
			// Values are URL-encoded, while a WT.gd_mobile pair stores its raw value as `mobile`
			// for later calls.
			if (datas != null && datas.length % 2 == 0)
				for (int i = 0; i < datas.length; i = i + 2) {
					if (datas[i] != null && datas[i + 1] != null) {
						customData.put(datas[i], URLEncoder.encode(datas[i + 1]));
						if (datas[i] == "WT.gd_mobile")
							mobile = datas[i + 1];
					}
				}

			// A null title becomes "No Title", which is sent both raw and URL-encoded.
			String name = title != null ? title : "No Title";
			CalnenixDataCollector.getInstance().onButtonClick(name, URLEncoder.encode(name), eventType.Value(),
					customData);
            } catch (IllegalCalnenixParameterValueException e) {
			// A parameter rejected by the collector is logged instead of being thrown to the
			// caller.
			CalnenixDataCollector.getInstance().getLog().e(e.getMessage());
            }
        }
	}

	public static void dcOpen() {
		try {
			Map<String, String> customData = new HashMap<String, String>();
			if (mobile != "")
				customData.put("WT.gd_mobile", mobile);
			Date now = new java.util.Date();
			if (dt != null)
				customData.put("WT.dat", Long.toString(now.getTime() - dt.getTime()));
			customData.put("wt.open", "open");
			
			
			dt = now;
			CalnenixDataCollector.getInstance().onCustomEvent("/open", "click", customData);
		} catch (Exception e) {
			try {
				CalnenixDataCollector.getInstance().getLog().e(e.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public static void dcException(String exMessage) {
		try {
			Map<String, String> customData = new HashMap<String, String>();
			if (mobile != "")
				customData.put("WT.gd_mobile", mobile);
			Date now = new java.util.Date();
			if (dt != null)
				customData.put("WT.dat", Long.toString(now.getTime() - dt.getTime()));
			// The message goes in as is, without the URL encoding dcTrack applies.
			customData.put("wt.error", exMessage);
			dt = now;
			CalnenixDataCollector.getInstance().onCustomEvent("/error", "click", customData);
		} catch (Exception e) {
			try {
				CalnenixDataCollector.getInstance().getLog().e(e.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

}
