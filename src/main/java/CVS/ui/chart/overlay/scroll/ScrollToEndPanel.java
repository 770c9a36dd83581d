/*
 * Joins a ScrollToEndButton with a ScrollController. The panel owns the button and a tick
 * listener, which it adds to or removes from whichever controller is attached. On each onTick it
 * advances the controller and shows or hides the button from the result. A "Scroll To End" command
 * from the button is passed on to the controller's scrollToEnd. Both onTick and onCommand
 * dereference scrollController, so they need attachController to have run and detachController not
 * yet.
 */
package CVS.ui.chart.overlay.scroll;

import CVS.LifecycleObject;
import CVS.chart.FontSizeController;
import CVS.q.c.layout.Layer;

public class ScrollToEndPanel extends LifecycleObject implements CommandListener {

    private ScrollTickListener itemList;
    private ScrollController scrollController;
    private ScrollToEndButton button;

    public ScrollToEndPanel(FontSizeController fontSizeController) {
        button = new ScrollToEndButton(fontSizeController, this);
        // The same tick listener instance goes to every attached controller, which is why
        // detachController can remove it again.
        itemList = new ScrollTickListener(this);
    }

    @Override
    public void release() {
        if(isReleased2()) {
            return;
        }
        itemList = null;
        button.release();
        super.release();
    }

    public void attachController(ScrollController controller) {
        scrollController = controller;
        controller.addListener(itemList);
    }

    public void detachController(ScrollController controller) {
        controller.removeListener(itemList);
        scrollController = null;
    }

    /**
     * Returns the button itself as the layer that the chart adds.
     */
    public Layer getTrack() {
        return button;
    }

    /**
     * The result of advance becomes the button's enabled state directly.
     */
    void onTick(long now) {
        boolean visible = scrollController.advance(now);
        button.setButtonVisible(visible);
    }

    @Override
    public void onCommand(String command) {
        if ("Scroll To End".equals(command)) {
            scrollController.scrollToEnd();
        }
    }

}
