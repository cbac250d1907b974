package com.xiaomi.mitv.transport.http;

import android.net.Uri;

/**
 * Stands for the TV transport library's HTTP request description: host (with port), path, method,
 * protocol and query parameters.
 */
public class HttpRequestParams {
    public enum HttpMethod { GET, POST }

    public enum HttpProtocol { HTTP, HTTPS }

    HttpMethod method = HttpMethod.GET;
    private final Uri.Builder uri = new Uri.Builder();

    public void addParam(String name, String value) {
        uri.appendQueryParameter(name, value);
    }

    public void addIntParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    public String getUrl() {
        return uri.build().toString();
    }

    public static class Builder {
        private final HttpRequestParams params = new HttpRequestParams();

        public Builder(String host, String path) {
            params.uri.scheme("http").encodedAuthority(host).encodedPath(path);
        }

        public Builder method(HttpMethod method) {
            params.method = method;
            return this;
        }

        public Builder protocol(HttpProtocol protocol) {
            params.uri.scheme(protocol.name().toLowerCase());
            return this;
        }

        public HttpRequestParams build() {
            return params;
        }
    }
}
