package CVS.ui.chart.overlay.scroll;

import CVS.ComponentsV2.listener.TimerListener;

/**
 * The ScrollController listener of a ScrollToEndPanel: each time report from the controller
 * becomes a tick of the panel, which then shows or hides its button.
 */
class ScrollTickListener implements TimerListener {

    final ScrollToEndPanel owner;

    ScrollTickListener(ScrollToEndPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(long time) {
        owner.onTick(time);
    }

    @Override
    public void onStop(long time) {
        owner.onTick(time);
    }

    @Override
    public void onElapsed(long elapsedTime) {
        // only the reported times drive the button
    }

    @Override
    public void onLevel(int level) {
    }

    @Override
    public void onRange(int current, int max) {
    }
}
