/*
 * Draws a round "plus" button into an offscreen image on each paint and puts a glow effect behind
 * it. Mouse enter and exit switch the oval's alpha between 1.0 and 0.15 and show or hide the glow.
 * A press looks for an enclosing CardColumn, and failing that a NewColumnPanel, and calls the
 * matching ButtonClickListener method on every listener. As an Observer it hides the button on
 * "Start Drag" and shows it again on "Stop Drag". Its square preferred size is recomputed from the
 * font each time setFont runs.
 */
package CVS.q.s.b.card;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.effects.GlowEffect;
import CVS.collections.ObjectList;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;

public class NewCardButton extends ComponentButton implements Observer {

    private final ObjectList listeners;

    /**
     * Applies only to the oval; the composite is restored before the cross is drawn, so the cross
     * is always opaque.
     */
    private Composite fadeComposite;
    /**
     * Set while pressed; shifts the oval and cross one pixel right and down.
     */
    private boolean pressed;
    private BufferedImage buttonImage;
    private GlowEffect fadeAnimator;

    /**
     * Makes dispose's cleanup run only once, although super.dispose() runs on every call.
     */
    private boolean released = false;

    /**
     * The initial 0.15 alpha matches the faded state that fadeOut sets. No size is set here; the
     * preferred size comes from the setFont override.
     */
    NewCardButton(String label) {
        super(label);
        setFocusable(false);
        setContentAreaFilled(false);
        listeners = new ObjectList();
        fadeComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f);
        fadeAnimator = new GlowEffect(this);
    }

    @Override
    public void dispose() {
        super.dispose();

        if(released) return;

        try {

            buttonImage = null;

            if(fadeAnimator != null) {
                fadeAnimator.reset();
                fadeAnimator = null;
            }

            for(ButtonClickListener buttonClickListener : (Iterable<ButtonClickListener>) listeners) {
                removeListener(buttonClickListener);
            }

            released = true;
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "NewCardButton.release() - ");
        }
    }

    /**
     * The image matches the preferred size, and the oval is inset 4 pixels from each side. For a
     * 40x40 button the oval is 32x32 at (4,4), or at (5,5) while pressed. A zero preferred size
     * makes the BufferedImage constructor throw; the error is reported and buttonImage keeps its
     * previous value.
     */
    private void createBufferedImage() {
        try{

            buttonImage = new BufferedImage(getPreferredSize().width, getPreferredSize().height,
                    BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2d = buttonImage.createGraphics();

            int cSize = getPreferredSize().width - 8, cSizeY = getPreferredSize().height - 8;

            Composite old = g2d.getComposite();

            g2d.setComposite(fadeComposite);

            Object oldAAH = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g2d.setColor(getBackground());

            int xTdelta = 4, yTdelta = 4;

            // shift the drawing by one pixel while pressed
            if (pressed) {
                xTdelta++;
                yTdelta++;
            }

            g2d.fillOval(xTdelta, yTdelta, cSize, cSizeY);
            g2d.setComposite(old);

            fillCross(g2d, cSize, cSizeY);

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAAH);
            g2d.dispose();

        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "NewCardButton.createBufferedImage() - ");
        }
    }

    /**
     * The image is rebuilt on every paint, so changes to pressed, colours or fade show on the next
     * repaint.
     */
    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);

        try{
            createBufferedImage();

            Graphics2D g2d = (Graphics2D) g;
            fadeAnimator.setHeight(getPreferredSize().height);
            fadeAnimator.setWidth(getPreferredSize().width);
            fadeAnimator.setSource(buttonImage);

            Image glowImage = fadeAnimator.getGlowImage();
            if(glowImage != null) {

                // The glow is drawn 2 pixels up and left and stretched past the button; for 40x40
                // it covers (-2,-2) to 51,51, that is 53x53, and the button image is then drawn
                // over it at the origin.
                int output = 2;

                g2d.drawImage(glowImage, -output, -output,
                        getPreferredSize().width + (2 * output) + 9,
                        getPreferredSize().height + (2 * output) + 9, null);
            }

            g2d.drawImage(buttonImage, null, 0, 0);

        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "paint component");
        }
    }

    /**
     * Each bar's size is rounded up to an even number so that, for an even oval size, both bars
     * share one centre. vertMod and horzMod hold the width and height of whichever bar is being
     * drawn.
     */
    private void fillCross(Graphics2D g2d, int cSize, int cSizeY) {

        try{
            g2d.setColor(getForeground());

            // horizontal bar, sizes rounded up to even values
            int horzWidth = 30 * cSize / 100, vertMod;

            vertMod = (horzWidth % 2 == 0)? horzWidth: horzWidth + 1;

            int horzHeight = 5 * cSizeY / 100, horzMod;

            horzMod = (horzHeight % 2 == 0)? horzHeight: horzHeight + 1;

            int horzPointX = 4 + (cSize - vertMod) / 2;
            int horzPointY = 4 + (cSizeY - horzMod) / 2;

            if (pressed) {
                horzPointX++;
                horzPointY++;
            }

            g2d.fillRect(horzPointX, horzPointY, vertMod, horzMod);

            // vertical bar
            int vertWidth = 5 * cSize / 100;

            vertMod = (vertWidth % 2 == 0)? vertWidth: vertWidth + 1;

            int vertHeight = 30 * cSizeY / 100;

            horzMod = (vertHeight % 2 == 0)? vertHeight: vertHeight + 1;

            int vertPointX = 4 + (cSize - vertMod) / 2;
            int vertPointY = 4 + (cSizeY - horzMod) / 2;

            if (pressed) {
                vertPointX++;
                vertPointY++;
            }

            g2d.fillRect(vertPointX, vertPointY, vertMod, horzMod);
            
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "NewCardButton.fillCross() - ");
        }
    }

    @Override
    protected void onEnter() {
        fadeIn();
    }

    @Override
    protected void onExit() {
        fadeOut();
    }

    /**
     * The CardColumn check comes first, so a button inside both gets only the settings callback.
     * If the button is in neither, no listener is called.
     */
    @Override
    protected void onPress() {
        pressed = true;

        CardColumn column = (CardColumn) SwingUtilities.getAncestorOfClass(CardColumn.class, this);
        if(column != null) {
            notifyListeners(column);
            return;
        }

        NewColumnPanel newColPanel = (NewColumnPanel) SwingUtilities.getAncestorOfClass (NewColumnPanel.class, this);
        if(newColPanel != null) notifyListeners(newColPanel);
    }

    @Override
    protected void onRelease() {
        pressed = false;
    }

    /**
     * The font size plus 13 is capped at 36 pixels, and the line height of that derived font is
     * grown by half. For example, a line height of 30 gives 30 + 1500/100 = 45.
     */
    private int calculateSize() {
        Font f = getFont();
        int pixelSize = Math.min(f.getSize() + 13, 36);
        f = FontFactory.deriveFontBySize(f, pixelSize);
        int height = getFontMetrics(f).getHeight();
        return height + 50 * height / 100;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        updateButtonSize();
    }

    private void updateButtonSize() {
        try {
            int size = calculateSize();
            setPreferredSize(new Dimension(size, size));

        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "NewCardButton.updateButtonSize() - ");
        }
    }

    public void addListener(ButtonClickListener listener) {
        listeners.add(listener);
    }

    /**
     * Removal is by identity, not equals.
     */
    void removeListener(ButtonClickListener listener){
        listeners.removeIdentity(listener);
    }

    /**
     * Any component other than these two is ignored. A listener that throws stops the loop, so the
     * listeners after it are not called.
     */
    void notifyListeners(Component component) {
        try{

            if(component instanceof CardColumn) {
                for(ButtonClickListener listener : (Iterable<ButtonClickListener>) listeners)
                    listener.onSettingsSelected((CardColumn) component);
            }
            else if(component instanceof NewColumnPanel) {
                for(ButtonClickListener listener : (Iterable<ButtonClickListener>) listeners)
                    listener.onColumnSelected();
            }

        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(),
                    "NewCardButton.notifyButtonClickedListeners() - for component: " + component);
        }
    }

    void setColors(Color background, Color foreground) {
        setBackground(background);
        setForeground(foreground);

        // The glow colour is derived from the background. After dispose the animator is null, so
        // only the button colours change.
        if(fadeAnimator != null) {
            Color glowColor = ColorUtil.deriveColor(background);
            fadeAnimator.setGlowColor(glowColor);
        }
    }

    /**
     * The new composite takes effect when repaint rebuilds the image. Both fades return at once
     * after dispose, because the animator is then null.
     */
    void fadeOut() {
        if(fadeComposite == null || fadeAnimator == null) return;

        try{
            fadeComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f);
            fadeAnimator.hide();
            repaint();

        }catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "NewCardButton.fadeOut() - ");
        }
    }

    void fadeIn() {
        if(fadeComposite == null || fadeAnimator == null) return;

        try{
            fadeComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
            fadeAnimator.show();
            repaint();
        }catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "NewCardButton.fadeIn() - ");
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only String messages are handled; any other string just triggers a repaint.
        if(!(o instanceof String)) return;

        try{
            String message = (String) o;
            if(message.equals("Start Drag")) {
                fadeAnimator.show();
                setVisible(false);
            }
            else if(message.equals("Stop Drag")) {
                fadeAnimator.hide();
                setVisible(true);
            }
            repaint();
        }catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "NewCardButton.update() - ");
        }
    }
}
