/*
 * Single-method callback that receives a string of returned information.
 */
package com.mivanix.eputils.http;

public interface ResponseExtInfoReceiver
{
	public void onReceiver(String retInfo);
}
