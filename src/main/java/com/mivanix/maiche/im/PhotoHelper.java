/*
 * Builds and caches the app's image folders, derives stable file names for copies, previews and
 * thumbnails from source paths, and reads, re-encodes and writes image files on disk. Each folder
 * getter works out its path on the first call that gives a non-empty result, creates the folder,
 * and keeps the path in a static field that later calls return as is. Names come from the MD5 of
 * the source path, so the copy, preview (".p") and thumbnail (".t") paths for one source are the
 * same on every call. savePhoto rewrites a photo in place through a temporary file, while
 * saveBitmap writes straight to its target.
 */
package com.mivanix.maiche.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.maiche.utils.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * 图片文件帮助接口类
 */
public class PhotoHelper {

    /**
     * Threshold in bytes: 100 * 1024 = 102400. isNeedThumbnail compares with >=, so a file of
     * exactly 102400 bytes already qualifies.
     */
    public static final Long MIN_MAKE_THUMBNAIL_SIZE = 100 * 1024L;             //图片文件：超过100k，才会生成缩略图

    /**
     * Each of these paths is null until its getter first succeeds. After that it is reused for the
     * life of the process, without checking that the folder still exists.
     */
    private static String Dir_ThumbnailDir;                                     //缩略图目录
    private static String Dir_ExternalStorage;                                  //程序使用的扩展存储区需要的目录
    private static String Dir_Cache;                                            //程序缓存区需要的目录
    private static String Dir_PublicStorage;                                    //公共存储区需要的目录
    
    /**
     * 获取本程序在优先顺序存储设备上开辟的目录
     * 比如扩展存储区、内部缓存区，或公共区
     * 目前优先顺序为先缓存区，再到扩展存储区
     */
    public static String getPriorStorageDir(Context context) {
        // The cache area comes first. The external ".image" folder is tried only when the cache
        // path is empty, and null comes back if both are unavailable.
        String storageDir = getCacheDir(context);
        if (TextUtils.isEmpty(storageDir)) {
            storageDir = getImageExternalStorageDir();
        }
        return storageDir;
    }
    /**
     * 公共存储区目录
     */
    public static String getPublicStorageDir() {
        // Resolved once as the shared Pictures folder plus a "maiche" subfolder. If the Pictures
        // folder is null or is a plain file, the field stays empty and the next call tries again.
        if (TextUtils.isEmpty(Dir_PublicStorage)) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (dir != null && !dir.isFile()) {
                String strFilePath = dir.getPath() + "/" + "maiche" ;
                File file = new File(strFilePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Dir_PublicStorage = file.getPath();
            }
        }
        return Dir_PublicStorage;
    }

    /**
     * 程序在扩展存储区开辟的图片存储区目录
     */
    public static String getImageExternalStorageDir() {
        // The hidden ".image" subfolder sits under the folder AppUtils reports. Nothing is cached
        // while that folder is empty, so a later call tries again.
        if (TextUtils.isEmpty(Dir_ExternalStorage)) {
            String storageDir = AppUtils.getExternalStorageDir();
            if (!TextUtils.isEmpty(storageDir)) {
                String strFilePath = storageDir + "/.image";
                File file = new File(strFilePath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                Dir_ExternalStorage = strFilePath;
            }
        }

        return Dir_ExternalStorage;
    }

    /**
     * 缓存目录，有时可以存在扩展存储区，有时只能在程序内部目录
     */
    public static String getCacheDir(Context context) {
        if (TextUtils.isEmpty(Dir_Cache)) {
            String cacheDir = AppUtils.getCacheDir(context);
            if (!TextUtils.isEmpty(cacheDir)) {
                String strFilePath = cacheDir + "/.image";
                File file = new File(strFilePath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                Dir_Cache = file.getPath();
            }
        }
        return Dir_Cache;
    }

    /**
     * 产生一个文件名
     *
     * @param extName 扩展名
     * @return 返回新的文件名
     */
    public static String createFileName(String extName) {
        // The new GUID becomes the name body. When Tool.strIsNull flags it, the current time in
        // milliseconds is used instead.
        String strGuid = Tool.getNewGuid();
        if (Tool.strIsNull(strGuid)) {
            strGuid = String.valueOf(System.currentTimeMillis());
        }

        return !TextUtils.isEmpty(extName) ? strGuid + "." + extName : strGuid;
    }
    
    /**
     * 从本地文件路径上产生唯一的文件名
     */
    public static String createFileNameFromPath(String srcFilePath) {
        String fileName = null;
        try {
            // Hashing the full path makes the name depend only on the path, so copying the same
            // source twice targets the same file. If hashing throws, fileName stays null and the
            // GUID route below is taken.
            fileName = SecurityUtil.md5(srcFilePath);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String extName = null;
        // The extension is the text after the last dot anywhere in the path. With no dot it stays
        // null.
        if (srcFilePath.lastIndexOf(".") >= 0) {
            extName = srcFilePath.substring(srcFilePath.lastIndexOf(".") + 1);      //得到图片的扩展名
        }

        // Example: "/sdcard/DCIM/a.jpg" gives "<md5>.jpg", and a path without a dot gives the bare
        // hash. If hashing failed, createFileName supplies a GUID name with the same extension.
        return !TextUtils.isEmpty(fileName)? (TextUtils.isEmpty(extName) ? fileName : fileName + "." + extName) : createFileName(extName);
    }
    
    /**
     * 从本地文件路径上引申出预览图片的路径
     */
    public static String createPreviewImageFileNameFromPath(String srcFilePath) {
        String fileName = createFileNameFromPath(srcFilePath);
        // The ".p" suffix goes after the extension, as in "<md5>.jpg.p", which keeps previews
        // apart from thumbnails ending in ".t" in the same folder.
        return fileName + ".p";
    }

    public static String getPreviewImagePath(Context context, String srcFilePath) {
        String pName = PhotoHelper.createPreviewImageFileNameFromPath(srcFilePath);
        String thumbnailDir = PhotoHelper.getThumbnailDir(context);
        return thumbnailDir + "/" + pName;
    }

    public static boolean isPreviewImageFileExist(Context context, String srcFilePath) {
        String pPath = getPreviewImagePath(context, srcFilePath);
        return isFileExist(pPath);
    }

    /*
    * 根据原图和变换后的分辨率来得到压缩倍数
     */
    public static int getPreviewImageScale(int realWidth, int realHeight, int defWidth, int defHeight) {

        int targetWidth;
        int targetHeight;
        // The longer side of the source is clamped to its default bound, and the other side is
        // scaled in proportion using integer division.
        if (realWidth >= realHeight) {
            targetWidth = Math.min(defWidth, realWidth);
            targetHeight = targetWidth * realHeight / realWidth;
        } else {
            targetHeight = Math.min(defHeight, realHeight);
            targetWidth = targetHeight * realWidth / realHeight;
        }

        int scale = 1;
        if (realWidth > targetWidth || realHeight > targetHeight) {
            // Scale is the width ratio rounded to the nearest whole number. 4000x3000 with bounds
            // 1080x1920 gives a 1080x810 target and (int)(3.70 + 0.5) = 4. 3000x4000 gives a
            // 1440x1920 target and (int)(2.08 + 0.5) = 2. 800x600 needs no shrink and stays 1.
            scale = (int) (1.0f * realWidth / targetWidth + 0.5f);
        }

        return scale;
    }

    /**
     * 创建缩略图文件名
     */
    public static String makeThumbnailName(String fileName) {
        return fileName + ".t";
    }

    /**
     * 缩略图的存放目录
     */
    public static String getThumbnailDir(Context context) {

        if (TextUtils.isEmpty(Dir_ThumbnailDir)) {
            // Always the app's internal cache folder from Context, not the AppUtils roots.
            // java.io.File drops the trailing slash, which is why getThumbnailPath and
            // getPreviewImagePath add "/" again.
            String strFilePath = context.getCacheDir().getPath() + "/.thumbnail/";
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            Dir_ThumbnailDir = file.getPath();
        }

        return Dir_ThumbnailDir;
    }

    /**
     * 获取文件大小
     */
    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExist(String fileIndex) {
        File file = new File(fileIndex);
        return file != null && file.exists() && !file.isDirectory();
    }

    /**
     * 文件是否保存在程序的目录里
     */
    public static boolean isFoundInAppDir(Context context, String filePath) {
        boolean found = false;
        File file = new File(filePath);
        if (file != null && file.exists() && !file.isDirectory()) {
            String parentPath = file.getParent();
            if (!TextUtils.isEmpty(parentPath)) {
                String priorDir = AppUtils.getExternalStorageDir();
                String cacheDir = AppUtils.getCacheDir(context);
                // Plain string prefix tests on the parent folder against the AppUtils external and
                // cache roots. Any subfolder below either root, such as the ".image" folders made
                // here, counts as inside the app area.
                if (!TextUtils.isEmpty(priorDir)&& parentPath.startsWith(priorDir) || 
                    !TextUtils.isEmpty(cacheDir) && parentPath.startsWith(cacheDir)) {
                    found = true;
                }
            }
        }

        return found;
    }

    /**
     * 是否需要生成缩略图
     */
    public static boolean isNeedThumbnail(File file) {
        long fileSize = file.length();
        if (fileSize >= MIN_MAKE_THUMBNAIL_SIZE) {
            return true;
        }
        return false;
    }

    /**
     * 缩略图保存的路径完全地址（文件名含完整路径）
     */
    public static String getThumbnailPath(Context context, String srcFileName) {
        String tname = PhotoHelper.makeThumbnailName(srcFileName);
        String thumbnailDir = PhotoHelper.getThumbnailDir(context);
        return thumbnailDir + "/" + tname;
    }

    /**
     * 判断缩略图是否存在
     */
    public static boolean isThumbnailExist(Context context, String srcFileName) {
        String thumbnailPath = getThumbnailPath(context, srcFileName);
        File file = new File(thumbnailPath);
        if (file != null && file.exists() && file.isFile()) {
            return true;
        }

        return false;
    }
    //保存图片
    //参数photoUri 表示的是路径 类型为String .getpath()即可
    public static void savePhoto(Uri photoUri){
        Bitmap bitmap = null;
        File file = null;
        File tmpFile = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            int degree = Tool.getBitmapDegree(photoUri.getPath());
            if(degree > 0){
                bitmap = Tool.rotateBitmapByDegree(BitmapFactory.decodeFile(photoUri.getPath()), degree);
            }else{
                bitmap = BitmapFactory.decodeFile(photoUri.getPath());
            }

            file = new File(photoUri.getPath());
            if(bitmap!= null){
                // The JPEG is first written to a sibling ".tmp" file and only renamed over the
                // original once it is fully written and closed. A failure partway through leaves
                // the original photo intact.
                tmpFile = new File(file.getPath() + ".tmp");
                fos = new FileOutputStream(tmpFile);
                baos = new ByteArrayOutputStream();
                //这里设置是否压缩
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                baos.writeTo(fos);
                fos.close();
                fos = null;
                // A failed rename is turned into an IOException so the catch below deletes the
                // temporary file. Clearing fos just above keeps finally from closing it twice.
                if (!tmpFile.renameTo(file)) {
                    throw new IOException("rename failed: " + tmpFile.getPath());
                }
            }
        } catch (IOException e) {
            if(tmpFile != null) {
                tmpFile.delete();
            }
            e.printStackTrace();
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(bitmap != null) {
                bitmap.recycle();
            }
        }
    }
    /**
     * 得到复制照片到程序内区域后的文件名
     */
    public static String getPathForCopyPhotoToAppDir(Context context, String srcFilePath) {

        // Joins the prior storage folder with the MD5-based name, as in
        // "<cache>/.image/<md5>.jpg". The same source path always gives the same destination.
        String destDir = PhotoHelper.getPriorStorageDir(context);
        String fileName = PhotoHelper.createFileNameFromPath(srcFilePath);      //文件名使用源文件路径的md5
        String destFilePath = destDir + "/" + fileName;
        return destFilePath;
    }

    /**
     * 复制照片到程序内区域
     */
    public static String copyPhotoToAppDir(Context context, String srcFilePath, String destFilePath) {
        // Returns the destination on success and null on any copy failure, so callers test the
        // result for null.
        boolean bResult = Tool.copyFile(srcFilePath, destFilePath);
        if (!bResult) {
            return null;
        }

        return destFilePath;
    }

    /**
     * 生成缩略图
     *
     * @param orignalFile    原图
     * @param destPath       要保存的图地址
     * @param targetWidth    宽度
     * @param targetHeight   高度
     **/
    public static void createThumbnail(File orignalFile, String destPath, int targetWidth, int targetHeight) {
        Tool.saveSmallImage(orignalFile, destPath, targetWidth, targetHeight);
    }

    /**
     * 获取图片的宽和高
     *
     * @return 图片的宽和高(width , height)
     */
    public static int[] getImageWidthAndHeight(String imageFileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFileName, options);

        int width = options.outWidth;
        int height = options.outHeight;

        return new int[]{width, height};
    }

    /**
     * @return 适应屏幕显示图片长度
     */
    public static int[] getFitImageLength(Context context) {
        int w = DeviceUtil.getScreenWidth(context);
        int h = DeviceUtil.getScreenHeight(context);

        // Both entries get the longer screen side, so a 1080x1920 screen gives {1920, 1920}. The
        // factor 1f leaves the value unchanged.
        int leng = (int) (Math.max(w, h) * 1f);

        return new int[]{leng, leng};
    }

    /**
     * 得到合适图片
     */
    public static Bitmap getFitBitmap(Context context, String path) {
        int[] lengs = getFitImageLength(context);
        return Tool.getSmallBitmap(path, lengs[0], lengs[1]);
    }

    /**
     * @param bitmap  图片
     * @param destPath 路径
     */
    public static void saveBitmap(Bitmap bitmap, String destPath) {
        File file = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            // Unlike savePhoto, this writes straight into destPath with no temporary file, at JPEG
            // quality 100. A null bitmap writes nothing and creates no file, and on a write error
            // the partly written target is deleted.
            file = new File(destPath);
            if(bitmap != null) {
                fos = new FileOutputStream(file);
                baos = new ByteArrayOutputStream();
                //这里设置是否压缩
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.writeTo(fos);
            }
        } catch (IOException e) {
            if (file != null) {
                file.delete();
            }
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
