// Stand-in for the SuperNova emoji library's EmojiconGridView, here the grid's adapter: shows one
// emoji per cell; its nested OnEmojiconClickedListener is told which emoji was picked.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.emoji.Emojicon;

import java.util.List;

public class EmojiconGridView extends BaseAdapter {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emoji);
    }

    private final Context context;
    private final List<Emojicon> emojis;

    public EmojiconGridView(Context context, List<Emojicon> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Emojicon getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                    context.getResources().getDisplayMetrics());
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        cell.setText(getItem(position).getEmoji());
        return cell;
    }
}
