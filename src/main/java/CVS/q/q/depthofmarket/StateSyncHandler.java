/*
 * On refresh, copies the header renderer's bid and ask sources into the label modes of the bid and
 * ask order models.
 */
package CVS.q.q.depthofmarket;

import CVS.enlt.RefreshCallback;

import java.util.Objects;

class StateSyncHandler implements RefreshCallback {
	final DomTable host;

	StateSyncHandler(final DomTable table) {
		host = Objects.requireNonNull(table);
	}

	@Override
	public void refresh() {
		host.bidOrderModel.setLabelMode(host.headerRenderer.getBidSource());
		host.askOrderModel.setLabelMode(host.headerRenderer.getAskSource());

	}
}
