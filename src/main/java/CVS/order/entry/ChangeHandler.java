package CVS.order.entry;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/**
 * Hands every change of the override editor's buttons and fields to the panel, which stores the
 * edited values or opens the override dialog of the button named.
 */
class ChangeHandler implements StringActionListener, ItemListener
{
	final OrderEntryPanel panel;

	ChangeHandler(OrderEntryPanel panel)
	{
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void actionPerformed(String which)
	{
		panel.saveOverride(which);
	}

	// a new order type chosen in one of the type combos
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			panel.saveOverride("comboBox");
		}
	}
}
