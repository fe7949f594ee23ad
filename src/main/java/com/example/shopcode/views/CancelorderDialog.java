/*
 * Two-button confirmation dialog. rt_quit runs the optional QuitDialog.ClickCallback and then
 * dismisses; rt_cancle only dismisses. The callback may be set at any time before a click, and
 * without one, confirming just closes the dialog.
 */
package com.example.shopcode.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.example.shopcode.R;
import com.ruffian.library.widget.RTextView;

public class CancelorderDialog extends Dialog implements View.OnClickListener {

	RTextView rt_quit,rt_cancle ;
	public CancelorderDialog(Context context ) {
		super(context );
		setContentView(R.layout.dialog_cancelorder);
		rt_quit =findViewById(R.id.rt_quit);
		rt_cancle =findViewById(R.id.rt_cancle);
		rt_quit.setOnClickListener(this);
		rt_cancle.setOnClickListener(this);
	}

	QuitDialog.ClickCallback callback ;
	/**
	 *  回调
	 * @param callback
	 */
	public void setCallback(QuitDialog.ClickCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rt_quit:
				if(callback !=null){
					callback.click();
				}
				dismiss();
				break;
			case R.id.rt_cancle:
				dismiss();
				break;
		}
	}
}
