/*
 * Dialog that lets touches outside its window reach the windows behind it and closes itself when
 * such an outside touch is reported.
 */
package com.altetra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
	public BaseDialog(Context context) {
		super(context);		
		// NOT_TOUCH_MODAL passes outside touches through; WATCH_OUTSIDE_TOUCH still reports them
		// to this window as ACTION_OUTSIDE.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
			dismiss();
		return true;
	}
}
