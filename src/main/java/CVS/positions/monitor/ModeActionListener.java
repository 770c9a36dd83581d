/*
 * Maps a menu action command to a display mode and applies it to whichever part of the content
 * pane opened the popup menu. The order table sets the model's display mode, saves it as the
 * deviation content setting and refreshes; the delta, worst-case-loss and deviation headers
 * instead save it as the aggregate deviation setting and update the aggregate deviation.
 */
package CVS.positions.monitor;

import CVS.q.u.v.opm.DisplayMode;
import CVS.deviations.table.OrderTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ModeActionListener implements ActionListener
// ---------------------------------------------
{
		final OpmContentPane controller;

		ModeActionListener(OpmContentPane controller) {
				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		public void actionPerformed(ActionEvent e)
// ----------------------------------------
		{
				// Any command other than the four listed keeps this default, so "Currency" and
				// unknown commands behave alike.
				DisplayMode mode = DisplayMode.PROFIT_LOSS;

				if ("Currency".equals(e.getActionCommand()))
				{
						mode = DisplayMode.PROFIT_LOSS;
				}
				else if ("Ticks".equals(e.getActionCommand()))
				{
						mode = DisplayMode.TICKS;
				}
				else if ("Price".equals(e.getActionCommand()))
				{
						mode = DisplayMode.PRICE;
				}
				else if ("Delta".equals(e.getActionCommand()))
				{
						mode = DisplayMode.DELTA;
				}

				// Exact class comparison: a subclass of OrderTable takes the header branch.
				if (controller.popupMenu.getInvoker().getClass() == OrderTable.class)
				{
						controller.model.setDisplayMode(mode);
						controller.settings.setStringSetting("Deviation content", mode.toString());
						controller.model.refresh();
				}
				else
				{
						boolean refresh = false;
						Component invoker = controller.popupMenu.getInvoker();
						// An invoker matching none of these components, such as a header in
						// neither deviation list, leaves refresh false and nothing is saved.
						if (invoker == controller.currentDelta || invoker == controller.worstCaseLoss)
								refresh = true;
						if (!refresh)
						{
								for (int i = 0; i < controller.minusDeviations.size(); i++)
								{
										if (invoker == (DeviationHeader) controller.minusDeviations.get(i))
										{
												refresh = true;
												break;
										}
								}
						}
						if (!refresh)
						{
								for (int i = 0; i < controller.plusDeviations.size(); i++)
								{
										if (invoker == (DeviationHeader) controller.plusDeviations.get(i))
										{
												refresh = true;
												break;
										}
								}
						}

						if (refresh)
						{
								controller.settings.setStringSetting("Aggregate deviation content", mode.toString());
								controller.updateAggregateDeviation();
						}
				}
		}
}
