// Stand-in for the SuperNova emoji library's EmojiconsPopup, here a plain emoji keyboard view:
// builds in code, inside the given parent, a grid of emoji computed from Unicode emoji ranges and a
// backspace button (id emojis_backspace); a tap on an emoji hands it to the listener. The nested
// RepeatListener is a touch listener that repeats its click while held.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalvitra.fancykeyboard.R;

import hani.momanii.supernova_emoji_library.emoji.Emojicon;

import java.util.ArrayList;

public class EmojiconsPopup {

    // Code point ranges (first, last) of the emoji shown: emoticons, transport and map symbols,
    // supplemental symbols and pictographs, miscellaneous symbols and pictographs.
    private static final int[][] EMOJI_RANGES = {
            {0x1F600, 0x1F64F},
            {0x1F680, 0x1F6C5},
            {0x1F90C, 0x1F9FF},
            {0x1F300, 0x1F5FF},
    };

    private final Context context;
    private final LinearLayout rootView;
    private boolean useSystemDefault;
    private EmojiconGridView.OnEmojiconClickedListener listener;

    public EmojiconsPopup(View parent, Context context, boolean useSystemDefault) {
        this.context = context;
        this.useSystemDefault = useSystemDefault;

        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);

        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(dp(48));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // A single grid of all ranges; the library pages emoji by category with a recents tab.
        final EmojiconGridView adapter = new EmojiconGridView(context, buildEmojis());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiconClicked(adapter.getItem(position));
                }
            }
        });
        rootView.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        ImageButton backspace = new ImageButton(context);
        backspace.setId(R.id.emojis_backspace);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(dp(64), dp(44));
        backspaceParams.gravity = android.view.Gravity.END;
        rootView.addView(backspace, backspaceParams);

        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).addView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private static ArrayList<Emojicon> buildEmojis() {
        ArrayList<Emojicon> emojis = new ArrayList<>();
        for (int[] range : EMOJI_RANGES) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                if (Character.isDefined(codePoint)) {
                    emojis.add(new Emojicon(new String(Character.toChars(codePoint))));
                }
            }
        }
        return emojis;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Stores whether the system's own emoji font is to be used.
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
        // Never read here, so cells always use the system font; the library draws its own emoji
        // images when this is false.
        this.useSystemDefault = useSystemDefault;
    }

    public View getView() {
        return rootView;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Clicks once on press, again after initialInterval ms, then every normalInterval ms while
     * held; stops on release or cancel.
     */
    public static class RepeatListener implements View.OnTouchListener {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final int initialInterval;
        private final int normalInterval;
        private final View.OnClickListener clickListener;
        private View downView;

        private final Runnable repeat = new Runnable() {
            @Override
            public void run() {
                if (downView == null) {
                    return;
                }
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(downView);
            }
        };

        /**
         * No argument checks here; the library's RepeatListener throws IllegalArgumentException
         * for a null click listener or a negative interval.
         */
        public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
            this.initialInterval = initialInterval;
            this.normalInterval = normalInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handler.removeCallbacks(repeat);
                    downView = view;
                    view.setPressed(true);
                    handler.postDelayed(repeat, initialInterval);
                    clickListener.onClick(view);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(repeat);
                    if (downView != null) {
                        downView.setPressed(false);
                    }
                    downView = null;
                    return true;
            }
            return false;
        }
    }
}
