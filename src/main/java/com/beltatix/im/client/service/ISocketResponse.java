/*
 * Callback through which a socket response is delivered as one string.
 */
package com.beltatix.im.client.service;

public interface ISocketResponse {

	public void onSocketResponse(String ret);

}
