/*
 * First intro slide: inflates the wavy_custom_slide1 layout on the backnextcolor background with
 * buttons in the same color, and never blocks the user, since canMoveFurther returns true without
 * any check.
 */
package com.dalvitra.fancykeyboard;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class IntroSlideOne extends SlideFragment{
    @Override
    public int backgroundColor() {
        return  R.color.backnextcolor;
    }

    @Override
    public int buttonsColor() {
        return R.color.backnextcolor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wavy_custom_slide1, container, false);
    }

    @Override
    public boolean canMoveFurther() {
        return true;
    }

}
