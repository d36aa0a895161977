package nl.raltedor.wego.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoPreferences;

/**
 * Shows the web page named by the extra "PARAM_WEB_URL"; links open in the same view.
 */
public class WebActivity extends DeelautoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		tracker.trackPageView("/WebActivity");

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(WeGoPreferences.PARAM_WEB_URL));
	}
}
