/*
 * Reads the address from the "target" extra in initView, loads it into the WebView and lets the
 * copy button put that same address on the clipboard and show it in a toast; the back arrow closes
 * the screen with a slide animation.
 */
package com.dalremex.hywidget.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.watch.widget.ToastUtils;

import com.dalremex.hywidget.R;

/**
 * Shows the page given as "target". The copy button copies its address, unless "hide_copy" hides
 * it.
 */
public class WebActivity extends BaseActivity {

    public WebView webView;
    /**
     * Kept in a field because the copy click reads it later; null when the intent carries no
     * target.
     */
    public String target;

    @Override
    public void initView() {
        setContentView(R.layout.activity_web);
        target = getIntent().getStringExtra("target");
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        });
        View copyView = findViewById(R.id.tv_copy);
        copyView.setVisibility(getIntent().getBooleanExtra("hide_copy", false) ? View.GONE : View.VISIBLE);
        copyView.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The label "url" only describes the clip; the copied text is the address itself.
            clipboard.setPrimaryClip(ClipData.newPlainText("url", target));
            ToastUtils.showToast(target);
        });
        webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(target);
    }
}
