/*
 * Marker interface that adds nothing to the library's SubscribeFinishEvent.
 */
package com.mivanix.maiche.activity;

public interface SubscribeFinishEvent extends com.mivanix.eputils.activity.SubscribeFinishEvent
{

}
