/*
 * Binds a list of comment records to a RecyclerView and sends "like" requests for them. Each row
 * gets one of two layouts: one with an embedded article view, or a plain text one. Tapping a row's
 * like area calls addPraise, which marks the matching record as waiting, sends a POST and redraws
 * the list. ResAddPraiseCallBack later finds the same record by comment id, raises its like count
 * and sets its like flag on success, clears the waiting flag and redraws again. The list is kept
 * by reference, so every change here is made to the caller's record objects. The page index and
 * tab id are only stored and handed back to callers.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CommentBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.ViewShareComment;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentsXRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context mContext;
    private List<CommentBean> mCommentList;
    public String tabId="0";
    private int PageIndex = 0;

    private LayoutInflater mInflater;

    /**
     * Values returned by getItemViewType and passed back into onCreateViewHolder and
     * CommentsViewHolder, so all three must handle the same set of constants.
     */
    private static final int VIEWTYPE_SHARE = 1;
    private static final int VIEWTYPE_TXT = 2;

    public CommentsXRecyclerViewAdapter(Context context,List<CommentBean> list)
    {
        mContext = context;
        mCommentList = list;
        mInflater =  LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list reference and redraws every row; a null list is allowed, because
     * getItemCount then reports zero rows.
     */
    public void setListData(List<CommentBean> list)
    {
        mCommentList = list;
        notifyDataSetChanged();
    }

    public List<CommentBean> getListData()
    {
        // When no list is held, a fresh empty list is returned, so anything added to that returned
        // list is never seen by the adapter.
        return mCommentList == null?new ArrayList<CommentBean>(): mCommentList;
    }

    /**
     * Empties the shared list in place, so the caller's list is emptied too, and resets the page
     * counter to 0; it assumes a non-null list.
     */
    public void clearData()
    {
        mCommentList.clear();
        PageIndex = 0;
        notifyDataSetChanged();
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTabId() {
        return tabId;
    }

    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = null;
        CommentsViewHolder holder = null;
        // Inflates the layout for the view type and records in the holder which of its two view
        // fields holds the root.
        switch (viewType)
        {
            case VIEWTYPE_SHARE:
                itemView = mInflater.inflate(R.layout.item_share_evaluate,parent,false);
                holder = new CommentsViewHolder(itemView,viewType);
                break;
            case VIEWTYPE_TXT:
                itemView = mInflater.inflate(R.layout.item_txt_evaluate,parent,false);
                holder = new CommentsViewHolder(itemView,viewType);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
    {
        // The cast relies on onCreateViewHolder producing only CommentsViewHolder instances.
        CommentsViewHolder holder = (CommentsViewHolder)viewHolder;
        int viewType = getItemViewType(position);

        // Declared final so the click listener created below can capture the record bound to this
        // row.
        final CommentBean commentBean = mCommentList.get(position);

        switch (viewType)
        {
            case VIEWTYPE_SHARE:
                // Any exception while binding is printed and stops the rest of the binding,
                // leaving the row only partly filled.
                try
                {
                    // Child views are looked up on every bind, because the holder keeps only the
                    // root view.
                    TextView tx_UserName = (TextView) holder.shareItemView.findViewById(R.id.tx_UserName);
                    TextView tx_Save = (TextView) holder.shareItemView.findViewById(R.id.tx_Save);
                    TextView tx_CarInfo = (TextView) holder.shareItemView.findViewById(R.id.tx_CarInfo);
                    TextView tx_CarCity = (TextView) holder.shareItemView.findViewById(R.id.tx_CarCity);
                    TextView tx_Evaluate = (TextView) holder.shareItemView.findViewById(R.id.tx_Evaluate);
                    ViewShareComment mViewShareComment = (ViewShareComment) holder.shareItemView.findViewById(R.id.mViewShareComment);
                    TextView tx_time = (TextView) holder.shareItemView.findViewById(R.id.tx_time);
                    TextView tx_agree = (TextView) holder.shareItemView.findViewById(R.id.tx_agree);
                    ImageView img_agree = (ImageView) holder.shareItemView.findViewById(R.id.img_agree);
                    ProgressBar p_waiting = (ProgressBar) holder.shareItemView.findViewById(R.id.p_waiting);
                    LinearLayout agree_l = (LinearLayout) holder.shareItemView.findViewById(R.id.agree_l);
                    LinearLayout save_layout = (LinearLayout) holder.shareItemView.findViewById(R.id.save_layout);
                    LinearLayout city_layout = (LinearLayout) holder.shareItemView.findViewById(R.id.city_layout);

                    tx_UserName.setText(commentBean.getBuyer());

                    // With a dealer comment, the text is the dealer comment, a space and the
                    // adviser comment, e.g. "A" and "B" give "A B"; otherwise only the adviser
                    // comment is shown.
                    if (TextUtils.isEmpty(commentBean.getDelearComment()))
                    {
                        tx_Evaluate.setText(commentBean.getAdviserComment());
                    }else
                    {
                        tx_Evaluate.setText(commentBean.getDelearComment() + " " + commentBean.getAdviserComment());
                    }

                    // The text view is removed from the layout (GONE) only when both comments are
                    // empty.
                    if (TextUtils.isEmpty(commentBean.getDelearComment())&&
                            TextUtils.isEmpty(commentBean.getAdviserComment()))
                    {
                        tx_Evaluate.setVisibility(View.GONE);
                    }else
                    {
                        tx_Evaluate.setVisibility(View.VISIBLE);
                    }

                    // The saving amount is shown only when it is non-empty and not "0"; INVISIBLE
                    // keeps the block's space, so the rest of the row keeps its position.
                    if(TextUtils.isEmpty(commentBean.getSave())|| commentBean.getSave().equals("0"))
                    {
                        save_layout.setVisibility(View.INVISIBLE);
                    }else
                    {
                        save_layout.setVisibility(View.VISIBLE);
                        tx_Save.setText(commentBean.getSave());
                    }
                    // Sets the car name's layout width back to WRAP_CONTENT before it is measured
                    // and possibly narrowed below.
                    ViewGroup.LayoutParams lp = tx_CarInfo.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tx_CarInfo.setLayoutParams(lp);

                    tx_CarCity.setText(commentBean.getCityName());
                    tx_CarInfo.setText(commentBean.getSerialShowName());
                    // measure(0,0) passes UNSPECIFIED specs, so the measured widths are the
                    // unconstrained widths the car name and city block want for their new text.
                    tx_CarInfo.measure(0,0);
                    city_layout.measure(0,0);

                    // Available width is the screen width minus twice padding_32dp, and the car
                    // name gets what the city block leaves. For example, a 1080px screen with 48px
                    // padding gives 984, and a 300px city block leaves 684; an 800px name is set
                    // to 684, while a 500px name keeps its measured width.
                    int screenWidth = DeviceUtil.getScreenWidth(mContext);
                    int spec_back = mContext.getResources().getDimensionPixelOffset(R.dimen.padding_32dp)*2;
                    screenWidth = screenWidth - spec_back;
                    int w_tx_CarInfo = tx_CarInfo.getMeasuredWidth();
                    int w_city_layout = city_layout.getMeasuredWidth();

                    int w = screenWidth - w_city_layout;
                    if (w < w_tx_CarInfo)
                    {
                        tx_CarInfo.setWidth(w);
                    }

                    mViewShareComment.setData(commentBean.getArticle());

                    // While a like request for this record is pending, a spinner replaces the like
                    // icon.
                    if(commentBean.iswaiting())
                    {
                        p_waiting.setVisibility(View.VISIBLE);
                        img_agree.setVisibility(View.GONE);
                    }else
                    {

                        p_waiting.setVisibility(View.GONE);
                        img_agree.setVisibility(View.VISIBLE);
                        // A count of "0" shows the fixed label and the empty icon whatever the
                        // like flag says; otherwise the count is shown, with the filled icon only
                        // when the flag is "1". The count must be non-null.
                        if (commentBean.getPraiseCount().equals("0")) {
                            tx_agree.setText("赞");
                            img_agree.setImageResource(R.drawable.agree_0);
                        } else if ("1".equals(commentBean.getIsPraise())) {
                            tx_agree.setText(commentBean.getPraiseCount());
                            img_agree.setImageResource(R.drawable.agree_1);
                        } else {
                            tx_agree.setText(commentBean.getPraiseCount());
                            img_agree.setImageResource(R.drawable.agree_0);
                        }
                    }

                    tx_time.setText(commentBean.getCommentTime());

                    // A new listener is set on every bind, so a recycled row always acts on the
                    // record it currently shows.
                    agree_l.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Map<String, String> map = new HashMap<>();
                            map.put("list", "点赞");
                            // The analytics event is logged before the state check, so repeated
                            // taps on an already liked comment are counted too.
                            StatisticalCollection.onEventEx(mContext,"User_evaluation_click",map, CalnenixDC.WTEventType.Click,"CommentsActivity");

                            // A record that is already liked or still waiting for a response gets
                            // a toast and no request, which prevents a second POST while one is in
                            // flight.
                            if ("1".equals(commentBean.getIsPraise()) || commentBean.iswaiting()) {
                                Toast.makeText(mContext, "您已经点过赞了", Toast.LENGTH_SHORT).show();
                            } else {
                                addPraise(commentBean.getCommentId());
                            }
                        }
                    });
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            // Same steps as the share layout on the text layout's views, with tx_Comment holding
            // the comments and no article view.
            case VIEWTYPE_TXT:
                try
                {
                    TextView tx_UserName = (TextView) holder.txtItemView.findViewById(R.id.tx_UserName);
                    TextView tx_Save = (TextView) holder.txtItemView.findViewById(R.id.tx_Save);
                    TextView tx_CarInfo = (TextView) holder.txtItemView.findViewById(R.id.tx_CarInfo);
                    TextView tx_CarCity = (TextView) holder.txtItemView.findViewById(R.id.tx_CarCity);
                    TextView tx_Comment = (TextView) holder.txtItemView.findViewById(R.id.tx_Comment);
                    TextView tx_time = (TextView) holder.txtItemView.findViewById(R.id.tx_time);
                    TextView tx_agree = (TextView) holder.txtItemView.findViewById(R.id.tx_agree);
                    ImageView img_agree = (ImageView) holder.txtItemView.findViewById(R.id.img_agree);
                    ProgressBar bar = (ProgressBar) holder.txtItemView.findViewById(R.id.p_waiting);
                    LinearLayout agree_l = (LinearLayout) holder.txtItemView.findViewById(R.id.agree_l);
                    LinearLayout save_layout = (LinearLayout) holder.txtItemView.findViewById(R.id.save_layout);
                    LinearLayout city_layout = (LinearLayout) holder.txtItemView.findViewById(R.id.city_layout);

                    tx_UserName.setText(commentBean.getBuyer());

                    if(TextUtils.isEmpty(commentBean.getSave()) || commentBean.getSave().equals("0"))
                    {
                        save_layout.setVisibility(View.INVISIBLE);
                    }else
                    {
                        save_layout.setVisibility(View.VISIBLE);
                        tx_Save.setText(commentBean.getSave());
                    }

                    ViewGroup.LayoutParams lp = tx_CarInfo.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tx_CarInfo.setLayoutParams(lp);

                    tx_CarCity.setText(commentBean.getCityName());
                    tx_CarInfo.setText(commentBean.getSerialShowName());
                    tx_CarInfo.measure(0,0);
                    city_layout.measure(0,0);

                    int screenWidth = DeviceUtil.getScreenWidth(mContext);
                    int spec_back = mContext.getResources().getDimensionPixelOffset(R.dimen.padding_32dp)*2;
                    screenWidth = screenWidth - spec_back;
                    int w_tx_CarInfo = tx_CarInfo.getMeasuredWidth();
                    int w_city_layout = city_layout.getMeasuredWidth();

                    int w = screenWidth - w_city_layout;
                    if (w < w_tx_CarInfo)
                    {
                        tx_CarInfo.setWidth(w);
                    }


                    if (TextUtils.isEmpty(commentBean.getDelearComment()))
                    {
                        tx_Comment.setText(commentBean.getAdviserComment());
                    }else
                    {
                        tx_Comment.setText(commentBean.getDelearComment() + " " + commentBean.getAdviserComment());
                    }

                    if (TextUtils.isEmpty(commentBean.getDelearComment()) && TextUtils.isEmpty(commentBean.getAdviserComment()))
                    {
                        tx_Comment.setVisibility(View.GONE);
                    }else
                    {
                        tx_Comment.setVisibility(View.VISIBLE);
                    }

                    // Same waiting toggle as the share branch: spinner visible and icon removed
                    // while the request is pending.
                    bar.setVisibility(commentBean.iswaiting() ? View.VISIBLE : View.GONE);
                    img_agree.setVisibility(commentBean.iswaiting() ? View.GONE : View.VISIBLE);
                    if (commentBean.getPraiseCount().equals("0")) {
                        tx_agree.setText("赞");
                        img_agree.setImageResource(R.drawable.agree_0);
                    } else if ("1".equals(commentBean.getIsPraise())) {
                        tx_agree.setText(commentBean.getPraiseCount());
                        img_agree.setImageResource(R.drawable.agree_1);
                    } else {
                        tx_agree.setText(commentBean.getPraiseCount());
                        img_agree.setImageResource(R.drawable.agree_0);
                    }

                    tx_time.setText(commentBean.getCommentTime());

                    agree_l.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Map<String, String> map = new HashMap<>();
                            map.put("list", "点赞");
                            StatisticalCollection.onEventEx(mContext,"User_evaluation_click",map, CalnenixDC.WTEventType.Click,"CommentsActivity");

                            // Same guard as the share branch: no second request while the comment
                            // is liked or a request is pending.
                            if ("1".equals(commentBean.getIsPraise()) || commentBean.iswaiting())
                            {
                                Toast.makeText(mContext, "您已经点过赞了", Toast.LENGTH_SHORT).show();
                            } else {
                                addPraise(commentBean.getCommentId());
                            }

                        }
                    });

                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public int getItemViewType(int position)
    {

        // Records whose article exists and has non-null content get the share layout; all other
        // records, including those without an article, use the text layout.
        if(mCommentList.get(position).getArticle()!=null && mCommentList.get(position).getArticle().getContent()!=null)
        {
            return VIEWTYPE_SHARE;
        }else if(mCommentList.get(position).getArticle()!=null &&mCommentList.get(position).getArticle().getContent()!=null)
        {
            return VIEWTYPE_TXT;
        }
        return VIEWTYPE_TXT;
    }

    @Override
    public int getItemCount()
    {
        // A null list gives zero rows, so RecyclerView never asks to bind a position.
        return mCommentList==null?0:mCommentList.size();
    }

    /**
     * Only the field matching the view type gets the root view and the other stays null.
     * onBindViewHolder reads the field for getItemViewType at the bound position, which matches
     * because RecyclerView reuses holders only for the same view type.
     */
    class CommentsViewHolder extends RecyclerView.ViewHolder
    {
        View shareItemView;
        View txtItemView;
        public CommentsViewHolder(View itemView,int viewType)
        {
            super(itemView);
            switch (viewType)
            {
                case VIEWTYPE_SHARE:
                    shareItemView = itemView;
                    break;
                case VIEWTYPE_TXT:
                    txtItemView = itemView;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * 点赞
     * @param str_id
     */
    private void addPraise(String str_id) {
        // Does nothing on an empty list; otherwise only the first record with a matching id is
        // marked waiting before the request goes out.
        if (mCommentList == null || mCommentList.size() == 0) return;
        ResAddPraiseCallBack resAddPraiseCallBack = new ResAddPraiseCallBack();
        // The callback keeps the comment id, because it has no other way to find the record when
        // the response arrives.
        resAddPraiseCallBack.CommentId = str_id;

        for (int i = 0; i < mCommentList.size(); i++) {
            if (mCommentList.get(i).getCommentId().equals(str_id)) {
                CommentBean commentb = mCommentList.get(i);
                mCommentList.get(i).setIswaiting(true);
                break;
            }
        }
        // A missing or empty stored user id is sent as "0".
        String UserId = PreferenceTool.get("UserId");
        if (UserId == null || UserId.equals("")) {
            UserId = "0";
        }
        RESTHttp<JSONObject> httpChooseCarConditions = new RESTHttp<>(mContext, resAddPraiseCallBack);

        // LinkedHashMap sends the form fields in the order they are put.
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("CommentId", str_id);
        values.put("UserId", UserId);
        values.put("MachineCode", DeviceUtil.getPhoneImei(mContext));
        values.put("ClientVer", Tool.getVersionCode());
        httpChooseCarConditions.doSend(URLs.AddPraise_URL, values, RESTHttp.HttpMethod.POST, false);
        // Redraws at once, so the row shows the spinner before the response arrives.
        notifyDataSetChanged();
    }


    /**
     * Finds its record by comment id when the response arrives, not by position, so the lookup
     * still works if positions changed while the request was pending.
     */
    class ResAddPraiseCallBack extends RESTCallBack<JSONObject> {

        public String CommentId;

        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {
                CommentBean commentb = null;
                for (int i = 0; i < mCommentList.size(); i++) {
                    if (mCommentList.get(i).getCommentId().equals(CommentId)) {
                        commentb = mCommentList.get(i);
                        break;
                    }
                }
                // Only an IsSuccess of "1" counts as a like: the count is parsed, raised by one
                // and stored back as a string, e.g. "12" becomes "13", and the like flag is set to
                // "1". Any other value shows the server's Message when one is present; a reply
                // without IsSuccess changes only the waiting flag.
                if (responseInfo.has("IsSuccess")) {
                    if (responseInfo.getString("IsSuccess").equals("1")) {
                        int agree = Integer.valueOf(commentb.getPraiseCount());
                        agree += 1;
                        commentb.setPraiseCount("" + agree);
                        commentb.setIsPraise("1");
                    } else if (responseInfo.has("Message")) {
                        Toast.makeText(mContext, responseInfo.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                }
                // Clearing the waiting flag lets the like area accept taps again, and the redraw
                // swaps the spinner back for the icon.
                commentb.setIswaiting(false);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            CommentBean commentb = null;
            try {
                for (int i = 0; i < mCommentList.size(); i++) {
                    if (mCommentList.get(i).getCommentId().equals(CommentId)) {
                        commentb = mCommentList.get(i);
                        break;
                    }
                }
                commentb.setIswaiting(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The redraw sits outside the try, so it runs even when the record lookup throws.
            notifyDataSetChanged();
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            CommentBean commentb = null;
            try {
                for (int i = 0; i < mCommentList.size(); i++) {
                    if (mCommentList.get(i).getCommentId().equals(CommentId)) {
                        commentb = mCommentList.get(i);
                        break;
                    }
                }
                commentb.setIswaiting(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }
    }

}
