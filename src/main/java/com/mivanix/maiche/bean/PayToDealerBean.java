/*
 * Declares an empty bean type with no fields, state or methods.
 */
package com.mivanix.maiche.bean;

public class PayToDealerBean {
}
