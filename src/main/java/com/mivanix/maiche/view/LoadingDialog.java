/*
 * An AlertDialog whose content is the loading_dialog layout with one message line.
 * getLoadingDialog builds one with the given cancelable flag and cancel listener.
 */
package com.mivanix.maiche.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.mivanix.maiche.R;

public class LoadingDialog extends AlertDialog {
	private TextView tx_loading;
	protected LoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setContentView(R.layout.loading_dialog);
		// tx_loading exists only after onCreate, which runs when the dialog is first created or
		// shown. Until then, setMessage does nothing.
		tx_loading = (TextView)getWindow().findViewById(R.id.tx_loading);
	}
	
	public static LoadingDialog getLoadingDialog(Context context,boolean flag,DialogInterface.OnCancelListener cancelListener) {
		LoadingDialog loadingDialog = new LoadingDialog(context);
		loadingDialog.setCancelable(flag);
		loadingDialog.setOnCancelListener(cancelListener);
		
		return loadingDialog;
	}

	public void setMessage(String message){
		if(tx_loading!=null)
			tx_loading.setText(message);
		
	}
}
