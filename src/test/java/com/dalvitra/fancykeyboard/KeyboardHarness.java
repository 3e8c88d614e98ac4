package com.dalvitra.fancykeyboard;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

/**
 * Binds WavySoftKeyboard to an EditText the way the system does: the service is created, its
 * input is started on the field's InputConnection, and its input view is created and shown.
 */
public class KeyboardHarness {
    public final Activity activity;
    public final EditText field;
    public final WavySoftKeyboard ime;
    public final EditorInfo editorInfo = new EditorInfo();

    public KeyboardHarness() {
        this(InputType.TYPE_CLASS_TEXT);
    }

    public KeyboardHarness(int inputType) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        // The field the keyboard serves has the focus, in a window that has it too, so key
        // events the keyboard sends reach it.
        field.requestFocus();
        controller.windowFocusChanged(true);
        ime = Robolectric.buildService(WavySoftKeyboard.class).create().get();
        bind();
    }

    /** Starts input on the field again, as the system does when the field is focused anew. */
    public void bind() {
        try {
            InputConnection ic = field.onCreateInputConnection(editorInfo);
            Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                    InputConnection.class, EditorInfo.class, boolean.class);
            doStartInput.setAccessible(true);
            doStartInput.invoke(ime, ic, editorInfo, false);
            ime.setInputView(ime.onCreateInputView());
            ime.onStartInputView(editorInfo, false);
            idle();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses the key with this code, as the keyboard view reports it. */
    public void key(int code) {
        ime.onPress(code);
        ime.onKey(code, new int[]{code});
        ime.onRelease(code);
        idle();
    }

    public void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            key(text.charAt(i));
        }
    }

    public String text() {
        return field.getText().toString();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
