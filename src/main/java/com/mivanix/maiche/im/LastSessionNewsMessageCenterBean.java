/*
 * Recent-list row for the news and message center. It previews the NewsMessageCenterBean title
 * with emoji spans, like text rows do. On click it opens OnlineCounselorSessionActivity in
 * read-only mode and then records a "noticlass_click" statistics event labelled with the friend
 * name.
 */
package com.mivanix.maiche.im;

import android.content.Context;
import android.content.Intent;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.OnlineCounselorSessionActivity;
import com.mivanix.maiche.bean.NewsMessageCenterBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.view.SmileyParser;
import com.calnenix.mobile.analytics.CalnenixDC;

public class LastSessionNewsMessageCenterBean extends LastSessionBean {
  @Override public void onClick(Context context) {
    String to   = getFriendId();    //顾问id
    String to_name = getFriendName();//顾问姓名
    String group= getGroup();     //组
    String headUrl = getUserImg();            //对方头像
    // Fixed to the news-message type no matter what getSessionType holds, so the opened screen
    // always treats this row as news.
    int sessionType = IMHelper.SESSION_TYPE_NEWSMESSAGE;          //会话类型

    Intent intent = new Intent(context, OnlineCounselorSessionActivity.class);
    intent.putExtra("to", to);    //顾问id
    intent.putExtra("userName", to_name);//顾问姓名
    intent.putExtra("group", group);     //组
    intent.putExtra("headUrl", headUrl);        //对方头像
    intent.putExtra("sessionType", sessionType);          //会话类型

    // The target screen reads this flag, so the user can only view these messages and cannot send.
    intent.putExtra("isReadonly", true);    //消息是否只读

    context.startActivity(intent);

      // Fired after startActivity, so the statistic is recorded even while the new screen is still
      // opening.
      StatisticalCollection.onEventEx(context, "noticlass_click", "notice_class",
              to_name, CalnenixDC.WTEventType.Click, "OnlineCounselorFragment");
  }

  @Override
  public CharSequence getLastMsgText() {
    NewsMessageCenterBean sessionBean = (NewsMessageCenterBean) getSessionObj();
      SmileyParser smileyParser = SmileyParser.getInstance();
      String text = sessionBean.getTitle();
      // The title goes through the same emoji parser and font_40px size as text rows. A null title
      // would reach addSmileySpans unchanged.
      CharSequence lastMsgText = smileyParser.addSmileySpans(
              text, smileyParser.getmContext().getResources().getDimensionPixelSize(R.dimen.font_40px));
      return lastMsgText;
  }

}
