/*
 * Implements a scroll-to-top button. It is hidden while the scrollbar is at the top; once the
 * table is scrolled down it shows an arrow whose opacity pulses. A scroll away starts a
 * ScrollTopFadeTask repeating every 150 ms. Each tick queues ScrollTopProgressionTask through
 * SwingUtils.invokeLater, which calls performTransparencyProgression to step an index back and
 * forth through a list of alpha values. paintComponent draws the arrow at the alpha the index
 * selects. Hovering over the button or scrolling back to the top cancels the timer; leaving the
 * button while still scrolled away restarts it at once.
 */
package app.ui.cardbutton;

import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.RunnableTask;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

import javax.swing.ImageIcon;

public final class CardScrollTopButton extends CardButton implements AdjustmentListener {

    /**
     * progression holds alpha values falling from 1.0 to 0.0, progressionIndex is the current
     * position in that list, and progressionStep is +1 or -1.
     */
    private List<Double> progression;
    private int progressionIndex;
    private int progressionStep;

    /**
     * progressionRunning is true from startProgression until a cancel. It is checked so that a
     * second fadeTask is never scheduled on top of a running one.
     */
    private boolean progressionRunning;
    private ScheduledTask fadeTask;
    /**
     * This field is package-private so that ScrollTopFadeTask can read it.
     */
    RunnableTask progressionTask;
    private boolean scrolledAway;
    /**
     * The disposed flag is set at the end of dispose; performTransparencyProgression checks it and
     * ignores any tick that arrives afterwards.
     */
    private boolean disposed;

    private Image fadeImage;

    public CardScrollTopButton(String title) {

        super(title);

        // component initially hidden; is made visible when user scrolls down
        setVisible(false);
        
        setToolTipText("Scroll table to top");
        
        this.progressionTask = createProgressionTask();
        this.progressionStep = 1;
        this.progression = createColorProgression(20);

    }

    @Override
    public void dispose() {

        if (this.fadeTask != null) {

            if (this.progressionRunning) {

                this.fadeTask.cancel();
                progressionRunning = false;

            }

            this.fadeTask = null;

        }

        if (this.progressionTask != null) this.progressionTask = null;

        if (this.progression != null) this.progression.clear();

        this.scrolledAway = false;

        super.dispose();

        this.disposed = true;

    }

    private List<Double> createColorProgression(int transparencyIncrements) {

        try {

            // With 20 increments the step is 0.05f, which is widened to double. iterate then
            // yields 1.0, about 0.95, and so on; limit keeps 20 of those values, down to about
            // 0.05. Appending 0.0 makes 21 entries, at indexes 0 to 20.
            float increment = 1.0f / transparencyIncrements;
            DoubleStream increments = DoubleStream.iterate(1, i -> i - increment);
            List<Double> progressionList = increments.limit(transparencyIncrements)
                    .boxed()
                    .collect(Collectors.toList());
            progressionList.add(0.0);

            return progressionList;

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardScrollTopButton.createColorProgression() - ");

        }

        // null is returned only if building the list failed; later uses of progression then throw
        // inside their own catch blocks.
        return null;

    }

    @Override
    protected void paintComponent(Graphics graphics) {

        super.paintComponent(graphics);

        try {

            // Until setFont or applyColor has built fadeImage, only the base painting is drawn.
            if (this.fadeImage == null) return;

            // Drawing goes through a copy of the graphics, so the alpha composite does not leak
            // into painting done later with the caller's graphics.
            Graphics2D g2 = (Graphics2D) graphics.create();
            // Index 0 draws the arrow fully opaque and index 20 draws it fully transparent.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.progression.get(this.progressionIndex).floatValue()));
            g2.drawImage(this.fadeImage, 0, 0, null);
            g2.dispose();

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardScrollTopButton.paintComponent() - ");

        }

    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {

        // scrollbar values changed, i.e. table was scrolled...

        try {

            // ... show button once scrolled away from the top
            this.scrolledAway = e.getValue() > 0;
            setVisible(this.scrolledAway);

            if (this.scrolledAway && !this.progressionRunning) {

                // The arrow stays opaque for 6000 ms before the pulsing begins.
                startProgression(6000);

            } else if (!this.scrolledAway) {

                cancelProgression();

            }

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardScrollTopButton.adjustmentValueChanged() - ");

        }

    }

    @Override
    protected void onPress() {

        try {

            // The action fires first, and then the button hides. It becomes visible again on the
            // next adjustment whose value is above 0.
            fireAction();

            // hide button after press
            setVisible(false);

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardScrollTopButton.button_mousePressed() - ");

        }

    }

    @Override
    public void setButtonColor(Color color) {

        super.setButtonColor(color);

        // A fresh 21-entry list replaces the old one, so the current index stays in range. The
        // fade image was already re-tinted by applyColor during super.setButtonColor.
        this.progression = createColorProgression(20);

    }
    
    private ScheduledTask createFadeTask() {

        return new ScrollTopFadeTask(this);

    }

    private RunnableTask createProgressionTask() {

        return new ScrollTopProgressionTask(this);

    }

    final void performTransparencyProgression() {

        // Ticks that were already queued when dispose ran are dropped here.
        if (this.disposed) return;

        try {

            // increase or decrease index according to increment
            this.progressionIndex += this.progressionStep;
            
            // triggers paintComponent
            repaint();

            // Trace: the step is +1 from index 0, so the index climbs to 20, where the step flips
            // to -1; it then falls back to 0 and flips again. The alpha therefore goes from 1.0 to
            // 0.0 and back over 40 ticks, which is 6000 ms at 150 ms per tick.
            if (this.progressionIndex == this.progression.size() - 1 || this.progressionIndex == 0) {

                // if maximum or minimum index reached, change integer incrementation to decrementation and vice versa
                this.progressionStep *= -1;

            }

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardScrollTopButton.performTransparencyProgression() - failed for " + this);

            // On failure the timer is stopped, so a failing tick does not repeat every 150 ms.
            if (this.progressionRunning && this.fadeTask != null) {

                fadeTask.cancel();
                this.progressionRunning = false;

            }

        }

    }

    @Override
    protected void onEnter() {

        // cancel animation while mouse hovers over button
        cancelProgression();

    }

    @Override
    protected void onExit() {

        if (this.scrolledAway) {

            // restart animation immediately while still scrolled away
            if (!this.progressionRunning) startProgression(0);

        }

    }

    private void startProgression(int initialDelay) {

        try {

            // A new fade task is created on each start. Callers reach this only when
            // progressionRunning is false, so any earlier task has already been cancelled.
            this.fadeTask = createFadeTask();

            // transparency animation now running
            this.progressionRunning = true;

            // repeat every 150 ms
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this.fadeTask, initialDelay, 150L);

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardScrollTopButton.startTransparencyProgression() - ");

        }

    }

    private void cancelProgression() {

        try {

            if (this.progressionRunning && this.fadeTask != null) {

                this.fadeTask.cancel();
                // Resetting the index to 0 and the step to +1 makes the next start begin opaque
                // and fade out first.
                this.progressionStep = 1;
                this.progressionIndex = 0;
                this.progressionRunning = false;

                // triggers paintComponent, resetting button to opaque
                repaint();

            }

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardScrollTopButton.cancelTransparencyProgression() - ");

        }

    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        try {

            sb.append("CardScrollTopButton [currentTransparencyIndex=");
            sb.append(this.progressionIndex);
            sb.append(", transparency=");
            // This shows the alpha of the button color, not the current animation alpha. After
            // dispose getColor returns null, and the catch reports the error while the partial
            // text is still returned.
            sb.append(getColor().getAlpha());
            sb.append(", timerTaskRunning=");
            sb.append(this.progressionRunning);
            sb.append("]");

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardScrollTopButton.toString() - ");

        }

        return sb.toString();

    }

    @Override
    public void setFont(Font f) {

        super.setFont(f);

        updateFadeImage();

    }

    @Override
    void applyColor(Color color) {

        super.applyColor(color);

        updateFadeImage();

    }

    private void updateFadeImage() {
    
        // size of button plus 2 determines icon size, scaled proportionally
        ImageIcon icon = IconLoader.loadIconScaled("Increase Large", getPreferredSize().width + 2);

        this.fadeImage = ImageTools.colorizeIcon(icon, getColor() != null ? getColor() : Color.WHITE).getImage();

    }

}
