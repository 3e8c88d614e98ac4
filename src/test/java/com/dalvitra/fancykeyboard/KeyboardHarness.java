package com.dalvitra.fancykeyboard;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Binds WavySoftKeyboard to an EditText the way the system does: the service is created, its
 * window gets a token, its input is started on the field's InputConnection, and its window (with
 * the input view) is shown while the field's window keeps input focus.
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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        field.requestFocus();
        ime = Robolectric.buildService(WavySoftKeyboard.class).create().get();
        // mWindow and its setToken are hidden platform members reached by reflection; if they
        // cannot be found, the constructor fails with a RuntimeException.
        try {
            // The system gives the service's window a token before it is shown.
            Field windowField = InputMethodService.class.getDeclaredField("mWindow");
            windowField.setAccessible(true);
            Object window = windowField.get(ime);
            Method setToken = window.getClass().getDeclaredMethod("setToken", IBinder.class);
            setToken.setAccessible(true);
            setToken.invoke(window, new Binder());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        bind();
    }

    /** Starts input on the field again, as the system does when the field is focused anew. */
    public void bind() {
        try {
            // A new InputConnection with the same EditorInfo each time, so ime options or an input
            // type changed on the field since take effect.
            InputConnection ic = field.onCreateInputConnection(editorInfo);
            // The last argument is false, so each call is a fresh start of input rather than a
            // restart.
            Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                    InputConnection.class, EditorInfo.class, boolean.class);
            doStartInput.setAccessible(true);
            doStartInput.invoke(ime, ic, editorInfo, false);
            ime.showWindow(true);
            // The field's window keeps input focus while the keyboard shows, so key events that
            // the keyboard sends reach the field.
            ShadowViewRootImpl root = Shadow.extract(field.getRootView().getParent());
            root.callWindowFocusChanged(true);
            idle();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses the key with this code, as the keyboard view reports it. */
    public void key(int code) {
        // Same order as the keyboard view reports a tap: press, the key with its one-code list,
        // release.
        ime.onPress(code);
        ime.onKey(code, new int[]{code});
        ime.onRelease(code);
        idle();
    }

    public void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Each char is sent as its own key code, so letters need a key whose first code is
            // that char; a character outside the BMP would go as two codes.
            key(text.charAt(i));
        }
    }

    /** A view of the keyboard's window, as the user sees it. */
    public <T extends View> T find(int id) {
        // The input view lives in the service's dialog window, not in the activity.
        return ime.getWindow().getWindow().getDecorView().findViewById(id);
    }

    public String text() {
        return field.getText().toString();
    }

    public static void idle() {
        // Runs the work posted to the paused main looper that is due now; the clock does not move.
        ShadowLooper.idleMainLooper();
    }

    /** The first view of this type in the tree under view, depth first. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked first; the result is null when nothing in the tree matches.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
