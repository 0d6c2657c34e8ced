package com.zalnovex.omnilore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/** Sends the page's messages through Capacitor's own message handler and reads its reply. */
final class WebLayer {
    private WebLayer() {}

    static JSONObject call(MainActivity activity, String pluginId, String methodName, String options)
            throws Exception {
        WebView webView = activity.getBridge().getWebView();
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        // A nanoTime callbackId keeps calls apart. Options go in as raw text, so they must be a
        // JSON object literal.
        handler.postMessage("{\"callbackId\":\"" + System.nanoTime() + "\",\"pluginId\":\"" + pluginId
            + "\",\"methodName\":\"" + methodName + "\",\"options\":" + options + "}");
        // The plug-in runs on the bridge's own thread; its reply and UI work come back to the main one.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        String reply = shadowOf(webView).getLastEvaluatedJavascript();
        // The reply is evaluated as a JavaScript call. Its argument, between the first '(' and the
        // last ')', is the JSON result.
        return new JSONObject(reply.substring(reply.indexOf('(') + 1, reply.lastIndexOf(')')));
    }
}
