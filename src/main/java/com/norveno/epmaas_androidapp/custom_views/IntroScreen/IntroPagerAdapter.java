/*
 * Adapter that holds an ordered list of slides and gives the pager a new IntroScreenFragment for
 * each position. Adding or removing a slide notifies the pager, which then asks again for every
 * page.
 */
package com.norveno.epmaas_androidapp.custom_views.IntroScreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norveno.epmaas_androidapp.lib.utils.AppLog;

import java.util.ArrayList;

/**
 * Pager adapter creating one fragment per intro slide.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter{
    private String TAG= AppLog.getTAG(this);
    /**
     * Public, and IntroScreen reads its size to set the offscreen page limit; changing the list
     * directly skips notifyDataSetChanged.
     */
    public ArrayList<IntroSlide> introSlides=new ArrayList<>();

    public IntroPagerAdapter(FragmentManager fm){
        super(fm);
    }

    public IntroPagerAdapter addSlide(IntroSlide introSlide){
        introSlides.add(introSlide);
        notifyDataSetChanged();
        return this;
    }

    public IntroPagerAdapter removeSlide(int index){
        // The index must lie in 0..size-1, or ArrayList throws IndexOutOfBoundsException.
        introSlides.remove(index);
        notifyDataSetChanged();
        return this;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment and hands it the slide at that position.
        return new IntroScreenFragment().setSlide(introSlides.get(position));
    }

    // A removed slide leaves the pager: each page is made again from the list
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return introSlides.size();
    }

    public IntroSlide getSlide(int pos){
        return introSlides.get(pos);
    }
}
