package com.mivanix.maiche.activity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.eputils.dao.ConfigDao;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.db.DBConfig;

/**
 * The app's Application as Robolectric hosts it (picked by name): the stand-in servers run, the base
 * config says plain HTTP (isUseSSL=0) before URLs is first read, and Fresco runs without its Android
 * native libraries. The app's own onCreate runs unchanged in between.
 */
public class TestMaiCheApplication extends MaiCheApplication {
    @Override
    public void onCreate() {
        StandIns.start();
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
}
