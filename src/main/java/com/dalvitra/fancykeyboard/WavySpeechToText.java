/*
 * A RelativeLayout panel for voice input. It inflates its own layout, tints its icons from the
 * current theme, and drives an Android SpeechRecognizer whose listener is this view. Checking the
 * mic toggle starts listening and unchecking it stops. The recognizer callbacks switch the
 * progress bar between a spinner and a sound-level bar, update the status text, and uncheck the
 * toggle when speech ends or an error occurs. Recognized text, keyboard-button clicks and
 * backspace press and release are all passed to the SpeechCallback set through
 * setSpeechToTextListner. That callback is called without null checks, so it must be set before
 * the panel is used.
 */
package com.dalvitra.fancykeyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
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
	private ImageView backspaceButton;
	private ProgressBar progressBar;
	private ImageView keyboardButton;
	/**
	 * Null until setSpeechToTextListner is called.
	 */
	private SpeechCallback speechListener;
	private TextView statusText;
	private ToggleButton micToggle;
	private SharedPreferences preferences;
	private SpeechRecognizer speechRecognizer = null;
	private Intent recognizerIntent;
	/**
	 * A value of 0 from the theme lookup means the icons keep their own colours.
	 */
	int iconColor;

	class TouchListener implements View.OnTouchListener {
		TouchListener() {
		}

		/**
		 * Returning true consumes ACTION_DOWN, so the matching ACTION_UP is also delivered here
		 * and each hold call gets its release. Other actions, such as move or cancel, are ignored.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d("check", "ACTION_DOWN");
					WavySpeechToText.this.speechListener.onBackspaceHold();
					break;
				case MotionEvent.ACTION_UP:
					Log.d("check", "ACTION_UP");
					WavySpeechToText.this.speechListener.onBackspaceRelease();
					break;
			}
			return true;
		}
	}

	class ToggleListener implements CompoundButton.OnCheckedChangeListener {
		ToggleListener() {
		}

		/**
		 * Unchecking from code in onEndOfSpeech or onError also runs this listener, which hides
		 * the progress bar and calls stopListening.
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				WavySpeechToText.this.progressBar.setVisibility(View.VISIBLE);
				WavySpeechToText.this.progressBar.setIndeterminate(true);
				WavySpeechToText.this.speechRecognizer.startListening(WavySpeechToText.this.recognizerIntent);
				// writeHint shows while listening. onResults and onPartialResults set the text
				// back to speakHint.
				WavySpeechToText.this.statusText.setText(WavySpeechToText.this.writeHint);
				return;
			}
			WavySpeechToText.this.progressBar.setIndeterminate(false);
			WavySpeechToText.this.progressBar.setVisibility(View.INVISIBLE);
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
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.wavy_speech_to_text_layout, this);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.backgroundLayout = this.contentView.findViewById(R.id.speech_bglayout);
		this.statusText = this.contentView.findViewById(R.id.textView1);
		this.progressBar = this.contentView.findViewById(R.id.progressBar1);
		this.micToggle = this.contentView.findViewById(R.id.toggleButton);
		this.keyboardButton = this.contentView.findViewById(R.id.keyboardButton);
		this.backspaceButton = this.contentView.findViewById(R.id.backpressButton);
		iconColor = ThemeResources.getColorResource("speech_icon_color", context);
		if (iconColor != 0) {
			keyboardButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
			backspaceButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}

		this.contentView.setBackgroundColor(getResources().getColor(R.color.emoji_background_color));
		this.progressBar.setVisibility(View.INVISIBLE);
		// One recognizer is created per view and reused for every listening session.
		this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
		this.speechRecognizer.setRecognitionListener(this);
		this.statusText.setText(this.speakHint);
		this.recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
		this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
		this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		// Asking for partial results is what makes onPartialResults fire while the user is still
		// speaking.
		this.recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
		this.micToggle.setOnCheckedChangeListener(new ToggleListener());
		this.keyboardButton.setOnClickListener(new KeyboardClickListener());
		this.backspaceButton.setOnTouchListener(new TouchListener());
	}

	public void setSpeechToTextListner(SpeechCallback speechListener) {
		this.speechListener = speechListener;
	}

	public void onReadyForSpeech(Bundle params) {
		Log.i(this.TAG, "onReadyForSpeech");
	}

	public void onBeginningOfSpeech() {
		Log.i(this.TAG, "onBeginningOfSpeech");
		// Switches the bar to a determinate range of 0 to 10 so onRmsChanged can show the input
		// level.
		this.progressBar.setIndeterminate(false);
		this.progressBar.setMax(10);
	}

	public void onBufferReceived(byte[] buffer) {
		Log.i(this.TAG, "onBufferReceived: " + buffer);
	}

	public void onEndOfSpeech() {
		Log.i(this.TAG, "onEndOfSpeech");
		// The bar spins again while the result is processed. Unchecking the toggle then runs
		// ToggleListener's stop branch, which hides the bar.
		this.progressBar.setIndeterminate(true);
		this.micToggle.setChecked(false);
	}

	/**
	 * Unchecking the toggle ends the session, and the status line shows the error text in place of
	 * the hint.
	 */
	public void onError(int error) {
		String errorMessage = errorMessage(error);
		Log.d(this.TAG, "FAILED " + errorMessage);
		this.micToggle.setChecked(false);
		this.statusText.setText(errorMessage);
	}

	/**
	 * Turns a SpeechRecognizer error code into short display text. Any code not listed falls
	 * through to a generic retry message.
	 */
	public static String errorMessage(int error) {
		switch (error) {
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
				return "Network timeout";
			case SpeechRecognizer.ERROR_NETWORK:
				return "Network error";
			case SpeechRecognizer.ERROR_AUDIO:
				return "Audio recording error";
			case SpeechRecognizer.ERROR_SERVER:
				return "error from server";
			case SpeechRecognizer.ERROR_CLIENT:
				return "Client side error";
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				return "No speech input";
			case SpeechRecognizer.ERROR_NO_MATCH:
				return "No match";
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
				return "RecognitionService busy";
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
				return "Insufficient permissions";
			default:
				return "Didn't understand, please try again.";
		}
	}

	public void onResults(Bundle results) {
		Log.i(this.TAG, "onResults");
		// Only the first entry of the match list is sent on. The leading space keeps it apart from
		// text already typed, so "hello" arrives as " hello".
		ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (matches != null) {
			this.speechListener.onSpeechResult(" " + matches.get(0));
		}
		this.statusText.setText(this.speakHint);
	}

	public void onPartialResults(Bundle partialResults) {
		Log.i(this.TAG, "onPartialResults");
		// Partial results are read under this string key and passed to the same callback as final
		// results, so the callback receives both kinds of text.
		ArrayList<String> results = partialResults.getStringArrayList("com.google.android.voicesearch.UNSUPPORTED_PARTIAL_RESULTS");
		if (results != null) {
			this.speechListener.onSpeechResult(" " + results.get(0));
		}
		this.statusText.setText(this.speakHint);
	}

	public void onEvent(int eventType, Bundle params) {
		Log.i(this.TAG, "onEvent");
	}

	public void onRmsChanged(float rmsdB) {
		// The float level is cast to int, so 6.7 becomes 6. ProgressBar clamps values outside 0 to
		// 10, the range set in onBeginningOfSpeech.
		this.progressBar.setProgress((int) rmsdB);
	}
}
