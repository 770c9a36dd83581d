/*
 * Header panel for a deviation column that keeps its controller and the TickOffset model passed
 * in; the model may be null, unlike the controller, which is checked.
 */
package CVS.positions.monitor;

import CVS.volatility.TickOffset;
import CVS.orderentry3.HeaderPanel;

import java.util.Objects;

class DeviationHeader extends HeaderPanel
// ------------------------------------
{
		private TickOffset model;
		final OpmContentPane controller;

		public DeviationHeader(OpmContentPane controller, String type, TickOffset m) {
				super(type);

				Objects.requireNonNull(controller);
				this.controller = controller;

				this.model = m;
		}

		public TickOffset getModel()
// -----------------------------
		{
				return model;
		}

}
