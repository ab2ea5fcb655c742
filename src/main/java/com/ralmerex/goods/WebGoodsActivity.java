/*
 * Shows the page named by the urlStr intent extra in a WebView with JavaScript enabled, under a
 * fixed title and with the back button visible.
 */
package com.ralmerex.goods;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 网页：显示urlStr指向的页面
 */
public class WebGoodsActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_web_goods);
	}

	@Override
	protected void initViews() {
		titleView.setText("商品");
		backButton.setVisibility(View.VISIBLE);
		WebView webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("urlStr"));
	}
}
