package CVS.priceselector;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A scroll arrow above or below the price ladder. Pressing it fires its name to the listeners at
 * once and then every 500 ms until the mouse is released or leaves the pad.
 */
abstract class ArrowPad extends TransparentPanel {

    private String name;                    // passed to the listeners on each repeat
    private SelectorConfig config;
    private boolean scrollEnabled;
    private boolean pressed;
    private ScrollThread scrollThread;
    private ArrowMouseHandler mouseHandler;
    private ObjectList listeners;           // List<StringActionListener>

    ArrowPad(String name) {
        this.name = name;
        this.listeners = new ObjectList(1);
        this.setPreferredSize(new Dimension(10, 12));
        this.mouseHandler = new ArrowMouseHandler(this);
        this.addMouseListener(this.mouseHandler);
    }

    @Override
    public void destroy() {
        if (this.canClose()) {
            return;
        }
        this.stopScrolling();
        this.removeMouseListener(this.mouseHandler);
        this.listeners.release();
        super.destroy();
    }

    /**
     * Paints the arrow shape; the offsets move it by one pixel while the pad is pressed.
     */
    protected abstract void paintArrow(Graphics graphics, int offsetX, int offsetY);

    SelectorConfig getConfig() {
        return this.config;
    }

    void update(SelectorConfig config) {
        this.config = config;
        this.repaint();
    }

    /**
     * A disabled pad draws no arrow and does not scroll.
     */
    void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
        if (!enabled) {
            this.stopScrolling();
        }
        this.repaint();
    }

    public void addListener(StringActionListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(StringActionListener listener) {
        this.listeners.removeIdentity(listener);
    }

    final void startScrolling() {
        if (!this.scrollEnabled) {
            return;
        }
        this.stopScrolling();
        this.pressed = true;
        this.scrollThread = new ScrollThread(this);
        this.scrollThread.start();
        this.repaint();
    }

    final void stopScrolling() {
        this.pressed = false;
        ScrollThread thread = this.scrollThread;
        this.scrollThread = null;
        if (thread != null) {
            thread.markFinished();
            thread.interrupt();
        }
        this.repaint();
    }

    /**
     * Called on the event thread by the scroll thread for each repeat.
     */
    final void fireRepeat() {
        if (!this.scrollEnabled) {
            this.stopScrolling();
            return;
        }
        try {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((StringActionListener) this.listeners.get(i)).actionPerformed(this.name);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - scroll pad - notify listeners");
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (this.scrollEnabled && this.config != null) {
            int offset = this.pressed ? 1 : 0;
            this.paintArrow(g, offset, offset);
        }
    }
}
