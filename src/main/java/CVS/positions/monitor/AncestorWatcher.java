package CVS.positions.monitor;

/**
 * Handles the items of the pane's context menu: its own (export, copy, the report views of the
 * current account) and, through OpmOrderMenu, the order entry items of its rows.
 */
class AncestorWatcher extends OpmOrderMenu
// ---------------------------------------------
{
		AncestorWatcher(OpmContentPane controller) {
				super(controller);
		}
}
