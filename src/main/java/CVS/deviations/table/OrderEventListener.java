/*
 * Callbacks that receive the affected PositionItem on open, close, update and cancel events.
 */
package CVS.deviations.table;

public interface OrderEventListener
{
	public void onOpen(PositionItem source);
	public void onClose(PositionItem source);
	public void onUpdate(PositionItem source);
	public void onCancel(PositionItem source);
}
