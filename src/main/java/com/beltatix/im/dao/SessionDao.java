/*
 * Maps chat messages to and from a per-user session table, picking the message subclass from the
 * stored MsgType column. bean2Values flattens a message's base fields into one row, plus its
 * type-specific payload as a JSON string in Data, and row2Bean rebuilds the matching subclass and
 * parses that payload back. Both table-name methods read the userid field, and the one-argument
 * form also stores its argument there, so it decides which table later no-argument calls use.
 */
package com.beltatix.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beltatix.im.db.DBConfig;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;
import com.beltatix.im.sdk.bean.IMSDKSessionFileBean;
import com.beltatix.im.sdk.bean.IMSDKSessionImgBean;
import com.beltatix.im.sdk.bean.IMSDKSessionLinkBean;
import com.beltatix.im.sdk.bean.IMSDKSessionTxtBean;
import com.beltatix.im.sdk.bean.IMSDKSessionUndoBean;
import com.beltatix.im.sdk.bean.IMSDKSessionVoiceBean;
import com.beltatix.im.sdk.utils.Utils;

public class SessionDao extends BaseLocalDao<IMSDKSessionBaseBean> {

    /**
     * User id used to build the session table name; changed by setUserid and by
     * getTableName(String).
     */
    private String userid = "";

    public SessionDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    protected ContentValues bean2Values(IMSDKSessionBaseBean bean) {
        ContentValues values = new ContentValues();
        values.put("MsgType", bean.getType());
        values.put("MsgID", bean.getMsg_id());
        values.put("SendStatus", bean.getSendStatus());
        values.put("UserID", bean.getUserID());
        values.put("UserName", bean.getUserName());
        values.put("IM_To", bean.getTo());
        values.put("IM_From", bean.getFrom());
        values.put("IM_Group", bean.getGroup());
        values.put("IsDelete", bean.getIsDelete());
        values.put("Info", bean.getInfo());
        values.put("IsReceived", bean.isReceive());
        values.put("IM_FromName", bean.getFrom_name());
        values.put("IsRead", bean.getIsRead());

        // Each call to bean2Values stamps the current wall-clock millis here, whatever the
        // message's own time is.
        values.put("CreateTime", System.currentTimeMillis());

        long millis = System.currentTimeMillis();
        long GMT8 = Utils.getTimeGMT8(millis);

        // 消息时间未设置时使用当前的 GMT+8 时间
        if( bean.getMsg_time() == 0 || bean.getMsg_time() == -1 ){
            bean.setMsg_time( GMT8 );
        }
        values.put("MsgTime", Utils.castToMillisTime( bean.getMsg_time() ));
        // Type-specific fields travel only in this JSON string; row2Bean hands it to JsonStrToData
        // to restore them.
        values.put("Data",bean.DataToJsonStr());

        return values;
    }

    @Override
    public String getTableName(String userid) {
        setUserid(userid);
        return DBConfig.TABLE_HEADER + this.userid.replace("-","_");
    }

    @Override
    public String getTableName() {
        return DBConfig.TABLE_HEADER + this.userid.replace("-","_");
    }

    @Override
    protected IMSDKSessionBaseBean row2Bean(Cursor cur) { //根据类型不同，先初始化不同子类，再对Bean里 base 赋值
        // Any MsgType other than the six listed strings falls through to IMSDKSessionCustomBean,
        // so unknown types are still read rather than dropped.
        String MsgType = cur.getString( cur.getColumnIndex("MsgType") );
        new IMSDKSessionCustomBean();
        IMSDKSessionBaseBean bean;
        if(MsgType.equals("text")  ){
            bean = new IMSDKSessionTxtBean();
        }else if ( MsgType.equals("image") ){
            bean = new IMSDKSessionImgBean();
        }else if ( MsgType.equals("voice") ){
            bean = new IMSDKSessionVoiceBean();
        }else if ( MsgType.equals("file") ){
            bean = new IMSDKSessionFileBean();
        }else if ( MsgType.equals("link") ){
            bean = new IMSDKSessionLinkBean();
        }else if( MsgType.equals("undo") ){
            bean = new IMSDKSessionUndoBean();
        }else{
            bean = new IMSDKSessionCustomBean();                  //其他类型都当作 IMSDKSessionCustomBean
        }
        bean.setMsg_id(cur.getString(cur.getColumnIndex("MsgID")));            //对Base部分数据赋值
        bean.setMsg_time( cur.getLong( cur.getColumnIndex("MsgTime") ) );
        bean.setDataJsons(cur.getString( cur.getColumnIndex("Data") ) );
        bean.setFrom( cur.getString( cur.getColumnIndex("IM_From") ) );
        bean.setFrom_name( cur.getString( cur.getColumnIndex("IM_FromName") ) );
        bean.setTo(cur.getString( cur.getColumnIndex("IM_To") ));
        bean.setGroup( cur.getString( cur.getColumnIndex("IM_Group") ) );
        bean.setIsDelete( cur.getInt( cur.getColumnIndex("IsDelete") ) );
        bean.setIsReceived( cur.getInt( cur.getColumnIndex("IsReceived") ) );
        bean.setSendStatus( cur.getInt( cur.getColumnIndex("SendStatus") ) );
        bean.setUserID( cur.getString( cur.getColumnIndex("UserID") ) );
        bean.setUserName( cur.getString( cur.getColumnIndex("UserName") ) );
        bean.setInfo( cur.getString( cur.getColumnIndex("Info") ) );
        bean.setIsRead( cur.getInt( cur.getColumnIndex("IsRead") ) );

        bean.setDataJsons( cur.getString( cur.getColumnIndex("Data") ) );
        // Must run after setDataJsons, because it parses the stored Data string into the fields of
        // the subclass chosen above.
        bean.JsonStrToData( bean.getDataJson() );                //对对应type 的database里的 data赋值
        return bean;
    }

}
