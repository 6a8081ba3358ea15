/*
 * Replaces the WebView's JavaScript alert and confirm boxes with native dialogs titled with the
 * app name and icon. Each handler returns true so the WebView shows no dialog of its own. The
 * page's script stays blocked until a button handler settles the JsResult.
 */
package com.brirovio.brotv.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brirovio.brotv.R;

public class CordovaChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {

        // The back key cannot dismiss this dialog, so the user has to leave through the button
        // that calls confirm and settles the result.
        new AlertDialog.Builder(view.getContext())
                .setIcon(R.drawable.icon)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jsResult.confirm();
                    }
                })
                .setCancelable(false)
                .create()
                .show();


        return true;
    }


    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {

        // The page's confirm() gets true through jsResult.confirm() and false through cancel().
        // With back dismissal turned off, the user must pick one of the two buttons.
        new AlertDialog.Builder(view.getContext())
                .setIcon(R.drawable.icon)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jsResult.confirm();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jsResult.cancel();
                    }

                })
                .setCancelable(false)
                .create()
                .show();


        return true;
    }

}
