/*
 * Runs one chat screen, either a live advisor conversation over the IM SDK or a news-message list,
 * chosen by the sessionType extra. onCreate reads the peer id, group, avatar and type from the
 * launching Intent, loads stored items through IMHelper into dataList and hands that same list to
 * the adapter. Pull-to-refresh prepends older pages to that list, and IM events posted on the
 * EventBus are appended when they belong to this peer or group. Outgoing text, photos, cars and
 * orders all leave through IMHelper.sendMsg. Photos go through a permission-wrapped TakePhoto
 * instance that onCreate creates, and the activity forwards its result, permission and saved-state
 * callbacks to it.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ServerTimeUtil;
import com.mivanix.eputils.TakePhotoHelper;
import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.OnlineCounselorSessionAdapter;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.IMSDKEventParam;
import com.mivanix.maiche.im.OnlineCounselorSessionItem;
import com.mivanix.maiche.im.PhotoHelper;
import com.mivanix.maiche.im.SessionMsgData;
import com.mivanix.maiche.im.SessionTextItem;
import com.mivanix.maiche.impl.NewsMessageCenterImpl;
import com.mivanix.maiche.utils.SoftKeyboardStateHelper;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.InputAreaView;
import com.mivanix.maiche.view.OnlineFromSKUView;
import com.beltatix.im.sdk.IMSDKManager;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The implemented interfaces make this activity the refresh target, the input bar's listener for
 * typing, text and function buttons, and the photo library's result and permission callback.
 */
@ViewContainer(useIoc = true)
public class OnlineCounselorSessionActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, InputAreaView.InputAreaListener,
        InputAreaView.InputAreaFuncListener, TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Clicks on this view are compared by identity in onClick, which finishes the activity.
     */
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;

    @ViewComponent(id = R.id.iav_input_area)
    private InputAreaView inputView;

    private TextView title_textView;
    private SwipeRefreshLayout swipe_container;
    private RecyclerView session_recyclerView;
    private FrameLayout extend_layout;
    private LinearLayoutManager linearLayoutManager;
    private OnlineCounselorSessionAdapter adapter;
    /**
     * The one list shared with the adapter: onCreate fills it, IM events append to its end and
     * onRefresh inserts at index 0, and each change is followed by an adapter notify.
     */
    private List<OnlineCounselorSessionItem> dataList;

    private static final String TAG = "OnlineCounselorSessionActivity";
    /**
     * Peer id; onRefresh also uses it as the news-message type id marked as read. Blank extras
     * become an empty string.
     */
    private String to;
    private String userName;
    /**
     * When non-empty, incoming and outgoing events are matched by group instead of by peer id.
     */
    private String group;
    private String headUrl;
    /**
     * Defaults to IMHelper.SESSION_TYPE_IM when the extra is absent; it decides event handling,
     * refresh paging, analytics and the read and current-advisor updates.
     */
    public int sessionType;
    public boolean isReadonly = false;
    /**
     * Sent with every chat-ready message; falls back to the direct-conversation label when the
     * extra is missing.
     */
    private String source;


    private OnlineFromSKUView onlineFromSKUView;
    /**
     * Optional context from the launching Intent; only a car-type value shows the SKU banner.
     */
    private SessionMsgData msgData;


    public static final int TAKE_PICTURE = 1;
    public static final int CHOOSE_PICTURE = 2;
    public static final int CHOOSE_PICTURE_KITKAT = 3;
    /**
     * Request code for the image preview screen: RESULT_OK sends the picture, RESULT_CANCELED
     * reopens the gallery.
     */
    public static final int PREVIEW_PICTURE = 4;
    public static final int REQUSET_SELECTCAR = 1012;
    public static final int REQUSET_SELECTORDER = 2024;

    /**
     * Target file of the current camera capture, created fresh in each takePicture call.
     */
    private Uri imageUri;

    private TakePhoto takePhoto;
    /**
     * Kept only when a permission check answers WAIT, so onRequestPermissionsResult can hand it
     * back to the library.
     */
    private InvokeParam invokeParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the photo helper lazily and lets it restore its own saved state; takePicture and
        // selectPhoto read the takePhoto field directly, so it must be created here first.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinecounselor_session);
        // Paired with unregister in onDestroy; while registered, onEventByIM and
        // onEventBySelectCar receive their tagged posts.
        EventBus.getDefault().register(this);

        inputView.setInputAreaListener(this);
        inputView.setInputAreaFuncListener(this);
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.activity_root));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {
                // Closing the keyboard also collapses the input bar's function area.
                inputView.hideFunctionArea();
            }
        });

        // 获取顾问id、顾问名称、头像链接、会话类型
        to = getIntent().getStringExtra("to");
        userName = getIntent().getStringExtra("userName");
        group = getIntent().getStringExtra("group");
        headUrl = getIntent().getStringExtra("headUrl");
        sessionType = getIntent().getIntExtra("sessionType", IMHelper.SESSION_TYPE_IM);
        if (getIntent().hasExtra("msgData")) {
            msgData = (SessionMsgData) getIntent().getSerializableExtra("msgData");
        }

        Logger.i(TAG, "@@ begin session " + " to=" + to + ", userName=" + userName
                + ", group=" + group + ", headUrl=" + headUrl);

        // Empty fields are normalized to "" so later comparisons and IMHelper calls receive
        // non-null strings.
        if (TextUtils.isEmpty(to))
            to = "";

        if (TextUtils.isEmpty(userName)) {
            userName = "";
            // Without a name the title falls back to a generic messages label.
            title_textView.setText("消息");
        } else {
            title_textView.setText(userName);
        }

        if (TextUtils.isEmpty(group))
            group = "";

        if (TextUtils.isEmpty(headUrl))
            headUrl = "";

        source = getIntent().getStringExtra("source");
        if (TextUtils.isEmpty(source))
            source = "直接对话";

        isReadonly = getIntent().getBooleanExtra("isReadonly", false);
        // Read-only sessions hide the whole input bar, so nothing can be typed or sent from this
        // screen.
        if (isReadonly) {
            inputView.setVisibility(View.GONE);
        }

        // A car-type message in the launching Intent adds a banner above the list; closing it only
        // hides it, and it stays in extend_layout.
        if (msgData != null && msgData instanceof SessionMsgData.IMCarTypeMsgData) {
            onlineFromSKUView = new OnlineFromSKUView(this);
            onlineFromSKUView.setParams((SessionMsgData.IMCarTypeMsgData) msgData, to, group);
            onlineFromSKUView.setOnCloseListener(new OnlineFromSKUView.OnCloseListener() {
                @Override
                public void onClose(View v) {
                    onlineFromSKUView.setVisibility(View.GONE);
                }
            });
            extend_layout.addView(onlineFromSKUView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        session_recyclerView.setItemAnimator(new DefaultItemAnimator());
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        session_recyclerView.setLayoutManager(linearLayoutManager);

        swipe_container.setOnRefreshListener(this);
        swipe_container.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);


        dataList = new ArrayList<>();
        // History is treated as oldest first: the intro row copies the first item's time, refresh
        // pages before the first item, and the view scrolls to the last index.
        List<OnlineCounselorSessionItem> list = IMHelper.getSessionItemList(sessionType, to, group, headUrl);

        // Only SESSION_TYPE_IM is a live advisor chat. It announces readiness to the server and
        // puts a local intro line (a tip row, empty msgId) at the head of the list.
        if (sessionType == IMHelper.SESSION_TYPE_IM) {
            String cityId = PreferenceTool.get("CITY_ID");
            IMHelper.sendChatReadyMsg(to, group, cityId, source);
            SessionTextItem temp = new SessionTextItem();
            temp.setMsgId("");
            temp.setOtherMsg(userName + "是为您安排的买车顾问");
            temp.setLayoutType(OnlineCounselorSessionItem.LayoutType_Tip);
            if (list != null && !list.isEmpty()) {
                // The tip takes the oldest message's time; with no history it gets 0, which
                // onRefresh treats as having no usable time.
                temp.setMsgTime(list.get(0).getMsgTime());
            } else {
                temp.setMsgTime(0L);
            }
            dataList.add(temp);
        }

        dataList.addAll(list);

        // The adapter is given the shared dataList and the current server time.
        adapter = new OnlineCounselorSessionAdapter(this, getLayoutInflater(), dataList, ServerTimeUtil.getServerTime());
        session_recyclerView.setAdapter(adapter);
        // Jumps to the last item; Math.max keeps the position at 0 for an empty list instead of
        // -1.
        linearLayoutManager.scrollToPositionWithOffset(Math.max(0, dataList.size() - 1), 0);

        // A second scroll after 300 ms lands on the bottom again once the items have been laid
        // out.
        session_recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayoutManager.scrollToPositionWithOffset(Math.max(0, dataList.size() - 1), 0);

            }
        }, 300);

        // Records a page-view event for this screen, tagged with TAG.
        StatisticalCollection.onEvent(this, "IM_views", null,
                CalnenixDC.WTEventType.Event, TAG);
    }


    /**
     * 监听im聊天事件
     *
     * @param param 接收参数
     */
    @Subscriber(tag = "OnEventByIMSDK")
    public void onEventByIM(IMSDKEventParam param) {

        // IM events only affect advisor chats (SESSION_TYPE_IM). Other session types ignore them
        // entirely.
        if (sessionType != IMHelper.SESSION_TYPE_IM) {
            return;
        }

        // The adapter receives every advisor-chat event before the peer and group filter below is
        // applied.
        adapter.handleEventByIMSDK(param);

        if (param instanceof IMSDKEventParam.OnReceiveParam) {
            IMSDKEventParam.OnReceiveParam rparam = (IMSDKEventParam.OnReceiveParam) param;
            IMSDKSessionBaseBean baseBean = rparam.sessionBean;
            // Matches when, without a group, the sender equals to, or, with a group, the group
            // matches; e.g. group "" and from equal to to passes, while group "g1" needs
            // getGroup() to be "g1" whoever sent it.
            if ((TextUtils.isEmpty(group) && baseBean.getFrom().equals(to)) || (!TextUtils.isEmpty(group) && baseBean.getGroup().equals(group))) {

                OnlineCounselorSessionItem item = IMHelper.getSessionItem(baseBean, headUrl);
                boolean isScrollToBottom = false;

                // Auto-scroll only if the user was already at the bottom, checked before the add:
                // with 10 items and last visible index 9 the new item at index 10 is scrolled to,
                // but at last visible 5 the position is kept.
                if (linearLayoutManager.findLastVisibleItemPosition() >= dataList.size() - 1) {
                    isScrollToBottom = true;
                }

                dataList.add(item);

                // setDataList gets the same list plus a fresh server time, then the whole list is
                // redrawn.
                adapter.setDataList(dataList, ServerTimeUtil.getServerTime());
                adapter.notifyDataSetChanged();

                if (isScrollToBottom) {
                    session_recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            linearLayoutManager.scrollToPositionWithOffset(Math.max(0, dataList.size() - 1), 0);
                        }
                    }, 300);
                }
            }
        } else if (param instanceof IMSDKEventParam.OnSendParam) {
            IMSDKEventParam.OnSendParam sparam = (IMSDKEventParam.OnSendParam) param;
            IMSDKSessionBaseBean baseBean = sparam.sessionBean;

            // Own messages are matched by recipient rather than sender, and a matching one always
            // scrolls to the bottom after 400 ms.
            if ((TextUtils.isEmpty(group) && baseBean.getTo().equals(to)) || (!TextUtils.isEmpty(group) && baseBean.getGroup().equals(group))) {

                OnlineCounselorSessionItem item = IMHelper.getSessionItem(baseBean, headUrl);

                dataList.add(item);

                adapter.setDataList(dataList, ServerTimeUtil.getServerTime());
                adapter.notifyDataSetChanged();

                session_recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linearLayoutManager.scrollToPositionWithOffset(Math.max(0, dataList.size() - 1), 0);
                    }
                }, 400);
            }
        } else if (param instanceof IMSDKEventParam.OnConnectSuccessParam) {
            if (sessionType != IMHelper.SESSION_TYPE_IM) {
                return;
            }
            // After a reconnect the chat-ready message is sent again, and this advisor is set as
            // current and marked read, as in onResume.
            String cityId = PreferenceTool.get("CITY_ID");
            IMHelper.sendChatReadyMsg(to, group, cityId, source);

            IMSDKManager.getInstance(this).IMSDKSetCurrentAdvisorId(to);
            IMSDKManager.getInstance(this).IMSDKSetIsRead(IMHelper.getIMUserId(), to, group);
        }
    }

    @Override
    public void onClick(View view) {
        // Repeated taps inside the helper's double-click window are dropped.
        if (Tool.isFastDoubleClick())
            return;
        if (view == btn_cancel) {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Loads the page older than what is shown and inserts it at the top; with nothing shown it
        // loads the default page.
        List<OnlineCounselorSessionItem> list = null;
        if (dataList == null || dataList.isEmpty()) {
            list = IMHelper.getSessionItemList(sessionType, to, group, headUrl);
        } else {
            if (sessionType == IMHelper.SESSION_TYPE_IM) {
                // Older messages are fetched before the time of the first shown item. For
                // SESSION_TYPE_IM the first item may be the advisor intro, whose time is 0 when
                // there was no history. In that case the second item's time is used. Example:
                // times [0, 1500, ...] query before 1500.
                long time = dataList.get(0).getMsgTime();
                if (time <= 0 && dataList.size() > 1) {
                    time = dataList.get(1).getMsgTime();
                }
                if (time > 0) {
                    list = IMHelper.getSessionItemList(sessionType, to, group, headUrl, Long.valueOf(time));
                } else {
                    list = IMHelper.getSessionItemList(sessionType, to, group, headUrl);
                }
            } else if (sessionType == IMHelper.SESSION_TYPE_NEWSMESSAGE) {
                // SESSION_TYPE_NEWSMESSAGE sessions page by the msgId of the first item. Opening
                // older pages also marks the type `to` as read and posts the unread-count change.
                String msgId = dataList.get(0).getMsgId();
                list = IMHelper.getSessionItemList(sessionType, to, group, headUrl, msgId);
                String TypeId = to;
                NewsMessageCenterImpl newsMessageCenterImpl = NewsMessageCenterImpl.getInstance(this);
                newsMessageCenterImpl.updateIsReadByTypeId(TypeId);
                EventBus.getDefault().post(0, "Change_NewsMessageCenter_NoReadNum_Event");
            }
        }

        // Older items go in front, and the scroll targets the last item of the new page; e.g. a
        // 20-item page puts index 19 at the top with the former first message, now index 20, right
        // below it.
        dataList.addAll(0, list);

        adapter.notifyDataSetChanged();
        // Stops the spinner that SwipeRefreshLayout started for this pull.
        swipe_container.setRefreshing(false);
        linearLayoutManager.scrollToPositionWithOffset(Math.max(0, list.size() - 1), 0);
    }

    // 触发照相动作
    private void takePicture() {
        // The capture is written to a new jpg in public storage, compressed within the size
        // PhotoHelper fits to this screen, and comes back through takeSuccess.
        String path = PhotoHelper.getPublicStorageDir();
        String fileName = PhotoHelper.createFileName("jpg");

        File file = new File(path, fileName);
        imageUri = Uri.fromFile(file);

        int[] imageSize = PhotoHelper.getFitImageLength(this);
        TakePhotoHelper.configCompress(takePhoto, true, imageSize[0], imageSize[1]);
        TakePhotoHelper.configTakePhotoOption(takePhoto);
        takePhoto.onPickFromCapture(imageUri);
    }

    // 触发选择照片动作
    private void selectPhoto() {
        // Same compression setup as takePicture; a non-camera result is routed to the preview
        // screen by takeSuccess.
        int[] imageSize = PhotoHelper.getFitImageLength(this);
        TakePhotoHelper.configCompress(takePhoto, true, imageSize[0], imageSize[1]);
        TakePhotoHelper.configTakePhotoOption(takePhoto);
        takePhoto.onPickFromGallery();
    }

    /**
     * 预览从系统相册选中的照片
     */
    private void preivewPicture(String filePath) {
        // The preview screen returns the path under "filePath"; onActivityResult sends it on OK or
        // reopens the gallery on cancel.
        Intent intent = new Intent(OnlineCounselorSessionActivity.this, InputAreaImagePreviewActivity.class);
        intent.putExtra("filePath", filePath);
        startActivityForResult(intent, PREVIEW_PICTURE);
    }

    /**
     * 选择本地照片时，发送照片
     */
    private void sendPictureOnSelect(Context context, String filePath) {

        File imageFile = new File(filePath);

        //判断传递的图片是否存在
        if (null != imageFile && imageFile.exists() && !imageFile.isDirectory()) {

            String showFileName = imageFile.getName();
            String destFilePath = filePath;
            // Images outside the app directory are copied in first, reusing an existing copy at
            // the target path; if the copy gives an empty path the original file is sent.
            if (!PhotoHelper.isFoundInAppDir(context, filePath)) {

                String destFilePathInApp = PhotoHelper.getPathForCopyPhotoToAppDir(context, filePath);

                File destFile = new File(destFilePathInApp);
                if (destFile != null && destFile.exists() && !destFile.isDirectory()) {

                } else {
                    destFilePathInApp = PhotoHelper.copyPhotoToAppDir(context, filePath, destFilePathInApp);
                }

                if (!TextUtils.isEmpty(destFilePathInApp)) {
                    destFilePath = destFilePathInApp;
                    imageFile = new File(destFilePath);
                }
            }

            String thumbnailUrl;
            // An existing thumbnail for this file name is reused; otherwise one bounded by 280dp
            // on each side is made only when PhotoHelper says it is needed, else the image itself
            // is the thumbnail.
            if (!PhotoHelper.isThumbnailExist(context, imageFile.getName())) {
                if (PhotoHelper.isNeedThumbnail(imageFile)) {
                    int MAX_PIC_SIZE_WIDTH = this.getResources().getDimensionPixelSize(R.dimen.margin_280dp);
                    int MAX_PIC_SIZE_HEITH = this.getResources().getDimensionPixelSize(R.dimen.margin_280dp);

                    String tempPath = PhotoHelper.getThumbnailPath(context, imageFile.getName());
                    PhotoHelper.createThumbnail(imageFile, tempPath, MAX_PIC_SIZE_WIDTH, MAX_PIC_SIZE_HEITH);
                    thumbnailUrl = tempPath;
                } else {
                    thumbnailUrl = destFilePath;
                }
            } else {
                thumbnailUrl = PhotoHelper.getThumbnailPath(context, imageFile.getName());
            }

            // The local path fills both path and download_url; md5 and size come from the file
            // actually sent, while name keeps the picked file's original name.
            SessionMsgData.IMImageMsgData msgContent = new SessionMsgData.IMImageMsgData();
            msgContent.comment = "";
            msgContent.md5 = com.beltatix.im.sdk.utils.Utils.getFileMD5(destFilePath);
            msgContent.name = showFileName;
            msgContent.path = destFilePath;
            msgContent.download_url = destFilePath;
            msgContent.size = String.valueOf(imageFile.length());
            msgContent.thumbnail_url = thumbnailUrl;
            IMHelper.sendMsg(to, group, msgContent);
        }
    }

    /**
     * 发送图片
     *
     * @param context
     * @param filePath
     */
    private void sendPicture(Context context, String filePath) {
        // Camera variant: same copy step, but the thumbnail is rebuilt whenever needed, and name,
        // path and size all come from the file actually sent.
        File imageFile = new File(filePath);

        //判断传递的图片是否存在
        if (null == imageFile || !imageFile.exists() || !imageFile.isFile()) {
            return;
        }

        if (!PhotoHelper.isFoundInAppDir(context, filePath)) {

            String destFilePathInApp = PhotoHelper.getPathForCopyPhotoToAppDir(context, filePath);

            File destFile = new File(destFilePathInApp);
            if (destFile != null && destFile.exists() && !destFile.isDirectory()) {

            } else {
                destFilePathInApp = PhotoHelper.copyPhotoToAppDir(context, filePath, destFilePathInApp);
            }

            if (!TextUtils.isEmpty(destFilePathInApp)) {
                imageFile = new File(destFilePathInApp);
            }
        }

        String thumbnailUrl;
        if (PhotoHelper.isNeedThumbnail(imageFile)) {
            int MAX_PIC_SIZE_WIDTH = this.getResources().getDimensionPixelSize(R.dimen.margin_280dp);
            int MAX_PIC_SIZE_HEITH = this.getResources().getDimensionPixelSize(R.dimen.margin_280dp);

            String tempPath = PhotoHelper.getThumbnailPath(context, imageFile.getName());
            PhotoHelper.createThumbnail(imageFile, tempPath, MAX_PIC_SIZE_WIDTH, MAX_PIC_SIZE_HEITH);
            thumbnailUrl = tempPath;
        } else {
            thumbnailUrl = imageFile.getPath();
        }

        SessionMsgData.IMImageMsgData msgContent = new SessionMsgData.IMImageMsgData();
        msgContent.comment = "";
        msgContent.md5 = com.beltatix.im.sdk.utils.Utils.getFileMD5(imageFile.getPath());
        msgContent.name = imageFile.getName();
        msgContent.path = imageFile.getPath();
        msgContent.download_url = msgContent.path;
        msgContent.size = String.valueOf(imageFile.length());
        msgContent.thumbnail_url = thumbnailUrl;
        IMHelper.sendMsg(to, group, msgContent);
    }

    @Override
    public void onInputing() {
        // Typing notifications are best-effort: any failure is only printed, so typing itself
        // never breaks.
        try {
            IMHelper.sendInputChange(to, group);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendTextMsg(String content) {
        // Nothing is appended to dataList here; the list only grows from OnSendParam events in
        // onEventByIM.
        SessionMsgData.IMTextMsgData msgData = new SessionMsgData.IMTextMsgData();
        msgData.content = content;
        IMHelper.sendMsg(to, group, msgData);
    }

    @Override
    public void onSelectPhoto() {
        selectPhoto();
    }

    @Override
    public void onTakePicture() {
        takePicture();
    }

    @Override
    public void onChooseCar() {
        Intent chooseCarIntent = new Intent(this, GeneralChooseCarActivityEx.class);
        chooseCarIntent.putExtra("SelectCar_Type", "IM_SELECTCAR");
        // The callback is a static class holding no reference to this activity; it forwards its
        // result over the EventBus to onEventBySelectCar.
        chooseCarIntent.putExtra("SelectCallBack", new SelectCallBackImpl());
        startActivityForResult(chooseCarIntent, REQUSET_SELECTCAR);
    }

    @Override
    public void onSelectOrder() {
        Intent chooseOrderIntent = new Intent(this, OrderListFromOnlineActivity.class);
        startActivityForResult(chooseOrderIntent, REQUSET_SELECTORDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every result first, because its own capture and gallery requests also
        // return here.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUSET_SELECTCAR) {
                // 选车结果通过 SelectCallBackImpl 处理
            } else if (requestCode == REQUSET_SELECTORDER) {
                // 订单列表选择完订单之后的回调

                SessionMsgData.IMOrderMsgData iMOrderMsgData = new SessionMsgData.IMOrderMsgData();
                // Order fields are copied one to one from the result extras; pcUrl is left empty.
                iMOrderMsgData.carId = data.getStringExtra("orderlistcarId");
                iMOrderMsgData.orderType = data.getStringExtra("orderlistorderType");
                iMOrderMsgData.carphoto = data.getStringExtra("orderlistcarphoto");
                iMOrderMsgData.carShowName = data.getStringExtra("orderlistcarShowName");
                iMOrderMsgData.orderId = data.getStringExtra("orderlistorderId");
                iMOrderMsgData.colorName = data.getStringExtra("orderlistcolorName");
                iMOrderMsgData.sellType = data.getStringExtra("orderlistsellType");
                iMOrderMsgData.appUrl = data.getStringExtra("orderlistorderappurl");
                iMOrderMsgData.pcUrl = "";
                IMHelper.sendMsg(to, group, iMOrderMsgData);
            } else if (requestCode == PREVIEW_PICTURE) {
                // 预览从系统相册选中的照片，确定发送之后的回调
                String filePath = data.getStringExtra("filePath");
                sendPictureOnSelect(this, filePath);
            }
        } else {
            // Cancelling the preview sends the user back to the gallery to pick another photo.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (requestCode == PREVIEW_PICTURE) {
                    selectPhoto();
                }
            }
        }
    }

    @Override
    public void onShowFuncListener() {
        // After 100 ms the list scrolls by the input bar's height, measured unconstrained if it
        // has not been laid out yet, so the latest messages stay visible above the opened function
        // area.
        session_recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = inputView.getHeight();
                if (height == 0) {
                    inputView.measure(0, 0);
                    height = inputView.getMeasuredHeight();
                }
                session_recyclerView.scrollBy(0, height);
            }
        }, 100);
    }

    /**
     * Posts the Object array of context, result Intent and response callback, in that order, under
     * the tag onEventBySelectCar listens on.
     */
    public static class SelectCallBackImpl implements GeneralChooseCarActivityEx.SelectCallBack {

        @Override
        public void onResult(Context context, Intent intent, GeneralChooseCarActivityEx.ResponseCallBack response) {
            // context 专门给view转成activity用的
            EventBus.getDefault().post(new Object[]{context, intent, response}, "LoadOnlineSessionSelectCarEvent");
        }
    }

    @Subscriber(tag = "LoadOnlineSessionSelectCarEvent")
    private void onEventBySelectCar(Object[] objs){
        // objs must hold, in order, an Activity context, the result Intent and the
        // ResponseCallBack, as posted by SelectCallBackImpl.
        final Context context = (Context) objs[0];
        Intent intent = (Intent) objs[1];
        final String carId = intent.getStringExtra("carId");
        String carName = intent.getStringExtra("carName");
        intent.getStringExtra("brandName");
        final String serialName = intent.getStringExtra("serialName");
        String serialShowName = intent.getStringExtra("serialShowName");
        String yearType = intent.getStringExtra("yearType");
        final String imagePath = intent.getStringExtra("imagePath");
        final String serialId = intent.getStringExtra("serialId");
        final String carReferPrice = intent.getStringExtra("carReferPrice");
        final String carGearbox = intent.getStringExtra("carGearbox");
        final String exhaust = intent.getStringExtra("exhaust");
        final String exhaust2 = intent.getStringExtra("exhaust2");
        // E.g. yearType "Y", serialShowName "S" and carName "C" give "Y款 S C".
        final String carShowName = yearType + "款 " + serialShowName + " " + carName;
        final GeneralChooseCarActivityEx.ResponseCallBack response = (GeneralChooseCarActivityEx.ResponseCallBack)objs[2];
        // The confirm dialog runs on the chooser's activity, and the chooser is told the outcome:
        // true on confirm, false on cancel.
        PopupUtil.createConfirmDialog((Activity) context, "确认发送", "确定发送 " + carShowName + " 到当前聊天？", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        response.onResponse(true);
                        dialog.dismiss();

                        SessionMsgData.IMCarTypeMsgData msgData = new SessionMsgData.IMCarTypeMsgData();
                        msgData.carId = carId;
                        msgData.carphoto = imagePath;
                        // A non-empty price is parsed by Tool.getDouble and suffixed with 万; an
                        // empty one shows "--万".
                        msgData.carPrice = !TextUtils.isEmpty(carReferPrice) ? Tool.getDouble(carReferPrice) + "万" : "--万";
                        msgData.carShowName = carShowName;
                        msgData.cityId = PreferenceTool.get("CITY_ID");
                        msgData.gearbox = carGearbox;
                        // Engine prefers exhaust and falls back to exhaust2 when exhaust is empty.
                        if (!TextUtils.isEmpty(exhaust)) {
                            msgData.engine = exhaust;
                        } else {
                            msgData.engine = exhaust2;
                        }
                        // 对于非ascill字符需要采用UTF-8或者GBK等编码转换
                        String temp = Uri.encode(serialName, "UTF-8");
                        // Only serialName is encoded; the photo path, ids and city are inserted as
                        // they are.
                        msgData.appUrl = "maiche://showcarsku?cartype=0&serialid=" + serialId + "&serialName=" + temp +
                                "&serialPhoto=" + imagePath + "&cityid=" + msgData.cityId + "&carid=" + carId;


                        IMHelper.sendMsg(to, group, msgData);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        response.onResponse(false);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While an advisor chat is in front, that advisor is set as current and marked read;
        // onPause clears the current advisor with null.
        if (sessionType == IMHelper.SESSION_TYPE_IM) {
            IMSDKManager.getInstance(this).IMSDKSetCurrentAdvisorId(to);
            IMSDKManager.getInstance(this).IMSDKSetIsRead(IMHelper.getIMUserId(), to, group);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sessionType == IMHelper.SESSION_TYPE_IM) {
            IMSDKManager.getInstance(this).IMSDKSetCurrentAdvisorId(null);
        }
    }

    @Override
    public boolean isPullable(int type, Object args) {
        // Type 0 is refused here; every other type is left to the base class.
        if (type == 0) {
            return false;
        }
        return super.isPullable(type, args);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down the keyboard is hidden if the focused view is an input control and
        // the touch falls outside its row; the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                View v = getCurrentFocus();
                if (isShouldHideKeyboard(v, ev)) {
                    inputView.hideSoftKeyBoard();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和点击区域坐标 来判断是否放弃焦点
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean shouldHide = false;
        // Only an EditText or the input bar's keyboard, send and function views can cause hiding;
        // any other focused view gives false.
        if (v != null && (v instanceof EditText || v.getId() == R.id.iv_input_area_keyboard
                || v.getId() == R.id.tv_input_area_send_msg || v.getId() == R.id.iv_input_area_func)) {
            int[] l = {0, 0};
            v.getLocationOnScreen(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight();


            WindowManager wm = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);
            int right = size.x;


            // The box runs from the view's left edge to the screen's right edge over the view's
            // height, bounds excluded; e.g. left 20, top 1500, height 120 on a 1080-wide screen
            // keeps the keyboard for x in (20, 1080) and y in (1500, 1620).
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                shouldHide = false;
            } else {
                shouldHide = true;
            }

        }
        return shouldHide;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto saves its own pending state next to the activity's.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The library gets the mapped permission type together with the invokeParam saved in
        // invoke.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public void takeSuccess(TResult result) {
        Logger.i(TAG, "@@ takeSuccess path=" + (result.getImage() != null ? result.getImage().getCompressPath() : "null"));

        TImage image = result.getImage();

        // A result without an image only shows a retry toast.
        if (image == null) {
            PopupUtil.showToast(this, "获取照片错误，请重试!");
            return;
        }

        String originalPath = image.getOriginalPath();
        String picPath;
        // The compressed file is preferred; without one the original is used.
        if (TextUtils.isEmpty(image.getCompressPath())) {
            picPath = image.getOriginalPath();
        } else {
            picPath = image.getCompressPath();
        }

        Logger.i(TAG, "@@ picPath = " + picPath);
        // Camera shots are sent straight away after a media scan broadcast for the original file;
        // gallery or unknown-source images go to preview first, and any other source type is
        // ignored.
        if (image.getFromType() != null && image.getFromType().equals(TImage.FromType.CAMERA)) {
            //系统相册没有照片，需要插入系统相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + originalPath);
            intent.setData(uri);
            sendBroadcast(intent);
            sendPicture(this, picPath);
        } else if (image.getFromType() == null || image.getFromType().equals(TImage.FromType.OTHER)) {
            preivewPicture(picPath);
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Logger.i(TAG, "@@ takeFail msg:" + msg);
    }

    @Override
    public void takeCancel() {
        Logger.i(TAG, "@@ takeCancel " + getResources().getString(R.string.msg_operation_canceled));
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // The wrapped photo helper calls this before an action; WAIT means a permission request is
        // pending, so the parameters are kept for onRequestPermissionsResult.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    public TakePhoto getTakePhoto() {
        // Built once; the invocation handler wraps TakePhotoImpl so that calls are checked through
        // invoke first.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void setPageInfo() {
        // Fills the analytics page record with city and user from preferences; advisor chats also
        // add the counselor id under IMCounselorId.
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        mPageBean.setUserId(PreferenceTool.get("UserId"));
        if (sessionType == IMHelper.SESSION_TYPE_IM) {
            Map<String, String> map = new HashMap<>();
            map.put("IMCounselorId", to);
            mPageBean.setMap(map);
        }
    }
}
