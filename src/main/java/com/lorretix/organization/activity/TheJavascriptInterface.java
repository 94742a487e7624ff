/*
 * Bridges page script in a WebView to the app. On recent Android versions only methods marked
 * @JavascriptInterface can be called from JavaScript: showToast opens IndexShowActivity with the
 * given text as the "TipValue" extra, and startActivityProductShow shows the text in a short
 * toast.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class TheJavascriptInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    TheJavascriptInterface(Context c) {
        mContext = c;
    }

    /** 暴露给JavaScript的方法名为： showToast与startActivityProductShow      , 如想暴露多个方法,可以向下面的方法进行申明。*/
    @JavascriptInterface
    public void showToast(String name) {
        Intent intent = new Intent(mContext, IndexShowActivity.class);
        intent.putExtra("TipValue", name);
        mContext.startActivity(intent);
    };
    public void preferrence() {
        Intent intent = new Intent(mContext, IndexShowActivity.class);
        mContext.startActivity(intent);
    };

    public void startNewPage(String url) {
    };

    public void finish() {
    };
    public void startPay(String json) {
    }
    @JavascriptInterface
    public void startActivityProductShow(String details) {
        Toast.makeText(mContext,details,Toast.LENGTH_SHORT).show();
    };

}
