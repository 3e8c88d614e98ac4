// Stand-in for the SuperNova emoji library's emoji grid adapter (obfuscated name Helper.b): shows
// one emoji per cell; its nested listener b.a is told which emoji was picked.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.b.c;

import java.util.List;

public class b extends BaseAdapter {

    public interface a {
        void a(c emoji);
    }

    private final Context context;
    private final List<c> emojis;

    public b(Context context, List<c> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public c getItem(int position) {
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
        cell.setText(getItem(position).a());
        return cell;
    }
}
