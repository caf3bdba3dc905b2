/*
 * Abstract base activity for a full-screen intro. onCreate inflates a layout holding a pager, a
 * tab strip and a footer, then connects the pager to an adapter, a page transformer and the tab
 * dots. It then calls the subclass hooks setupSlides and setupFooterButtons, which are expected to
 * call addSlide, addFooterButton and the setTransform methods. Those methods need the adapter and
 * transformer that onCreate creates, so they must not be called before super.onCreate.
 * animateBasedOnOptions turns one AnimationOptions into a single ViewPropertyAnimator run.
 */
package com.norveno.epmaas_androidapp.custom_views.IntroScreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;

/**
 * Full-screen intro activity with paged slides and footer buttons.
 */
public abstract class IntroScreen extends AppCompatActivity {
    private String TAG=AppLog.getTAG(this);

    private IntroPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout footerLayout;

    private IntroPageTransformer introPageTransformer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, because the window's decor is
        // fixed from that point and a later request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro_screen);
        // Views must be found before the pager and tabs are wired below, which use viewPager and
        // tabLayout.
        initViews();

        // Setup intro slides:
        adapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        introPageTransformer = new IntroPageTransformer();
        // false keeps the normal drawing order for pages. The transformer's lists are still empty
        // here; the setTransform methods fill them later, and the pager reads them on each scroll.
        viewPager.setPageTransformer(false, introPageTransformer);
        // The second argument, true, makes the tab strip follow later adapter changes, so dots for
        // slides added by addSlide appear with no further calls.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Called when the tab at a certain position is selected
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Called when the tab at a certain position is unselected
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Called when the tab at a certain position is reselected
            }
        });
        // Slides are added only after the pager has its adapter and tabs, so each addSlide both
        // refreshes the dots and adjusts the offscreen limit.
        setupSlides();
        setupFooterButtons();
    }

    /**
     ***USE THIS TO INIT VIEW COMPONENTS
     */
    private void initViews(){
        // Find Views by ids:
        footerLayout = (LinearLayout) findViewById(R.id.footerLayout);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    /**
     ***USE THIS TO SETUP EACH INTRO SCREEN SLIDE
     */
    public abstract void setupSlides();

    /**
     ***USE THIS TO SETUP EACH INTRO SCREEN FOOTER BUTTONS
     */
    public abstract void setupFooterButtons();

    /**
     ***DO NOT OVER RIDE ON YOUR ACTIVITY
     */
    public IntroScreen addSlide(IntroSlide introSlide){
        adapter.addSlide(introSlide);
        // Keeps every page built: with 3 slides the limit is 2, so the transformer can find its
        // targets on all pages. With a single slide the limit is 0, which ViewPager raises to its
        // minimum of 1.
        viewPager.setOffscreenPageLimit(adapter.introSlides.size()-1);
        return this;
    }

    /**
     ***USE THIS BUTTON OPTION TO SETUP BUTTONS
     */
    public IntroScreen addFooterButton(String tag, Drawable bg, int textColor, float alpha, int id, View.OnClickListener onClickListener){

        //Button Parameters:
        Button button=new Button(this);

        // FILL_PARENT has the same value as MATCH_PARENT, so each button spans the footer's width
        // and the buttons stack in the footer.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(params);

        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) button.getLayoutParams();
        // 20 dp in pixels, truncated by the cast: on a density-2 screen this gives a 40 px top
        // margin above each button.
        int dp=(int) pxFromDp(this,20);
        p.setMargins(0, dp, 0, 0);
        button.setLayoutParams(p);

        button.setBackground(bg);
        button.setTextColor(textColor);
        button.setText(tag);
        button.setAlpha(alpha);
        button.setAllCaps(false);
        // The caller's id lets findViewById find the button later; if two buttons share an id, the
        // lookup returns only one of them.
        button.setId(id);
        footerLayout.addView(button);

        button.setOnClickListener(onClickListener);
        return this;
    }

    public static float dpFromPx(final Context context, final float px) {
        // Divides by the display density: 60 px on a density-3 screen is 20 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        // Multiplies by the display density: 20 dp at density 1.5 is 30 px, returned as a float
        // for the caller to round or truncate.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public IntroScreen setTransformFadingAnimation(int target){
        introPageTransformer.setFadingAnimation(target);
        return this;
    }

    public IntroScreen setTransformFastMovingAnimation(int target, float speedRate){
        introPageTransformer.setFastMovingAnimation(target, speedRate);
        return this;
    }

    public IntroScreen setTransformOppositeMovingAnimation(int target, float speedRate){
        introPageTransformer.setOppositeMovingAnimation(target, speedRate);
        return this;
    }

    private void animateBasedOnOptions(View viewToAnimate, AnimationOptions animationOptions){
        // A null view or null options does nothing, and no animation starts.
        if(viewToAnimate==null || animationOptions==null) return;
        // One animator collects every enabled property, so they all run together over the same
        // duration.
        ViewPropertyAnimator viewPropertyAnimator=viewToAnimate.animate();
        viewPropertyAnimator.setDuration(animationOptions.getDuration());
        if(animationOptions.isFadeIn()){
            // Each From value is set directly on the view before start(), so the view jumps to it
            // and then animates to the To value.
            viewToAnimate.setAlpha(animationOptions.getFadeInFrom());
            viewPropertyAnimator.alpha(animationOptions.getFadeInTo());
        }
        if(animationOptions.isFadeOut()){
            viewToAnimate.setAlpha(animationOptions.getFadeOutFrom());
            viewPropertyAnimator.alpha(animationOptions.getFadeOutTo());
        }
        if(animationOptions.isMoveUp()){
            viewToAnimate.setTranslationY(animationOptions.getMoveUpFrom());
            viewPropertyAnimator.translationY(animationOptions.getMoveUpTo());
        }
        if(animationOptions.isMoveDown()){
            viewToAnimate.setTranslationY(animationOptions.getMoveDownFrom());
            viewPropertyAnimator.translationY(animationOptions.getMoveDownTo());
        }
        if(animationOptions.isMoveLeft()){
            viewToAnimate.setTranslationX(animationOptions.getMoveLeftFrom());
            viewPropertyAnimator.translationX(animationOptions.getMoveLeftTo());
        }
        if(animationOptions.isMoveRight()){
            viewToAnimate.setTranslationX(animationOptions.getMoveRightFrom());
            viewPropertyAnimator.translationX(animationOptions.getMoveRightTo());
        }
        if(animationOptions.isScaleX()){
            viewToAnimate.setScaleX(animationOptions.getScaleXFrom());
            viewPropertyAnimator.scaleX(animationOptions.getScaleXTo());
        }
        if(animationOptions.isScaleY()){
            viewToAnimate.setScaleY(animationOptions.getScaleYFrom());
            viewPropertyAnimator.scaleY(animationOptions.getScaleYTo());
        }
        if(animationOptions.isZoomIn()){
            viewToAnimate.setScaleX(animationOptions.getZoomInFrom());
            viewToAnimate.setScaleY(animationOptions.getZoomInFrom());
            viewPropertyAnimator.scaleX(animationOptions.getZoomInTo());
            viewPropertyAnimator.scaleY(animationOptions.getZoomInTo());
        }
        if(animationOptions.isZoomOut()){
            viewToAnimate.setScaleX(animationOptions.getZoomOutFrom());
            viewToAnimate.setScaleY(animationOptions.getZoomOutFrom());
            viewPropertyAnimator.scaleX(animationOptions.getZoomOutTo());
            viewPropertyAnimator.scaleY(animationOptions.getZoomOutTo());
        }
        // Properties not enabled above are left as they are and are not animated.
        viewPropertyAnimator.start();
    }


}
