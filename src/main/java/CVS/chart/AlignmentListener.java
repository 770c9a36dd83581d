/*
 * Relays a radio button's action to the owning alignment panel, which then rechecks whether its
 * hours field should be enabled.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class AlignmentListener implements StringActionListener {
	final SessionAlignmentPanel owner; //This reference
	
	AlignmentListener(final SessionAlignmentPanel owner) { //constructor
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void actionPerformed(String buttonLabel) {
		owner.updateHoursEnabled(); //redirect call
	}
}
