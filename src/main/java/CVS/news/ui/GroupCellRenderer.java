/*
 * Renders the entries of both lists in a GroupListPanel, drawing Category-type news items in a
 * bold variant of the list font and every other value in the default style.
 */
package CVS.news.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Cell renderer for the NewsItem inner panes; category groups are shown in bold.
 */
class GroupCellRenderer extends DefaultListCellRenderer
{
	GroupCellRenderer(final GroupListPanel group)
	{
		super();
		this.group = Objects.requireNonNull(group);
	}

	/**
	 * Derived lazily on first render from the font the superclass just applied to the label, then
	 * reused for every later cell.
	 */
	private Font        boldFont = null;

	final GroupListPanel group;

	@Override
	public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean hasFocus)
	{
		final JLabel result = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);

		if ( boldFont == null)
			boldFont = FontFactory.deriveFontByStyle(getFont(), FontStyle.STYLE_BOLD);

		if ( value instanceof NewsItem )
		{
			final NewsItem ng = (NewsItem)value;

			// Only the bold case sets a font here, because the superclass call has already reset a
			// reused label to the list font.
			if (ng.getType () == NewsGroup.Category )
			{
				result.setFont(boldFont);
			}
		}

		return result;
	}
}
