/*
 * Shows one check box per possible value of a filter model and turns the set of checked values
 * into an "in" rule on that model. The constructor builds the boxes with all of them checked, then
 * unchecks those missing from the model's selected values. Each later toggle collects every
 * checked value again and applies a fresh rule built from the whole selection.
 */
package CVS.filter.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.table.filter.header.FilterModel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;

class CheckboxFilterPanel extends ComponentPanel implements ActionListener {

    private final FilterModel filter;

    /**
     * Raw list of JCheckBox in the order of the model's possible values; both the selection sync
     * and the rule building walk it.
     */
    private final java.util.List checkBoxes;

    public CheckboxFilterPanel(FilterModel filter) {
        this.filter = filter;

        this.checkBoxes = new ArrayList();
        buildCheckBoxes();

        // Now sync the state of the selected items list with the check boxes:
        Vector selectedValues = filter.getSelectedValues();
 
        Iterator iter = checkBoxes.iterator();
        while( iter.hasNext() ) {
            JCheckBox box = (JCheckBox)iter.next();
            int iidx = selectedValues.indexOf( box.getActionCommand() );
            // An empty selection leaves every box checked; with possible values A, B, C and
            // selected [B], only A and C get unchecked.
            if( !selectedValues.isEmpty() && iidx == -1 ) {
                box.setSelected(false);
            }
        }
        setBackground(Color.WHITE);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Each box is detached from this panel before the list is cleared, so no box calls back
        // into a destroyed panel.
        checkBoxes.forEach( (box) -> ((JCheckBox) box).removeActionListener(this) );
        checkBoxes.clear();
        super.destroy();
    }

    private void buildCheckBoxes() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
        // Get the possible values from the filter model:
        Vector possibleValues = filter.getPossibleValues();

        Iterator iter = possibleValues.iterator();
        while( iter.hasNext() ) {
            Object obj = iter.next();
            // Labels and action commands come from toString(), so rules are built from the text
            // form of each value, not from the value objects.
            JCheckBox box = createCheckBox( obj.toString() );
            add(box);
        }
    }

    private JCheckBox createCheckBox( String value ) {

        Font f = getFont();
        JCheckBox box = new JCheckBox(value);
        box.setSelected(true);
        box.setOpaque(false);
        box.setFont(f);
        box.setActionCommand(value);
        // Boxes are also recorded in checkBoxes here, which the constructor's sync loop and
        // selectedValues rely on.
        box.addActionListener(this);
        checkBoxes.add(box);
        return box;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // If any value is selected from the checkbox.
        applyFilter();
    }

    private void applyFilter() {
        // Give the list of selected values to the filter model:
        List selectedValues = selectedValues();

        // Every toggle sends the full list of checked action commands, so unchecking all boxes
        // sends an empty list.
        filter.applyRule(filter.buildInRule(selectedValues));
    }

    private List selectedValues() {
        return (List)checkBoxes.stream()
                .filter( (box) -> ((JCheckBox) box).isSelected() )
                .map( (box) -> ((JCheckBox) box).getActionCommand() )
                .collect( Collectors.toList() );
    }

    @Override
    public Font getFont() {
        // Falls back to the inherited font when the factory has no plain default.
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (f == null) {
            return super.getFont();
        }
        return f;
    }
}
