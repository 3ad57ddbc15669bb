/*
 * Displays the bundled traffic image in a WebView with pinch zoom and the built-in zoom controls
 * turned on.
 */
package com.calvivio.hospital.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calvivio.hospital.R;

public class TrafficFragment extends BaseFragment {
    WebView webView;
    
    /**
     * Adds newintent true to the caller's extras and attaches them, so extras must be non-null.
     */
    public static TrafficFragment newInstance(Bundle extras) {
        TrafficFragment fragment = new TrafficFragment();
        extras.putBoolean("newintent", true);
        fragment.setArguments(extras);
        return fragment;
    }
    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ncmspic, container, false);
        // The android_asset path loads the file from the app's packaged assets rather than from
        // device storage.
        String url = "file:///android_asset/traffic.png";
        webView = (WebView) v.findViewById(R.id.w_pic);
        webView.loadUrl(url);
        WebSettings mWebSettings = webView.getSettings();
      //设置出现缩放工具
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);//设置支持缩放
        return v;
    }
}
