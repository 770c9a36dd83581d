/*
 * Callbacks for pricing changes: entries or positions added and removed, one node's Greeks updated
 * through Position2.setGreeks, and risk snapshot events.
 */
package CVS.q.v.positions;

import CVS.orderentry2.NetPosition;
import CVS.pricing.columns.PositionEntry;

public interface PricingListener {

	public void onRequestsChanged(PositionRiskModel factory, PositionEntry[] added, PositionEntry[] removed);

	public void onPositionsChanged(ProductPositionManager model, NetPosition[] added, NetPosition[] removed);

	public void onNodeChanged(Position2 node);

	public void onEvent(RiskSnapshot event);

}
