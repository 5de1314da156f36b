package com.ixbenex.xiaadbtool.Bean;

/**
 * The /screencut reply's object: where the screenshot PNG can be downloaded.
 */
public class ScreenCutBean {
    /**
     * A /files/ URL on the host the client used, with the file's realpath as a query parameter.
     */
    private String url;

    public ScreenCutBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
