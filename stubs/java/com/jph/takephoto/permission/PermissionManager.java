// Replacement for com.jph.takephoto.permission.PermissionManager (TakePhoto library): the camera/storage permissions a TakePhoto call
// needs, checked and requested with ContextCompat/ActivityCompat; a granted request repeats the waiting call.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    private static final int REQUEST_CODE = 2000;

    private static String[] needed(Method method) {
        String name = method.getName();
        // From API 33 the storage permission can no longer be granted; the picker grants access to the chosen image itself.
        boolean storage = Build.VERSION.SDK_INT < 33;
        if (name.equals("onPickFromCapture"))
            return storage ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    : new String[]{Manifest.permission.CAMERA};
        if (name.equals("onPickFromGallery") && storage) return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return new String[0];
    }

    /** GRANTED or NOT_NEED when the call can run now; otherwise asks for the missing permissions and answers WAIT. */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String[] perms = needed(method);
        if (perms.length == 0) return TPermissionType.NOT_NEED;
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<String>();
        for (String p : perms)
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        if (missing.isEmpty()) return TPermissionType.GRANTED;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    /** NOT_NEED for results of requests made by others. */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return TPermissionType.NOT_NEED;
        for (int r : grantResults) if (r != PackageManager.PERMISSION_GRANTED) return TPermissionType.DENIED;
        return TPermissionType.GRANTED;
    }

    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.DENIED) {
            String msg = "没有获取到拍照或读写存储的权限";
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            listener.takeFail(new TResult(null), msg);
        } else if (type == TPermissionType.GRANTED && invokeParam != null) {
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (InvocationTargetException e) {
                listener.takeFail(new TResult(null), String.valueOf(e.getCause()));
            } catch (IllegalAccessException e) {
                listener.takeFail(new TResult(null), e.toString());
            }
        }
    }
}
