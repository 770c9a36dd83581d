/*
 * Forwards the key of each newly selected combo item, a type name such as "Daily", to the owner's
 * updateForType; command events are ignored.
 */
package CVS.chart;

import CVS.AppContext;
import CVS.tabs.CommandListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

class TypeSelectionListener implements CommandListener, ItemListener {
    final ResolutionPanel owner;

    TypeSelectionListener(ResolutionPanel owner) {
	    Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handle(Object e) {
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    	try {
        	// Only SELECTED events act, so deselecting the old item does nothing, and any
        	// throwable is reported instead of propagating.
        	if(e.getStateChange() == ItemEvent.SELECTED) {
                String charttype =  ((ChartTypeItem)e.getItem()).getKey();
				owner.updateForType(charttype);
        	}
		} catch(Throwable t) {
			AppContext.ErrorReporter.report(t, getClass());
        }
    }
}
