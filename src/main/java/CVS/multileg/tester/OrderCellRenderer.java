/*
 * Renders each scenario in the tester's list by its name in the plain default font; the superclass
 * call first applies the usual selection and focus colors, and values that are not scenarios keep
 * its default text.
 */
package CVS.multileg.tester;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class OrderCellRenderer extends DefaultListCellRenderer
{
	final MultiLegOrdersTester owner;

	OrderCellRenderer(MultiLegOrdersTester ownerIn)
	{
		super();
		owner = Objects.requireNonNull(ownerIn);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int itemIndex, boolean isSelected, boolean hasFocus)
	{
		super.getListCellRendererComponent(list, value, itemIndex, isSelected, hasFocus);
		if (value instanceof MultiLegScenario scenario)
		{
			String text = scenario.getName();
			setFont(getFont());
			setText(text);
		}

		return this;
	}

	/**
	 * Fixed plain default font, so setFont calls do not change what getFont reports.
	 */
	@Override
	public Font getFont()
	{
		return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	}
}
