// Stand-in for zhy's okhttputils request builders (not served by any registry): GET params go into the query, POST params and files into a multipart form.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestBuilder {
    private final boolean mPost;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final List<Object[]> mFiles = new ArrayList<>();
    private String mUrl;

    public OkHttpRequestBuilder(boolean post) {
        mPost = post;
    }

    public OkHttpRequestBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public OkHttpRequestBuilder addParams(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public OkHttpRequestBuilder addFile(String name, String filename, File file) {
        mFiles.add(new Object[]{name, filename, file});
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    public Request toRequest() {
        if (!mPost) {
            HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            return new Request.Builder().url(url.build()).get().build();
        }
        // POST always sends a multipart form here, even with no files, while okhttputils sends a
        // URL-encoded form when no file is added.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Object[] file : mFiles) {
            String type = URLConnection.getFileNameMap().getContentTypeFor((String) file[1]);
            body.addFormDataPart((String) file[0], (String) file[1],
                    RequestBody.create(MediaType.get(type != null ? type : "application/octet-stream"), (File) file[2]));
        }
        return new Request.Builder().url(mUrl).post(body.build()).build();
    }
}
