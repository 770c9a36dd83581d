/*
 * Popup listing filter conditions with check boxes, so the user can tick the ones to remove and
 * then press Ok or Cancel. The constructor wires the Ok/Cancel pane to the popup's command
 * listener and builds the list, with FilterListModel supplying both rows and renderer.
 * FilterToggleListener flips a row's box on click. After the popup hides, callers read isConfirmed
 * and, if it is true, getSelectedFilters.
 */
package CVS.G.f.a.orderentry;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.G.f.c.expression.FilterCondition;
import CVS.collections.ObjectList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Enables user to select filters to be removed.
 */
public class FilterRemovalDialog extends PopupContent
{
	FilterListModel model;
	ActionValueList filterList;

	private OkCancelPane buttonPanel;
	private boolean confirmed = false;

	/**
	 * Main constructor
	 *
	 * @param filters iterator over the filters to choose from, of
	 * 		type <code>FilterCondition</code>
	 *
	 * @see FilterCondition
	 */
	public FilterRemovalDialog(Iterator filters)
	{
		// The pane's commands reach onCommand through the popup's command listener; cleanup
		// removes that same listener.
		buttonPanel = new OkCancelPane(JButton.HORIZONTAL, 10);
		buttonPanel.addCommandListener(getCommandListener());

		ObjectList params = new ObjectList(1);
		buildLayout(filters);

		params.release();
	}

	@Override
	public void cleanup()
	{
		buttonPanel.removeCommandListener(getCommandListener());
		buttonPanel.cleanup();

		super.cleanup();
	}

	private void buildLayout(Iterator filters)
	{
        ComponentPanel infoPanel = new ComponentPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
		infoPanel.add(Box.createVerticalGlue());
		ComponentPanel tmp = new ComponentPanel();
		JLabel label = new JLabel("Please select the filters that " +
				"should be removed");
		tmp.setLayout(new BoxLayout(tmp, BoxLayout.X_AXIS));
		tmp.add(Box.createHorizontalGlue());
		tmp.add(label);
		tmp.add(Box.createHorizontalGlue());
		infoPanel.add(tmp);
		infoPanel.add(Box.createVerticalGlue());
		infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		filterList = new ActionValueList("");
		// A click toggles the check box of the selected row, so ticking several filters works
		// despite single selection.
		filterList.addMouseListener(new FilterToggleListener(this));
		model = new FilterListModel(this, filters);
		filterList.setModel(model);
		filterList.setCellRenderer(model);
		filterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Height is 20 pixels per filter plus one extra row, so 4 filters give 300x100. The same
		// size is minimum, maximum and preferred.
		Dimension size = new Dimension(300, (model.filters.size() + 1) * 20);
		JScrollPane pane = new JScrollPane(filterList);
		pane.setMinimumSize(size);
		pane.setMaximumSize(size);
		pane.setPreferredSize(size);

		// Notifies listeners registered on the model since setModel that every row has changed.
		model.fireContentsChanged();
		pane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5),
                BorderFactory.createLineBorder(Color.BLACK)));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		setLayout(new BorderLayout());
		add(infoPanel, BorderLayout.NORTH);
		add(pane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	protected void onCommand(String string)
	{
		// Ok and Cancel both close the popup and differ only in the confirmed flag; other commands
		// go to the base class.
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
	 * Runs before each showing, so an Ok from an earlier showing of a reused dialog does not carry
	 * over.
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

	public Collection getSelectedFilters()
	{
		ArrayList result = new ArrayList();
		// Walks the parallel lists by index and returns ticked conditions in list order. This does
		// not check the confirmed flag.
		for (int i = 0; i < this.model.checkBoxes.size(); i++)
		{
			if (((CVSCheckBox) model.checkBoxes.get(i)).isSelected())
			{
				result.add((FilterCondition) model.filters.get(i));
			}
		}
		return result;
	}
}
