package CVS.ladder.view;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Re-lays out and repaints the popup after a size change. fitToContent runs it through
 * invokeNowOrLater.
 */
class PopupRevalidateTask extends RunnableTask {

    final PopupWindow popup;

    PopupRevalidateTask(PopupWindow popup) {
        Objects.requireNonNull(popup);
        this.popup = popup;
    }

    @Override
    public void execute() {
        /* First of all, make sure this window is properly laid out. */
        popup.invalidate();
        popup.validate();
        popup.repaint();
    }

}
