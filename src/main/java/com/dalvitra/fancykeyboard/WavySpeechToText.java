package com.dalvitra.fancykeyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvitra.fancykeyboard.store.ThemeResources;

import java.util.ArrayList;

public class WavySpeechToText extends RelativeLayout implements RecognitionListener {
	private String TAG = "VoiceRecognitionActivity";
	private String writeHint = "Tap to write";
	private String speakHint = "Tap to speak";
	public RelativeLayout backgroundLayout;
	public View contentView;
	private ImageView backButton;
	private ProgressBar progressBar;
	private ImageView keyboardButton;
	private SpeechCallback speechListener;
	private TextView statusText;
	private ToggleButton micToggle;
	private SharedPreferences preferences;
	private SpeechRecognizer speechRecognizer = null;
	private Intent recognizerIntent;
	int iconColor;

	class TouchListener implements View.OnTouchListener {
		TouchListener() {
		}

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case 0:
					Log.d("check", "ACTION_DOWN");
					WavySpeechToText.this.speechListener.onBackspaceHold();
					break;
				case 1:
					Log.d("check", "ACTION_UP");
					WavySpeechToText.this.speechListener.onSpeechStop();
					break;
			}
			return true;
		}
	}

	class ToggleListener implements CompoundButton.OnCheckedChangeListener {
		ToggleListener() {
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WavySpeechToText.this.progressBar.setVisibility(0);
				WavySpeechToText.this.progressBar.setIndeterminate(true);
				WavySpeechToText.this.speechRecognizer.startListening(WavySpeechToText.this.recognizerIntent);
				WavySpeechToText.this.statusText.setText(WavySpeechToText.this.writeHint);
				return;
			}
			WavySpeechToText.this.progressBar.setIndeterminate(false);
			WavySpeechToText.this.progressBar.setVisibility(4);
			WavySpeechToText.this.speechRecognizer.stopListening();
		}
	}

	class KeyboardClickListener implements OnClickListener {
		KeyboardClickListener() {
		}

		public void onClick(View v) {
			WavySpeechToText.this.speechListener.onSpeechClose();
		}
	}

	public WavySpeechToText(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = ((LayoutInflater) context.getSystemService("layout_inflater"))
				.inflate(R.layout.wavy_speech_to_text_layout, this);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.backgroundLayout = (RelativeLayout) this.contentView.findViewById(R.id.speech_bglayout);
		this.statusText = (TextView) this.contentView.findViewById(R.id.textView1);
		this.progressBar = (ProgressBar) this.contentView.findViewById(R.id.progressBar1);
		this.micToggle = (ToggleButton) this.contentView.findViewById(R.id.toggleButton);
		this.keyboardButton = (ImageView) this.contentView.findViewById(R.id.keyboardButton);
		this.backButton = (ImageView) this.contentView.findViewById(R.id.backpressButton);
		iconColor = ThemeResources.getColorResource("speech_icon_color", context);
		if (iconColor != 0) {
			keyboardButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
			backButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}

		this.contentView.setBackgroundColor(getResources().getColor(R.color.emoji_background_color));
		this.progressBar.setVisibility(4);
		this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
		this.speechRecognizer.setRecognitionListener(this);
		this.statusText.setText(this.speakHint);
		this.recognizerIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
		this.recognizerIntent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", "en");
		this.recognizerIntent.putExtra("calling_package", context.getPackageName());
		this.recognizerIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "web_search");
		this.recognizerIntent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
		this.micToggle.setOnCheckedChangeListener(new ToggleListener());
		this.keyboardButton.setOnClickListener(new KeyboardClickListener());
		this.backButton.setOnTouchListener(new TouchListener());
	}

	public void setSpeechToTextListner(SpeechCallback speechListener) {
		this.speechListener = speechListener;
	}

	public void onReadyForSpeech(Bundle params) {
		Log.i(this.TAG, "onReadyForSpeech");
	}

	public void onBeginningOfSpeech() {
		Log.i(this.TAG, "onBeginningOfSpeech");
		this.progressBar.setIndeterminate(false);
		this.progressBar.setMax(10);
	}

	public void onBufferReceived(byte[] buffer) {
		Log.i(this.TAG, "onBufferReceived: " + buffer);
	}

	public void onEndOfSpeech() {
		Log.i(this.TAG, "onEndOfSpeech");
		this.progressBar.setIndeterminate(true);
		this.micToggle.setChecked(false);
	}

	public void onError(int error) {
		String errorMessage = errorMessage(error);
		Log.d(this.TAG, "FAILED " + errorMessage);
		this.micToggle.setChecked(false);
		this.statusText.setText(errorMessage);
	}

	public static String errorMessage(int error) {
		switch (error) {
			case 1:
				return "Network timeout";
			case 2:
				return "Network error";
			case 3:
				return "Audio recording error";
			case 4:
				return "error from server";
			case 5:
				return "Client side error";
			case 6:
				return "No speech input";
			case 7:
				return "No match";
			case 8:
				return "RecognitionService busy";
			case 9:
				return "Insufficient permissions";
			default:
				return "Didn't understand, please try again.";
		}
	}

	public void onResults(Bundle results) {
		Log.i(this.TAG, "onResults");
		ArrayList<String> matches = results.getStringArrayList("results_recognition");
		if (matches != null) {
			SpeechCallback speechToTextListener = this.speechListener;
			StringBuilder append = new StringBuilder(" ").append((String) matches.get(0));
			speechToTextListener.onSpeechResult(append.toString());
		}
		this.statusText.setText(this.speakHint);
	}

	public void onPartialResults(Bundle partialResults) {
		Log.i(this.TAG, "onPartialResults");
		ArrayList<String> results = partialResults.getStringArrayList("com.google.android.voicesearch.UNSUPPORTED_PARTIAL_RESULTS");
		if (results != null) {
			SpeechCallback speechToTextListener = this.speechListener;
			StringBuilder append = new StringBuilder(" ").append((String) results.get(0));
			speechToTextListener.onSpeechResult(append.toString());
		}
		this.statusText.setText(this.speakHint);
	}

	public void onEvent(int eventType, Bundle params) {
		Log.i(this.TAG, "onEvent");
	}

	public void onRmsChanged(float rmsdB) {
		this.progressBar.setProgress((int) rmsdB);
	}
}
