/*
 * Chart overlay region holding a single icon button, which sits on top of the chart near the
 * bottom-right corner of the plot area. Its size follows iconSize, which comes from the font-size
 * controller through setValue or applyFont. The hit callbacks pass pointer input to the button and
 * re-place it whenever its pressed state is involved. A hit through hitF sends the "Scroll To End"
 * command to the listener, and layout must run before the position fields hold real values.
 */
package CVS.ui.chart.overlay.scroll;

import CVS.chart.FloatSetting;
import CVS.chart.FontSizeController;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.HitTester;
import CVS.q.c.layout.IconButton;
import CVS.q.c.layout.Placement;
import CVS.q.c.layout.ToggleRegion;
import CVS.util.SwingUtils2;

import java.awt.Graphics;
import java.awt.Rectangle;

class ScrollToEndButton extends ToggleRegion implements FloatSetting {

    private ChartHost target;
    private IconButton button;
    private CommandListener listener;
    private FontSizeController scrollBar;
    /**
     * Size input for layout; it starts at 12 and is replaced by setValue or applyFont.
     */
    private int iconSize;
    private int buttonX;
    private int buttonY;
    private int buttonSize;

    public ScrollToEndButton(FontSizeController scrollBar, CommandListener listener) {
        this.listener = listener;
        iconSize = 12;
        this.scrollBar = scrollBar;
        // The controller registration is undone in release, so every constructed button must be
        // released exactly once to unregister.
        scrollBar.addTarget(this);
        button = new IconButton("Scroll to end large");
        button.setEnabled(true);
        // Only an initial size; layout replaces it from iconSize.
        buttonSize = Math.max(button.getWidth(), button.getHeight());
    }

    @Override
    public void release() {
        // Repeated release calls return here, because the controller and listener have already
        // been cleared to null.
        if(isReleased2()) {
            return;
        }
        scrollBar.removeTarget(this);
        scrollBar = null;
        listener = null;
        button.release();
        super.release();
    }

    public void setButtonVisible(boolean visible) {
        button.setEnabled(visible);
    }

    @Override
    public boolean hitA(int x, int y) {
        boolean handled = false;
        // If the pressed state was set before or is set after the release, updatePosition runs so
        // the pressed enlargement is either applied or removed.
        if(button != null) {
            boolean wasPressed = button.isPressed();
            handled = button.releaseAt(x, y);
            boolean nowPressed = button.isPressed();
            if(wasPressed || nowPressed) {
                updatePosition();
            }
        }
        return handled;
    }

    @Override
    public boolean hitD(int x, int y) {
        boolean handled = false;
        if(button != null) {
            boolean wasPressed = button.isPressed();
            // Same pressed-state handling as hitA.
            handled = button.clickAt(x, y);
            boolean nowPressed = button.isPressed();
            if(wasPressed || nowPressed) {
                updatePosition();
            }
        }
        return handled;
    }

    @Override
    public boolean hitF(int x, int y) {
        boolean handled = false;
        if(button != null) {
            handled = button.isHitDrag(x, y);
        }
        if(handled && listener != null) {
            listener.onCommand("Scroll To End");
        }
        return handled;
    }

    @Override
    public void setHost(ChartHost host) {
        target = host;
    }

    @Override
    public Placement getPlacement() {
        return Placement.ON_THE_TOP;
    }

    @Override
    public void layout() {
        ChartHost host = target;
        if(isReleased2() || host == null) {
            return;
        }
        Rectangle rectangle = host.getChart().getPlotBounds();
        // The button's side is derived from iconSize through SwingUtils2.linearScale with bounds
        // 24 and 48, then truncated to an int.
        buttonSize = (int) SwingUtils2.linearScale(24.0, 48.0, iconSize);
        // Keeps a 5 px gap from the plot's right and bottom edges; for example, plot x 0, width
        // 800 and buttonSize 30 give buttonX 765.
        buttonX = rectangle.x + rectangle.width - buttonSize - 5;
        buttonY = rectangle.y + rectangle.height - buttonSize - 5;
        updatePosition();
    }

    @Override
    public void paint(Graphics graphics) {
        button.paint(graphics);
    }

    @Override
    public HitTester getHitTester() {
        return this;
    }

    @Override
    public void setValue(float f) {
        iconSize = (int) f;
    }

    @Override
    public float getValue() {
        // Returns a fixed 36 no matter what setValue received.
        return 36f;
    }

    @Override
    public void applyFont() {
        if(scrollBar != null) {
            iconSize = (int) scrollBar.getSize();
        }
    }

    private void updatePosition() {
        if (button == null) {
            return;
        }
        int size = buttonSize;
        int x = buttonX;
        int y = buttonY;
        // a pressed button grows by 4 px toward the top left
        if (button.isPressed()) {
            size += 4;
            x -= 4;
            y -= 4;
        }
        // The threshold is checked after the press growth: a side of 28 gives the small label when
        // idle, and 32 gives the large label when pressed.
        String label = size >= 32 ? "Scroll to end large" : "Scroll to end small";
        button.setLabel(label);
        button.setSize(size, size);
        button.setLocation(x, y);
    }
}
