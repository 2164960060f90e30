/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.coresdk.http.impl;

import com.letv.core.utils.IOUtils;
import com.letv.coresdk.http.bean.LetvDataHull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends a request with HttpURLConnection, following at most the set number of redirects, and
 * reads the reply's text.
 */
public class LetvHttpClient {

    private int mRedirectCount;
    private Map<String, List<String>> mResponseHeader;

    public void setRedirectCount(int redirectCount) {
        mRedirectCount = redirectCount;
    }

    /**
     * The headers of the last reply; null when no reply came.
     */
    public Map<String, List<String>> getResponseHeader() {
        return mResponseHeader;
    }

    /**
     * @param proxy null connects as the system's proxy settings say
     */
    public LetvDataHull requestData(LetvHttpBaseUrlBuilder urlBuilder, Proxy proxy, int readTimeOut, int connectTimeOut,
            boolean isSupportGzip, Map<String, String> header, String cookies) {
        LetvDataHull dataHull = new LetvDataHull();
        mResponseHeader = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            URL url = new URL(urlBuilder.buildUrl());
            for (int redirect = 0;; redirect++) {
                conn = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
                conn.setInstanceFollowRedirects(false);
                conn.setReadTimeout(readTimeOut);
                conn.setConnectTimeout(connectTimeOut);
                if (isSupportGzip) {
                    conn.setRequestProperty("Accept-Encoding", "gzip");
                }
                if (header != null) {
                    for (Map.Entry<String, String> entry : header.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                if (cookies != null) {
                    conn.setRequestProperty("Cookie", cookies);
                }
                if (urlBuilder.isPost()) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(urlBuilder.buildParameter().getBytes("UTF-8"));
                    out.close();
                }
                int code = conn.getResponseCode();
                mResponseHeader = conn.getHeaderFields();
                if (code / 100 == 3 && redirect < mRedirectCount && conn.getHeaderField("Location") != null) {
                    url = new URL(url, conn.getHeaderField("Location"));
                    conn.disconnect();
                    continue;
                }
                if (code / 100 != 2) {
                    dataHull.dataType = LetvDataHull.DATA_SERVER_ERROR;
                    dataHull.message = "HTTP " + code;
                    return dataHull;
                }
                break;
            }
            in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int length;
            while ((length = in.read(buf)) != -1) {
                bytes.write(buf, 0, length);
            }
            dataHull.sourceData = bytes.toString("UTF-8");
            dataHull.dataType = LetvDataHull.DATA_IS_NEW;
        } catch (IOException e) {
            dataHull.dataType = LetvDataHull.DATA_REQUEST_FAIL;
            dataHull.message = e.toString();
        } finally {
            IOUtils.closeStream(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return dataHull;
    }
}
