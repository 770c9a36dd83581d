/*
 * Merges two pointer sources into one inside or outside state: hover over the ChainPane, reported
 * by the tracker, and pointer over a dropdown pad, reported by the delegate. Observers hear
 * onEnter when hovered or focused first becomes true; a change to false only queues exitCheck
 * through SwingUtils.invokeLater, so leaving the pane for a pad sends no exit. Both notices are
 * skipped while the pane's isAnyOpen() is true.
 */
package CVS.chainpanel;

import CVS.LifecycleObject;
import CVS.chainpanel.model.DropdownButton;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

class MouseOverMonitor extends LifecycleObject implements DropdownListener {

    // salient

    private ChainPane model;

    /**
     * Listens on the pane and calls onHoverEnter and onHoverExit.
     */
    private ChainPaneMouseOverMonitor tracker;

    /**
     * One shared pad listener, attached to every dropdown button.
     */
    private MouseOverDelegate delegate;

    private ObjectList observers;

    /**
     * hovered tracks the pane and focused tracks a pad; the monitor counts as inside while either
     * is true.
     */
    private boolean hovered, focused;

    /**
     * A single task instance reused for every queued exit check.
     */
    private MouseExitCheckTask exitCheck;

    public MouseOverMonitor(final ChainPane model) {
        this.model = model;

        tracker = new ChainPaneMouseOverMonitor(this, model);

        delegate = new MouseOverDelegate(this);

        exitCheck = new MouseExitCheckTask(this);

        // Starts with room for one observer.
        observers = new ObjectList(1);
    }

    @Override
    public void release() {
        // Release is done once; later calls return here.
        if (isReleased2()) return;

        observers.release();

        tracker.release();
        delegate.release();

        model = null;

        super.release();
    }

    @Override
    public void attach(final DropdownButton dropdown) {
        dropdown.addPadListener(delegate);
    }

    @Override
    public void detach(final DropdownButton dropdown) {
        dropdown.removePadListener(delegate);
    }

    public void refreshTracker() {
        tracker.reset();
    }

    final void onHoverEnter() {
        // Both flags are combined before and after the change, so only a change from outside to
        // inside notifies: with focused already true, entering the pane sends nothing.
        final boolean wasnthovering = (hovered || focused);

        hovered = true;
        final boolean hoveringnow = (hovered || focused);

        if (!wasnthovering && hoveringnow) {
            maybeNotifyEntered();
        }
    }

    final void onHoverExit() {
        final boolean wasHovering = (hovered || focused);

        hovered = false;
        final boolean hoveringnow = (hovered || focused);

        // The exit is not sent now but re-checked later, and a pad entry or pane re-entry in
        // between keeps it from being sent.
        if (wasHovering && !hoveringnow) {
            SwingUtils.invokeLater(exitCheck);
        }
    }

    final void onFocusGain() {
        final boolean wasnthovering = (hovered || focused);

        focused = true;
        final boolean hoveringnow = (hovered || focused);

        // Same transition rule as onHoverEnter, driven by pads.
        if (!wasnthovering && hoveringnow) {
            maybeNotifyEntered();
        }
    }

    final void onFocusLoss() {
        final boolean wasHovering = (hovered || focused);

        focused = false;
        final boolean hoveringnow = (hovered || focused);

        // Same deferred check as onHoverExit.
        if (wasHovering && !hoveringnow) {
            SwingUtils.invokeLater(exitCheck);
        }
    }

    private void maybeNotifyEntered() {
        if (!(hovered || focused)) return;

        final ChainPane model = this.model;
        // No enter is reported while the pane's isAnyOpen() is true.
        if (model != null && model.isAnyOpen()) return;

        notifyEntered();
    }

    final void maybeNotifyExited() {
        // Re-reads the flags at run time, so hover or focus regained since the check was queued
        // cancels the exit.
        if (hovered || focused) return;

        final ChainPane model = this.model;
        if (model != null && model.isAnyOpen()) return;

        notifyExited();
    }

    public void addObserver(final MouseOverObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(final MouseOverObserver observer) {
        // Removal is by identity, so an equal but distinct observer stays registered.
        observers.removeIdentity(observer);
    }

    private void notifyEntered() {

        // One throwing observer ends the loop, so later observers miss that notice; the error is
        // reported.
        try {

            for (int i = 0; i < observers.size(); i++) {
                final MouseOverObserver list = (MouseOverObserver) observers.get(i);
                list.onEnter();
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - mouse over monitor - notify mouse entered");
        }
    }

    private void notifyExited() {

        try {

            for (int i = 0; i < observers.size(); i++) {
                final MouseOverObserver list = (MouseOverObserver) observers.get(i);
                list.onExit();
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - mouse over monitor - notify mouse exited");
        }
    }
}
