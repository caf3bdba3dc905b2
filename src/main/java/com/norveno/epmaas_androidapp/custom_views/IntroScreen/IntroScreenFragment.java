/*
 * Shows one intro slide as a fragment: the slide given through setSlide supplies the layout to
 * inflate, and for a DefaultIntroSlide its title, description and their colours are written into
 * that layout. The slide goes into the saved state under KEY_SLIDE and is read back when a
 * recreated fragment has none, so setSlide must be called before the fragment is first shown.
 */
package com.norveno.epmaas_androidapp.custom_views.IntroScreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;

public class IntroScreenFragment extends Fragment {

    public static final String KEY_SLIDE = "SLIDE";

    private String TAG = AppLog.getTAG(this);
    private IntroSlide slide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A recreated fragment starts with slide null, so the saved bundle is then the only source
        // of it.
        if (slide == null) {
            slide = savedInstanceState.getParcelable(KEY_SLIDE);
        }

        return inflater.inflate(slide.getLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Other slide types show their layout unchanged; this type needs views slide_title and
        // slide_description in its layout, and its colour getters must return colour resource ids.
        if (slide instanceof DefaultIntroSlide) {
            TextView title = (TextView) view.findViewById(R.id.slide_title);
            TextView description = (TextView) view.findViewById(R.id.slide_description);

            title.setText(((DefaultIntroSlide) slide).getTitle());
            title.setTextColor(getResources().getColor(((DefaultIntroSlide) slide).getTitleColor()));
            description.setText(((DefaultIntroSlide) slide).getDescription());
            description.setTextColor(getResources().getColor(((DefaultIntroSlide) slide).getDescriptionColor()));
        }
    }

    public IntroScreenFragment() {}

    public IntroSlide getSlide() {
        return slide;
    }

    public IntroScreenFragment setSlide(IntroSlide slide) {
        this.slide = slide;
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_SLIDE, slide);
    }
}
