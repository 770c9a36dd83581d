/*
 * Any Throwable from handleAction, errors included, is caught and passed to ErrorReporter, so a
 * failing action never propagates back into the toolbar.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Forwards toolbar actions to the panel and reports creation and finalization of each instance to
 * InstanceMonitor.
 */
class OwnerActionListener implements StringActionListener {

    final IndicatorPropertiesPanel owner;

    public OwnerActionListener(IndicatorPropertiesPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
    }

    /**
     * Runs only if and when the garbage collector reclaims the instance, so the release report can
     * lag or never arrive.
     */
    @Override
    protected void finalize() throws Throwable {
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }

    @Override
    public void actionPerformed(String action) {
        try {
            owner.handleAction(action);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }

}
