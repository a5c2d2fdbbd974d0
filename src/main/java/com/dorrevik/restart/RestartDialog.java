/*
 * Shows a dialog holding one restart button, which sends the "com.dorrevik.ACTION_RESTART_GAME"
 * broadcast through the dialog's context. A static field shared by all instances records the most
 * recently built dialog. Callers can read it through getCurrent(). It is cleared when that dialog
 * is dismissed or its button is clicked.
 */
package com.dorrevik.restart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorrevik.util.ResourceIds;

public class RestartDialog extends Dialog implements View.OnClickListener{
	/**当前显示的dialog*/
	private static Dialog current = null;
	private LayoutInflater inflater;
	private View view;
	private Button restartButton;
	private Context context;
	public RestartDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		view = inflater.inflate(ResourceIds.layout.restartDialog, null);
		setContentView(view);
		restartButton = view.findViewById(ResourceIds.id.restartButton);
		restartButton.setOnClickListener(this);
		//当前显示的dialog的静态变量赋值
		
		RestartDialog.current = this;
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				RestartDialog.current = null;
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceIds.id.restartButton){
			//发送重启广播
			Intent intent = new Intent();  
			intent.setAction("com.dorrevik.ACTION_RESTART_GAME");
			context.sendBroadcast(intent);
			//全局当前dialog赋值为null
			RestartDialog.current = null;
		}
		
	}
	/**得到当前的dialog*/
	public static Dialog getCurrent() {
		return current;
	}
	
	
}
