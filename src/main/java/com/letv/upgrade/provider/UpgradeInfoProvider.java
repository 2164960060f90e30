/*
 * Requests upgrade info for a named app version and copies the reply into an UpgradeInfo for the
 * subclass, delivered through onGettingResult. Everything is built in the constructor, and
 * request() only runs the stored request with the stored parameters. Code 1000 with a result
 * counts as success. Anything else reports null info.
 */
package com.letv.upgrade.provider;

import com.letv.core.http.simple.CommonResponse;
import com.letv.core.utils.ContextProvider;
import com.letv.coresdk.async.TaskCallBack;
import com.letv.coresdk.http.impl.LetvBaseParameter;
import com.letv.upgrade.entity.UpgradeInfo;
import com.letv.upgrade.entity.UpgradeQuery;
import com.letv.upgrade.http.model.UpgradeModel;
import com.letv.upgrade.http.parameter.UpgradeParameter;
import com.letv.upgrade.http.request.UpgradeInfoRequest;

public abstract class UpgradeInfoProvider implements IProvider {

    private final UpgradeInfoRequest request;
    private final LetvBaseParameter param;
    private final UpgradeQuery query;
    /**
     * Overwritten by each successful callback; it may become null when the reply carries no data.
     */
    private UpgradeModel model;

    public UpgradeInfoProvider(UpgradeQuery query,String terminalBrand,String terminalSeries) {
        this.query = query;
        
        TaskCallBack backCallback = new TaskCallBack() {
            
            @Override
            public void callback(int what, String message, String statusCode, Object result) {

                // On failure the code, message and status still reach onGettingResult, with null
                // info.
                if (what != 1000 || result == null) {
                    onGettingResult(what, message, statusCode, null);
                    return;
                }
                @SuppressWarnings("unchecked")
                CommonResponse<UpgradeModel> response = (CommonResponse<UpgradeModel>) result;
                model = response.getData();
                UpgradeInfo info = null;
                // A successful reply without data yields code 1000 with null info.
                if (model != null) {
                    info = new UpgradeInfo();
                    // The id is always set to 0.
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
        
        request = new UpgradeInfoRequest(ContextProvider.getApplicationContext(), backCallback);
        // Built once from brand, series and the query's name and version.
        param = new UpgradeParameter(terminalBrand,terminalSeries,query.getName(),query.getVersion()).combineParams();
    }

    @Override
    public void request() {
        request.execute(param, false);
    }

}
