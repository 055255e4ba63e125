/*
 * Base class for background HTTP tasks. The background step passes its parameters to
 * HttpUtil.doWrapedHttp and returns that string as the result. When the task finishes, the result
 * "-1" or "403", "404" and "500" go to the IHttpError handler; any other result goes to the
 * subclass's doPostExecute. Nothing is delivered once the task is stopped. Each constructor
 * forwards to the matching GeneralAsynTask constructor and keeps the Context and handler.
 */
package com.drarolor.framework.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.drarolor.framework.GeneralAsynTask;

public abstract class HttpRequestAsynTask extends GeneralAsynTask {

	private IHttpError httpError;
	protected Context context;

	public HttpRequestAsynTask(Context context, String promptMsg,
			IHttpError httpError) {
		super(context, promptMsg);
		this.context = context;
		this.httpError = httpError;
	}

	public HttpRequestAsynTask(Context context, boolean isShowAlert,
			IHttpError httpError) {
		super(context, isShowAlert);
		this.context = context;
		this.httpError = httpError;
	}

	public HttpRequestAsynTask(Context context,
			IHttpError httpError) {
		super(context);
		this.context = context;
		this.httpError = httpError;
	}

	public HttpRequestAsynTask(Context context, ProgressDialog progress,
			IHttpError httpError) {
		super(context, progress);
		this.context = context;
		this.httpError = httpError;
	}

	@Override
	protected String doInBackground(String... params) {
		return HttpUtil.doWrapedHttp(context, params);
	}

	protected abstract void doPostExecute(String result);

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!this.stopped) {
			// Without a handler, even "-1" and the listed codes reach doPostExecute. Other status
			// codes always do.
			if (httpError != null) {
				if ("-1".equals(result)) {
					httpError.errorNetError(context);
					return;
				} else if (result.equals("403")) {
					httpError.errorHttpCode(context, 403);
					return;
				} else if (result.equals("404")) {
					httpError.errorHttpCode(context, 404);
					return;
				} else if (result.equals("500")) {
					httpError.errorHttpCode(context, 500);
					return;
				}
			}
		} else {
			return;
		}
		// Reached only when the result matched none of the error codes or no handler is set.
		if (!this.stopped) {
			doPostExecute(result);
		}
	}

}
