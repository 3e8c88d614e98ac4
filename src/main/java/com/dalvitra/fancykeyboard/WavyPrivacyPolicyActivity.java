/*
 * Shows the privacy policy in a full-screen WebView, with a progress dialog over it while the page
 * loads. onCreate wires the back image to the normal back behaviour and installs a WebViewClient
 * that hides the dialog when a page finishes and shows a toast with the error text when loading
 * fails. ConnectivityChecker decides the source: when offline, a page bundled in the app's assets
 * is loaded and a toast asks for a connection; when online, the remote policy page is loaded.
 */
package com.dalvitra.fancykeyboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

public class WavyPrivacyPolicyActivity extends android.support.v7.app.AppCompatActivity {
	ProgressDialog progressDialog;
	ImageView backButton;
	WebView webView;

	class BackClickListener implements View.OnClickListener {
		BackClickListener() {
		}

		public void onClick(View v) {
			WavyPrivacyPolicyActivity.this.onBackPressed();
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wavy_activity_privacy_policy);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The user can cancel the dialog by back or by touching outside it, so a slow page never
		// leaves the screen blocked.
		this.progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		this.progressDialog.setMessage("Please wait...");
		this.progressDialog.setCancelable(true);
		this.progressDialog.setCanceledOnTouchOutside(true);
		this.backButton = findViewById(R.id.fback);
		this.webView = findViewById(R.id.webView1);
		this.backButton.setOnClickListener(new BackClickListener());
		this.webView.getSettings().setJavaScriptEnabled(true);
		// Besides a user cancel or an exception from loadUrl, onPageFinished is the only place the
		// dialog is dismissed.
		this.webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(WavyPrivacyPolicyActivity.this, description, Toast.LENGTH_SHORT).show();
			}

			public void onPageFinished(WebView view, String url) {
				WavyPrivacyPolicyActivity.this.progressDialog.dismiss();
				super.onPageFinished(view, url);
			}
		});
		// This branch returns early, so the offline case never also tries the remote URL.
		if (!ConnectivityChecker.getInstance(getApplicationContext()).isNetworkConnected(getApplicationContext())) {
			this.progressDialog.show();
			try {
				this.webView.loadUrl("file:///android_asset/Privacypolicy.html");
			} catch (Exception e) {
				this.progressDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
			return;
		}
		this.progressDialog.show();
		try {
			this.webView.loadUrl("https://keyboard-app.example/2018/10/privacy-policy.html");
		} catch (Exception e2) {
			this.progressDialog.dismiss();
		}
	}
}
