/*
 * Collects device details (board, brand, OS release, operator, device and SIM IDs, phone number
 * and MAC address) into one lazily built shared instance. It serializes a subset of them to JSON
 * under the *_CODE keys. initMachineInfo fills the instance only on its first call; later calls
 * return it untouched and ignore their Context.
 */
package com.mivanix.analytics.info;

import android.content.Context;
import android.os.Build;

import com.mivanix.analytics.util.Util;

import org.json.JSONObject;

public class InfoDevice implements IInfoBase {

	public String Board = "";
	public String Brand = "";
	public String Os_Version = "";
	public String SimOperatorName = "";
	public String DeviceId = "";
	public String SimId = "";
	public String PhoneNumber = "";

	public String ScreenWidth = "";
	public String ScreenHeight = "";
	public String RegistedDevice = "1";
	public String MacAddress = "";

	public static final String INFODEVICE_CODE = "InfoDevice";
	public static final String BOARD_CODE = "BOARD";
	public static final String BRAND_CODE = "BRAND";
	public static final String OS_VERSIION_CODE = "OS_VERSIION";
	public static final String SIMOPERATORNAME_CODE = "SimOperatorName";
	public static final String DEVICEID_CODE = "DeviceId";
	public static final String SIMID_CODE = "SimId";
	public static final String PHOMENUMBER_CODE = "PhoneNumber";
	public static final String SCREEN_WIDTH_CODE = "ScreenX";
	public static final String SCREEN_HEIGHT_CODE = "ScreenY";
	public static final String MAC_CODE = "MacAddress";
	public static final String PAD_IMEI = "000000000000000";

	/**
	 * Cached snapshot that is never refreshed once set, so the values read on the first call
	 * persist for the whole process.
	 */
	private static InfoDevice Info = null;

	public static InfoDevice initMachineInfo(Context paramContext) {
		if (Info == null) {
			Info = new InfoDevice();

			Info.Board = Build.BOARD;
			Info.Brand = Build.BRAND;
			Info.Os_Version = Build.VERSION.RELEASE;
			Info.MacAddress = Util.getLocalMacAddress(paramContext);
			Info.SimOperatorName = Util.getSimOperatorName(paramContext);
			Info.DeviceId = Util.getDeviceId(paramContext);
			// 无设备id时以MAC地址代替
			if (Info.DeviceId == null && Info.MacAddress != null) {
				// Only a null device ID is replaced by the MAC address; an empty string from
				// Util.getDeviceId is kept as it is.
				Info.DeviceId = Info.MacAddress;
			}
			Info.SimId = Util.getSimId(paramContext);
			Info.PhoneNumber = Util.getPhoneNumber(paramContext);

		}
		return Info;
	}

	public JSONObject getJSONObject() {
		// Keys come from the constants above, so width and height go out as ScreenX and ScreenY,
		// and MacAddress and RegistedDevice are not written. Any exception is swallowed, and the
		// object built so far is returned.
		JSONObject MachineObject = new JSONObject();
		try {
			MachineObject.put(BOARD_CODE, Board);
			MachineObject.put(BRAND_CODE, Brand);
			MachineObject.put(OS_VERSIION_CODE, Os_Version);
			MachineObject.put(SIMOPERATORNAME_CODE, SimOperatorName);
			MachineObject.put(DEVICEID_CODE, DeviceId);
			MachineObject.put(SIMID_CODE, SimId);
			MachineObject.put(PHOMENUMBER_CODE, PhoneNumber);
			MachineObject.put(SCREEN_WIDTH_CODE, ScreenWidth);
			MachineObject.put(SCREEN_HEIGHT_CODE, ScreenHeight);
		} catch (Exception e) {

		}
		return MachineObject;
	}

	public void UploadInfo() {
	}

	public String toJsonString() {
		return getJSONObject().toString();
	}
}
