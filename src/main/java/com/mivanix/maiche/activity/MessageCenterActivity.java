package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.MessageCenterAdapter;
import com.mivanix.maiche.bean.NewsMessageCenterBean;
import com.mivanix.maiche.impl.NewsMessageCenterImpl;
import com.mivanix.maiche.utils.NewsMessageCenterUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 消息中心
 * ClassName: MessageCenterActivity
 */
@ViewContainer(useIoc = true)
public class MessageCenterActivity extends BaseMaiCheFragmentActivity {
    private final String LOG_TAG = "MessageCenterActivity ";

    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView btnCancel;//取消按钮

    @ViewComponent(id = R.id.tv_title)
    private TextView tv_title;

    @ViewComponent(id = R.id.pull_refresh_listview)
    private PullToRefreshListView pull_refresh_listview;//ListView
    @ViewComponent(id = R.id.emptyTv)
    private TextView emptyTv;

    private MessageCenterAdapter listAdapter;

    private String MsgId = "";

    //消息中心赛选条件
    private String typeId = "";

    private NewsMessageCenterImpl newsMessageCenterImpl;

    private List<NewsMessageCenterBean> list = new ArrayList<NewsMessageCenterBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        Intent intent = getIntent();
        // A missing or empty MsgType means all messages: the default title is used and every
        // message is marked read. A type with no Description keeps the layout's title.
        typeId = intent.getStringExtra("MsgType");
        String Description = intent.getStringExtra("Description");
        if(TextUtils.isEmpty(typeId)){
            tv_title.setText(getResources().getString(R.string.message_center_title));
        }else{
            if(!TextUtils.isEmpty(Description)){
                tv_title.setText(Description);
            }
        }
        initView();
    }

    private void initView() {
        // The adapter and refresh listener are created once, even if initView runs again.
        if (listAdapter == null) {
            listAdapter = new MessageCenterAdapter(this);
            pull_refresh_listview.setAdapter(listAdapter);
            pull_refresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // MsgId is the paging cursor; putDataToUI sets it to the last loaded message.
                    // Each pull-up asks for up to 10 entries from there. An empty result leaves
                    // the list unchanged and only shows a toast.
                    List<NewsMessageCenterBean> messageList = newsMessageCenterImpl.getPartMessageBeanList(MsgId, typeId, 10);
                    if (messageList.size() == 0) {
                        PopupUtil.showToast(MessageCenterActivity.this, "没有更多数据");
                    }
                    putDataToUI(messageList, true);
                    // The refresh header is released 1000 ms later, not at once.
                    postDoRefreshComplete();
                }
            });
        }
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        newsMessageCenterImpl = NewsMessageCenterImpl.getInstance(this);
        // Clearing the cursor makes the first query start from the beginning.
        MsgId = "";
        List<NewsMessageCenterBean> messageList = newsMessageCenterImpl.getPartMessageBeanList(MsgId, typeId, 10);
        // When the local store has no messages, the empty text is shown and the online load is
        // skipped.
        if (messageList == null || messageList.isEmpty()) {
            pull_refresh_listview.setVisibility(View.GONE);
            emptyTv.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(typeId)) {
                newsMessageCenterImpl.updateIsRead();
            } else {
                newsMessageCenterImpl.updateIsReadByTypeId(typeId);
            }

            if (messageList == null || messageList.size() < 1) {
                emptyTv.setVisibility(View.VISIBLE);
                pull_refresh_listview.setVisibility(View.GONE);
            } else {
                emptyTv.setVisibility(View.GONE);
                pull_refresh_listview.setVisibility(View.VISIBLE);
                putDataToUI(messageList, false);
                loadOnlineDate();
            }
        }
    }

    private void loadOnlineDate() {

        new NewsMessageCenterUtils(this).loadRemoteMessageCenterData(new NewsMessageCenterUtils.ILoadMessageCallBack() {

            @Override
            public void onSucess() {
                // After a successful remote load, the list is rebuilt from the local store, not
                // appended.
                List<NewsMessageCenterBean> messageList = newsMessageCenterImpl.getAllNewsMessage(typeId);
                NewsMessageCenterBean newsMessage = newsMessageCenterImpl.getLastNewsMessageByTypeId(typeId);

                if (newsMessage != null) {
                    MsgId = newsMessage.getMsgId();
                    if (TextUtils.isEmpty(typeId)) {
                        // The unread-mark event is posted only when updateIsRead reports a change.
                        if (newsMessageCenterImpl.updateIsRead()) {
                            sendBroadcast();
                        }
                    } else {
                        if (newsMessageCenterImpl.updateIsReadByTypeId(typeId)) {
                            sendIMBroadcast();
                        }
                    }
                    if (messageList == null || messageList.size() < 1) {
                        emptyTv.setVisibility(View.VISIBLE);
                        pull_refresh_listview.setVisibility(View.GONE);
                    } else {
                        emptyTv.setVisibility(View.GONE);
                        pull_refresh_listview.setVisibility(View.VISIBLE);
                        // putDataToUI moves MsgId again, to the last entry of messageList.
                        putDataToUI(messageList, false);
                    }
                } else {
                    emptyTv.setVisibility(View.VISIBLE);
                }

            }

            // Errors and failures leave the locally loaded list on screen.
            @Override
            public void onResultError(int errorCode, String errorMsg) {

            }

            @Override
            public void onFailure() {

            }

        });

    }

    private void putDataToUI(List<NewsMessageCenterBean> messageBeans, boolean more) {

        // Null or empty input leaves both the list and MsgId untouched.
        if (messageBeans == null || messageBeans.size() == 0) {
            return;
        }
        if (messageBeans.size() > 0) {
            MsgId = messageBeans.get(messageBeans.size() - 1).getMsgId();
        }
        // more=false replaces the shown list; more=true appends a page to it.
        if (!more) {
            list.clear();
        }

        list.addAll(messageBeans);
        listAdapter.setData(list);
        listAdapter.notifyDataSetChanged();

    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "yyyy/MM/dd HH:mm", dropping the seconds. Input that does
     * not parse is returned unchanged.
     */
    private String LongTimeString2ShortTimeString(String longTime) {

        String shortTime = longTime;

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = format.parse(longTime);

            SimpleDateFormat sf3 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            shortTime = sf3.format(d);

        } catch (Exception e) {

            Logger.e("getTimeForYYYYMMDDHHMMSS", e.toString());
        }
        return shortTime;
    }

    /**
     * 向首页发送广播修，改首页消息的未读标记
     */
    private void sendBroadcast() {
        EventBus.getDefault().post("", "MessageCenter_EventTag");
    }

    /**
     * 向IM发未读消息送广播修，改首页消息的未读标记
     */
    private void sendIMBroadcast() {
        EventBus.getDefault().post(0, "Change_NewsMessageCenter_NoReadNum_Event");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 释放Ui
     */
    private void postDoRefreshComplete() {
        // The 1000 ms delay keeps the refresh header visible briefly after loading.
        pull_refresh_listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_listview.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void setPageInfo() {

        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }


}
