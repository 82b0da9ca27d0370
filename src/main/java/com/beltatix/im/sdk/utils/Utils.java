package com.beltatix.im.sdk.utils;

import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.beltatix.im.client.service.Packet;
import com.beltatix.im.sdk.SocketConstant;
import com.beltatix.im.sdk.bean.IMSDKCommandKickedBean;
import com.beltatix.im.sdk.bean.IMSDKSessionACKBean;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;
import com.beltatix.im.sdk.bean.IMSDKSessionFileBean;
import com.beltatix.im.sdk.bean.IMSDKSessionImgBean;
import com.beltatix.im.sdk.bean.IMSDKSessionLinkBean;
import com.beltatix.im.sdk.bean.IMSDKSessionPingBean;
import com.beltatix.im.sdk.bean.IMSDKSessionTxtBean;
import com.beltatix.im.sdk.bean.IMSDKSessionUndoBean;
import com.beltatix.im.sdk.bean.IMSDKSessionVoiceBean;
import com.beltatix.im.sdk.bean.MsgAuthBean;
import com.beltatix.im.sdk.bean.SendBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK helpers: ids and times, digests, host checks, and the frame codec. A frame is one JSON
 * object {type, msg_id, to, group, from, from_name, status, msg_time, data}; outgoing frames carry
 * type, msg_id, to, group and data only.
 */
public class Utils {

    /**
     * Turns on the debug log (Logcat and writeLogtoFile).
     */
    public static boolean isDebug = false;

    private static final Pattern IPV4 = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|1?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|1?\\d?\\d)){3}$");
    /**
     * Any positive value below this is a time in seconds (at most 11 digits).
     */
    private static final long MIN_MILLIS = 100000000000L;
    private static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+08:00");

    public static String getGUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Message times are epoch milliseconds. An epoch value names the same instant in GMT+8 as in
     * any zone, so only the unit is normalised here; GMT+8 matters when a time arrives as a date
     * string (see parseTime).
     */
    public static long getTimeGMT8(long millis) {
        return castToMillisTime(millis);
    }

    /**
     * Seconds become milliseconds, e.g. 1514779260 gives 1514779260000. Millisecond values and the
     * "unset" markers 0 and -1 are returned as they are.
     */
    public static long castToMillisTime(long time) {
        if (time > 0 && time < MIN_MILLIS) {
            return time * 1000L;
        }
        return time;
    }

    /**
     * Reads msg_time as sent by the server: epoch seconds or milliseconds, or a GMT+8 date string
     * such as "2018-01-01 12:01:00.567". Anything else gives 0 (unset).
     */
    private static long parseTime(Object value) {
        if (value instanceof Number) {
            return castToMillisTime(((Number) value).longValue());
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                return castToMillisTime(Long.parseLong(s));
            } catch (NumberFormatException notNumber) {
                for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss" }) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                        format.setTimeZone(GMT8);
                        return format.parse(s).getTime();
                    } catch (Exception e) {
                        // try the next pattern
                    }
                }
            }
        }
        return 0;
    }

    public static boolean isIP(String host) {
        return host != null && IPV4.matcher(host).matches();
    }

    /**
     * The first address the host name resolves to, or "" when it does not resolve.
     */
    public static String GetInetAddress(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of s.
     */
    public static String md5(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
    }

    /**
     * Lower-case hex MD5 of a file's content, or "" when it cannot be read.
     */
    public static String getFileMD5(String path) {
        if (path == null) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The file's size in bytes as text, or "" when there is no such file.
     */
    public static String getFileSizeB(String path) {
        if (path == null) {
            return "";
        }
        File file = new File(path);
        return file.isFile() ? String.valueOf(file.length()) : "";
    }

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * The connect frame: {type, msg_id, data}.
     */
    public static Packet getSendMsg(MsgAuthBean bean, String msg_id) {
        return toPacket(bean.getType(), msg_id, null, null, bean.getData());
    }

    /**
     * A session message frame, laid out like the SendBean that SendQueueBean keeps. A missing
     * msg_id is generated and written back to the bean, so its ack can be matched.
     */
    public static Packet getSendMsgEx(IMSDKSessionBaseBean bean, String msg_id) {
        if (msg_id == null || msg_id.equals("")) {
            msg_id = getGUID();
            bean.setMsg_id(msg_id);
        }
        SendBean sendBean = new SendBean();
        sendBean.setType(bean.getType());
        sendBean.setMsg_id(msg_id);
        sendBean.setTo(bean.getTo());
        sendBean.setGroup(bean.getGroup());
        sendBean.setData(bean.getSendObj());
        return toPacket(sendBean.getType(), sendBean.getMsg_id(), sendBean.getTo(), sendBean.getGroup(), sendBean.getData());
    }

    /**
     * Commands (history, disconnect, typing notices) use the same frame layout as messages.
     */
    public static Packet getSendCommandMsgEx(IMSDKSessionBaseBean bean, String msg_id) {
        return getSendMsgEx(bean, msg_id);
    }

    private static Packet toPacket(String type, String msg_id, String to, String group, Object data) {
        JSONObject frame = new JSONObject();
        try {
            frame.put("type", type);
            frame.put("msg_id", msg_id);
            if (to != null) {
                frame.put("to", to);
            }
            if (group != null) {
                frame.put("group", group);
            }
            if (data instanceof JSONObject) {
                frame.put("data", data);
            } else if (data != null) {
                frame.put("data", new JSONObject(new Gson().toJson(data)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Packet(msg_id, frame.toString());
    }

    /**
     * Decodes one received frame into the bean for its type, or null when the text is not a frame
     * or its type is not one the client handles. A frame without data keeps its data null (the
     * manager drops those).
     */
    public static IMSDKSessionBaseBean getSessionBaseBean(String json) {
        try {
            JSONObject frame = new JSONObject(json);
            IMSDKSessionBaseBean bean = newBean(frame.optString("type"));
            if (bean == null) {
                return null;
            }
            bean.setMsg_id(optString(frame, "msg_id"));
            bean.setTo(optString(frame, "to"));
            bean.setFrom(optString(frame, "from"));
            bean.setGroup(optString(frame, "group"));
            bean.setFrom_name(optString(frame, "from_name"));
            bean.setStatus(frame.optInt("status"));
            bean.setMsg_time(parseTime(frame.opt("msg_time")));
            Object data = frame.opt("data");
            if (data != null && data != JSONObject.NULL) {
                String dataJson = data.toString();
                bean.setDataJsons(dataJson);
                if (bean instanceof IMSDKSessionCustomBean) {
                    if (data instanceof JSONObject) {
                        ((IMSDKSessionCustomBean) bean).setData((JSONObject) data);
                    }
                } else if (bean instanceof IMSDKSessionACKBean) {
                    // Gson's tree keeps numbers as written, so the data converts back unchanged.
                    ((IMSDKSessionACKBean) bean).setData(new JsonParser().parse(dataJson));
                } else if (bean instanceof IMSDKSessionPingBean) {
                    ((IMSDKSessionPingBean) bean).setData(new JsonParser().parse(dataJson));
                } else if (bean instanceof IMSDKCommandKickedBean) {
                    ((IMSDKCommandKickedBean) bean).setData(new JsonParser().parse(dataJson));
                } else {
                    bean.JsonStrToData(dataJson);
                }
            }
            if (bean instanceof IMSDKCommandKickedBean) {
                ((IMSDKCommandKickedBean) bean).setMessage(optString(frame, "message"));
            }
            return bean;
        } catch (Exception e) {
            if (isDebug) {
                Log.e("IMSDK_Utils", "bad frame: " + json, e);
            }
            return null;
        }
    }

    private static IMSDKSessionBaseBean newBean(String type) {
        if (SocketConstant.TYPE_TEXT.equals(type)) return new IMSDKSessionTxtBean();
        if (SocketConstant.TYPE_IMAGE.equals(type)) return new IMSDKSessionImgBean();
        if (SocketConstant.TYPE_VOICE.equals(type)) return new IMSDKSessionVoiceBean();
        if (SocketConstant.TYPE_FILE.equals(type)) return new IMSDKSessionFileBean();
        if (SocketConstant.TYPE_LINK.equals(type)) return new IMSDKSessionLinkBean();
        if (SocketConstant.TYPE_UNDO.equals(type)) return new IMSDKSessionUndoBean();
        if (SocketConstant.TYPE_CUSTOM.equals(type)) return new IMSDKSessionCustomBean();
        if (SocketConstant.TYPE_ACK.equals(type)) return new IMSDKSessionACKBean();
        if (SocketConstant.TYPE_PING.equals(type)) return new IMSDKSessionPingBean();
        if (SocketConstant.TYPE_KILL.equals(type)) return new IMSDKCommandKickedBean();
        return null;
    }

    private static String optString(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    /**
     * Appends a time-stamped line to IMSDKLog.txt in external storage.
     */
    public static void writeLogtoFile(String text) {
        FileWriter writer = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "IMSDKLog.txt");
            writer = new FileWriter(file, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + text + "\n");
        } catch (Exception e) {
            Log.w("IMSDK_Utils", "log not written: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void writeLogtoFile(IMSDKSessionBaseBean bean) {
        writeLogtoFile(bean.getType() + " " + bean.getMsg_id() + " from=" + bean.getFrom() + " to=" + bean.getTo()
                + " group=" + bean.getGroup() + " time=" + bean.getMsg_time() + " data=" + bean.getDataJson());
    }
}
