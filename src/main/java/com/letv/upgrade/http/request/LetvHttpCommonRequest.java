package com.letv.upgrade.http.request;

import android.content.Context;

import com.letv.core.http.request.LetvHttpBaseRequest;
import com.letv.coresdk.async.TaskCallBack;
import com.letv.coresdk.http.bean.LetvDataHull;

/**
 * Base of the upgrade interface requests: a parsed reply reaches the callback as code 1000 with the
 * parsed bean as result; a failed request or an unparsable reply as its data type with a null result.
 */
public abstract class LetvHttpCommonRequest<T> extends LetvHttpBaseRequest {

	private final TaskCallBack mCallBack;

	public LetvHttpCommonRequest(Context context, TaskCallBack callback) {
		super(context, callback);
		mCallBack = callback;
	}

	@Override
	public void onDataResponse(LetvDataHull result) {
		if (mCallBack == null) {
			return;
		}
		if (result.dataType == LetvDataHull.DATA_IS_NEW && result.dataEntity != null) {
			mCallBack.callback(1000, "", "", result.dataEntity);
		} else {
			mCallBack.callback(result.dataType, result.message, "", null);
		}
	}

}
