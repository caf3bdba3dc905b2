package com.norveno.epmaas_androidapp;

import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView's renderer, which Robolectric does not have: capturePicture records
 * the view as drawn, at its size.
 */
@Implements(WebView.class)
public class WebViewPicture extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        webView.draw(picture.beginRecording(Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight())));
        picture.endRecording();
        return picture;
    }
}
