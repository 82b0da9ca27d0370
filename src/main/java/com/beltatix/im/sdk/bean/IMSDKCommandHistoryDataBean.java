package com.beltatix.im.sdk.bean;

import java.io.Serializable;

/**
 * Holds the lastTick value for a history request; the no-argument constructor, used for Gson
 * deserialisation, leaves it 0.
 */
public class IMSDKCommandHistoryDataBean implements Serializable {
	public long lastTick;
	public IMSDKCommandHistoryDataBean(long LastTick){
		this.lastTick=LastTick;
	}
	public IMSDKCommandHistoryDataBean(){
	}
	
	public long getLastTick() {
		return lastTick;
	}
	public void setLastTick(long LastTick) {
		this.lastTick = LastTick;
	}
}
