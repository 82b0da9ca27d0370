/*
 * Empty Serializable base shared by the event and page upload record beans.
 */
package com.mivanix.analytics.bean;

import java.io.Serializable;

public class UploadRecordBean implements Serializable {

	public UploadRecordBean() {
		super();
	}
}
