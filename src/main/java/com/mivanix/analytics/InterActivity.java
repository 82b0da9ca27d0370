package com.mivanix.analytics;

import android.app.Activity;

/**
 * Activity whose application and context InterAgent.createInstance takes for the analytics setup.
 */
public class InterActivity extends Activity {

}
