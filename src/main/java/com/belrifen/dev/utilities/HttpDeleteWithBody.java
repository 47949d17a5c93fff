package com.belrifen.dev.utilities;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

/** A DELETE request that carries a body, like POST and PUT. */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

    public HttpDeleteWithBody(String url) {
        super();
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
