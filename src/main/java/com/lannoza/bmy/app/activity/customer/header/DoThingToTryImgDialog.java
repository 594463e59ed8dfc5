/*
 * Small dialog with one delete button for a tried-on image. The caller passes the position and
 * view it wants back. Pressing delete reports TryHeaderManageActivity.DO_IMG_TYPE_DELETE with them
 * to the listener, then dismisses the dialog.
 */
package com.lannoza.bmy.app.activity.customer.header;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lannoza.bmy.app.activity.R;

 public class DoThingToTryImgDialog extends Dialog {

	private Context context;
	private int position;
	private int tryType;
	private View view;
	private Button deleteBtn;
	private OnDoThingToTryImgDialogListener doThingToTryImgDialogListener;

	/**
	 * Callback the caller implements; type tells it which action was chosen.
	 */
	public interface OnDoThingToTryImgDialogListener {
		void back(int type, int position, View v);
	}

	public DoThingToTryImgDialog(Context context, int position, int tryType,
			View view,
			OnDoThingToTryImgDialogListener doThingToTryImgDialogListener) {
		super(context);
		this.context = context;
		this.position = position;
		this.tryType = tryType;
		this.view = view;
		this.doThingToTryImgDialogListener = doThingToTryImgDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.do_thing_to_try_img_dialog);

		deleteBtn = (Button) findViewById(R.id.delete_btn);

		deleteBtn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.delete_btn:
				// The listener runs before dismiss, so the caller gets position and view while the
				// dialog is still showing.
				doThingToTryImgDialogListener.back(TryHeaderManageActivity.DO_IMG_TYPE_DELETE, position, view);
				dismiss();
				break;
			default:
				break;
			}
		}
	};

}
