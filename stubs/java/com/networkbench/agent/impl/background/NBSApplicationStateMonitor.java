// Stand-in for the NetworkBench (Tingyun) APM agent's app-state monitor: no monitoring service is
// reachable here; it only counts started activities and reports nothing.
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {
    private static final NBSApplicationStateMonitor INSTANCE = new NBSApplicationStateMonitor();
    private int startedActivities;

    public static NBSApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void activityStarted() {
        startedActivities++;
    }

    public synchronized void activityStopped() {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }
}
