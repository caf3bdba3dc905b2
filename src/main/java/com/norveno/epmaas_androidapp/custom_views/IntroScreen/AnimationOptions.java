/*
 * Mutable settings for a one-shot view animation: a duration plus twelve effects, each an on/off
 * flag with a start and an end value. Every setter returns the same instance, so options are built
 * in one chained expression. IntroScreen.animateBasedOnOptions reads the fade, move, scale and
 * zoom settings, puts each start value on the view at once and animates toward the end value. All
 * flags start false, so a fresh instance changes no property.
 */
package com.norveno.epmaas_androidapp.custom_views.IntroScreen;

public class AnimationOptions {
    /**
     * Some effects write the same view property: fades share alpha, up and down share
     * translationY, left and right share translationX, and scale and zoom share the scale axes.
     * animateBasedOnOptions applies them in the order declared here, so when two are on, the later
     * one's start and end values win.
     */
    private boolean fadeIn,fadeOut,moveUp,moveDown,moveLeft,moveRight,scaleX,scaleY,zoomIn,zoomOut,blurIn,blurOut;
    /**
     * Milliseconds, handed to ViewPropertyAnimator.setDuration; the default of 1000 gives a
     * one-second animation.
     */
    private long duration=1000;
    /**
     * Alpha runs from 0, fully transparent, to 1, fully opaque: fade-in goes from invisible to
     * fully shown.
     */
    private float fadeInFrom=0,fadeInTo=1;
    private float fadeOutFrom=1,fadeOutTo=0;
    /**
     * Offsets in pixels, passed unchanged to setTranslationY and setTranslationX: moving up starts
     * 40 px below the layout position and ends 1 px below it.
     */
    private float moveUpFrom=40,moveUpTo=1;
    /**
     * Moving down is the reverse path, from 1 px to 40 px, so the view ends 40 px lower than its
     * layout position.
     */
    private float moveDownFrom=1,moveDownTo=40;
    /**
     * Left and right mirror up and down on the X axis: moving left starts 40 px to the right and
     * slides back to 1 px.
     */
    private float moveLeftFrom=40,moveLeftTo=1;
    private float moveRightFrom=1,moveRightTo=40;
    /**
     * Scale factors per axis: 0 to 1 grows the view from nothing to its natural size along that
     * axis.
     */
    private float scaleXFrom=0,scaleXTo=1;
    private float scaleYFrom=0,scaleYTo=1;
    /**
     * Zoom sets both axes to the same factor: zoom-in goes from 1 to 1.2, which is 20 percent
     * larger, and zoom-out returns from 1.2 to 1.
     */
    private float zoomInFrom=1,zoomInTo=1.2f;
    private float zoomOutFrom=1.2f,zoomOutTo=1;
    private int blurInFrom=25,blurInTo=1;
    private int blurOutFrom=1,blurOutTo=25;

    public long getDuration() {
        return duration;
    }

    /**
     * Returns this so calls chain, for example new
     * AnimationOptions().setFadeIn(true).setDuration(500) for a half-second fade.
     */
    public AnimationOptions setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }

    /**
     * The matching From and To values are read only when the animation is built, so they can be
     * set before or after the flag.
     */
    public AnimationOptions setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public float getFadeInFrom() {
        return fadeInFrom;
    }

    /**
     * The From value is written to the view before the animator starts, so the view jumps to it if
     * its current alpha differs.
     */
    public AnimationOptions setFadeInFrom(float fadeInFrom) {
        this.fadeInFrom = fadeInFrom;
        return this;
    }

    public float getFadeInTo() {
        return fadeInTo;
    }

    public AnimationOptions setFadeInTo(float fadeInTo) {
        this.fadeInTo = fadeInTo;
        return this;
    }

    public boolean isFadeOut() {
        return fadeOut;
    }

    public AnimationOptions setFadeOut(boolean fadeOut) {
        this.fadeOut = fadeOut;
        return this;
    }

    public float getFadeOutFrom() {
        return fadeOutFrom;
    }

    public AnimationOptions setFadeOutFrom(float fadeOutFrom) {
        this.fadeOutFrom = fadeOutFrom;
        return this;
    }

    public float getFadeOutTo() {
        return fadeOutTo;
    }

    public AnimationOptions setFadeOutTo(float fadeOutTo) {
        this.fadeOutTo = fadeOutTo;
        return this;
    }

    public boolean isMoveUp() {
        return moveUp;
    }

    public AnimationOptions setMoveUp(boolean moveUp) {
        this.moveUp = moveUp;
        return this;
    }

    public float getMoveUpFrom() {
        return moveUpFrom;
    }

    /**
     * Positive Y is downward on Android, so a From larger than To makes the view rise.
     */
    public AnimationOptions setMoveUpFrom(float moveUpFrom) {
        this.moveUpFrom = moveUpFrom;
        return this;
    }

    public float getMoveUpTo() {
        return moveUpTo;
    }

    public AnimationOptions setMoveUpTo(float moveUpTo) {
        this.moveUpTo = moveUpTo;
        return this;
    }

    public boolean isMoveDown() {
        return moveDown;
    }

    public AnimationOptions setMoveDown(boolean moveDown) {
        this.moveDown = moveDown;
        return this;
    }

    public float getMoveDownFrom() {
        return moveDownFrom;
    }

    public AnimationOptions setMoveDownFrom(float moveDownFrom) {
        this.moveDownFrom = moveDownFrom;
        return this;
    }

    public float getMoveDownTo() {
        return moveDownTo;
    }

    public AnimationOptions setMoveDownTo(float moveDownTo) {
        this.moveDownTo = moveDownTo;
        return this;
    }

    public boolean isMoveLeft() {
        return moveLeft;
    }

    public AnimationOptions setMoveLeft(boolean moveLeft) {
        this.moveLeft = moveLeft;
        return this;
    }

    public float getMoveLeftFrom() {
        return moveLeftFrom;
    }

    public AnimationOptions setMoveLeftFrom(float moveLeftFrom) {
        this.moveLeftFrom = moveLeftFrom;
        return this;
    }

    public float getMoveLeftTo() {
        return moveLeftTo;
    }

    public AnimationOptions setMoveLeftTo(float moveLeftTo) {
        this.moveLeftTo = moveLeftTo;
        return this;
    }

    public boolean isMoveRight() {
        return moveRight;
    }

    public AnimationOptions setMoveRight(boolean moveRight) {
        this.moveRight = moveRight;
        return this;
    }

    public float getMoveRightFrom() {
        return moveRightFrom;
    }

    public AnimationOptions setMoveRightFrom(float moveRightFrom) {
        this.moveRightFrom = moveRightFrom;
        return this;
    }

    public float getMoveRightTo() {
        return moveRightTo;
    }

    public AnimationOptions setMoveRightTo(float moveRightTo) {
        this.moveRightTo = moveRightTo;
        return this;
    }

    public boolean isScaleX() {
        return scaleX;
    }

    /**
     * Affects only the X axis; turn on setScaleY as well for uniform growth, or use zoom, which
     * sets both axes.
     */
    public AnimationOptions setScaleX(boolean scaleX) {
        this.scaleX = scaleX;
        return this;
    }

    public float getScaleXFrom() {
        return scaleXFrom;
    }

    public AnimationOptions setScaleXFrom(float scaleXFrom) {
        this.scaleXFrom = scaleXFrom;
        return this;
    }

    public float getScaleXTo() {
        return scaleXTo;
    }

    public AnimationOptions setScaleXTo(float scaleXTo) {
        this.scaleXTo = scaleXTo;
        return this;
    }

    public boolean isScaleY() {
        return scaleY;
    }

    public AnimationOptions setScaleY(boolean scaleY) {
        this.scaleY = scaleY;
        return this;
    }

    public float getScaleYFrom() {
        return scaleYFrom;
    }

    public AnimationOptions setScaleYFrom(float scaleYFrom) {
        this.scaleYFrom = scaleYFrom;
        return this;
    }

    public float getScaleYTo() {
        return scaleYTo;
    }

    public AnimationOptions setScaleYTo(float scaleYTo) {
        this.scaleYTo = scaleYTo;
        return this;
    }

    public boolean isZoomIn() {
        return zoomIn;
    }

    /**
     * Zoom is applied after scaleX and scaleY in animateBasedOnOptions, so with both on, the zoom
     * values replace the scale values.
     */
    public AnimationOptions setZoomIn(boolean zoomIn) {
        this.zoomIn = zoomIn;
        return this;
    }

    public float getZoomInFrom() {
        return zoomInFrom;
    }

    public AnimationOptions setZoomInFrom(float zoomInFrom) {
        this.zoomInFrom = zoomInFrom;
        return this;
    }

    public float getZoomInTo() {
        return zoomInTo;
    }

    public AnimationOptions setZoomInTo(float zoomInTo) {
        this.zoomInTo = zoomInTo;
        return this;
    }

    public boolean isZoomOut() {
        return zoomOut;
    }

    public AnimationOptions setZoomOut(boolean zoomOut) {
        this.zoomOut = zoomOut;
        return this;
    }

    public float getZoomOutFrom() {
        return zoomOutFrom;
    }

    public AnimationOptions setZoomOutFrom(float zoomOutFrom) {
        this.zoomOutFrom = zoomOutFrom;
        return this;
    }

    public float getZoomOutTo() {
        return zoomOutTo;
    }

    public AnimationOptions setZoomOutTo(float zoomOutTo) {
        this.zoomOutTo = zoomOutTo;
        return this;
    }

    public boolean isBlurIn() {
        return blurIn;
    }

    public AnimationOptions setBlurIn(boolean blurIn) {
        this.blurIn = blurIn;
        return this;
    }

    public int getBlurInFrom() {
        return blurInFrom;
    }

    public AnimationOptions setBlurInFrom(int blurInFrom) {
        this.blurInFrom = blurInFrom;
        return this;
    }

    public int getBlurInTo() {
        return blurInTo;
    }

    public AnimationOptions setBlurInTo(int blurInTo) {
        this.blurInTo = blurInTo;
        return this;
    }

    public boolean isBlurOut() {
        return blurOut;
    }

    public AnimationOptions setBlurOut(boolean blurOut) {
        this.blurOut = blurOut;
        return this;
    }

    public int getBlurOutFrom() {
        return blurOutFrom;
    }

    public AnimationOptions setBlurOutFrom(int blurOutFrom) {
        this.blurOutFrom = blurOutFrom;
        return this;
    }

    public int getBlurOutTo() {
        return blurOutTo;
    }

    public AnimationOptions setBlurOutTo(int blurOutTo) {
        this.blurOutTo = blurOutTo;
        return this;
    }
}
