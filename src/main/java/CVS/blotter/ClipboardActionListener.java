/*
 * Routes popup-menu events to the panel, and only the "Copy to clipboard" action starts copying
 * the table's selected cells.
 */
package CVS.blotter;

import java.util.Objects;

class ClipboardActionListener implements EventHandler
{
	final TabularTradeBlotterPanel panel;

	ClipboardActionListener(TabularTradeBlotterPanel panel)
	{
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void handle(PreferenceEvent result)
	{
		if(result.getAction().equals("Copy to clipboard"))
		{
			panel.onShow2();
		}
	}
}
