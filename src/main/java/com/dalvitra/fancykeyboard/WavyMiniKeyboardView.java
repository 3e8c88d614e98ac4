package com.dalvitra.fancykeyboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.store.ThemeResources;

import java.util.List;

/**
 * Keyboard view that draws themed special keys and shows its own enlarged popup above a pressed
 * key in place of the built-in preview.
 */
@SuppressLint({ "NewApi", "NewApi" })
@TargetApi(11)
public class WavyMiniKeyboardView extends KeyboardView {
	final String logTag = "FancyMiniKeyboardView";
	Drawable keyBgDrawable, keyDrawable, pressedKeyDrawable;
	Context context;

	// index of the last pressed key
	private int pressedKeyIndex;

	// popup window shown above pressed key
	public PopupWindow popup;

	// paint used for key labels
	Paint paint;

	// layout shown inside the popup window
	private RelativeLayout popupLayout;

	// theme colours
	private int keyboardColor, popupTextColor, specialTextColor,
			pressedTextColor;

	// gives extra space above key for popup
	private int popupOffset;

	// used for popup location by showPopup
	private int popupX, popupY;

	// array for sharing position information
	private final int[] location = new int[2];

	// place popup at a fixed centre above the keyboard instead of above the key
	private boolean centeredPopup = false;

	// a key is considered on pressing its boundary lines or its click padding
	int clickPaddingLeft = 0, clickPaddingTop = 0;

	// shared preferences for important flags
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public WavyMiniKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		// get prefernces object for use
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		// set up all theme variables and initialize popup window
		setTheme(context);
	}

	public WavyMiniKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		// get prefernces object for use
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		// set up all theme variables and initialize popup window
		setTheme(context);
	}

	@SuppressLint("DefaultLocale")
	private String toDisplayText(CharSequence text) {
		// Labels are upper-cased only while the keyboard is shifted, using the default locale.
		if (getKeyboard().isShifted()) {
			text = text.toString().toUpperCase();
		}
		return text.toString();
	}

	// called by onDraw to remove previous popup surrounding the key
	private void dismissPopup() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	// called by onDraw to show popup of key when pressed
	private void showPopup(Key key) {
		final PopupWindow popup = this.popup;
		// set up the text to be shown
		TextView textView = popupLayout.findViewById(R.id.popup_text);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(popupTextColor);
		ImageView imageView = popupLayout.findViewById(R.id.popup_image);
		imageView.setPadding(0, (int) (key.height * 0.2), 0, 0);

		if (key.label != null) {
			textView.setText(toDisplayText(key.label));
			imageView.setImageDrawable(null);
		} else if (key.icon != null) {
			textView.setText(null);
			imageView.setImageDrawable(scaleIcon(key.icon));
		}

		// generating measurements for popup depending upon the size of key
		// The popup is twice the key size in both directions. For example, a 60x80 key gets a
		// 120x160 popup.
		final int popupWidth = key.width * 2;
		final int popupHeight = key.height * 2;
		ViewGroup.LayoutParams lp = popupLayout.getLayoutParams();
		if (lp != null) {
			lp.width = popupWidth;
			lp.height = popupHeight;
		}

		// get coordinates to place popup
		if (centeredPopup) {
			// These measured sizes stay zero until the layout has been measured, so the first
			// placement can be off.
			this.popupX = 160 - popupLayout.getMeasuredWidth() / 2;
			this.popupY = -popupLayout.getMeasuredHeight();
		} else {
			this.popupX = key.x - popupLayout.getPaddingLeft();
			this.popupY = key.y - popupHeight + popupOffset;
		}

		getLocationInWindow(location);
		this.popupX += location[0];
		this.popupY += location[1];
		getLocationOnScreen(location);
		// If the popup would go past the top of the screen, it is moved 2.5 key widths sideways,
		// toward the middle, and down by its own height so it sits beside the key.
		if (this.popupY + location[1] < 0) {
			// check whether popup window should be shown to right or left
			// according to key
			if (key.x + key.width <= getWidth() / 2) {
				this.popupX += (int) (key.width * 2.5);
			} else {
				this.popupX -= (int) (key.width * 2.5);
			}

			this.popupY += popupHeight;
		}

		// A popup that is already showing is moved and resized in place, which avoids dismissing
		// it and showing it again on every redraw.
		if (popup.isShowing()) {
			popup.update(this.popupX, this.popupY, popupWidth, popupHeight);
		} else {
			popup.setWidth(popupWidth);
			popup.setHeight(popupHeight);
			popup.showAtLocation(this, Gravity.NO_GRAVITY, this.popupX, this.popupY);
		}

		popupLayout.setVisibility(View.VISIBLE);
	}

	private void drawKey(Key key, Canvas canvas) {
		// variables for use in block below to set key drawables depending on
		// type of key
		Drawable drawable;

		// if key pressed put the object pressed drawables and other attrs
		if (key.pressed) {
			drawable = pressedKeyDrawable;
			paint.setColor(pressedTextColor);
		}
		else {
			drawable = keyDrawable;
			if (drawable != null)
				drawable.setAlpha(prefs.getInt("ALPHA", 255));
			paint.setColor(specialTextColor);
		}

		if (drawable != null) {
			if (key.pressed) {
				// pressed drawable is shrunk by the click padding
				drawable.setBounds(key.x + clickPaddingLeft,
						key.y + clickPaddingTop,
						key.x + key.width - clickPaddingLeft,
						key.y + key.height - clickPaddingTop);
			} else {
				drawable.setBounds(key.x, key.y, key.x + key.width, key.y
						+ key.height);
			}
		}

		// keyBgDrawable must not be null, because it is drawn with no check. Adding 0.1 and
		// casting to int leaves the whole-pixel coordinates unchanged.
		keyBgDrawable.setBounds((int) (key.x + 0.1), key.y,
				(int) (key.x + key.width + 0.1), 
				(int) (key.y + key.height + 0.1));
		
		keyBgDrawable.draw(canvas);

		if (drawable != null) {
			drawable.draw(canvas);
		}

		if (key.label != null) {
			Rect keypadding = new Rect();
			if (drawable != null) {
				drawable.getPadding(keypadding);
			}

			String label = toDisplayText(key.label);

			// Single-character keys with one code use 40% of the key height as text size; longer
			// labels use 30%.
			if (label.length() < 2 && key.codes.length < 2) {
				paint.setTextSize((float) (key.height * 0.4));
			} else {
				paint.setTextSize((float) (key.height * 0.3));
			}

			// Text width is estimated as (size - descent) per character rather than measured. For
			// example, size 40, descent 8 and 2 characters give 64.
			float stringWidth = (paint.getTextSize() - paint.descent())
					* (label.length());
			float textX = key.x + (key.width - stringWidth) / 2.0F;
			float textY = key.y + (key.height + paint.getTextSize() - paint
					.descent()) / 2.0F;
			// lift the label a little while pressed
			if (key.pressed) {
				canvas.drawText(label, textX, textY - 4.3F, paint);
			} else {
				canvas.drawText(label, textX, textY, paint);
			}

		} else if (key.icon != null) {
			Drawable icon = key.icon;
			int left = key.x + (key.width - icon.getMinimumWidth()) / 2;
			int right = key.x + (key.width + icon.getMinimumWidth()) / 2;
			int top = key.y + (key.height - icon.getMinimumHeight()) / 2;
			int bottom = key.y + (key.height + icon.getMinimumHeight()) / 2;

			// bring image down a little in case of pressed effect
			icon.setBounds(left, key.pressed ? top + 4 : top, right, bottom);

			// if label not present, set filter for colors
			icon.setColorFilter(specialTextColor, PorterDuff.Mode.SRC_IN);

			icon.draw(canvas);
		}
	}

	// use this method to check for fontfiles after setting package and path
	public static boolean containsDefaultFont(String path, String packName,
			Context context) {
		try {
			String[] files;
			AssetManager am = ThemeResources.getPackageAssets(
					context.getApplicationContext(), packName);

			files = am.list(path);
			if (files.length > 0) {
				for (String file : files) {
					String packagePath = "";
					if (TextUtils.isEmpty(path))
						packagePath = packagePath + "";
					else
						packagePath = packagePath + path + "/";

					@SuppressWarnings("unused")
					String packageFile = packagePath + file;
					if (file.contains("DEFAULT.TTF")) {
						return true;
					}
					// search the entry recursively
					if (containsDefaultFont(packagePath + file, packName,
							context))
						return true;
				}
			}
		} catch (Exception e) {
			;
		}
		return false;
	}

	public Drawable scaleIcon(Drawable drawable) {
		// Expects a BitmapDrawable; any other drawable type throws ClassCastException. The scale
		// is to its own intrinsic size, giving a copy tinted with the popup text color.
		Drawable scaledDrawable = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(
						((BitmapDrawable) drawable).getBitmap(),
						Math.round(drawable.getIntrinsicWidth()),
						Math.round(drawable.getIntrinsicHeight()), false));

		scaledDrawable.setColorFilter(popupTextColor, PorterDuff.Mode.SRC_IN);
		return scaledDrawable;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onDraw(Canvas canvas) {
		List<Key> keys = getKeyboard().getKeys();

		int keyCount = keys.size();

		// use a for loop to run through all the keys and draw components on
		// them
		for (int i = 0; i < keyCount; i++) {
			final Key key = keys.get(i);
			if (key.pressed) {
				// The popup follows the pressed key. It is dismissed only when the key that was
				// last pressed is drawn unpressed.
				pressedKeyIndex = i;
				showPopup(key);
			} else {
				if (pressedKeyIndex == i) {
					dismissPopup();
				}
			}
			drawKey(key, canvas);
		}
	}

	// load theme colours, drawables and the popup window
	public void setTheme(Context context) {
		// set up text paint with the default font
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"DEFAULT.TTF"));
		paint.setAntiAlias(true);
		paint.setTextSize(30);
		paint.setColor(Color.WHITE);
		this.context = context;

		// refresh theme variables in case of change of theme or font
		keyboardColor = ThemeResources.getColorResource("keyboard_color",
				context);
		popupTextColor = ThemeResources.getColorResource(
				"popup_sp_text_color", context);
		specialTextColor = ThemeResources.getColorResource(
				"special_key_text_color", context);
		pressedTextColor = ThemeResources.getColorResource(
				"special_key_pressed_text_color", context);
		pressedKeyDrawable = ThemeResources.getDrawableResource(
				"special_key_pressed", context);
		keyDrawable = ThemeResources.getDrawableResource("special_key", context);
		keyBgDrawable = ThemeResources.getDrawableResource(
				"special_key_bg", context);
		clickPaddingLeft = ThemeResources.getIntegerResource(
				"key_click_padding_left", context);
		clickPaddingTop = ThemeResources.getIntegerResource(
				"key_click_padding_top", context);
		// get layout inflater from app context
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// initialize popup window and its layout
		popup = new PopupWindow(context);
		popupLayout = (RelativeLayout) inflate.inflate(
				R.layout.wavy_my_popup_layout, null);

		popup.setContentView(popupLayout);
		popup.setBackgroundDrawable(ThemeResources.getDrawableResource(
				"popup_sp", context));
		popup.setTouchable(false);

		// turn off default key preview as we are using our own popup
		setPreviewEnabled(false);
	}

	@Override
	protected boolean onLongPress(Key popupKey) {
		// A long press on the cancel key (Keyboard.KEYCODE_CANCEL) sends the code -100 to the
		// listener instead of opening the key's popup keyboard.
		if (popupKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
			getOnKeyboardActionListener().onKey(-100,
					null);
			return true;
		} else
			return super.onLongPress(popupKey);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// while the background activity is open, stop responding to
		// touch events
		if (prefs.getBoolean("BG_ACTIVITY_OPEN", false)) {
			return false;
		}
		return super.onTouchEvent(me);
	}

	void setSubtypeOnSpaceKey(final InputMethodSubtype subtype) {
		((SpaceKeyboard) getKeyboard()).setSpaceIcon(getResources().getDrawable(
				subtype.getIconResId()));
		invalidateAllKeys();
	}

}
