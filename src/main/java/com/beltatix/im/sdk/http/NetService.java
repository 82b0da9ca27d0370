package com.beltatix.im.sdk.http;

/**
 * Names the network action an upload belongs to; HttpUtil.upload receives it only as a class token.
 */
public class NetService {
}
