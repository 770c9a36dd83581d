/*
 * Popup showing the distinct values of one attribute, loaded from a FilterManager2 while the
 * dialog is built, from which the user picks one. Confirmation comes from Ok or from a double
 * click, which DoubleClickListener handles by setting the package-visible confirmed flag and
 * hiding the popup. Callers then read isConfirmed and getSelectedValue.
 */
package CVS.G.f.a.orderentry;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.G.filter.manager.FilterManager2;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;

class PossibleValuesDialog extends PopupContent
{

	private ValueListModel values;
	private OkCancelPane buttonPanel;
	private ActionValueList valueList;
	private String attribute;
	private FilterManager2 valueSource;

	// make those values available from the outside
	boolean confirmed;

	public PossibleValuesDialog(String attribute, FilterManager2 valueSource)
	{
		setTitle(Messages.getMessage("OrderEntry", "Possible Values"));
		confirmed = false;

		buttonPanel = new OkCancelPane(JButton.HORIZONTAL, 5);
		buttonPanel.addCommandListener(getCommandListener());

		this.attribute = attribute;
		this.valueSource = valueSource;

		// attribute and valueSource must be set before this call, because buildLayout reads both
		// to load the values.
		buildLayout();
	}

	@Override
	public void cleanup()
	{
		buttonPanel.removeCommandListener(getCommandListener());
		buttonPanel.cleanup();

		// Disposes the list, empties the values and drops the source and attribute, so the dialog
		// is not rebuilt from them afterwards.
		valueList.dispose();
		values.items.clear();

		valueSource = null;
		attribute = null;

		super.cleanup();
	}

	private void buildLayout()
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		AutoSizeLabel label = new AutoSizeLabel(Messages.getMessage(
				"OrderEntry",
				"Possible Values"));
		label.setAlignmentX(LEFT_ALIGNMENT);
		label.setFont(font);

		// put list of values into list model

		values = new ValueListModel();
		Iterator iter = this.valueSource.
				getDistinctValues(this.attribute).iterator();

		String current;
		// Each value is kept as its toString text, so the list and getSelectedValue deal only in
		// strings. A null iterator ends the loop at once.
		while (iter != null && iter.hasNext())
		{
			current = iter.next().toString();
			values.items.add(current);
		}

		// build list

		valueList = new ActionValueList("");
		valueList.setModel(values);
		// Preselects the first row, so Ok without a click returns the first value. Any Throwable
		// from this is swallowed.
		try
		{
			valueList.setSelectedIndex(0);
		}
		catch (Throwable th)
		{
		}

		JScrollPane pane = new JScrollPane(valueList,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// add listener for double click

		valueList.addMouseListener(new DoubleClickListener(this));

		panel.add(Box.createVerticalStrut(5));
		panel.add(label);
		panel.add(Box.createVerticalStrut(5));
		panel.add(pane);
		panel.add(Box.createVerticalStrut(5));

		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	protected void onCommand(String string)
	{
		// Ok and Cancel both hide the popup, setting confirmed to true or false; other commands go
		// to the base class.
		if (string.equals("Ok"))
		{
			confirmed = true;
			hidePopup();
		}
		else if (string.equals("Cancel"))
		{
			confirmed = false;
			hidePopup();
		}
		else
		{
			super.onCommand(string);
		}
	}

	/**
	 * Runs before each showing, so an earlier confirmation is cleared.
	 */
	@Override
	protected void beforeShow()
	{
		// make sure, result is not confirmed
		confirmed = false;
		super.beforeShow();
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}

	public String getSelectedValue()
	{
		// Starts as the empty string, so the result is never null; with no row selected, as with
		// an empty list, "" is returned.
		String result = "";

		int index = valueList.getSelectedIndex();
		if (index != -1)
		{
			result = this.values.getItem(index).toString();
		}

		return result;
	}

}
