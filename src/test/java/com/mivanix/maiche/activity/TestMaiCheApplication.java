package com.mivanix.maiche.activity;

import com.beltatix.im.sdk.IMSDKManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.eputils.dao.ConfigDao;
import com.mivanix.eputils.http.HttpCache;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.db.DBConfig;
import com.mivanix.maiche.utils.Tool;

import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app's Application as Robolectric hosts it (picked by name): the stand-in servers run, the base
 * config says plain HTTP (isUseSSL=0) before URLs is first read, and Fresco runs without its Android
 * native libraries. The app's own onCreate runs unchanged in between. All test classes share one JVM,
 * so the app's static state that a new process starts fresh is reset first (see newProcess).
 */
public class TestMaiCheApplication extends MaiCheApplication {
    @Override
    public void onCreate() {
        StandIns.start();
        newProcess();
        SoLoader.setInTestMode();
        ConfigDao dao = new ConfigDao(this, DBConfig.getInstance());
        ConfigBean bean = new ConfigBean();
        bean.setpName("isUseSSL");
        bean.setpValue("0");
        bean.setuTime("");
        dao.insertOrModify(bean, "PNAME=?", new String[]{"isUseSSL"});
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }

    /** Static state an earlier test may have left that a new process starts without. */
    private static void newProcess() {
        try {
            // a new process starts with no token-expired dialog or relogin under way (else every request is parked)
            set(RESTHttp.class, "isRelogining", false);
            set(RESTHttp.class, "isShowTokenExpireDialog", false);
            set(RESTHttp.class, "LASTLOGIN_TIME", 0L);
            set(RESTHttp.class, "LASTSHOWDIALOGTIME", 0L);
            // ... with no requests parked in HttpCache (dropped, not stopped: their screens belong to the earlier test)
            for (String list : new String[]{"reloginRequests", "verifiRequests"}) {
                Field f = HttpCache.class.getDeclaredField(list);
                f.setAccessible(true);
                List<?> l = (List<?>) f.get(null);
                synchronized (l) {
                    l.clear();
                }
            }
            HttpCache.setVerficationRandCode("");
            // ... with no base-config request in flight
            ConfigUtil.isLoading = false;
            // ... and with no earlier tap (Tool.isFastDoubleClick)
            set(Tool.class, "lastClickTime", 0L);
            // ... and with no location listener of an earlier start
            set(com.mivanix.eputils.LocationTool.class, "mInstance", null);
            // ... and with an event bus no screen of an earlier test is registered on
            set(EventBus.class, "sDefault", null);
            // ... and with no IM connection (an earlier test's stays open, under its user, and IMSDKConnect does nothing while it is)
            IMSDKManager.b_Connected = false;
            Field im = IMSDKManager.class.getDeclaredField("SDKManager");
            im.setAccessible(true);
            if (im.get(null) != null) ((IMSDKManager) im.get(null)).IMSDKDisconnect();
            im.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
