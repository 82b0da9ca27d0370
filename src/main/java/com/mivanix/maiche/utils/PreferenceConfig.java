/*
 * Holds a single string constant used as a test log prefix.
 */
package com.mivanix.maiche.utils;

/**
 * 本地存储相关配置类
 *
 */
public class PreferenceConfig {

    public static final String TEST_LOG = "devuser test:";

}
