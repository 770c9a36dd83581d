/*
 * Shows a small popup for choosing an order table column and a sort direction. The constructor
 * preselects the given attribute and direction. OK stores the chosen values, and any other command
 * leaves them as they were, before asking to close. The caller reads isConfirmed and the getters
 * after the popup closes.
 */
package CVS.order.log;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.filter.FilterField;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

/** GUI that lets user select an attribute and direction for sorting the order table. */
public class SortOrderDialog extends PopupContent implements StringActionListener
{
    private JLabel attributesLabel;
    private BevelButton okButton;
    private BevelButton cancelButton;
    private JComboBox attributeCombo;
    private JRadioButton ascendingButton;
    private JRadioButton descendingButton;

    /**
     * Set true only by the OK command. It stays false on cancel or if the popup closes any other
     * way.
     */
    private boolean confirmed = false;
    private int sortDirection;
    private String sortAttribute;

    public SortOrderDialog(String sortAttribute, int sortDirection)
    {
        this.sortDirection = sortDirection;
        this.sortAttribute = sortAttribute;
        buildLayout();
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }

    @Override
    public void actionPerformed(String command)
    {
        if (command.equals("ok action"))
        {
            confirmed = true;
            // After OK the direction is always 1 for ascending or -1 for descending.
            sortDirection  = ascendingButton.isSelected() ? 1 : -1;
            Object selection = attributeCombo.getSelectedItem();
            // The result is the combo item's text, which is each column's toString value.
            sortAttribute  = selection == null ? null : selection.toString();
            requestClose();
        }
        else
        {
            // Any command other than "ok action" cancels, and the constructor's attribute and
            // direction remain unchanged.
            confirmed = false;
            requestClose();
        }
    }

    public int getSortDirection()
    {
        return sortDirection;
    }

    public String getSortAttribute()
    {
        return sortAttribute;
    }

    private void buildLayout()
    {
        setTitle(Messages.getMessage("General", "Sort"));
        Font font  = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        attributesLabel = new JLabel(Messages.getMessage("General","Attributes:"));
        attributesLabel.setFont(font);

        okButton = new BevelButton("ok action");
        okButton.setText(Messages.getMessage("General","Ok"));
        okButton.addFireListener(this);
        cancelButton = new BevelButton("cancel action");
        cancelButton.setText(Messages.getMessage("General","Cancel"));
        cancelButton.addFireListener(this);

        // Index of the preselected column. It stays 0, the first column, when sortAttribute is
        // null or matches no column name.
        int selected     = 0;
        int next         = 0;
        DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
        Vector columns = OrderTableColumns.getInstance().getColumns();
        // next is advanced in the loop header, so it equals the index of the element just added to
        // the model.
        for (Iterator it = columns.iterator(); it.hasNext(); ++next)
        {
            FilterField column = (FilterField)it.next();
            if (sortAttribute != null && column.getName().equals(sortAttribute))
                selected = next;
            comboModel.addElement(column.toString());
        }

        attributeCombo = new JComboBox();
        attributeCombo.setModel(comboModel);
        // At least one column is needed, because selecting index 0 in an empty model throws
        // IllegalArgumentException.
        attributeCombo.setSelectedIndex(selected);
        attributeCombo.setPreferredSize(new Dimension(150, 20));
        attributeCombo.setMinimumSize(new Dimension(50, 20));
        attributeCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        attributeCombo.setFont(font);

        ascendingButton   = new JRadioButton(Messages.getMessage("General","Ascending"));
        ascendingButton.setFont(font);
        descendingButton  = new JRadioButton(Messages.getMessage("General","Descending"));
        descendingButton.setFont(font);

        ButtonGroup buttons = new ButtonGroup();
        buttons.add(ascendingButton);
        buttons.add(descendingButton);

        // Any incoming direction other than 1 shows Descending as selected.
        if (sortDirection == 1)
            ascendingButton.setSelected(true);
        else
            descendingButton.setSelected(true);

        add(attributesLabel);
        add(okButton);
        add(cancelButton);
        add(attributeCombo);
        add(ascendingButton);
        add(descendingButton);

        SpringLayout layout = new SpringLayout();
        setLayout(layout);
        layout.putConstraint(SpringLayout.NORTH, attributesLabel, 10, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.WEST, attributesLabel, 5, SpringLayout.WEST, this);

        layout.putConstraint(SpringLayout.NORTH, attributeCombo, 10, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.WEST, attributeCombo, 5, SpringLayout.EAST, attributesLabel);
        // Ties the popup's right edge to 5 pixels past the combo, so the combo stretches with the
        // popup width.
        layout.putConstraint(SpringLayout.EAST, this, 5, SpringLayout.EAST, attributeCombo);

        layout.putConstraint(SpringLayout.NORTH, ascendingButton, 10, SpringLayout.SOUTH, attributesLabel);
        layout.putConstraint(SpringLayout.WEST, ascendingButton, 0, SpringLayout.WEST, attributeCombo);
        layout.putConstraint(SpringLayout.NORTH, descendingButton, 0, SpringLayout.NORTH, ascendingButton);
        layout.putConstraint(SpringLayout.WEST, descendingButton, 5, SpringLayout.EAST, ascendingButton);

        // The buttons are anchored to the bottom-right corner, with Cancel rightmost and OK 5
        // pixels to its left at the same height.
        layout.putConstraint(SpringLayout.SOUTH, cancelButton, -10, SpringLayout.SOUTH, this);
        layout.putConstraint(SpringLayout.EAST, cancelButton, -5, SpringLayout.EAST, this);
        layout.putConstraint(SpringLayout.NORTH, okButton, 0, SpringLayout.NORTH, cancelButton);
        layout.putConstraint(SpringLayout.EAST, okButton, -5, SpringLayout.WEST, cancelButton);

        // A fixed preferred size of 260 by 100 pixels. The combo's 150 pixel preference gives way
        // to the east-edge constraint above.
        setPreferredSize(new Dimension(260, 100));
    }
}
