/*
 * Page transformer that fades or shifts chosen child views of each intro page while the pager
 * scrolls. Views are registered by id into three lists. On each scroll callback, transformPage
 * looks up every registered id in the page and sets alpha or translationX from how far the page is
 * from the centre. Ids not found in a page are skipped, so one transformer can serve pages with
 * different layouts.
 */
package com.norveno.epmaas_androidapp.custom_views.IntroScreen;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * Fades and moves registered views of a page while the pager scrolls.
 */
public class IntroPageTransformer implements ViewPager.PageTransformer {
    /**
     * Ids of views whose alpha follows the scroll; a duplicate id is allowed and only repeats the
     * same work.
     */
    private ArrayList<Integer> fadingResource = new ArrayList<>();
    private ArrayList<FastMovingAnimation> fastMovingResource = new ArrayList<>();
    private ArrayList<OppositeMovingAnimation> oppositeMovingResource = new ArrayList<>();

    /**
     * fastRate scales the page's own shift, so a rate above 1 moves the view further than the page
     * in the same direction.
     */
    public class FastMovingAnimation{
        public int resourceId;
        public float fastRate;

        public FastMovingAnimation(int resourceId, float fastRate){
            this.resourceId = resourceId;
            this.fastRate = fastRate;
        }
    }

    public class OppositeMovingAnimation{
        public int resourceId;
        public float fastRate;

        public OppositeMovingAnimation(int resourceId, float fastRate){
            this.resourceId = resourceId;
            this.fastRate = fastRate;
        }
    }

    public void setFadingAnimation(int target){
        fadingResource.add(target);
    }

    public void setFastMovingAnimation(int target, float speedRate){
        fastMovingResource.add(new FastMovingAnimation(target, speedRate));
    }

    public void setOppositeMovingAnimation(int target, float speedRate){
        oppositeMovingResource.add(new OppositeMovingAnimation(target, speedRate));
    }

    @Override
    public void transformPage(View page, float position) {
        float pageWidth = page.getWidth();
        float pageWidthTimesPosition = pageWidth * position;
        float absPosition = Math.abs(position);

        // Position is the page's offset in page widths: -1 is one page to the left, 0 is centred,
        // and 1 is one page to the right. Outside the open range (-1, 1), and at exactly 0,
        // nothing is set, so the views keep the values from the last call in between.
        if (position <= -1.0F || position >= 1.0F) {
        } else if (position == 0.0F) {
        } else {
            // About to Left & Right:
            for(int fadeResourceId : fadingResource){
                View view = page.findViewById(fadeResourceId);
                // Example: a page half scrolled away, at position ±0.5, gets alpha 0.5, and alpha
                // reaches 0 one page away.
                if(view!=null) view.setAlpha(1.0F - absPosition);
            }
            // Immediate Left & Right:
            for(FastMovingAnimation fastMovingAnimation: fastMovingResource){
                View view = page.findViewById(fastMovingAnimation.resourceId);
                // Example: with a width of 1000 px, position 0.25 and rate 2, translationX is 500
                // px, with the same sign as the page's offset.
                if(view!=null) view.setTranslationX(pageWidthTimesPosition * fastMovingAnimation.fastRate);
            }

            for(OppositeMovingAnimation oppositeMovingAnimation: oppositeMovingResource){
                View view = page.findViewById(oppositeMovingAnimation.resourceId);
                // Same product with the sign flipped, so the view shifts against the page's
                // offset: -500 px for the example above.
                if(view!=null) view.setTranslationX(pageWidthTimesPosition * -1.0F * oppositeMovingAnimation.fastRate);
            }
        }
    }
}
