// Replacement for xUtils 2's RequestCallBack: callbacks of HttpUtils_2.send, all called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** Called once the request body is sent (isUploading true) and once the reply is read. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** msg is the failure's text; a timeout names SocketTimeoutException in it. */
	public abstract void onFailure(HttpException error, String msg);
}
