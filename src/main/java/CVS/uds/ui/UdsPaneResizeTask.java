/*
 * A deferred task that fits the legs editor's scroll area to the builder pane. The area gets the
 * editor's preferred height plus 5, capped at the pane height minus the button bar's preferred
 * height minus 58. It does nothing while the pane has no height or any part it reads is null. It
 * then revalidates so the pane lays out again.
 */
package CVS.uds.ui;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.awt.Dimension;
import java.util.Objects;

class UdsPaneResizeTask extends RunnableTask {
	
	final UdsBuilderPane pane;
	
	UdsPaneResizeTask(UdsBuilderPane pane) {
		this.pane = Objects.requireNonNull(pane);
	}
	
	@Override
	protected void execute() {
		
		try {	
			if (pane.getHeight() == 0) {
				return;
			}

			if (pane.strategyEditor == null) {
				return;				
			}

			if (pane.entryScroll == null) {
				return;
			}

			if (pane.buttonBar == null) {
				return;
			}

			int prefHeight = pane.strategyEditor.getPreferredSize().height;
			// With a pane 600 high and a bar 40 high, the cap is 502. An editor 300 high gets 305,
			// and one 700 high gets 502 and scrolls.
			int maxHeight = pane.getHeight() - pane.buttonBar.getPreferredSize().height - 58;

			if (prefHeight > maxHeight) {			
				pane.entryScroll.setPreferredSize(new Dimension(pane.entryScroll.getPreferredSize().width, maxHeight));
			} 

			else {
				pane.entryScroll.setPreferredSize(new Dimension(pane.entryScroll.getPreferredSize().width, prefHeight + 5));				
			}

			pane.entryScroll.invalidate();
			// The scroll pane is a validate root, so the pane lays out again for its new height.
			pane.revalidate();
		}
		
		catch (Throwable e) {
			// A failure is reported and leaves the earlier sizes in place.
			ErrorReporter.report(e, getClass(), "Strategy Builder - update UDS pane size");		
		}		
	}
}
