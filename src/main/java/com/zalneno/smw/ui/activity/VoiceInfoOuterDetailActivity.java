/*
 * Shows one web page whose address comes from the launching intent's "url" extra, and closes at
 * once when that extra is absent. onCreate pauses the shared image loader, inflates the layout by
 * resource name and then hands the address to initView, which configures the WebView and loads it.
 * The inner client keeps followed links inside the same WebView.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalneno.smw.utils.ResUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description 资讯详情页
 */
public class VoiceInfoOuterDetailActivity extends Activity {
    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the ImageLoader singleton's running display tasks before the page is shown.
        ImageLoader.getInstance().stop();
        setContentView(ResUtil.getResofR(this).getLayout("voice_infor_outer_detail_layout"));
        String url = getWebUrl();
        // A missing intent or missing extra gives null and finishes the activity; an empty string
        // still passes and is loaded.
        if (url != null) {
            initView(url);
        } else {
            finish();
        }
    }

    private String getWebUrl() {
        String url = null;
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        return url;
    }

    /**
     * Must run after setContentView, because the WebView is looked up in the inflated layout.
     */
    private void initView(String webUrl) {
        webView = (WebView) findViewById(ResUtil.getResofR(this).getId("content_webview"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 设置允许javascript支持
        webSettings.setDefaultTextEncodingName("utf-8"); // 设置页面编码
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 启用javascript弹出窗口
        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
        // File access stays on, but scripts on file: pages cannot read other files or reach other
        // origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true); // 设置自动加载图片
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(webUrl);

    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            // 不含"/"的非空地址交给WebView默认处理，其余在当前WebView中加载
            if (url != null && !"".equals(url) && (url.indexOf("/") < 0)) {
                result = false;
            } else {
                try {
                    view.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result = true;
            }
            return result;
        }
    }
}
