// Stand-in for the analytics SDK that CalnenixDC wraps: no collection service is reachable here;
// events are accepted and dropped, and its log writes to the Android log.
package com.calnenix.mobile.analytics;

import java.util.Map;

public class CalnenixDataCollector {
    private static final CalnenixDataCollector INSTANCE = new CalnenixDataCollector();
    private final Log log = new Log();

    public static CalnenixDataCollector getInstance() {
        return INSTANCE;
    }

    public Log getLog() {
        return log;
    }

    public void onButtonClick(String name, String encodedName, String eventType, Map<String, String> customData)
            throws IllegalCalnenixParameterValueException {
    }

    public void onCustomEvent(String path, String eventType, Map<String, String> customData)
            throws IllegalCalnenixParameterValueException {
    }

    public static class Log {
        public void e(String message) {
            android.util.Log.e("CalnenixDataCollector", String.valueOf(message));
        }
    }
}
