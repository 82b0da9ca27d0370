package com.mivanix.maiche.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.webview.CallShareBean;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.OnWebViewListener;
import com.mivanix.maiche.R;
import com.mivanix.maiche.fragment.SkuDetailFragment;
import com.mivanix.maiche.im.PhotoHelper;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.PayUtils;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.SkuDetailSucessNotifyDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@ViewContainer(useInitingDialog = false, useIoc = true)
public class NewCarDetailActivity extends BaseAppCompatActivity implements SubscribeFinishEvent, View.OnClickListener, OnSelectCarResultCallBack, FinanceProductDialogListener {

    private String carId, orderId;

    private String serialId;

    private String cityId; //当前城市ID
    private String serialName;
    private boolean isLogin = false;

    /* 地图相关 */
    private MyLocationListener myLocationListener = new MyLocationListener();
    private LatLng latLng;
    private EPWebView currentWebView;
    private String redirectURL;


    /* 车型页的根布局，用于截图 */
    @ViewComponent(id = R.id.root_layout)
    private RelativeLayout layoutSkuRoot;


    private TextView notifyTip_textView;

    /* 价格通知按钮，tag 中保存订阅状态 */
    @ViewComponent(id = R.id.sku_price_notify_btn)
    private ImageView skuPriceNotifyBtn;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d H:mm:ss");


    /**
     * @param UserPhone 取消订阅降价接口，分登录和未登录情况
     */
    private void loadUnSubscribeFloorPrice(String UserPhone) {
        // The login state is read again from preferences on every call. A logged-out user is sent
        // as UserId "0".
        isLogin = PreferenceTool.get("isLogin", false);
        String userId;
        if (!isLogin) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }
        RESTHttp<JSONObject> mHttpUnsubscribeFloorPrice = new RESTHttp<JSONObject>(this, loadUnSubscribeFloorPriceCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("UserId", userId);
        params.put("SerialId", serialId);
        params.put("CityId", cityId);
        params.put("RegistrationId", DeviceUtil.getPhoneImei(this));
        params.put("UserPhone", UserPhone);
        params.put("ClientVer", Tool.getVersionCode());
        mHttpUnsubscribeFloorPrice.doSend(URLs.UNSUB_SCRIBEFLOORPRICE_URL, params, RESTHttp.HttpMethod.POST, false);
    }


    /**
     * This callback keeps the phone number it was created with, so the success dialog and the
     * button tag show the number that was actually submitted.
     */
    private class loadSubscribeFloorPriceCallBack extends RESTCallBack<JSONObject> {

        String userPhoneStr = "";

        public loadSubscribeFloorPriceCallBack(String UserPhone) {
            this.userPhoneStr = UserPhone;
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            Logger.d(SkuDetailFragment.class.getName(), "订阅 responseInfo==" + responseInfo);
            if (responseInfo != null) {
                final SkuDetailSucessNotifyDialog dialog = SkuDetailSucessNotifyDialog.getSucessDialog(NewCarDetailActivity.this, true);
                dialog.setMessage(serialName, userPhoneStr);
                dialog.setOnConfrimListener(new SkuDetailSucessNotifyDialog.OnConfrimListener() {
                    @Override
                    public void OnConfrim() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                skuPriceNotifyBtn.setImageResource(R.drawable.sku_detail_notify_has);
                notifyTip_textView.setText(R.string.sku_notifyTip_has);
                notifyTip_textView.setVisibility(View.VISIBLE);
                JSONObject jsonObject;
                jsonObject = new JSONObject();
                try {
                    // The button tag is replaced with HasSubscribe "1" and the phone number. It is
                    // only set when the response body is non-null.
                    jsonObject.put("HasSubscribe", "1");
                    jsonObject.put("UserPhone", userPhoneStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                skuPriceNotifyBtn.setTag(jsonObject);
            }
        }

        @Override
        public void onFailure(Exception error, String msg){
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // Code 1002 gets its own message about the subscription limit. Every other code shows
            // the server's text.
            if (errorCode == 1002) {
                PopupUtil.showToast(NewCarDetailActivity.this, "已超过最多订阅数量了");
            } else {
                PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
            }
        }
    }

    /**
     * 接收 tag 为 "SKUSnapshot" 的消息，订单号匹配时保存截图
     *
     * @param message 订单号、截图订单号、创建时间
     */
    @Subscriber(tag = "SKUSnapshot")
    public void snapShotSku(String[] message) {
        // message[0] selects the order, and message[1] and message[2] name the file. Only the page
        // whose orderId matches saves a screenshot, and orderId must be set before this event
        // arrives.
        if (orderId.equals(message[0]))
            saveCarTypeToDevice(message[1], message[2]);
    }

    /**
     * Take a screenshot of the root layout and save it as an image
     */
    private void saveCarTypeToDevice(final String strOrderId, final String strCreateTime) {
        Logger.d("begin-----", "begin-------->" + System.currentTimeMillis());
        // The bitmap takes the layout's measured size, so the layout must already be measured. A
        // width or height of 0 makes createBitmap throw IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(layoutSkuRoot.getMeasuredWidth(), layoutSkuRoot.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // JPEG has no alpha channel, so the backdrop is painted first: the view's own background,
        // or plain white when it has none.
        Drawable bgDrawable = layoutSkuRoot.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else {
            canvas.drawColor(Color.WHITE);
        }
        layoutSkuRoot.draw(canvas);
        String path = PhotoHelper.getPublicStorageDir() + "/snapshot/";
        if (path == null)
            path = getCacheDir().getPath();
        File file = new File(path);
        if (!file.exists())
            file.mkdir();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // strCreateTime must match "yyyy/MM/dd HH:mm:ss". A ParseException is reported through
            // message 4, the same as a write failure.
            Date date = sdf.parse(strCreateTime);
            // The name is the order id, "_", then the create time as epoch milliseconds, with no
            // extension. scaleCarTypePic splits on "_" to recover both parts, so the order id must
            // not contain "_".
            String fileName = TextUtils.concat(strOrderId, "_", String.valueOf(date.getTime())).toString();
            File imageFile = new File(path, fileName);
            FileOutputStream fos = new FileOutputStream(imageFile);
            returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            imageFile.length();
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = imageFile.getPath();
            // The handler receives message 3 with the saved path on success, and message 4 with no
            // payload on failure. Both are delayed by one second.
            handler.sendMessageDelayed(msg, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(4, 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(4, 1000);
        } finally {
            Logger.d("end-----", "end-------->" + System.currentTimeMillis());
            // The full-size bitmap is recycled whether or not the write succeeded. The JPEG on
            // disk is all that remains.
            if (returnedBitmap != null) {
                try {
                    returnedBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handle CarType picture scaling calculation
     *
     * @param orginalFilePath File path and filename
     */
    private void scaleCarTypePic(String orginalFilePath) {
        Bitmap scaledBitmap = null;
        FileOutputStream os = null;
        File photoFile = null;
        // This reverses the naming from saveCarTypeToDevice. If a file name has no "_",
        // split(...)[1] throws ArrayIndexOutOfBoundsException, which the IOException catch does
        // not handle.
        String filename = orginalFilePath.substring(orginalFilePath.lastIndexOf("/") + 1);
        String orderId = filename.split("_")[0].trim();
        String createTime = filename.split("_")[1].trim();
        try {
            ExifInterface exifInterface = new ExifInterface(orginalFilePath);
            int higth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
            int width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
            // The target width is 480 px, and the height keeps the aspect ratio. For example,
            // width 1080 and height 1920 give rate 0.444 and 853.33, which rounds to 853. A
            // missing EXIF tag defaults to 1, so the rate becomes 480.
            float rate = 480.0F / width;
            BigDecimal destwidth = new BigDecimal(higth * rate);
            int mCarTypeHigth = destwidth.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            String destFilePath = orginalFilePath.substring(0, orginalFilePath.lastIndexOf("/") + 1);
            scaledBitmap = Tool.getSmallBitmap(new File(orginalFilePath).getPath(), width, higth);
            if (scaledBitmap == null)
                return;
            // Rotation is applied only for a positive EXIF degree.
            int rotation = Tool.getBitmapDegree(orginalFilePath);
            if (rotation > 0)
                scaledBitmap = Tool.rotateBitmapByDegree(scaledBitmap, rotation);
                // The output sits next to the source, named order id, "_", create time, then ".t".
                // JPEG quality 20 keeps the upload small.
                final String snapShotPath = TextUtils.concat(destFilePath, orderId, "_", createTime, ".t").toString();
                photoFile = new File(snapShotPath);
                if (scaledBitmap == null)
                    return;
                    os = new FileOutputStream(photoFile);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                    baos.writeTo(os);
                    // Subscribers to "UploadSKUSnapshot" receive the compressed file path, the
                    // order id and the create time in milliseconds, in that order.
                    EventBus.getDefault().post(new String[]{snapShotPath, orderId, createTime}, "UploadSKUSnapshot");
        } catch (IOException e) {
            // A partly written output file is removed so a broken snapshot is never left behind.
            if (photoFile != null)
                photoFile.delete();
            e.printStackTrace();
        } finally {
            // The unscaled screenshot is deleted on every path, including the early returns when
            // no bitmap could be decoded and the IOException path.
            new File(orginalFilePath).delete();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
        }
    }

    @Override
    public void setPageInfo() {
        mPageBean.setCarId(carId);
        mPageBean.setSerialId(serialId);
        mPageBean.setOrderId("");
    }


    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation pBDLocation) {
            // After the first usable fix, the coordinates are saved and the listener removes
            // itself and stops locating, so later callbacks are not expected.
            if (LocationTool.isLocationEnable(pBDLocation)) {
                try {
                    LocationTool.saveLnglat(pBDLocation);
                    LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
                    LocationTool.getInstantce(MaiCheApplication.mApp).stop();
                    Logger.i("MyLocationListener", "city  --> " + pBDLocation.getCity());
                    latLng = new LatLng(pBDLocation.getLatitude(), pBDLocation.getLongitude());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class OnWebViewListenerImpl implements OnWebViewListener {


        @Override
        public void onLogin(EPWebView webView, String redirectUrl) {
            Intent intent = new Intent(NewCarDetailActivity.this, LoginActivity.class);
            intent.putExtra("fromPage", 5);
            // The redirect URL and web view are kept so the result of request code 1 can be routed
            // back to the page that asked for login.
            redirectURL = redirectUrl;
            currentWebView = webView;
            startActivityForResult(intent, 1);
        }

        @Override
        public void onValueResult(String retValue, String tag) {
            //无用
        }

        @Override
        public void onClose(EPWebView webView) {
            //无用

        }

        @Override
        public void onPage(String title) {

            //无用
        }

        @Override
        public boolean onPageStarted(EPWebView webView, String url) {
            //无用
            return false;
        }

        @Override
        public void onCityChange(String cityId, String cityName) {
        }

        @Override
        public void onEvent(EPWebView webView, String labelName) {

        }

        @Override
        public void popNewWin(String url, String titleText, boolean ISREF) {
            Intent intent = new Intent(NewCarDetailActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("ISREF", ISREF);
            if (!TextUtils.isEmpty(titleText)) {
                intent.putExtra("titleText", titleText);
            } else {
                // titleText is always put, as an empty string when none is given, so the receiver
                // never sees it absent.
                intent.putExtra("titleText", "");
            }
            startActivityForResult(intent, 5000);
        }

        @Override
        public void onPay(JSONObject json, EPWebView currentWeb) {
            new PayUtils(NewCarDetailActivity.this, currentWeb).doPay(json);
        }

        @Override
        public void onPageFinished(EPWebView webView, String url) {
            //不需要做

        }

        @Override
        public void onTitleBarControl(EPWebView webView, String titleName, String rightBtnTitle, String rightBtnUrl, int sharebutton, int titleMode) {
            //不需要做
        }

        @Override
        public void onShare(EPWebView webView,CallShareBean bean) {
            Intent intent = new Intent(NewCarDetailActivity.this, ShareActivity.class);
            ShareActivity.appendExtras(intent, bean);
            startActivity(intent);
        }

    }
}
