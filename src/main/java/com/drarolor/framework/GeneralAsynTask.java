/*
 * An AsyncTask base whose optional ProgressDialog is shown in onPreExecute and dismissed in
 * onPostExecute, with the dialog's cancel wired to cancelling the task.
 */
package com.drarolor.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * 后台任务：执行时可显示进度对话框；对话框被取消后 stopped 为 true，结果不再交付
 */
public abstract class GeneralAsynTask extends AsyncTask<String, Integer, String> {

	/**
	 * Set only by the dialog's cancel listener below; subclasses read it.
	 */
	protected boolean stopped = false;

	private ProgressDialog progress;

	public GeneralAsynTask(Context context, String promptMsg) {
		this(context, createDialog(context, promptMsg));
	}

	public GeneralAsynTask(Context context, boolean isShowAlert) {
		this(context, isShowAlert ? createDialog(context, "正在加载，请稍候…") : null);
	}

	public GeneralAsynTask(Context context) {
		// The cast selects the ProgressDialog constructor; a bare null would also fit the String
		// one and not compile.
		this(context, (ProgressDialog) null);
	}

	public GeneralAsynTask(Context context, ProgressDialog progress) {
		this.progress = progress;
		if (progress != null) {
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					stopped = true;
					// cancel(true) interrupts doInBackground, and AsyncTask then calls onCancelled
					// instead of onPostExecute.
					cancel(true);
				}
			});
		}
	}

	private static ProgressDialog createDialog(Context context, String promptMsg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(promptMsg);
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	protected void onPreExecute() {
		if (progress != null) {
			progress.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
}
