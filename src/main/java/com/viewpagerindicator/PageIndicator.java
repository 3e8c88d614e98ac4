/*
 * Marks page indicators as ViewPager page-change listeners, adding no members.
 */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
