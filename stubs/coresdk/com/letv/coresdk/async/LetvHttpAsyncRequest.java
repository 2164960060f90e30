/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.coresdk.async;

import android.os.Handler;
import android.os.Looper;

import com.letv.coresdk.http.bean.LetvDataHull;
import com.letv.coresdk.http.impl.LetvBaseParameter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a request off the main thread and hands its answer to onDataResponse on the main thread.
 */
public abstract class LetvHttpAsyncRequest {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    protected abstract LetvDataHull doInBackground(LetvBaseParameter params);

    public abstract void onDataResponse(LetvDataHull result);

    /**
     * @param isSync true runs the request and its answer on the calling thread
     */
    public void execute(final LetvBaseParameter params, boolean isSync) {
        if (isSync) {
            onDataResponse(doInBackground(params));
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {

            @Override
            public void run() {
                final LetvDataHull result = doInBackground(params);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onDataResponse(result);
                    }
                });
            }
        });
    }
}
