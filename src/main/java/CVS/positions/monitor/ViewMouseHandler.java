package CVS.positions.monitor;

import CVS.orderentry2.AccountDescription;
import CVS.orderentry3.InstrumentType;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.WorkspaceFrame;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handler of the order table, the summary labels and the deviation cells: context menus
 * (the display mode menu on the deviation cells, the order menu elsewhere), the profit/loss
 * details on a double click of a summary label, the cell tooltips while the mouse moves over the
 * table, and the frame's enter/exit notices.
 */
class ViewMouseHandler extends MouseAdapter
// -----------------------------------------
{
		final OpmContentPane controller;
		/** The hosting pane; its workspace frame is looked up on each event, as it is set after the content is built. */
		final AbstractContentPane frame;

		ViewMouseHandler(OpmContentPane controller, AbstractContentPane frame) {
				Objects.requireNonNull(controller);
				this.controller = controller;
				this.frame = frame;
		}

		@Override
		public void mousePressed(MouseEvent e)
// ------------------------------------
		{
				if (e.isPopupTrigger())
				{
						showPopup(e);
				}
		}

		@Override
		public void mouseReleased(MouseEvent e)
// -------------------------------------
		{
				if (e.isPopupTrigger())
				{
						showPopup(e);
				}
		}

		@Override
		public void mouseClicked(MouseEvent e)
// ------------------------------------
		{
				if (e.getClickCount() != 2 || e.isPopupTrigger())
				{
						return;
				}
				Object source = e.getSource();
				InstrumentType type = null;
				if (source == controller.futuresProfitLabel)
				{
						type = InstrumentType.FUTURES;
				}
				else if (source == controller.optionsProfitLabel)
				{
						type = InstrumentType.OPTIONS;
				}
				else if (source == controller.stocksProfitLabel)
				{
						type = InstrumentType.STOCKS;
				}
				else if (source == controller.netProfitLabel)
				{
						type = InstrumentType.ALL;
				}
				if (type != null)
				{
						AccountDescription account = controller.getSelectedAccount();
						controller.showProfitLossDetails(account != null ? account.getId() : null, type);
				}
		}

		@Override
		public void mouseMoved(MouseEvent e)
// ----------------------------------
		{
				if (e.getSource() == controller.table.getTable())
				{
						controller.updateTooltip(e.getPoint());
				}
		}

		@Override
		public void mouseEntered(MouseEvent e)
// ------------------------------------
		{
				WorkspaceFrame workspaceFrame = frame == null ? null : frame.getFrameReference();
				if (workspaceFrame != null)
				{
						workspaceFrame.onMouseEnter();
				}
		}

		@Override
		public void mouseExited(MouseEvent e)
// -----------------------------------
		{
				if (e.getSource() == controller.table.getTable())
				{
						controller.hideTooltips();
				}
				WorkspaceFrame workspaceFrame = frame == null ? null : frame.getFrameReference();
				if (workspaceFrame != null)
				{
						workspaceFrame.onMouseExit();
				}
		}

		/**
		 * The current delta, worst case loss and deviation cells get the display mode menu, checked
		 * at the stored aggregate mode; any other source gets the order menu.
		 */
		private void showPopup(MouseEvent e)
// ---------------------------------
		{
				controller.hideTooltips();
				Object source = e.getSource();
				if (source == controller.currentDelta || source == controller.worstCaseLoss
								|| controller.minusDeviations.indexOf(source) >= 0 || controller.plusDeviations.indexOf(source) >= 0)
				{
						controller.updateAggregateMenu(false);
						controller.popupMenu.show((Component) source, e.getX(), e.getY());
				}
				else
				{
						controller.showContextMenu(e, false);
				}
		}
}
