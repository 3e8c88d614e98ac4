/*
 * Wraps an EmojiconsPopup for an input method: once listenForEmojiClicks has been called, emoji
 * tapped in the popup are committed to the current InputConnection.
 */
package hani.momanii.supernova_emoji_library.Actions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputConnection;

import hani.momanii.supernova_emoji_library.Helper.EmojiconGridView;
import hani.momanii.supernova_emoji_library.Helper.EmojiconsPopup;
import hani.momanii.supernova_emoji_library.emoji.Emojicon;

public class EmojIconActions {
    Context context;
    View rootView;
    EmojiconsPopup popup;
    boolean useSystemEmoji = false;
    InputConnection inputConnection;

    public EmojIconActions(Context context, View view) {
        this.context = context;
        this.rootView = view;

        // The popup is built while useSystemEmoji is still false; a later setUseSystemEmoji passes
        // the new value on.
        popup = new EmojiconsPopup(view, context,useSystemEmoji);
    }

    private void applyUseSystemEmoji(){
        popup.setUseSystemDefault(useSystemEmoji);
    }

    public View getView(){
        return popup.getView();
    }

    public void setInputConnection(InputConnection inputConnection){
        this.inputConnection = inputConnection;
    }

    /**
     * Stores the flag and passes it on to the popup at once.
     */
    public void setUseSystemEmoji(boolean useSystemEmoji){
        this.useSystemEmoji = useSystemEmoji;
        applyUseSystemEmoji();
    }

    public void listenForEmojiClicks(){
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @SuppressLint("NewApi")
            @Override
            public void onEmojiconClicked(Emojicon emoji) {
                // The connection is read at tap time, so setInputConnection may come before or
                // after listenForEmojiClicks. A null connection or a null emoji commits nothing,
                // and a newCursorPosition of 1 leaves the cursor after the emoji.
                if (inputConnection != null) {
                    if (emoji != null) {
                        inputConnection.commitText(emoji.getEmoji(), 1);
                    }
                }

            }
        });
    }
}
