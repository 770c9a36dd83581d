/*
 * Narrows a filter model to a range of its possible values through a lower and an upper text
 * field, plus a clear button. Picking either bound rebuilds a between rule from both bounds, or
 * clears the filter when they span the full first-to-last range. The listener inherited from
 * BaseFilterPanel is notified before a rule is applied and after a clear through the button.
 * Escape in either field clears the filter and hides the enclosing popup, an action from either
 * field hides it, and focus cycles only among the panel's text fields.
 */
package CVS.filter.ui;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.matching.ComparatorFactory;
import CVS.ComponentsV2.matching.RangeTextPanel;
import CVS.ComponentsV2.matching.SelectionListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.editors.EditorField;
import CVS.G.f.b.b.menu.ToolbarButton;
import CVS.G.f.c.expression.Operator;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.table.filter.header.FilterModel;
import ui.table.header.TableStyles;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

class RangeFilterPanel extends BaseFilterPanel implements StringActionListener, SelectionListener {

    /**
     * Package-visible so ClearFilterAction can clear it.
     */
    final FilterModel filter;

    private final RangeTextPanel rangePicker;

    private final ComponentButton clearButton;

    /**
     * Gate read by applyFilter: while false, bound changes move the picker without touching the
     * filter model.
     */
    private boolean syncing;

    public RangeFilterPanel(FilterModel filter) {
        this.filter = filter;
        syncing = true;

        Vector possibleValues = filter.getPossibleValues();

        ObjectList orderedValues = new ObjectList();
        Object[] array = possibleValues.toArray();
        orderedValues.addAll( array );

        rangePicker = ComparatorFactory.createTextSorter(possibleValues);

        rangePicker.addSelectionListener(this);

        Vector selectedValues = filter.getSelectedValues();
        // Bounds are restored only for exactly two selected values under a single AND rule, taken
        // as lower then upper; any other saved state leaves the picker bounds as the factory
        // created them.
        if (selectedValues.size() == 2) {

            // Now check the operator of the single rule:
            Optional op = filter.findSingleRule();
            if( op.isPresent() ) {
                Operator opType = (Operator)op.get();
                if( opType == Operator.AND ) {
                    // Take the two values:
                    rangePicker.setLowerValue(selectedValues.get(0));
                    rangePicker.setUpperValue(selectedValues.get(1));
                }
            }
        }

        clearButton = new ToolbarButton("clear filter");
        clearButton.setToolTipText(Messages.getMessage("General", "id_clear_filter"));
        clearButton.addFireListener(this);

        EditorField leftField = rangePicker.getLeftField();
        EditorField rightField = rangePicker.getRightField();

        InputMap leftInputs = leftField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap leftInputTypes = leftField.getActionMap();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work while focus is anywhere in the window, not only
        // in this field.
        leftInputs.put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
        leftInputTypes.put("cancel", new ClearFilterAction(this));

        InputMap rightInputs = rightField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap rightInputTypes = rightField.getActionMap();
        rightInputs.put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
        rightInputTypes.put("cancel", new ClearFilterAction(this));

        // Field actions only close the popup; the filter itself changes through the picker's
        // selection callbacks.
        leftField.addActionListener( this::onButtonAction );
        rightField.addActionListener( this::onButtonAction );

        layoutComponents();
        setBackground(Color.WHITE);

        // Request focus on the left input...
        SwingUtils.invokeLater( leftField::requestFocusInWindow );
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Listeners are removed before dispose and destroy, so neither the button nor the picker
        // calls back into this panel during teardown.
        clearButton.removeFireListener(this);
        clearButton.dispose();
        rangePicker.removeSelectionListener(this);
        rangePicker.destroy();
        super.destroy();
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        add(rangePicker, gc);
        // The button shares the row but keeps its own size while the picker fills the rest.
        gc.fill = GridBagConstraints.NONE;
        add(clearButton, gc);

        Font f = getFont();
        rangePicker.setFont(f);
        clearButton.setFont(f);

        // Both fields get the same width, taken from the small dialog size for this font.
        int width = TableStyles.getSmallDialogSize(f).width;
        rangePicker.getRightField().setWidth( width );
        rangePicker.getLeftField().setWidth( width );

        ImageIcon closeIcon = TableStyles.getCloseIcon( TableStyles.getIconSize(getFont()) );
        clearButton.setIcon(closeIcon);
        Dimension d = TableStyles.getLargeIconSize(getFont());
        clearButton.setFixedSize(d);

        // Together with FilterFocusPolicy, Tab moves only between text fields inside this panel
        // and wraps within it.
        setFocusCycleRoot( true );
        setFocusTraversalPolicyProvider( true );
        setFocusTraversalPolicy( new FilterFocusPolicy( this ) );
    }


    @Override
    public void onLowerSelected( Object value ) {
        applyFilter();
    }

    @Override
    public void onUpperSelected( Object value ) {
        applyFilter();
    }

    private void applyFilter() {
        if( !syncing ) {
            return;
        }

        // Bounds are compared as strings; with possible values 1 to 10, choosing 1 and 10 matches
        // first and last and clears the filter, while 3 and 10 yields a between rule from "3" to
        // "10".
        String lowerValue = rangePicker.getLowerValue().toString();
        String upperValue = rangePicker.getUpperValue().toString();

        String firstValue = rangePicker.getFirstValue().toString();
        String lastValue = rangePicker.getLastValue().toString();

        // If the range dialog defaults are set, clear the filter for this
        // column.
        if( lowerValue.equals(firstValue) && upperValue.equals(lastValue) ) {
            filter.clearFilter();
            return;
        }

        // Build the rule that will apply a BETWEEN expression to the filter
        // model query:
        notifyListener();

        filter.applyRule(filter.buildBetweenRule(lowerValue, upperValue) );
    }

    @Override
    public Font getFont() {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (f == null) {
            return super.getFont();
        }
        return f;
    }

    @Override
    public void actionPerformed( String command ) {
        // Clears the model first, then moves both bounds back to the first and last values, and
        // finally notifies the listener.
        if( command.equals("clear filter") ) {
            // set the range to be the default state:
            filter.clearFilter();
            rangePicker.setLowerValue( rangePicker.getFirstValue() );
            rangePicker.setUpperValue( rangePicker.getLastValue() );
            notifyListener();
        }
    }

    private void onButtonAction(ActionEvent e) {
        // Only events from the two fields close the popup.
        if( e.getSource() == rangePicker.getLeftField() || e.getSource() == rangePicker.getRightField() ) {
            hideMenu();
        }
    }

    /**
     * Package-visible so ClearFilterAction can close the popup after clearing.
     */
    final void hideMenu() {
        Container container = SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
        JPopupMenu menu = (JPopupMenu)container;
        menu.setVisible(false);
    }

    @Override
    public void refresh() {

        // Reset the range without applying a filter.
        syncing = false;
        // With syncing off, any selection callbacks these calls trigger return at once, so the
        // model's filter is left as it is.
        rangePicker.setLowerValue( rangePicker.getFirstValue() );
        rangePicker.setUpperValue( rangePicker.getLastValue() );
        syncing = true;
    }
}
