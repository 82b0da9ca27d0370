/*
 * Static helpers that set up a TakePhoto instance before capture or pick. They set the capture
 * options, choose no compression, TakePhoto's built-in compression or Luban compression, and build
 * optional crop settings.
 */
package com.mivanix.eputils;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TakePhotoOptions;

public class TakePhotoHelper {

    /**
     * Uses the system gallery rather than TakePhoto's own gallery, and turns on rotation
     * correction.
     */
    public static void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);
        builder.setCorrectImage(true);//纠正图片的角度
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * Always passes fixed settings to the full overload: compression on, Luban mode, a 512*1024 =
     * 524288-byte target, no progress bar and the raw file kept. Only width and height come from
     * the caller.
     */
    public static void configCompress(TakePhoto takePhoto, boolean isEnableCompressint, int width, int height) {
        configCompress(takePhoto, true, false, 512 * 1024, width, height, false, true);
    }

    /**
     * A null config with compression disabled turns compression off.
     */
    public static void configCompress(TakePhoto takePhoto, boolean isEnableCompress, boolean isCompressWithOwn, int maxSize, int width, int height, boolean isShowProgressBar, boolean isEnableRawFile) {
        if (!isEnableCompress) {//不压缩
            takePhoto.onEnableCompress(null, false);
        } else {
            CompressConfig config;
            // The built-in mode caps the longer side, so width 800 and height 1200 give a max
            // pixel of 1200.
            if (isCompressWithOwn) {
                //是否采用TakePhoto自带的压缩方式
                config = new CompressConfig.Builder()
                        .setMaxSize(maxSize)//压缩图片大小不超过maxSize
                        .setMaxPixel(width < height ? height : width)//只有当压缩采用withOwnCompress的时候才有用，
                                                                     //表示生成图片的长宽的最大值，如800*600的图片，缩放后变为400*300
                        .enableReserveRaw(isEnableRawFile)//是否保留压缩前的图片，就是说是否生成两张图片，一张压缩后的小图，一张原始图片，false表示不保留
                        .create();
            } else {
                //采用Luban算法压缩
                LubanOptions lubanOptions = new LubanOptions.Builder()
                        .setGear(4)// 压缩等级
                        .setMaxHeight(height)//允许的最大高度
                        .setMaxWidth(width)//允许的最大宽度
                        .setMaxSize(maxSize)//设置压缩的目标图片大小
                        .create();
                // Luban mode bounds width and height separately and uses gear 4.
                config = CompressConfig.ofLuban(lubanOptions);
                config.enableReserveRaw(isEnableRawFile);//设置圧缩时，是否保留原始图片
            }
            takePhoto.onEnableCompress(config, isShowProgressBar);//displayProgressBar表示是否显示压缩加载条，如果为true就会有加载动画。
        }
    }

    /**
     * 根据自己的实际需求， 配置crop属性
     */
    public static CropOptions getCropOptions(
            boolean isCrop, boolean isCropOwn, int cropAspectX, int cropAspectY, int outputX, int outputY) {
        // Returns null when isCrop is false, so callers must handle a null options object.
        CropOptions options = null;
        if (isCrop) {
            CropOptions.Builder builder = new CropOptions.Builder();
            builder.setAspectX(cropAspectX).setAspectY(cropAspectY);//设置剪切框的宽高比例
            builder.setOutputX(outputX).setOutputY(outputY);
            builder.setWithOwnCrop(isCropOwn);//是否自己带crop工具。当采用takePhoto自己带的剪切工具时：只能选图片，不能选视频；剪切宽高比为Free;
            options = builder.create();
        }
        return options;
    }

}
