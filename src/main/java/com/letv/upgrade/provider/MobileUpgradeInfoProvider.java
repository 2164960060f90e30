/*
 * Asks the server for upgrade info for a named app version and copies the reply into an
 * UpgradeInfo, which it hands to the subclass through onGettingResult. The constructor builds the
 * callback, the request and the parameters; request() only runs it. A call counts as a success
 * only when the code is 1000 and a result is present, and every callback is logged with its code.
 */
package com.letv.upgrade.provider;

import com.letv.core.http.simple.CommonResponse;
import com.letv.core.log.Logger;
import com.letv.core.utils.ContextProvider;
import com.letv.coresdk.async.LetvHttpAsyncRequest;
import com.letv.coresdk.async.TaskCallBack;
import com.letv.coresdk.http.impl.LetvBaseParameter;
import com.letv.upgrade.entity.UpgradeInfo;
import com.letv.upgrade.entity.UpgradeQuery;
import com.letv.upgrade.http.model.UpgradeModel;
import com.letv.upgrade.http.parameter.MobileUpgradeParameter;
import com.letv.upgrade.http.request.MobileUpgradeInfoRequest;

public abstract class MobileUpgradeInfoProvider implements IProvider {

    /**
     * Tagged with the runtime class's simple name.
     */
    private final Logger mLogger = new Logger(getClass().getSimpleName());
    private final LetvHttpAsyncRequest request;
    private final LetvBaseParameter param;
    private final UpgradeQuery query;
    /**
     * Not final: each successful callback overwrites it with the latest response data, which may
     * be null.
     */
    private UpgradeModel model;

    public MobileUpgradeInfoProvider(UpgradeQuery query,String terminalBrand,String terminalSeries) {
        this.query = query;
        
        TaskCallBack backCallback = new TaskCallBack() {
            
            @Override
            public void callback(int what, String message, String statusCode, Object result) {

                mLogger.i("Upgrade interface callback: code==" + what);
                // Any code other than 1000, or a missing result, reports null info but passes the
                // code, message and status through.
                if (what != 1000 || result == null) {
                    onGettingResult(what, message, statusCode, null);
                    return;
                }
                @SuppressWarnings("unchecked")
                CommonResponse<UpgradeModel> response = (CommonResponse<UpgradeModel>) result;
                model = response.getData();
                UpgradeInfo info = null;
                // A 1000 reply with no data still reaches onGettingResult with code 1000 but null
                // info, so receivers must check info too.
                if (model != null) {
                    mLogger.i("got data from upgrade interface!");
                    info = new UpgradeInfo();
                    // The id is always 0 here, not taken from the reply.
                    info.setId(0);
                    info.setDescription(model.getDescription());
                    info.setMessage(model.getMessage());
                    info.setPublishTime(model.getPublishTime());
                    info.setStatus(model.getStatus());
                    info.setTerminalUuid(model.getTerminalUuid());
                    info.setVersionName(model.getVersionName());
                    info.setVersionUrl(model.getVersionUrl());
                }
                onGettingResult(what, message, statusCode, info);
            }
        };
        
        request = new MobileUpgradeInfoRequest(ContextProvider.getApplicationContext(), backCallback);
        // The parameters are fixed at construction from brand, series and the query's name and
        // version; query must not be null.
        param = new MobileUpgradeParameter(terminalBrand,terminalSeries,query.getName(),query.getVersion()).combineParams();
    }

    @Override
    public void request() {
        request.execute(param, false);
    }

}
