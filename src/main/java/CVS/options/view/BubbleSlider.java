/*
 * Integer slider that draws its current value in a rounded bubble above the thumb, with a
 * BubbleSliderUI as its fixed delegate. setFont measures the bubble from the font, and the UI
 * reads these sizes through the getters when it lays out the track and thumb.
 */
package CVS.options.view;

import CVS.look.settings.LookSettings;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JSlider;

/**
 * default model only accept only integers
 */
public class BubbleSlider extends JSlider {
    private final BubbleSliderUI ui;
    private int bubbleWidth = 60;
    private int bubbleHeight = 25;
    private int bubbleOffset = 20;


    /**
     * keeps the custom UI from being replaced
     */
    public void updateUI() {
    }

    @Override
    public boolean isOpaque() {
        return false;
    }


    public BubbleSlider(int min, int max, int defaultValue) {
        super(min, max, defaultValue);
        ui = new BubbleSliderUI(this);
        this.setUI(ui);
        setPaintLabels(true);
    }

    public void setFont(Font font) {
        super.setFont(font);
        FontMetrics fontMetrics = getFontMetrics(font);
        // Three characters wide is enough for a value of up to three digits inside the bubble.
        bubbleWidth = fontMetrics.stringWidth("XXX");
        bubbleHeight = fontMetrics.getHeight();
        bubbleOffset = fontMetrics.getHeight();
        revalidate();
    }


    public int getBubbleWidth() {
        // Adds 10 pixels of padding to the measured text width, and the next getter adds 6 to the
        // height.
        return bubbleWidth+ 10;
    }

    public int getBubbleHeight() {
        return bubbleHeight+ 6;
    }

    public int getBubbleOffset() {
        return bubbleOffset;
    }

    public void applyTheme(LookSettings theme) {
        ui.applyTheme(theme);
    }


}
