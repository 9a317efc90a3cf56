/*
 * A game tile that stacks an image, an orange label with a white stroke and a disabled overlay,
 * all sized to the tile in setBounds, with the label shifted by a scaled offset. Each tile holds
 * two text and sound pairs, normal and another. showNormalText and showAnotherText switch the
 * label text and the current sound together, and setSound and setText remember the values they
 * replaced. Enabling the tile hides the overlay, and disabling it shows the overlay. The position
 * and original bounds are only stored and returned.
 */
package my.android.app.mybuildwordlite.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import my.android.ui.UiContext;
import my.android.ui.geom.Frame;
import my.android.ui.view.AnimatedImageView;
import my.android.ui.view.BorderedLayout;
import my.android.ui.view.TextLabel;
import my.android.util.GameConfig;

public class WordButton extends BorderedLayout {
    AnimatedImageView imageView;
    /**
     * Kept so that setImageVisible(true) can restore it after the image was cleared.
     */
    Bitmap tileImage;
    TextLabel label;
    AnimatedImageView disabledOverlay;
    boolean highlightable;
    boolean clipEnabled;
    /**
     * These four alternate values are chosen by showNormalText and showAnotherText; they stay null
     * until their setters are called.
     */
    String normalText;
    String anotherText;
    String normalSound;
    String anotherSound;
    /**
     * Offsets in unscaled units; setBounds multiplies them by scale.
     */
    int labelOffsetX;
    int labelOffsetY;
    float scale;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    Frame originalBound;
    public WordButton(final Context context, final Bitmap tileImage, final Bitmap disabledImage, final boolean highlightable, final int labelOffsetX, final int labelOffsetY) {
        super(context);
        this.labelOffsetX = labelOffsetX;
        this.labelOffsetY = labelOffsetY;
        imageView = new AnimatedImageView(context);
        addChild(imageView);
        this.highlightable = highlightable;
        this.tileImage = tileImage;
        scale = GameConfig.getScale();
        label = new TextLabel(context);
        label.setStrokeColor(Color.WHITE);
        // With stroke 9 * scale and text 28 * scale, a scale of 2 gives a stroke of 18 around text
        // of size 56.
        label.setStrokeSize(9.0f * scale);
        label.setTextColor(UiContext.ORANGE);
        label.setBackgroundColor(0);
        label.setAlignment(Paint.Align.CENTER);
        label.setText("");
        label.setTextSize(28.0f * scale);
        addChild(label);
        disabledOverlay = new AnimatedImageView(context);
        disabledOverlay.setImage(disabledImage);
        addChild(disabledOverlay);
        clipEnabled = true;
        // soundPending stays true until showNormalText or showAnotherText is called.
        soundPending = true;
        // The label keeps the tile's full size but is moved by its offset, so it extends past the
        // tile by that offset; child clipping is turned off here.
        setClipChildren(false);
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        // Children use local coordinates, and the image and overlay fill the tile. With
        // labelOffsetX 2 and scale 1.5, the label sits 3 px right of them.
        super.setBounds(x, y, width, height);
        imageView.setBounds(0.0f, 0.0f, width, height);
        // the label is shifted by the offset given at construction
        label.setBounds(labelOffsetX * scale, labelOffsetY * scale, width, height);
        disabledOverlay.setBounds(0.0f, 0.0f, width, height);
    }

    public boolean isHighlightable() {
        return highlightable;
    }

    /**
     * Sets the current sound before the label text; setSound and setText each save the value they
     * replace in previousSound and previousText.
     */
    public void showAnotherText() {
        soundPending = false;
        setSound(anotherSound);
        setText(anotherText);
    }

    public void showNormalText() {
        soundPending = false;
        setSound(normalSound);
        setText(normalText);
    }

    public void hideLabel() {
        label.setALPHA(0.0f);
    }

    public void showLabel() {
        label.setALPHA(1.0f);
    }

    public String getAnotherText() {
        return anotherText;
    }

    public TextLabel getLabel() {
        return label;
    }

    public String getNormalText() {
        return normalText;
    }

    public Frame getOriginalBound() {
        return originalBound;
    }

    public int getPosition() {
        return position;
    }

    public String getSound() {
        return sound;
    }

    /**
     * Reads the label, so it returns whatever setText last showed, which is not necessarily
     * normalText or anotherText.
     */
    public String getText() {
        return label.getText();
    }

    public void setAnotherSound(final String anotherSound) {
        this.anotherSound = anotherSound;
    }

    public void setAnotherText(final String anotherText) {
        this.anotherText = anotherText;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // The overlay is hidden while the tile is enabled and shown while it is disabled.
        disabledOverlay.setHidden(enabled);
    }

    @Override
    public void setFrame(final Frame frame) {
        // Routed through setBounds so the image, label and overlay are resized with the tile.
        setBounds(frame.getLeft(), frame.getTop(), frame.getWidth(), frame.getHeight());
    }

    public void setHighlightImage(final Bitmap image) {
        imageView.setHighlightImage(image);
    }

    public void setHighlighted(final boolean highlighted) {
        imageView.setHighlighted(highlighted);
    }

    public void setImage(final Bitmap image) {
        imageView.setImage(image);
    }

    public void setImageVisible(final boolean visible) {
        // true restores the tileImage given at construction, replacing any image set later through
        // setImage; false clears the image and leaves the label and overlay in place.
        if (visible)
            imageView.setImage(tileImage);
        else
            imageView.setImage(null);
    }

    public void setNormalSound(final String normalSound) {
        this.normalSound = normalSound;
    }

    public void setNormalText(final String normalText) {
        this.normalText = normalText;
    }

    public void setOriginalBound(final Frame originalBound) {
        this.originalBound = originalBound;
    }

    int position;

    public void setPosition(final int position) {
        this.position = position;
    }

    String sound;
    String previousSound;
    /**
     * Starts true in the constructor and is cleared by either show method; this class never sets
     * it back.
     */
    boolean soundPending;

    public void setSound(final String sound) {
        // The old value is saved before it is overwritten, so calling twice with the same sound
        // leaves previousSound equal to sound.
        previousSound = this.sound;
        this.sound = sound;
    }

    String previousText;

    public void setText(final String text) {
        // Saved from the label before it changes; postRedraw then requests that the new text be
        // drawn.
        previousText = label.getText();
        label.setText(text);
        label.postRedraw();
    }

    /**
     * Unlike the constructor's 28 * scale, the size passed here is applied without scaling.
     */
    public void setTextSize(final int size) {
        label.setTextSize(size);
    }
}
