/*
 * Collects a request's target, body and headers through a Builder, and the constructor turns them
 * into the public url, content and okhttp Headers fields. The url is taken as is when it carries
 * an http or https scheme, and is otherwise appended to baseUrl. A non-empty params map replaces
 * content with its JSON form.
 */
package com.ym.ecpark.live.commons.http.params;

import android.support.annotation.Nullable;

import java.util.Map;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    private final static String SCHEME_HTTP = "http://";
    private final static String SCHEME_HTTPS = "https://";
    public String content;
    public String url;
    public Headers headers;

    public static class Builder {
        private String baseUrl = "https://service-host.example/";
        private String url;
        private String content;
        private Map<String, String> headers;
        private Map<String, Object> params;

        public Builder baseUrl(String val) {
            baseUrl = val;
            return this;
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder content(String val) {
            content = val;
            return this;
        }

        public Builder params(@Nullable Map<String, Object> val) {
            params = val;
            return this;
        }

        public Builder headers(@Nullable Map<String, String> val) {
            headers = val;
            return this;
        }

        public RequestParams build() {
            return new RequestParams(this);
        }
    }

    RequestParams(Builder builder) {

        // url must be set before build, since startsWith is called on it; a relative url such as
        // "user/info" becomes baseUrl + "user/info" with no separator added, so the result depends
        // on baseUrl's trailing slash.
        if (builder.url.startsWith(SCHEME_HTTP) || builder.url.startsWith(SCHEME_HTTPS)) {
            url = builder.url;
        } else {
            url = builder.baseUrl + builder.url;
        }

        content = builder.content;

        Headers.Builder headerBuilder = new Headers.Builder();
        if (builder.headers != null && !builder.headers.isEmpty()) {
            for (Map.Entry<String, String> header : builder.headers.entrySet()) {
                headerBuilder.add(header.getKey(), header.getValue());
            }
        }
        // Headers is always built, and is empty when no map or an empty map was given.
        headers = headerBuilder.build();

        // A non-empty params map wins over content; if a put throws, the stack trace is printed
        // and content keeps the builder's value, since it is only replaced after the loop.
        try {
            if (builder.params != null && !builder.params.isEmpty()) {
                JSONObject js = new JSONObject();
                for (Map.Entry<String, Object> param : builder.params.entrySet()) {
                    js.put(param.getKey(), param.getValue());
                }
                content = js.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
