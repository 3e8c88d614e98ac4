/*
 * Feeds a ViewPager one page per SlideItem, each page an inflated layout whose image view shows
 * that item's drawable. The pager calls instantiateItem to build a page and keeps the returned
 * view itself as the page key, which isViewFromObject matches and destroyItem removes; no page
 * state is saved or restored.
 */
package com.dravilix;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvitra.fancykeyboard.R;

import java.util.ArrayList;

public class SlideAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<SlideItem> slides;
    private LayoutInflater inflater;

    public SlideAdapter(Context context, ArrayList<SlideItem> slides) {
        this.context = context;
        this.slides = slides;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Reads the list live, so a change to it needs notifyDataSetChanged before the pager sees
        // the new count.
        return slides.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because addView below attaches the page.
        View view = inflater.inflate(R.layout.wavy_slidingimages_layout, container, false);
        assert view != null;

        ImageView imageView = view.findViewById(R.id.image);

        imageView.setImageResource(slides.get(position).getImageResId());

        container.addView(view,0);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState() {
        return null;
    }
}
