/*
 * Runs the owner panel's rebuildAllIndicators as the work of a WaitingThread bound to the given
 * component and name, reaching the panel through the ancestor listener that starts it.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.state.WaitingThread;

import java.awt.Component;

class ContentLoadingThread extends WaitingThread {

    final LoadOnAncestorListener owner;

    ContentLoadingThread(LoadOnAncestorListener owner, Component component, String name) {
        super(component, name);
        this.owner = owner;
    }

    @Override
    public void doWork() {
        owner.owner.rebuildAllIndicators();
    }
}
