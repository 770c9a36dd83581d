/*
 * Shows a popup with a waiting message. It reads a descriptor to choose between two looks: a
 * painted logo with the message panel below it, or gradient artwork behind the message. The
 * constructor builds the children, sets the size and colors, and marks the gradient for painting.
 * refresh() queues a WindowRefresher that rebuilds the content in the same way. Left-button press,
 * drag and release events move the popup on screen. The descriptor is released together with the
 * window. When the owner is attached, an animation task is scheduled before each show and
 * cancelled on release.
 */
package CVS.ComponentsV2.state;

import CVS.ProductConfig;
import CVS.IconLoader;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;
import CVS.util.TaskSchedulerHolder;
import CVS.util.ThreadSupport;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Popup that displays a waiting message, either below a logo or over a
 * gradient background. It can be dragged with the left mouse button.
 */
public class WaitingWindow extends PopupContent implements MouseListener, MouseMotionListener {

    /**
     * Owned by this window; release() releases it, so the caller must not keep using it
     * afterwards.
     */
    private WaitingWindowDescriptor descriptor;

    /**
     * Distance, in screen pixels, from the popup's top-left corner to the point where the left
     * button was pressed; reset to 0 on release.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Set by triggerGradientUpdate and cleared by updateGradient, so the gradient shapes are
     * rebuilt at most once per change, on the next paint, at the size current then.
     */
    private boolean gradientDirty;
    private GradientPaint backgroundGradient;
    private GradientPaint titleGradient;
    /**
     * Clip rectangle for the title area and the ellipse drawn inside it; both are derived from the
     * window size in updateGradient.
     */
    private Rectangle2D r2d;
    private Ellipse2D circle2d;

    /**
     * The same font is used to render the labels and to measure text in measureMessageWidth, so
     * line splitting matches what is drawn.
     */
    private Font messageFont;
    /**
     * Exists only when the descriptor reports an attached owner; scheduled in beforeShow and
     * cancelled and cleared in release.
     */
    private AnimationTask animTask;
    /**
     * True only between a left-button press and its release; drag events outside that span are
     * ignored.
     */
    private boolean processingMouseGesture;

    /**
     * Creates a waiting window for the given descriptor.
     */
    public WaitingWindow(WaitingWindowDescriptor descriptor) {
        this.descriptor = descriptor; // takes ownership

        dragOffsetX = dragOffsetY = 0;

        // The message font follows the configured language, in the Arial family at size 12, plain
        // style, and must be set before rebuildContent measures and renders text.
        messageFont = FontFactory.getFontByLanguage(ProductConfig.getLanguage(), FontFamily.FAMILY_ARIAL, 12, FontStyle.STYLE_PLAIN);

        // Builds the children, size, colors and borders first; the gradient step then only marks
        // the background for repainting, and does nothing when a logo is shown.
        rebuildContent();
        triggerGradientUpdate();

        addMouseListener(this);
        addMouseMotionListener(this);

        // With no owner the factory detaches the owner, so windows without an owner get no
        // animation task.
        if (descriptor.isOwnerAttached()) {
            animTask = new AnimationTask(this);
        }
    }

    /**
     * Returns true when the owner, or any component below it, holds focus. A component that is not
     * a container is judged by searching its parent instead. A null owner gives false, and any
     * failure is reported and returns the value found so far.
     */
    final boolean isOwnerFocused(Component owner) {
        boolean isFocused = false;
        try {
            if (owner == null)
                isFocused = false;
            else if (owner.isFocusOwner())
                isFocused = true;
            else if (owner instanceof Container)
                isFocused = containsFocus((Container) owner);
            else
                isFocused = containsFocus(owner.getParent());
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - owner has focus");
        }
        return isFocused;
    }

    /**
     * Searches the whole tree below child, recursing into each nested container. It does not stop
     * at the first match, so the result is true if any node at any depth is the focus owner. A
     * null container gives false.
     */
    private boolean containsFocus(Container child) {
        boolean focused = false;
        try {
            if (child == null)
                focused = false;
            else {
                if (child.isFocusOwner()) {
                    focused = true;
                }
                Component[] cmpArray = child.getComponents();
                for (int i = 0; i < cmpArray.length; ++i) {
                    if (cmpArray[i].isFocusOwner())
                        focused = true;
                    if (cmpArray[i] instanceof Container) {
                        if (containsFocus((Container) cmpArray[i])) {
                            focused = true;
                        }
                    }
                }
            }
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - find focus");
        }
        return focused;
    }

    /**
     * Does nothing when no popup has been created yet.
     */
    void showWindow(boolean visible) {
        try {
            if (getPopup() == null)
                return;
            getPopup().setVisible(visible);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - show waiting window");
        }
    }

    @Override
    public void release() {
        if (canClose())
            return;
        // Releases the owned descriptor and unhooks the mouse listeners before the base class
        // releases the popup itself.
        descriptor.release();
        removeMouseListener(this);
        removeMouseMotionListener(this);
        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }
        super.release();
    }

    /**
     * Removes every child first, so repeated calls from refresh do not stack panels. With a logo,
     * the message sits at the bottom of a BorderLayout, leaving the area above for the logo that
     * paintLogo draws. Without one, a 1x1 grid lets the message fill the window.
     */
    final void rebuildContent() {
        try {
            removeAll();
            if (descriptor == null)
                return;
            if (descriptor.hasLogo()) {
                setLayout(new BorderLayout());
                add(createMessagePanel(), BorderLayout.SOUTH);
            } else {
                setLayout(new GridLayout(1, 1));
                add(createMessagePanel());
            }
            updateSize();
            updateColors();
            revalidate();
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - build content pane");
        }
    }

    /**
     * Splits the message into at most two rows. Whole words move from the end of the first row to
     * the front of the second until the first row fits or has no space left. For "A B C" that is
     * too wide: the second row becomes "C ", then "B C " if "A B" is still too wide, keeping word
     * order and leaving one trailing space. A single long word stays on the first row even if it
     * overflows.
     */
    private ComponentPanel createMessagePanel() {
        ComponentPanel messagePane = new ComponentPanel();
        try {
            messagePane.setLayout(new BoxLayout(messagePane, BoxLayout.Y_AXIS));
            // split the message into a first row that fits and the rest
            String firstRow = "";
            String secondRowRev = "";
            String security = descriptor.getMessage();
            if (security != null)
                firstRow = security;
            while (needsSplit(firstRow) && hasSpaces(firstRow)) {
                secondRowRev = lastWord(firstRow) + " " + secondRowRev;
                firstRow = removeLastWord(firstRow);
            }
            messagePane.add(createMessageLabel(firstRow));
            boolean hasSecondRow = !secondRowRev.equals("");
            boolean hasLogo = descriptor.hasLogo();
            if (hasSecondRow) {
                messagePane.add(createSecondRowLabel(secondRowRev));
            }
            // The padding depends on the layout: 5,8,5,5 with a logo, 7,8,5,5 for a single row
            // without a logo, and no panel border for two rows without a logo.
            if (hasLogo)
                messagePane.setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 5));
            if (!hasLogo && !hasSecondRow)
                messagePane.setBorder(BorderFactory.createEmptyBorder(7, 8, 5, 5));
            // Transparent, so the painted logo background or gradient shows through behind the
            // labels.
            messagePane.setOpaque(false);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - create message panel");
        }
        return messagePane;
    }

    /**
     * A row fits when its measured width is at most 280 pixels. If measuring fails, the failure is
     * reported and false is returned, which stops the split loop.
     */
    private boolean needsSplit(String message) {
        boolean needs = false;
        try {
            if (measureMessageWidth(message) <= 280)
                return needs;
            else
                return true;
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - need to split");
        }
        return needs;
    }

    /**
     * The split loop needs this check, because removeLastWord requires a space in the string.
     */
    private boolean hasSpaces(String message) {
        boolean hasSpaces = false;
        try {
            hasSpaces = message != null && message.indexOf(' ') >= 0;
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - has spaces");
        }
        return hasSpaces;
    }

    /**
     * Mirrors the first-row label: the starting 10 matches the icon-text gap set in
     * createMessageLabel, followed by the icon width and the text width in messageFont. If a step
     * fails, the width summed so far is returned.
     */
    private int measureMessageWidth(String message) {
        int width = 10;
        try {
            width += IconLoader.loadIcon("Preloader 2").getIconWidth();
            width += FallbackFont.getMetrics(messageFont).stringWidth(message);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - calculate message panel width");
        }
        return width;
    }

    /**
     * Precondition: message contains a space; without one, lastIndexOf returns -1 and substring
     * throws.
     */
    private String removeLastWord(String message) {
        return message.substring(0, message.lastIndexOf(" "));
    }

    /**
     * Returns the text after the last space, or the whole string when there is no space.
     */
    private String lastWord(String message) {
        return message.substring(message.lastIndexOf(" ") + 1);
    }

    private javax.swing.JLabel createMessageLabel(String message) {
        JLabel mesgLabel = new javax.swing.JLabel();
        try {
            mesgLabel.setText(message);

            mesgLabel.setFont(messageFont);

            // The first row carries the preloader icon with a 10 pixel gap, which
            // measureMessageWidth includes in its width.
            mesgLabel.setIcon(IconLoader.loadIcon("Preloader 2"));
            mesgLabel.setIconTextGap(10);

        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - create message label");
        }
        return mesgLabel;
    }

    private javax.swing.JLabel createSecondRowLabel(String rest) {
        JLabel mesgLabel = new javax.swing.JLabel();
        try {
            // The leading spaces indent the continuation row, which has no icon, relative to the
            // first row, which starts with the icon.
            mesgLabel.setText("                  " + rest);
            mesgLabel.setFont(messageFont);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - create second row message label");
        }
        return mesgLabel;
    }

    /**
     * Width is at least 300 and height at least 160 with a logo or 50 without, widened to the
     * logo's size if larger. A message that needs splitting adds 8 pixels for the second row.
     * Without a logo and with a long message this gives 300x58. A null message returns before
     * resizing, leaving the previous size.
     */
    private void updateSize() {
        try {
            int width = Math.max(descriptor.getLogoWidth(), 300);
            int height = Math.max(descriptor.getLogoHeight(), (descriptor.hasLogo() ? 160 : 50));
            String msg = descriptor.getMessage();
            if (msg == null)
                return;
            if (needsSplit(msg)) {
                height += 8;
            }
            setSize2(new Dimension(width, height));
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - set size");
        }
    }

    /**
     * The text color is black with a logo and dark gray without one. With a logo the border is a
     * plain gray line; without one a 10 pixel inner padding is added inside it.
     */
    private void updateColors() {
        try {
            boolean hasLogo = descriptor.hasLogo();
            Color fgColor = new Color(32, 32, 32);
            if (hasLogo)
                fgColor = Color.black;
            setForeground(fgColor);
            // Re-applies the current background through the override below, so newly built
            // children receive it too.
            setBackground(getBackground());

            if (hasLogo)
                setBorder(BorderFactory.createLineBorder(Color.GRAY));
            else
                setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - set colors and borders");
        }
    }

    /**
     * Also pushes the color to every descendant, so labels created later follow the window's color
     * after updateColors runs.
     */
    @Override
    public void setForeground(Color c) {
        try {
            super.setForeground(c);
            applyColor(this, c, false);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - set foreground");
        }
    }

    @Override
    public void setBackground(Color c) {
        try {
            super.setBackground(c);
            applyColor(this, c, true);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - set background");
        }
    }

    /**
     * Recursively sets the color on every child at every depth. If the child list shrinks during
     * the loop, the index error is caught and that slot is skipped instead of aborting the walk.
     */
    private void applyColor(Component component, Color color, boolean isBackground) {
        try {
            if (canClose())
                return;
            if (component instanceof Container) {
                Container container = (Container) component;
                Component child = null;
                for (int i = 0; i < container.getComponentCount(); ++i) {
                    try {
                        child = container.getComponent(i);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        continue;
                    }
                    if (isBackground)
                        child.setBackground(color);
                    else
                        child.setForeground(color);
                    applyColor(child, color, isBackground);
                }
            }
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - set color for children");
        }
    }

    /**
     * With a logo, paints the logo. Otherwise the gradient shapes are rebuilt only when marked
     * dirty, using the current size, and then painted.
     */
    @Override
    public void paintComponent(Graphics g) {
        try {
            super.paintComponent(g);
            if (descriptor.hasLogo()) {
                paintLogo(g);
            } else {
                Dimension size = getSize();
                if (gradientDirty) {
                    updateGradient(size);
                }
                paintGradient(g, size);
            }
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - paint component");
        }
    }

    /**
     * Fills the area inside the border with white, then draws the logo one pixel up and left of
     * that area's corner, at its natural size.
     */
    private void paintLogo(Graphics g) {
        try {
            // Fill the logo's place with a white background by hand.
            Insets insets = getInsets();
            g.setColor(Color.WHITE);
            g.fillRect(insets.left, insets.top, getWidth() - insets.left - insets.right,
                    getHeight() - insets.top - insets.bottom);

            g.drawImage(descriptor.getLogo(), insets.left - 1, insets.top - 1, null);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - paint logo");
        }
    }

    /**
     * The antialiasing hint is saved first and restored at the end, so later painting on the same
     * Graphics is unaffected. The title step clips to r2d, fills the title gradient, then fills
     * and strokes the ellipse with the background gradient at width 3. The previous clip is
     * restored afterwards.
     */
    private void paintGradient(Graphics g, Dimension size) {
        try {
            Graphics2D g2d = (Graphics2D) g;
            // paint the background by hand
            Object obj = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (backgroundGradient != null) {
                g2d.setPaint(backgroundGradient);
                g2d.fillRect(0, 0, size.width, size.height);
            }
            if (titleGradient != null) {
                Shape clip = g2d.getClip();
                g2d.setClip(r2d);
                g2d.setPaint(titleGradient);
                g2d.fill(r2d);
                g2d.setPaint(backgroundGradient);
                g2d.setStroke(new BasicStroke(3));
                g2d.fill(circle2d);
                g2d.draw(circle2d);
                g2d.setClip(clip);
            }
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, obj);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - paint gradient");
        }
    }

    /**
     * Derives every shape from size. For 300x50, the background fades left to right from (0,25) to
     * (300,25), from a brighter version of the background color to light gray. The title gradient
     * runs top to middle, from (150,0) to (150,25). The clip rectangle is (150,0,300,25) and the
     * ellipse is (0,0,300,50).
     */
    private void updateGradient(Dimension size) {
        try {
            gradientDirty = false;
            Color bkgr = getBackground();
            Color fadeColor = bkgr.brighter();
            Color col = new Color(200, 200, 200);
            backgroundGradient = new GradientPaint(0, size.height / 2, fadeColor, size.width, size.height / 2, col);
            titleGradient = new GradientPaint(size.width / 2, 0, bkgr, size.width / 2, size.height / 2, col);
            r2d = new Rectangle2D.Double(size.width / 2, 0, size.width, size.height / 2);
            circle2d = new Ellipse2D.Double(0, 0, size.width, size.height);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - update gradient");
        }
    }

    /**
     * Has no effect when a logo is shown, because no gradient is painted then. Otherwise it clears
     * the old gradients and repaints, so paintComponent rebuilds them at the current size.
     */
    final void triggerGradientUpdate() {
        try {
            if (descriptor.hasLogo())
                return;
            gradientDirty = true;
            backgroundGradient = null;
            titleGradient = null;
            repaint();
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - trigger gradient update");
        }
    }

    /**
     * Reloads the content of the window in a 3 step process.
     */
    public void refresh() {
        // Runs later on the event thread via ThreadSupport, so it can be called from the worker
        // thread that changes the message or logo.
        ThreadSupport.invokeLater(new WindowRefresher(this));
    }

    @Override
    public void mousePressed(MouseEvent me) {
        // Only the left button starts a drag; other buttons leave the offsets and the gesture flag
        // unchanged.
        if (!isLeftButton(me)) {
            return;
        }
        try {
            Rectangle r = getWindowBounds();
            Point loc = getLocationOnScreen();
            // Pointer screen position minus the popup's origin. For a popup at x 100, a component
            // at screen x 101 and a click at x 20, the offset is 101+20-100 = 21.
            dragOffsetX = loc.x + me.getX() - r.x;
            dragOffsetY = loc.y + me.getY() - r.y;

            processingMouseGesture = true;
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - mouse pressed");
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        if (!isLeftButton(me)) {
            return;
        }
        dragOffsetX = dragOffsetY = 0;

        processingMouseGesture = false;
    }

    @Override
    public void mouseClicked(MouseEvent me) {
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mouseMoved(MouseEvent me) {
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        if (!processingMouseGesture) {
            return;
        }
        try {
            Rectangle r = getWindowBounds();
            Point loc = getLocationOnScreen();
            // New origin = pointer screen position - stored offset, keeping the size. If the
            // pointer reaches screen x 150 with offset 21, the popup moves to x 129, so the
            // grabbed point stays under the pointer.
            setWindowBounds(loc.x + me.getX() - dragOffsetX, loc.y + me.getY() - dragOffsetY, r.width, r.height);
        } catch (Throwable problem) {
            ErrorReporter.report(problem, getClass(), "CVSWaitingWindow - mouse dragged");
        }
    }

    private boolean isLeftButton(MouseEvent me) {
        if (me == null)
            return false;
        int button = me.getModifiers();
        // True only when the BUTTON1_MASK bit is set in the modifiers: OR-ing in a bit that is
        // already set leaves the value unchanged.
        return (button | InputEvent.BUTTON1_MASK) == button;
    }

    /**
     * Returns the preferred size, with a height of at least 50 pixels.
     *
     * @return the preferred container dimensions
     */
    @Override
    public Dimension getPreferredSize() {
        // Keeps the layout's preferred width and raises the height to at least 50.
        Dimension userSet = super.getPreferredSize();
        userSet.height = Math.max(userSet.height, 50);
        return userSet;
    }

    @Override
    protected void beforeShow() {
        super.beforeShow();
        // Starts the animation through the default scheduler group with 0 and 300 as its timing
        // arguments, only for windows with an attached owner.
        if (animTask != null)
            TaskSchedulerHolder.getInstance().getDefaultGroup().schedule(animTask, 0, 300);
    }

    final Component getOwnerComponent() {
        return (descriptor != null ? descriptor.getOwner() : null);
    }
}
