/*
 * Declares a public class with no fields or methods.
 */
package com.mivanix.maiche.utils;

public class BlueForIBancon {
}
