/*
 * Holds an image's title plus either a resource id (first constructor) or a URL with a local flag
 * (second). Fields the chosen constructor does not set keep their defaults of null, 0 or false.
 */
package com.alvafen.views;

public class MyImageData {
    private String title;
    private boolean isLocal;
    private int rid;
    private String url;

    public MyImageData(String title, int rid){
        this.title = title;
        this.rid = rid;
    }

    public MyImageData(String title, String url, boolean isLocal){
        this.title = title;
        this.url = url;
        this.isLocal = isLocal;
    }

    public String getTitle() {
        return title;
    }

    public int getRid() {
        return rid;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLocal() {
        return isLocal;
    }
}
