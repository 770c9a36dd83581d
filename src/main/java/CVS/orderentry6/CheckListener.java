/*
 * Forwards each checkbox click to the panel, which refreshes enabled controls and then updates the
 * matching resolver's flag.
 */
package CVS.orderentry6;

import java.util.Objects;

class CheckListener implements CVS.ComponentsV2.listener.CheckListener {

    final OrderEntryPanel panel;

	CheckListener(OrderEntryPanel panel) {
		Objects.requireNonNull(panel);
		
		this.panel = panel;
	}

	@Override
	public void checkPerformed(String command, boolean selected){
		
        panel.updateEnabledState();
        panel.handleControl(command);
    }
}
