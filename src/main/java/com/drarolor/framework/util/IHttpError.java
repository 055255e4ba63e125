/*
 * Callbacks for a failed request: an HTTP status code, or a network-level failure.
 */
package com.drarolor.framework.util;

import android.content.Context;

public interface IHttpError {

	public void errorHttpCode(Context context, int httpCode);

	public void errorNetError(Context context);

}
