/*
 * Shows a full-screen grid of the language names from AppConfig.languageNames, with a banner ad at
 * the bottom. The boolean "frommain" extra decides where back leads: when it is absent or false,
 * back first starts WavyThemeActivity, and both the on-screen back button and the system back key
 * then fall through to the default back handling, which closes this screen.
 */
package com.dalvitra.fancykeyboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class WavyLanguageActivity extends android.support.v7.app.AppCompatActivity {

	GridView languageGrid;
	ImageView backButton;

	ArrayList<String> languages = new ArrayList<String>(
			Arrays.asList(AppConfig.languageNames));
	boolean fromMain = false;

	@Override
	public void onBackPressed() {

		// When the screen was not opened with frommain set, the theme screen is started before
		// this activity finishes, so the user lands there instead of on whatever was below.
		if (!fromMain) {
			startActivity(new Intent(getApplicationContext(),
					WavyThemeActivity.class));
			
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wavy_activity_language);
		RelativeLayout adContainer = findViewById(R.id.bottom);
		AdManager.showBannerAd(getApplicationContext(), adContainer);
		try{
			fromMain = getIntent().getBooleanExtra("frommain", false);
		}catch(Exception e){
			fromMain = false;
		}
		
		backButton = findViewById(R.id.back);
		languageGrid = findViewById(R.id.gvlangs);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		languageGrid.setAdapter(new LanguageAdapter(getApplicationContext(),
				languages));
	}

}
