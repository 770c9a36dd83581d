/*
 * Lays out and paints a two-sided switch. The track shows a text in each half, and a thumb as wide
 * as one half slides over it, covering one text and showing the selected side's icon and label.
 * updateSizes derives every rectangle from the font, insets, icon size and text widths, and paint
 * positions the thumb from the animation, a drag or the selection. SwitchTextListener, made by
 * createButtonListener, writes pressPoint, pressOffset, dragPoint and dragging directly, and paint
 * reads them to follow the mouse.
 */
package CVS.ComponentsV2.switchtext;

import CVS.ComponentsV2.TextUtils;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.ComponentsV2.switchbutton.SwitchShapes;
import CVS.ComponentsV2.switchbutton.SwitchUI;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonListener;

/**
 * Supports switches with text on each side.
 *
 */
public class SwitchTextUI extends SwitchUI {

    /**
     * The same button as the inherited switchButton, kept with its concrete type for the text
     * accessors.
     */
    final SwitchTextButton switchButton2;
    /**
     * Shared scratch rectangle: updateSizes fixes its height and y, and each text draw sets x and
     * width just before use.
     */
    protected final Rectangle textRect = new Rectangle();

    /**
     * The sliding part, one half of the track wide; at rest it sits in the left half when
     * unselected and the right half when selected, and every paint resets its x.
     */
    protected final Rectangle thumbRect = new Rectangle();

    private int rightTextWidth;
    private int leftTextWidth;
    private int textHeight;
    /**
     * Drag state written directly by SwitchTextListener: pressPoint and pressOffset on a press
     * inside the thumb, dragPoint and dragging on a drag, all cleared on release.
     */
    boolean dragging;
    Point pressPoint;
    Point dragPoint;
    int pressOffset;
    /**
     * Outline sized to the thumb, separate from the inherited shapes, which are sized to the whole
     * switch.
     */
    protected final SwitchShapes switchShape;

    /**
     * leftTextColor draws both track texts and rightTextColor draws the thumb's label.
     */
    private Color leftTextColor = Color.WHITE;
    private Color rightTextColor = Color.BLACK;

    /**
     * Constructs a SwitchTextUI
     *
     */
    public SwitchTextUI(SwitchTextButton switchButton) {
        super(switchButton);
        this.switchButton2 = switchButton;
        switchShape = new SwitchShapes();
    }

    @Override
    public void updateSizes(final Font font) {
        try {
            final Insets insets = switchButton.getInsets();
            FontMetrics fontMetrics = switchButton.getFontMetrics(font);
            // Compute the width of each text section

            leftTextWidth = SwingUtilities.computeStringWidth(fontMetrics, switchButton2.getLeftText());
            rightTextWidth = SwingUtilities.computeStringWidth(fontMetrics, switchButton2.getRightText());
            textHeight = fontMetrics.getHeight();
            //--- text
            textRect.height = textHeight;
            //-- knob
            knobBounds.width = switchButton.getSelectedIcon().getIconWidth() + 2;
            knobBounds.height = switchButton.getSelectedIcon().getIconHeight() + 2;

            //-- thumb
            thumbRect.height = Math.max(knobBounds.height, fontMetrics.getHeight()) + 4;
            // Wide enough for the knob, the longer text and padding, so either text fits. For
            // example, a 16 px icon (knob 18), texts 30 and 40 wide and a font height of 16 give a
            // thumb of 78 by 22.
            thumbRect.width = knobBounds.width + Math.max(leftTextWidth, rightTextWidth) + 20;

            //--- track
            trackBounds.width = thumbRect.width + thumbRect.width + 2;
            trackBounds.height = thumbRect.height + 2;
            trackBounds.x = insets.left;
            //-- positions
            offKnobX = trackBounds.x + 1 + thumbRect.width;
            onKnobX = trackBounds.x + 1;
            //-- Preferred Size
            preferredSize.width = insets.left + trackBounds.width + insets.right;
            preferredSize.height = insets.top + trackBounds.height + insets.bottom;
            //--- Hit bounds
            hitBounds.width = preferredSize.width;
            hitBounds.height = preferredSize.height;

            final int componentHeight = getSwitchTextButton().getSize().height;
            // The switch is centred vertically in the component. The offset is negative when
            // the component is shorter than the preferred height.
            hitBounds.y = (componentHeight - hitBounds.height) / 2;

            trackBounds.y = hitBounds.y + insets.top;
            thumbRect.y = trackBounds.y + 1;
            knobBounds.y = thumbRect.y + 1;
            textRect.y = thumbRect.y + (thumbRect.height - textRect.height) / 2;
            //---
            shapes.buildKnobPath(preferredSize.width, preferredSize.height, font);
            shapes.buildTrackPath(trackBounds.width, trackBounds.height, font);
            switchShape.buildTrackPath(thumbRect.width, thumbRect.height, font);
            animationModel.reset();
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "SwitchTextUI - setSizes() - ");
        }
    }

    /**
     * Paints the Switchbutton
     *
     * @param g the Graphics context in which to paint
     * @param c the component being painted; this argument is often ignored, but might be used if
     * the UI object is stateless and shared by multiple components
     */
    @Override
    public synchronized void paint(final Graphics g, final JComponent c) {
        try {
            ButtonModel model = switchButton.getModel();
            final Color onColor;
            Icon indicator;
            Graphics contextG;
            g.setFont(c.getFont());
            final Border border = switchButton.getBorder();
            if (border != null) {
                // The border covers the whole component and is painted first, so the switch draws
                // over it.
                border.paintBorder(c, g, 0, 0, switchButton.getSize().width, switchButton.getSize().height);
            }
            Graphics2D g2d = (Graphics2D) g;
            //--- set antialiasing
            Object aaValue = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            // Antialiasing is forced on for shapes, put back to the saved value around text
            // drawing, and restored at the end.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            if (model.isEnabled()) {
                indicator = model.isSelected() ? switchButton.getSelectedIcon() : switchButton.getOffIcon();
                if (switchButton.hasFocus()) {
                    contextG = g2d.create(hitBounds.x, hitBounds.y, hitBounds.width, hitBounds.height);
                    paintOutline((Graphics2D) contextG);
                    contextG.dispose();
                }
                onColor = switchButton.getModel().isRollover() ? getBorderColor() : getBackgroundColor();
                //-----------------------
                if (animationModel.isRunning()) {
                    // Thumb position priority: a running animation, then an active drag, then the
                    // resting position for the selection.
                    thumbRect.x = animationModel.getKnobX(model.isSelected());
                    knobBounds.x = thumbRect.x;
                } else if (dragging) {
                    final Insets insets = getSwitchTextButton().getInsets();
                    // Subtracting pressOffset keeps the grabbed point of the thumb under the
                    // cursor.
                    final int dragXpos = dragPoint.x - pressOffset;
                    final int lowerLimit = insets.left + 1;
                    final int upperLimit = hitBounds.width - thumbRect.width - insets.right - 1;
                    // Clamped so the thumb stays inside the track; with zero insets, a 158 wide
                    // hit area and a 78 wide thumb, the range is 1 to 79, the two resting
                    // positions.
                    thumbRect.x = Math.min(Math.max(dragXpos, lowerLimit), upperLimit);
                    knobBounds.x = thumbRect.x;
                } else {
                    thumbRect.x = model.isSelected() ? offKnobX : onKnobX;
                    knobBounds.x = thumbRect.x;
                }
            } else {
                indicator = model.isSelected() ? switchButton.getDisabledSelectedIcon() : switchButton.getDisabledIcon();
                onColor = DISABLED_TRACK;
                // A disabled switch ignores animation and drag and shows the thumb at rest.
                thumbRect.x = model.isSelected() ? offKnobX : onKnobX;
                knobBounds.x = thumbRect.x;
            }
            contextG = g2d.create(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
            paintTrack((Graphics2D) contextG, onColor);
            contextG.dispose();
            //----------------------
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aaValue);
            // Both texts are drawn before the thumb, so the thumb hides the text of the half it
            // covers.
            paintTexts(g2d);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            contextG = g2d.create(thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height);
            paintKnob((Graphics2D) contextG);
            contextG.dispose();
            int textWidth = model.isSelected() ? rightTextWidth : leftTextWidth;
            if (indicator != null) {
                // Centers the icon plus the current text inside the thumb, icon first and shifted
                // 2 px left: thumb at 1, width 78, text 40 and icon 16 give iconX 1 + 11 - 2 = 10.
                int iconX = thumbRect.x + (thumbRect.width - textWidth - indicator.getIconWidth()) / 2 - 2;
                int iconY = thumbRect.y + (thumbRect.height - indicator.getIconHeight()) / 2;
                indicator.paintIcon(switchButton, g, iconX, iconY);
            }
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aaValue);
            paintLabel(g2d, indicator);
        } catch (final Throwable error) {
            ErrorReporter.report(error, getClass(), "SwitchTextUI - paint()");
        }
    }

    @Override
    protected void paintKnob(Graphics2D g2) {
        // g2 is created at thumbRect, so coordinates here are relative to the thumb's top-left
        // corner.
        GeneralPath path = switchShape.getTrackPath();
        Rectangle bounds = path.getBounds();
        g2.setColor(getKnobColor());
        g2.fill(path);
        // The rectangle starts one pixel before the path width and ends one pixel past the thumb
        // width minus the path width, so its width is thumbRect.width minus twice the path width
        // plus 2.
        g2.fillRect(bounds.width - 1, bounds.y,
                thumbRect.width - 2 * bounds.width + 2, bounds.height);
        // Moves the origin by the thumb width and the path height before filling the second shape.
        g2.translate(thumbRect.width, bounds.height);
        g2.fill(switchShape.getTrackShape());
    }


    protected void paintLabel(Graphics2D g2, Icon indicator) {
        RenderingHintsCache rkcache2 = RenderingHintsCache.getInstance();
        Map oldHints = rkcache2.getHints(g2);
        // Desktop text hints replace the current ones for the label and are restored afterwards.
        rkcache2.setHints(g2, rkcache2.getDesktopHints());

        final boolean isSelected = switchButton.getModel().isSelected();
        final int labelWidth = isSelected ? rightTextWidth : leftTextWidth;
        final String text = isSelected ? switchButton2.getRightText() : switchButton2.getLeftText();
        final int iconWidth = indicator == null ? 0 : indicator.getIconWidth();
        // Shifts the text right by half the icon width so it follows the icon: thumb at 1, width
        // 78, text 40 and icon 16 give x 28, just past the icon ending at 26.
        textRect.x = thumbRect.x + (thumbRect.width - labelWidth + iconWidth) / 2;

        textRect.width = labelWidth;
        Color currentFont = switchButton.getForeground();
        g2.setFont(g2.getFont().deriveFont(Font.BOLD));
        g2.setColor(rightTextColor);
        paintText(g2, switchButton, textRect, text);
        g2.setColor(currentFont);
        rkcache2.setHints(g2, oldHints);
    }

    protected void paintTexts(final Graphics2D g2) {
        RenderingHintsCache rkcache2 = RenderingHintsCache.getInstance();
        Map oldHints = rkcache2.getHints(g2);
        rkcache2.setHints(g2, rkcache2.getDesktopHints());
        //--- paint text in the left half of the track
        final int leftX = switchButton.getInsets().left + 1 + (thumbRect.width - leftTextWidth) / 2;
        final String leftText = switchButton2.getLeftText();
        textRect.x = leftX;
        textRect.width = leftTextWidth;
        Color currentFont = switchButton.getForeground();
        g2.setColor(leftTextColor);
        paintText(g2, switchButton, textRect, leftText);
        //--- paint text in the right half of the track
        final int rightX = 1 + switchButton.getInsets().left + thumbRect.width + (thumbRect.width - rightTextWidth) / 2;
        final String rightText = switchButton2.getRightText();
        textRect.x = rightX;
        textRect.width = rightTextWidth;
        paintText(g2, switchButton, textRect, rightText);
        g2.setColor(currentFont);
        rkcache2.setHints(g2, oldHints);
    }

    // Paints the text with the mnemonic underlined
    @Override
    protected void paintText(final Graphics g, final JComponent component, final Rectangle textRect, final String text) {
        AbstractButton b = (AbstractButton) component;
        ButtonModel model = b.getModel();
        FontMetrics fm = TextUtils.getFontMetrics(component, component.getFont());
        int mnemIndex = b.getDisplayedMnemonicIndex();
        // Enabled text honors the pressed-state shift offset, and its baseline is textRect.y plus
        // the ascent.
        if (model.isEnabled()) {
            // *** paint the text normally
            TextUtils.drawCaret(component, g, text, mnemIndex,
                    textRect.x + getTextShiftOffset(),
                    textRect.y + fm.getAscent() + getTextShiftOffset());
        } else {
            // *** paint the text disabled
            g.setColor(b.getBackground().brighter());
            // Disabled text is drawn twice without the shift: first a brighter shade of the
            // background, then a darker shade one pixel up and left.
            TextUtils.drawCaret(component, g, text, mnemIndex,
                    textRect.x,
                    textRect.y + fm.getAscent());
            g.setColor(b.getBackground().darker());
            TextUtils.drawCaret(component, g, text, mnemIndex,
                    textRect.x - 1,
                    textRect.y + fm.getAscent() - 1);
        }
    }

    //--- accessors --------------------------------------------------------------------------
    public SwitchTextButton getSwitchTextButton() {
        return switchButton2;
    }

    @Override
    public int getOnKnobX() {
        // Right-aligned knob position minus the right text width: track 158, knob 18, zero insets
        // and text 40 give 99.
        return trackBounds.width - knobBounds.width - switchButton.getInsets().right
                - 1 - rightTextWidth;
    }

    //--- classes ----------------------------------------------------------------------------
    @Override
    protected BasicButtonListener createButtonListener(final AbstractButton c) {
        return new SwitchTextListener(this, c);
    }

    public boolean isDragging() {
        return dragging;
    }

    public Point getDragPoint() {
        return dragPoint;
    }

    public int getPressOffset() {
        return pressOffset;
    }

    //--- modifiers
    public void setRightTextWidth(int rightTextWidth) {
        // Values set here last only until the next updateSizes call recomputes the widths and
        // height.
        this.rightTextWidth = rightTextWidth;
    }

    public void setLeftTextWidth(int leftTextWidth) {
        this.leftTextWidth = leftTextWidth;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public void setLeftTextColor(Color leftTextColor) {
        this.leftTextColor = leftTextColor;
    }

    public void setRightTextColor(Color rightTextColor) {
        this.rightTextColor = rightTextColor;
    }

    public int getRightTextWidth() {
        return rightTextWidth;
    }

    public int getLeftTextWidth() {
        return leftTextWidth;
    }

    @Override
    public SwitchButton getSwitchButton() {
        return getSwitchTextButton();
    }
}
