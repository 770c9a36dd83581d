/*
 * Paints a BubbleSlider with the track near the bottom, filled up to the thumb. A small rounded
 * thumb sits on the track, an outlined bubble above it shows the current value, and the minimum
 * and maximum are printed under the track ends. calculateTrackRect and calculateThumbLocation move
 * the rectangles computed by BasicSliderUI so that they leave room for the bubble, using the sizes
 * read from the slider. The track listener registered in installUI also lets the mouse wheel step
 * the value. applyTheme replaces the thumb, hover and label colours that every later paint reads.
 */
package CVS.options.view;

import CVS.look.settings.LookSettings;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class BubbleSliderUI extends BasicSliderUI {

    private final int horizontalPadding = 4;
    private final int verticalPadding = 4;
    public static final Color trackColor = new Color(190,190,190);
    public static final Color disabledTrackColor = new Color(220,220,220);
    private final BubbleSlider bubble; // referencing the bubble component
    /**
     * Package-private so other code in this package can set it; paintThumb reads it to choose
     * between thumbHoverColor and thumbColor.
     */
    boolean hovered;


    public BubbleSliderUI(BubbleSlider bubble) {
        super(bubble);
        this.bubble = bubble;
        // The colour fields are declared further down the class, and these defaults hold until
        // applyTheme is called.
        thumbColor = LookSettings.DARK_BLUE;
        thumbHoverColor = LookSettings.MID_BLUE;
        labelColor = Color.BLACK;
    }

    public void installUI(JComponent c) {
        super.installUI(c);

        // uninstallUI removes this same trackListener instance, so it pairs with this
        // registration.
        slider.addMouseWheelListener(trackListener);
    }

    @Override
    public void uninstallUI(JComponent component) {
        try {
            if(slider != null) { // prevent null pointer exception
                slider.removeMouseWheelListener(trackListener);
            }

            super.uninstallUI(component);
        } catch(Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "CustomSliderBubbleUI - uninstallUI() - "+component);
        }

    }

    /**
     * replace TrackListener with custom implementation
     * @param slider
     * @return new BubbleTrackListener implementation
     */
    protected BasicSliderUI.TrackListener createTrackListener(JSlider slider) {
        return new BubbleTrackListener(this);
    }

    void handleMouseWheel(MouseWheelEvent event) {
        if(!slider.isEnabled()) {
            return;
        }
        // Only the sign of the scroll counts, so each event moves the value by exactly one.
        // Scrolling up gives negative units and a delta of -1, which raises the value, for example
        // from 5 to 6.
        int delta = event.getUnitsToScroll() < 0 ? -1 : 1;
        slider.getModel().setValue(slider.getValue() - delta);
    }

    /**
     * the thumb is ui bubble with value inside
     * @param g
     */
    public void paintThumb(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color c;
        if (slider.isEnabled()) {
            c = hovered ? thumbHoverColor : thumbColor;
        } else {
            c = LookSettings.GRAY;
        }
        g2.setColor(c);


        // draw bubbleRect
        int x = thumbRect.x + thumbRect.width / 2 - bubble.getBubbleWidth() / 2 - 1;
        int y = 1 ;
        g2.drawRoundRect(x, y, bubble.getBubbleWidth(), bubble.getBubbleHeight(), 4, 4);

        // draw labelString
        String labelText = String.valueOf(slider.getValue());
        FontMetrics f = slider.getFontMetrics(slider.getFont());
        int h = f.getHeight();
        // Centres the text horizontally in the bubble. Vertically, the text box starts (bubble
        // height - line height) / 2 below the bubble top, and adding the ascent turns that into
        // the baseline.
        int textX = x + (bubble.getBubbleWidth() - f.stringWidth(labelText)) / 2 + 1;
        int textY = y + (bubble.getBubbleHeight() - h) / 2 + f.getAscent();
        g2.setColor(labelColor);
        g2.drawString(labelText, textX, textY);

        g2.setColor(c);
        // draw caret
        g2.fillRoundRect(thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height, 5, 5);

        g2.dispose();

    }

    @Override
    public void paint(Graphics g, JComponent c) {

        // paint labels
        paintRangeLabels(g);

        // paint selected track first, then the ticks and thumb
        super.paint(g, c);
    }

    /**
     * paint the smallest and highest values of this slider
     * @param g
     */
    public void paintRangeLabels(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


        String minLabelText = String.valueOf(slider.getMinimum());
        String maxLabelText = String.valueOf(slider.getMaximum());

        FontMetrics f = slider.getFontMetrics(slider.getFont());
        int textWidth = f.stringWidth(minLabelText);

        // Each label is centred on its end of the track by shifting it left by half its width. A
        // label 21 pixels wide at a track end of 200 starts at 200 - 10 = 190.
        int x = trackRect.x - textWidth / 2;
        // The baseline is verticalPadding below the track bottom, plus the ascent, so the tops of
        // the glyphs clear the track.
        int y = trackRect.y + trackRect.height + verticalPadding + f.getAscent();


        g2.setColor(labelColor);
        g2.drawString(minLabelText, x, y);

        x = trackRect.x + trackRect.width - f.stringWidth(maxLabelText) / 2;
        g2.drawString(maxLabelText, x, y);


        // revert back to avoid messing with other stuffs.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

    }

    /**
     * custom thumb size of 12 x 10.
     */
    @Override
    protected Dimension getThumbSize() {
        return new Dimension(12, 10);
    }


    /**
     * paint track
     */
    @Override
    public void paintTrack(Graphics g) {
        // The whole track is filled first in the disabled colour. The part from the track start to
        // the thumb's left edge is then filled again, in trackColor when enabled, so the filled
        // part marks the progress from the minimum.
        g.setColor(disabledTrackColor);
        g.fillRect(trackRect.x, trackRect.y, trackRect.width, trackRect.height);
        g.setColor(slider.isEnabled() ? trackColor : disabledTrackColor);
        g.fillRect(trackRect.x, trackRect.y, thumbRect.x - trackRect.x, trackRect.height);

        slider.repaint();
    }

    /**
     * disable focus to avoid blue rectangle highlight.
     */
    public void paintFocus(Graphics g) {
    }

    private Color thumbColor;
    private Color thumbHoverColor;
    private Color labelColor;


    public void applyTheme(LookSettings theme) {
        this.thumbColor = theme.getColor("background accent color");
        Color bgColor = theme.getColor("background");
        // Each themed colour that exactly equals the background is swapped for its
        // ColorUtil.contrastColor, so the thumb, hover and label are not painted invisibly on it.
        if(bgColor.equals(thumbColor)) {
            thumbColor = ColorUtil.contrastColor(thumbColor);
        }

        this.thumbHoverColor = theme.getColor("background light accent color");
        if(bgColor.equals(thumbHoverColor)) {
            thumbHoverColor = ColorUtil.contrastColor(thumbHoverColor);
        }

        labelColor = theme.getColor("foreground");
        if(bgColor.equals(labelColor)) {
            labelColor = ColorUtil.contrastColor(labelColor);
        }

        slider.repaint();
    }


    @Override
    public Dimension getPreferredSize(JComponent c) {
        // let the super adjust the size first then adjust our custom height
        Dimension preferredSize = super.getPreferredSize(c);
        if (bubble != null) {
            // Adds room for the bubble above and the label offset below, plus padding twice. A
            // bubble height of 31, padding of 4 + 4 and an offset of 25 add 64 pixels.
            preferredSize.height += bubble.getBubbleHeight() + verticalPadding + verticalPadding + bubble.getBubbleOffset();

        }
        return preferredSize;

    }

    // use  preferred size as minimum size
    @Override
    public Dimension getMinimumSize(JComponent c) {
        // Layouts that honour minimum sizes therefore keep room for the bubble and the range
        // labels.
        return getPreferredSize(c);
    }

    @Override
    protected void calculateTrackRect() {
        super.calculateTrackRect();

        Dimension size = slider.getSize();

        // The track is two thirds of the thumb height, minus one: round(10 * 0.667) = 7, and 7 - 1
        // = 6.
        int trackHeight = (int) (Math.round((double)getThumbSize().height * 0.6666666666666666) - 1);

        // Placed from the bottom up and centred on the thumb that calculateThumbLocation puts at
        // height - thumb - padding - offset. With height 80, offset 25, padding 4, thumb 10 and
        // track 6, the track spans y 43..49 and the thumb spans 41..51.
        trackRect.y = size.height -trackHeight - verticalPadding - bubble.getBubbleOffset() - (thumbRect.height - trackHeight) / 2;
        trackRect.height = trackHeight;

        // Insets the track by about half a bubble width at each end, so a bubble over either end
        // stays inside the component. A bubble width of 40 and a slider width of 200 give x 21 and
        // width 160.
        trackRect.width = size.width - bubble.getBubbleWidth();
        trackRect.x = bubble.getBubbleWidth() / 2 + 1;
    }

    @Override
    protected void calculateThumbLocation() {
        // The horizontal position comes from the superclass, and only y is changed to sit on the
        // track placed by calculateTrackRect.
        super.calculateThumbLocation();
        thumbRect.y = slider.getSize().height - thumbRect.height - verticalPadding - bubble.getBubbleOffset();
    }

}
