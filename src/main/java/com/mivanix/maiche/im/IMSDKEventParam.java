/*
 * Marker interface whose nested classes are the payload objects for IM events.
 * MaicheIMSDKMsgCallBack builds most of them from SDK callbacks, and
 * OnlineCounselorSessionItem.reSendMsg builds OnReSendParam. Each one is posted on the default
 * EventBus under the tag "OnEventByIMSDK", so subscribers on that tag tell events apart by the
 * payload's class. Their public fields are filled right after construction and before posting.
 */
package com.mivanix.maiche.im;

import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;

import org.json.JSONObject;

/**
 * 参考自IMSDKMsgCallBack
 *
 */
public interface IMSDKEventParam {
    //连接成功
    public class OnConnectSuccessParam implements IMSDKEventParam{
        /**
         * The JSON object handed to onConnectSuccess, passed on unchanged.
         */
        public JSONObject data;
    }

    //连接错误
    public class OnonConnectErrorParam implements IMSDKEventParam{
    }

    //消息变化
    public class OnMessageChange implements IMSDKEventParam{
    }

    //接收到消息
    public class OnReceiveParam implements IMSDKEventParam{
        /**
         * The session bean exactly as the SDK delivered it to onReceive.
         */
        public IMSDKSessionBaseBean sessionBean;
    }

    //发送消息
    public class OnSendParam implements IMSDKEventParam{
        public IMSDKSessionBaseBean sessionBean;
    }

    //重新发送消息
    public class OnReSendParam implements IMSDKEventParam{
        public IMSDKSessionBaseBean sessionBean;
    }


    //发送成功
    public class OnSendSuccessParam implements IMSDKEventParam{
        /**
         * The SDK's message id, paired with the session bean from the same callback.
         */
        public String msgId;
        public IMSDKSessionBaseBean sessionBean;
    }

    //发送失败
    public class OnSendFailParam implements IMSDKEventParam{
        public String msgId;
        public IMSDKSessionBaseBean sessionBean;
    }

    //发送超时
    public class OnSendTimeOutParam implements IMSDKEventParam{
        public String msgId;
    }
    //取消上传
    public class OnCancelUploadFileParam implements IMSDKEventParam{
        public String msgId;
    }
    //上传进度
    public class OnUploadParam implements IMSDKEventParam{
        public String msgId;
        /**
         * Upload progress as given to onUpload, copied without scaling or range checks.
         */
        public int p;
    }
    //连接丢失
    public class OnLostConnectParam implements IMSDKEventParam{

    }
    //断开连接
    public class OnSocketOffLineParam implements IMSDKEventParam{

    }
    //被服务端踢下线
    public class OnKickedParam implements IMSDKEventParam{

    }

}
