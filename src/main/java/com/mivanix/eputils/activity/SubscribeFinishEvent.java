package com.mivanix.eputils.activity;

/**
 * Marker: an activity implementing it finishes itself when the "finish" event is posted.
 */
public interface SubscribeFinishEvent {

}
