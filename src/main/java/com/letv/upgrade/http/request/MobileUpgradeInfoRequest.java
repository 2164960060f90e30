/*
 * Fetches upgrade information for the mobile client with a GET to the mobile host and interface
 * path. fastjson parses the JSON reply into a common response wrapping an UpgradeModel.
 */
package com.letv.upgrade.http.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.letv.core.http.simple.CommonResponse;
import com.letv.coresdk.async.TaskCallBack;
import com.letv.coresdk.http.bean.LetvBaseBean;
import com.letv.coresdk.http.impl.LetvBaseParameter;
import com.letv.coresdk.http.impl.LetvHttpBaseUrlBuilder;
import com.letv.upgrade.http.UpgradeHttpConstants;
import com.letv.upgrade.http.builder.CommonUrlBuilder;
import com.letv.upgrade.http.model.UpgradeModel;

public class MobileUpgradeInfoRequest extends LetvHttpCommonRequest<UpgradeModel> {

	public MobileUpgradeInfoRequest(Context context,
			TaskCallBack callback) {
		super(context, callback);
	}

	@Override
	public LetvHttpBaseUrlBuilder getRequestUrl(LetvBaseParameter requestParamMap) {
		return new CommonUrlBuilder(UpgradeHttpConstants.LETV_MOBILE_UPDATE_DOMAIN, UpgradeHttpConstants.LETV_MOBILE_UPDATE_INTERFACE, requestParamMap, LetvHttpBaseUrlBuilder.METHOD_GET);
	}

	@Override
	public LetvBaseBean<UpgradeModel> parseData(final String sourceData) throws Exception {
		// The anonymous TypeReference keeps the generic type, so the nested data is decoded as
		// UpgradeModel rather than as a plain JSON object.
		return JSON.parseObject(sourceData, new TypeReference<CommonResponse<UpgradeModel>>(){});
	}

}
