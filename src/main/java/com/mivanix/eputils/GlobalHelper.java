/*
 * Holds a single mutable static string, REQUEST_ID, shared by all code in the process.
 */
package com.mivanix.eputils;

public class GlobalHelper {
    public static String REQUEST_ID = "";;
}
