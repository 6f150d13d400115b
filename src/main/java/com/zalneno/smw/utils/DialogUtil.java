/*
 * Builds and shows the app's toasts and dialogs, each from a layout, style and view ids that
 * ResUtil looks up by name, so every layout must contain the ids its method reads. Each dialog
 * method creates a new dialog, shows it and returns it so the caller can dismiss it later. The
 * only state is the static dialog field, which the two confirm overloads without a cancel listener
 * write and then read from their own cancel handlers. Toasts are shown and forgotten, with nothing
 * returned.
 */
package com.zalneno.smw.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 
 * 消息Dialog，加载框等
 * 
 * 
 */
public class DialogUtil {
	private static final String TAG = DialogUtil.class.getSimpleName();	
	/**
	 * Written by the two confirm overloads that take no cancel listener and read by their
	 * generated cancel handlers when the button is clicked, so a handler dismisses whatever dialog
	 * the field holds at that moment.
	 */
	private static Dialog dialog;
	/**
	 * 显示Toast消息
	 * 
	 * @param context
	 * @param message
	 */
	public static void toast(Context context, String message) {
		// A null context shows nothing and returns silently; any other context gets the custom
		// toast layout in place of the platform's default view.
		if (context != null) {
			Toast toast = Toast.makeText(context, message,
					Toast.LENGTH_SHORT);
			LayoutInflater inflater = LayoutInflater.from(context);
			// Layout and view id are resolved by name through ResUtil at run time, so these
			// strings must match the app's resource names.
			View view = inflater.inflate(ResUtil.getResofR(context).getLayout("toast"), null);
			TextView tvMessage = (TextView) view
					.findViewById(ResUtil.getResofR(context).getId("tvMessage"));
			tvMessage.setText(message);
			toast.setView(view);
			// The vertical margin is a fraction of the container height, so 0.10 lifts the toast
			// by a tenth of it.
			toast.setMargin(0, (float) 0.10);
			toast.show();
		}
	}
	
	/**
	 * Shows a toast built from the custom_toast layout with the gold icon, a number and a message;
	 * unlike toast there is no null check, so context must be non-null.
	 */
	public static void imgtoast(Context context, String message, String num){
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(ResUtil.getResofR(context).getLayout("custom_toast"),null);
		ImageView mImageView = (ImageView) layout.findViewById(ResUtil.getResofR(context).getId("toast_img"));
		TextView text = (TextView) layout.findViewById(ResUtil.getResofR(context).getId("toast_text"));
		TextView tvNum = (TextView) layout.findViewById(ResUtil.getResofR(context).getId("tvNum"));
		mImageView.setImageResource(ResUtil.getResofR(context).getDrawable("icon_gold"));
		tvNum.setText(num);
		text.setText(message);
		// A Toast made with the constructor starts with no view, so the duration and the inflated
		// layout are both set before show.
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.setMargin(0, (float) 0.10);
		toast.show();
	}
	
	/**
	 * Shows a title-less progress dialog in the dialog style; the back key cancels it but a touch
	 * outside does not, and the caller keeps the returned dialog to dismiss it.
	 */
	public static Dialog showProgress(Context context, CharSequence s) {
		View view = View.inflate(context, ResUtil.getResofR(context).getLayout("progress_dialog"), null);
		Dialog pgDialog = new Dialog(context, ResUtil.getResofR(context).getStyle("dialog"));
		pgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pgDialog.setContentView(view);
		pgDialog.setCancelable(true);
		pgDialog.setCanceledOnTouchOutside(false);
		TextView tvMessage = (TextView) view.findViewById(ResUtil.getResofR(context).getId("tvMessage"));
		// A null or empty text leaves whatever text the progress_dialog layout already defines.
		if (!TextUtils.isEmpty(s)) {
			tvMessage.setText(s);
		}
		pgDialog.show();
		return pgDialog;
	}

	public static Dialog showProgress(Context context) {
		return showProgress(context, null);
	}

	/**
	 * Shows a two-button confirm dialog whose buttons only run the given listeners; neither
	 * listener is wrapped, so closing the dialog is left to them or to the back key.
	 */
	public static Dialog confirm(Context context, CharSequence title, CharSequence message,
			View.OnClickListener confirmListener,
			View.OnClickListener cancelListener) {
		final Dialog dialog = new Dialog(context, ResUtil.getResofR(context).getStyle("confirmdialog"));
        dialog.setContentView(ResUtil.getResofR(context).getLayout("dialog_layout"));
        Window window = dialog.getWindow();
        window.getAttributes();
        
        TextView dialog_title = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("dialog_title"));
        dialog_title.setText(title);
        TextView dialog_message = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("dialog_message"));
        dialog_message.setText(message);
        TextView positiveButton = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("positive_bt"));
        positiveButton.setOnClickListener(confirmListener);
        TextView negativeButton = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("negative_bt"));
        negativeButton.setOnClickListener(cancelListener);
        dialog.setCanceledOnTouchOutside(false);
	    if(!dialog.isShowing()){
	    	dialog.show();
	    }
        return dialog;
	}
	
	/**
	 * Same as the other full confirm plus button labels: btn1 labels the negative button, which
	 * runs cancelListener, and btn2 the positive one, which runs confirmListener.
	 */
	public static Dialog confirm(Context context, CharSequence title, CharSequence message,CharSequence btn1, CharSequence btn2,
			View.OnClickListener confirmListener,
			View.OnClickListener cancelListener) {
		final Dialog dialog = new Dialog(context, ResUtil.getResofR(context).getStyle("confirmdialog"));
        dialog.setContentView(ResUtil.getResofR(context).getLayout("dialog_layout"));
        Window window = dialog.getWindow();
        window.getAttributes();
        
        TextView dialog_title = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("dialog_title"));
        // title must be non-null because length() is called on it; an empty title hides the title
        // view instead of showing a blank line.
        if(title.length() == 0){
        	dialog_title.setVisibility(View.GONE);
        }else{
        	dialog_title.setText(title);
        }
        TextView dialog_message = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("dialog_message"));
        dialog_message.setText(message);
        TextView positiveButton = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("positive_bt"));
        positiveButton.setText(btn2);
        positiveButton.setOnClickListener(confirmListener);
        TextView negativeButton = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("negative_bt"));
        negativeButton.setText(btn1);
        negativeButton.setOnClickListener(cancelListener);
        dialog.setCanceledOnTouchOutside(false);
	    if(!dialog.isShowing()){
	    	dialog.show();
	    }
        return dialog;
	}

	/**
	 * Delegates to the full confirm and stores the result in the shared field before returning it,
	 * so the cancel handler, which runs only on a later click, finds that dialog there.
	 */
	public static Dialog confirm(Context context, CharSequence title, CharSequence message,
			View.OnClickListener confirmListener) {
		dialog = confirm(context, title, message,
				confirmListener, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		return dialog;
	}
	
	public static Dialog confirm(Context context, CharSequence title, CharSequence message,CharSequence btn1, CharSequence btn2,
			View.OnClickListener confirmListener) {
		// Same delegation as the shorter overload, passing the labels through, so btn1 lands on
		// the button that dismisses via the shared field.
		dialog = confirm(context, title, message,btn1,btn2,
				confirmListener, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		return dialog;
	}
	
	/**
	 * Shows the confirm layout with only the positive button: the negative button and the
	 * vertial_line_view divider are hidden. confirmListener is the only click handler, so it must
	 * dismiss the dialog itself when needed.
	 */
	public static Dialog singleConfirm(Context context, CharSequence title, CharSequence message,
			View.OnClickListener confirmListener){
		final Dialog dialog = new Dialog(context, ResUtil.getResofR(context).getStyle("confirmdialog"));
        dialog.setContentView(ResUtil.getResofR(context).getLayout("dialog_layout"));
        Window window = dialog.getWindow();
        window.getAttributes();
        TextView stitle = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("dialog_title"));
        if(title.length() == 0){
        	stitle.setVisibility(View.GONE);
        }else{
        	stitle.setText(title);
        }
        TextView smessage = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("dialog_message"));
        smessage.setText(message);
        TextView positiveButton = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("positive_bt"));
        positiveButton.setOnClickListener(confirmListener);
        View vertialLine = dialog.findViewById(ResUtil.getResofR(context).getId("vertial_line_view"));
        vertialLine.setVisibility(View.GONE);
        TextView negativeButton = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("negative_bt"));
        negativeButton.setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
	    if(!dialog.isShowing()){
	    	dialog.show();
	    }
        return dialog;
	}
	
	/**
	 * Shows an editable variant in which dialog_message is an EditText prefilled with message and
	 * showing hint when empty. The confirm listener receives only the button view, so the typed
	 * text is reached through the returned dialog's dialog_message view.
	 */
	public static Dialog confirmEdit(final Context context, CharSequence title, CharSequence message,CharSequence hint,
			View.OnClickListener confirmListener) {
		final Dialog dialog = new Dialog(context, ResUtil.getResofR(context).getStyle("confirmdialog"));
        dialog.setContentView(ResUtil.getResofR(context).getLayout("dialog_editview_layout"));
        TextView stitle = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("dialog_title"));
        if(title.length() == 0){
        	stitle.setVisibility(View.GONE);
        }else{
        	stitle.setText(title);
        }
        final EditText smessage = (EditText) dialog.findViewById(ResUtil.getResofR(context).getId("dialog_message"));
        smessage.setText(message);
        smessage.setHint(hint);
        TextView positiveButton = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("positive_bt"));
        positiveButton.setOnClickListener(confirmListener);
        TextView negativeButton = (TextView) dialog.findViewById(ResUtil.getResofR(context).getId("negative_bt"));
        // Cancel first hides the soft keyboard attached to the EditText, then dismisses the
        // dialog.
        negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIUtil.hideSoftInput(context, smessage);
				dialog.dismiss();
			}
		});
        dialog.setCanceledOnTouchOutside(false);
	    dialog.show();
        return dialog;
	}	
	/**
	 * 显示确认消息
	 * 
	 * @param context
	 * @param s
	 * @param confirmListener
	 */
	public static Dialog sendConfirm(Context context, CharSequence s, View.OnClickListener confirmListener) {
		// Uses the plain dialog style without a title and the send_confirm_dialog layout, whose
		// btnConfirm is the only button wired here.
		Dialog alertDialog = new Dialog(context, ResUtil.getResofR(context).getStyle("dialog"));
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(ResUtil.getResofR(context).getLayout("send_confirm_dialog"));
		
		TextView tvDlgMsg = (TextView) alertDialog.findViewById(ResUtil.getResofR(context).getId("tvDlgMsg"));
		tvDlgMsg.setText(s);
		alertDialog.setCanceledOnTouchOutside(true);
		// With setCancelable(false) the back key cannot cancel this dialog, so the caller
		// dismisses the returned instance, for example from confirmListener.
		alertDialog.setCancelable(false);
		
		Button btnConfirm = (Button) alertDialog.findViewById(ResUtil.getResofR(context).getId("btnConfirm"));
		btnConfirm.setOnClickListener(confirmListener);
		if(!alertDialog.isShowing()){
		    alertDialog.show();
		}
		return alertDialog;
	}
	
	/**
	 * @Description 显示ProgressDialog
	 * @param context
	 * @param message
	 * @return
	 */
	public static ProgressDialog showProgressDialog(Context context,
			String message) {
		// Uses the platform ProgressDialog with a spinner; since it cannot be cancelled, the
		// caller must dismiss the returned instance.
		ProgressDialog progressDialog = new ProgressDialog(context);
		// 设置进度条风格，风格为圆形，旋转的
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		progressDialog.setMessage(message);
		// 设置ProgressDialog 的进度条是否不明确
		progressDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}
	
	/**
	 * 显示两个按钮的对话框
	 * @param context
	 * @param message
	 * @param confirmListener
	 * @return
	 */
	public static AlertDialog showAlertDialog(Context context, String message, String btn1, DialogInterface.OnClickListener confirmListener, String btn2, DialogInterface.OnClickListener cancelListener) {
		// btn1 with confirmListener fills the negative slot and btn2 with cancelListener the
		// positive slot; Builder.show() creates and displays the dialog in one call, and the
		// platform closes it after either button's listener runs.
		AlertDialog alertDialog = new AlertDialog.Builder(context)
			    .setMessage(message)
			    .setNegativeButton(btn1, confirmListener)
			    .setPositiveButton(btn2, cancelListener)
			    .show();
		return alertDialog;
	}
}
