/*
 * Static helpers that build and show Android dialogs and toasts for a given Activity or Context.
 * Most dialog builders create an AlertDialog with the caller's title, message and button callbacks
 * and show it at once. Some also return the dialog so the caller can dismiss it later. Only
 * dismissDialog, showDialog and the first createAlertDialog overload check whether the activity is
 * finishing; the other builders expect the caller to pass a running activity. Toasts use the
 * login_toast layout, centered on screen, and any failure while building one is swallowed.
 */
package com.mivanix.eputils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.views.CallTool;

/****
 * 用于全局的alert/Dialog窗
 */
public class PopupUtil {

	private static Application mApplication;
	
	public static void initApplication(Application application){
		mApplication = application;
	}
	
	/****
	 * 关闭指定Dialog窗
	 * @param activity
	 * @param dialog
	 */
	public static void dismissDialog(Activity activity, Dialog dialog){
    	// A null activity makes this a no-op rather than an error, unlike showDialog.
    	if(dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing())
    		dialog.dismiss();
    }
    
	/****
	 * 显示指定Dialog窗
	 * @param activity
	 * @param dialog
	 */
    public static void showDialog(Activity activity, Dialog dialog){
    	// activity must be non-null, because isFinishing is called on it whenever the dialog
    	// exists and is not showing.
    	if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }
	
    /****
     * 创建带有单个按钮的dialog提示信息，点击按钮关闭
     * @param activity
     * @param title
     * @param msg
     * @param btnText
     */
	public static void createAlertDialog(final Activity activity, String title, String msg, String btnText){
		// Nothing is shown for a finishing activity. The single button only closes the dialog and
		// has no other effect.
		if (!activity.isFinishing()) {
            Dialog dlg = new AlertDialog.Builder(activity)
            		.setTitle(title)
            		.setMessage(msg)
            		.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				dialog.dismiss();
            			}
            		})
                    .create();
            dlg.show();
        }
	}
	
	/****
     * 创建带有按钮点击回调的dialog提示信息
     * @param activity
     * @param title
     * @param msg
     * @param btnText
     * @param btnListener
     */
	public static void createAlertDialog(final Activity activity, String title, String msg, 
				String btnText, DialogInterface.OnClickListener btnListener){
		
			// There is no isFinishing check here, so the caller must make sure the activity is
			// still running. btnListener carries out any action, and the AlertDialog closes itself
			// when the button is pressed.
			Dialog dlg = new AlertDialog.Builder(activity)
            		.setTitle(title)
            		.setMessage(msg)
            		.setPositiveButton(btnText, btnListener)
                    .create();
            dlg.show();
	}
	
	/**
	 * Same as the String overload, but the message keeps its styled text spans.
	 */
	public static void createAlertDialog(final Activity activity, String title, Spanned msg, 
			String btnText, DialogInterface.OnClickListener btnListener){

		Dialog dlg = new AlertDialog.Builder(activity)
        		.setTitle(title)
        		.setMessage(msg)
        		.setPositiveButton(btnText, btnListener)
                .create();
        dlg.show();
	}
	
	/**
	 * Same as the Spanned overload of createAlertDialog, except that the dialog, already showing,
	 * is returned for later dismissal.
	 */
	public static Dialog createAlertDialogWithResult(final Activity activity, String title, Spanned msg, 
			String btnText, DialogInterface.OnClickListener btnListener){

		Dialog dlg = new AlertDialog.Builder(activity)
        		.setTitle(title)
        		.setMessage(msg)
        		.setPositiveButton(btnText, btnListener)
                .create();
        dlg.show();
        
        return dlg;
	}
	
	/**
	 * 创建带有点击回调的Dialog，并处理Dialog的显示。
	 * @param activity
	 * @param title
	 * @param msg
	 * @param btnText
	 * @param btnListener
	 * @return
	 */
	public static Dialog createAlertDialogResult(final Activity activity, String title, String msg, 
			String btnText, DialogInterface.OnClickListener btnListener){

		// Same as the String overload of createAlertDialog that takes a listener, but it also
		// returns the dialog, which is already showing.
		Dialog dlg = new AlertDialog.Builder(activity)
        		.setTitle(title)
        		.setMessage(msg)
        		.setPositiveButton(btnText, btnListener)
                .create();
        dlg.show();
        
        return dlg;
	}
	
	/****
     * 创建带有确定/取消按钮的dialog提示信息
     * @param activity
     * @param title
     * @param msg
     * @param leftBtnText
     * @param leftBtnListener
     * @param rightBtnText
     * @param rightBtnListener
     * @param cancelable
     */
	public static void createConfirmDialog(final Activity activity, String title, String msg, String leftBtnText,
			DialogInterface.OnClickListener leftBtnListener, String rightBtnText,
			DialogInterface.OnClickListener rightBtnListener, boolean cancelable) {
		
		// leftBtnText goes to the neutral slot and rightBtnText to the positive slot. Their
		// listeners therefore receive DialogInterface.BUTTON_NEUTRAL and BUTTON_POSITIVE as which.
		Dialog dlg = new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(msg)
		.setNeutralButton(leftBtnText, leftBtnListener)
		.setPositiveButton(rightBtnText, rightBtnListener)
		.create();
       
		// With cancelable false, the back key does not close the dialog; only its buttons do.
		dlg.setCancelable(cancelable);
		dlg.show();
	}
	
	/****
     * 创建带有确定/取消按钮的dialog提示信息，并返回创建的Dialog
     * @param activity
     * @param title
     * @param msg
     * @param leftBtnText
     * @param leftBtnListener
     * @param rightBtnText
     * @param rightBtnListener
     * @param cancelable
     * @return
     */
	public static Dialog createConfirmDialog2(final Activity activity, String title, String msg, String leftBtnText,
			DialogInterface.OnClickListener leftBtnListener, String rightBtnText,
			DialogInterface.OnClickListener rightBtnListener, boolean cancelable) {
		
		// Builds the same dialog as createConfirmDialog and returns it after showing it.
		Dialog dlg = new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(msg)
		.setNeutralButton(leftBtnText, leftBtnListener)
		.setPositiveButton(rightBtnText, rightBtnListener)
		.create();
       
		dlg.setCancelable(cancelable);
		dlg.show();
		
		return dlg;
	}
	
	/****
     * 创建带有确定/取消按钮的可取消dialog提示信息
     * @param activity
     * @param title
     * @param msg
     * @param leftBtnText
     * @param leftBtnListener
     * @param rightBtnText
     * @param rightBtnListener
     */
	public static void createConfirmDialog(final Activity activity, String title, String msg, String leftBtnText,
			DialogInterface.OnClickListener leftBtnListener, String rightBtnText,
			DialogInterface.OnClickListener rightBtnListener) {
		
		// Sets cancelable to true, so the back key also closes the dialog.
		createConfirmDialog(activity, title, msg, leftBtnText, leftBtnListener, rightBtnText, rightBtnListener, true);
	}
	
	public static void showToast(Context context, String message) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			// It is inflated with a null parent, so the layout root's own layout params are not
			// applied.
			View layout = inflater.inflate(R.layout.login_toast, null);
			TextView tv = ((TextView) layout.findViewById(R.id.txt_msg));
			tv.setText(message);
			Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			// Any failure, such as a missing txt_msg view, results in nothing being shown and no
			// error reported.
			return;
		}
	}
	

	/**
	 * Builds the same toast as showToast without showing it. It returns null if building fails, so
	 * callers must check for null before calling show().
	 */
	public static Toast getToast(Context context, String message) {
		Toast toast = null;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.login_toast, null);
			TextView tv = ((TextView) layout.findViewById(R.id.txt_msg));
			tv.setText(message);
			toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
		} catch (Exception e) {
			toast = null;
		}
		
		return toast;
	}

	/**
	 * 
	 * @Title: createProgressDialog
	 * @Description: 创建一个提示框，并可以选择是否可以取消.
	 * @param @param message
	 * @param @param cancelable
	 * @param @param isTransparent: 未使用
	 * @return ProgressDialog 返回类型
	 */
	public static ProgressDialog createProgressDialog(final Activity activity,
			String message, boolean cancelable, boolean isTransparent) {
		// Uses an empty title and an indeterminate spinner. The dialog is already showing when it
		// is returned, and cancelable decides whether the back key closes it.
		ProgressDialog progressDialog = ProgressDialog.show(activity, "",
				message, true, cancelable);
		
		return progressDialog;
	}

	public static ProgressDialog createProgressDialog(final Activity activity,
			String message, boolean cancelable) {
		// Forwards with isTransparent set to true, so the result matches the four-argument call.
		ProgressDialog progressDialog =
				createProgressDialog(activity, message, cancelable, true);

		return progressDialog;
	}

	public static void createCallDialog(final Activity activity, String msg,
			final String strMobile) {

		// The title is empty. The neutral button places the call through CallTool with strMobile,
		// the positive button only closes the dialog, and cancelable true lets the back key close
		// it too.
		createConfirmDialog(activity, "", msg, "立即拨打",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CallTool.postCall(activity, strMobile, false);
						// cancel() reports the close as a cancellation to any OnCancelListener set
						// on the dialog.
						dialog.cancel();
						dialog.dismiss();
					}
				}, "取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				}, true);
	}
}
