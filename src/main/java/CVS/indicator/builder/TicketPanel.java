/*
 * Mirrors an assistant's visibility into a property, setting it to Boolean.TRUE when shown and
 * Boolean.FALSE when hidden.
 */
package CVS.indicator.builder;

import CVS.ui.AssistantCallback;
import CVS.properties.Property;

class TicketPanel implements AssistantCallback {
	private Property property;

	public TicketPanel(IndicatorBuilderPanel owner, Property property) {
		super();
		this.property = property;
	}

	@Override
	public void onShow() {
		property.setValue(Boolean.TRUE);
	}

	@Override
	public void onHide() {
		property.setValue(Boolean.FALSE);
	}
}
