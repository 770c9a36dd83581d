/*
 * Turns tab selection changes into a deferred TabSelectedTask for the pane, ignoring events raised
 * while the pane has updatingSelection set.
 */
package CVS.quotes.ui;

import CVS.util.SwingUtils;

import javax.swing.event.ChangeEvent;

class TabChangeListener extends CVS.ComponentsV2.listener.ChangeListenerAdapter {
	
	final QuotesPagesPane host;
	
	TabChangeListener(QuotesPagesPane host) {
		super();
		if (host==null) {
			throw new NullPointerException();
		}
		
		this.host = host;
	}
	
	@Override
	public void handleStateChanged(ChangeEvent e) {
		if (this.host.updatingSelection) {
			return;
		}
		SwingUtils.invokeLater(new TabSelectedTask(this.host));
	}
	
}
