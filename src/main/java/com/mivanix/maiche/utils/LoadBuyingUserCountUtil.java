/*
 * Requests the buying-user count for the stored city and spreads the response through the app.
 * loadBuyingUserCount starts an HTTP GET. Its callback first caches the raw JSON in the city
 * config. It then saves the ad list, preloads or announces the first ad image, posts the features
 * array and any changed count over EventBus, and stores the transaction and start-page ad blocks.
 * The start-page image is fetched only when its info changed or its file is absent from Fresco's
 * disk cache, and a successful fetch records the image's height-to-width ratio.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.SysUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.AdvBean;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.impl.AdvImpl;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class LoadBuyingUserCountUtil {

	private final String TAG = "LoadBuyingUserCountUtil";

	/**
	 * Each callback field holds the callback of the latest request of its kind. A new call
	 * overwrites it, so the field references only the most recent one.
	 */
	private LoadBuyingUserContCallBack callBack;
	private ImageUtil.ImageLoadCallBack startPageAdBitmapCallBack;
	private ImageUtil.ImageLoadCallBack AdvCallBack;

	private Context context;

	public LoadBuyingUserCountUtil(Context context) {
		this.context = context;
	}

	/**
	 * 加载抢车数
	 */
	public void loadBuyingUserCount() {
		// An empty default means no city has been chosen, and then no request is sent at all.
		String cityId = PreferenceTool.get(Making.CITY_ID, "");
		if (!TextUtils.isEmpty(cityId)) {
			// The callback captures the city id now, so the response is stored under this city
			// even if the saved city changes before it arrives.
			callBack = new LoadBuyingUserContCallBack(cityId);
			RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(context,
					callBack, JSONObject.class);

			LinkedHashMap<String, String> param = new LinkedHashMap<>();
			param.put("CityId", cityId);
			param.put("MachineCode", DeviceUtil.getPhoneImei(context));
			param.put("ClientVer", Tool.getVersionCode());
			http.doSend(URLs.GETBUYINGUSERCOUNT_URL, param, RESTHttp.HttpMethod.GET, false);
		}
	}

	/**
	 * 加载启动页广告
	 *
	 * @param cityId
	 * @param imageUrl
	 */
	public void loadStartPageAdBitmap(final String cityId, final String imageUrl) {
		// With an empty URL nothing is loaded and no aspect ratio is saved.
		if (!TextUtils.isEmpty(imageUrl)) {
			// A new callback is built for each call, so it carries this call's city and URL.
			startPageAdBitmapCallBack = new ImageUtil.ImageLoadCallBack() {

				@Override
				public void onSucess(Bitmap bitmap) {
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					// A zero width or height skips saving, so the stored ratio is never built from
					// a zero dimension.
					if (w != 0 && h != 0) {
						// The ratio is height over width as a float string; for a 1080 by 1920
						// portrait image, 1920 * 1.0f / 1080 gives "1.7777778".
						CommonConfigUtils.createConfig(cityId, CommonConfigType.City, Making.StartPageAdInfo_PicAspectRatio, h * 1.0f / w + "");
					}
					Logger.i("LoadBuyingUserCountUtil", "@@ loadStartPageAdBitmap.success 加载启动页图片 url=" + imageUrl + ",高宽比=" + h * 1.0f / w);
				}

				@Override
				public void onFail(Throwable e) {
					e.printStackTrace();
					Logger.e("LoadBuyingUserCountUtil", "@@ loadStartPageAdBitmap.onFail 加载启动页图片失败 url=" + imageUrl);
				}
			};
			// The load runs with the application context rather than the context passed to the
			// constructor.
			ImageUtil.loadBitMap(MaiCheApplication.mApp, imageUrl, startPageAdBitmapCallBack);
		}
	}

	/**
	 * Downloads an ad image and posts its URL under the tag AdvBitmapHasReadyEvent only on
	 * success. A failure just prints the stack trace, so subscribers hear nothing.
	 */
	public void loadAdvBitmap(final String imageUrl) {
		AdvCallBack = new ImageUtil.ImageLoadCallBack() {

			@Override
			public void onSucess(Bitmap bitmap) {
				EventBus.getDefault().post(imageUrl, "AdvBitmapHasReadyEvent");
				SysUtil.println("@@ LoadBuyingUserCountUtil.loadAdvBitmap onSucess 加载的首页图片 success" + " url=" + imageUrl);
			}

			@Override
			public void onFail(Throwable e) {
				e.printStackTrace();
			}
		};
		ImageUtil.loadBitMap(MaiCheApplication.mApp, imageUrl, AdvCallBack);
	}


	/**
	 * Handles the count response for the city it was built with. Success does all the caching and
	 * event posting, while both error paths only log.
	 */
	private class LoadBuyingUserContCallBack extends
			RESTCallBack<JSONObject> {

		private String cityId;

		public LoadBuyingUserContCallBack(String cityId) {
			this.cityId = cityId;
		}

		@Override
		public void onSuccess(JSONObject responseInfo) {
			if (responseInfo != null) {
				// The old cached value must be read before the new response overwrites it just
				// below, since its count is needed for the change check.
				CommonConfigBean oldGetBuyingUserCountConfig = CommonConfigUtils.getConfig(cityId, CommonConfigType.City, Making.GetBuyingUserCount);
				try {
					String oldJsonStr = null;
					if (oldGetBuyingUserCountConfig != null)
						oldJsonStr = oldGetBuyingUserCountConfig.getConfigValue();

					String jsonStr = responseInfo.toString();
					// The raw response is cached before any parsing, so it stays stored even if a
					// later step throws.
					CommonConfigUtils.createConfig(cityId, CommonConfigType.City, Making.GetBuyingUserCount, jsonStr);

					int oldBuyingUserCount = 0;
					int newBuyingUserCount = 0;
					// Without an old value the old count stays 0, so on a first run any nonzero
					// new count posts a change event.
					if (!TextUtils.isEmpty(oldJsonStr)) {
						JSONObject oldjsonObject = new JSONObject(oldJsonStr);
						if (oldjsonObject.has("BuyingUserCount")) {
							oldBuyingUserCount = Tool.parseInt(oldjsonObject.getString("BuyingUserCount"));
						}
						if (oldjsonObject.has("Discover")) {
							oldjsonObject.getJSONArray("Discover").toString();
						}

					}

					JSONObject jsonObject = responseInfo;
					// 加载广告图
					if (jsonObject.has("Adv")) {
						JSONArray jsonArray = jsonObject.getJSONArray("Adv");
						List<AdvBean> advBeanList = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							AdvBean bean = new AdvBean();
							bean.setId(object.optString("Id"));
							bean.setImageUrl(object.optString("ImageUrl"));
							bean.setLinkUrl(object.optString("LinkUrl"));
							bean.setRepeat(object.optString("Repeat"));
							advBeanList.add(bean);
						}
						// The list is saved even when empty, replacing whatever ads were stored
						// before.
						AdvImpl.getInstance(MaiCheApplication.mApp).saveAdvBeans(advBeanList);
						if (!advBeanList.isEmpty()) {
							AdvBean advBean = advBeanList.get(0);
							// Only the first ad is used. If its id matches Adv_GDTAD_ID, its URL
							// is posted at once without a download; otherwise loadAdvBitmap
							// downloads it and posts the same event on success.
							if (advBean.getId().equals(Making.Adv_GDTAD_ID)) {
								EventBus.getDefault().post(advBean.getImageUrl(), "AdvBitmapHasReadyEvent");
							} else {
								loadAdvBitmap(advBeanList.get(0).getImageUrl());
							}
						}
					}

					// getJSONArray throws when Features is absent, which jumps to the catch and
					// skips the count event and both blocks below. The cache and ads handled above
					// are already done by then.
					JSONArray jsonArray = jsonObject.getJSONArray("Features");
					EventBus.getDefault().post(jsonArray, "GetFeatures");

					newBuyingUserCount = Tool.parseInt(jsonObject.getString("BuyingUserCount"));
					// The event fires only when the count differs from the cached one, e.g. 120
					// before and 125 now posts 125.
					if (oldBuyingUserCount != newBuyingUserCount) {
						EventBus.getDefault().post(newBuyingUserCount, "ChangeBuyingUserCount");
					}

					if (jsonObject.has("TransactionAct")) {
						JSONObject transactionActObj = jsonObject.getJSONObject("TransactionAct");
						CommonConfigUtils.createConfig(cityId, CommonConfigType.City, Making.GetBuyingUserCount_TransactionAct, transactionActObj.toString());
					}
					if (jsonObject.has("StartPageAdInfo")) {
						JSONObject startPageAdObj = jsonObject.getJSONObject("StartPageAdInfo");
						String imageUrl = startPageAdObj.optString("ImageUrl", "");

						CommonConfigBean startPageAdInfoConfig = CommonConfigUtils.getConfig(cityId, CommonConfigType.City, Making.GetBuyingUserCount_StartPageAdInfo);
						// The saved start-page info is compared to the new one as JSON text. When
						// they are equal, the image is fetched again only if Fresco's main disk
						// cache has no existing file under a key built from the URL.
						if (startPageAdInfoConfig != null && !TextUtils.isEmpty(startPageAdInfoConfig.getConfigValue()) && startPageAdInfoConfig.getConfigValue().equals(startPageAdObj.toString())) {
							FileBinaryResource resource = ((FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource((new SimpleCacheKey(imageUrl))));
							boolean isExistBitMap = false;
							if (resource != null) {
								File bitmapfile = resource.getFile();
								if (bitmapfile != null && bitmapfile.exists()) {
									isExistBitMap = true;
									String path = bitmapfile.getPath();
									Logger.i(TAG, "@@ path=" + path + ", imageUrl=" + imageUrl);
								}
							}
							if (!isExistBitMap) {
								loadStartPageAdBitmap(cityId, imageUrl);
							}
						} else {
							// Changed or first-seen info is stored before the download so the next
							// response compares against it, and the image is always fetched.
							CommonConfigUtils.createConfig(cityId, CommonConfigType.City, Making.GetBuyingUserCount_StartPageAdInfo, startPageAdObj.toString());
							loadStartPageAdBitmap(cityId, imageUrl);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("loadBuyingUserCount", e.toString());
				}
			}
		}

		/**
		 * Both error paths only log, so the cached config and values posted for earlier responses
		 * are left as they were.
		 */
		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e(TAG, "@@ onFailure=" + msg);
		}

		@Override
		public void onResultError(int errCode, String errMsg) {
			Logger.e(TAG, "@@ onResultError=" + errMsg);
		}
	}

}
