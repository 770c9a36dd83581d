/*
 * Edits a price parameter: check boxes choose which price sources are allowed, and a combo box
 * picks the default among the checked ones. getType builds the widgets and must run before getId,
 * copyFrom or destroy, which all use them. getId reads the widgets into a new parameter, copyFrom
 * loads a parameter into them, and each check change rebuilds the combo so it lists only checked
 * sources.
 */
package CVS.indicator.builder2;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

class PriceEditor extends ParameterEditor {
    /**
     * Price source check boxes, in the order they appear in the grid and in the combo.
     */
    private ObjectList options;

    private TextComboBox defaultCombo;

    public PriceEditor(Parameter parameter) {
        super(parameter);
    }

    @Override
    public void destroy(){
        if( canClose() ) return;

        for (CVSCheckBox option : (Iterable<CVSCheckBox>) options) option.dispose();
        options.release();

        defaultCombo.dispose();

        super.destroy();
    }

    @Override
    public JComponent getType(){
        // Seven fixed sources; the 4 by 2 grid below leaves one cell empty.
        options = new ObjectList();
        options.add(new CVSCheckBox("Open", Messages.getMessage("IndicatorBuilder", "id_open")));
        options.add(new CVSCheckBox("Close", Messages.getMessage("IndicatorBuilder", "id_close")));
        options.add(new CVSCheckBox("High", Messages.getMessage("IndicatorBuilder", "id_high")));
        options.add(new CVSCheckBox("Low", Messages.getMessage("IndicatorBuilder", "id_low")));
        options.add(new CVSCheckBox("HL", Messages.getMessage("IndicatorBuilder", "id_hl")));
        options.add(new CVSCheckBox("HLC", Messages.getMessage("IndicatorBuilder", "id_hlc")));
        options.add(new CVSCheckBox("HLCO", Messages.getMessage("IndicatorBuilder", "id_hlco")));

        defaultCombo = new TextComboBox("");
        for(CVSCheckBox option : (Iterable<CVSCheckBox>) options){
            // All sources start checked, so the combo first lists all seven and defaults to the
            // first.
            option.setSelected(true);
            option.addCheckListener(getCheckListener());
            defaultCombo.addItem(option.getActionCommand2());
        }
        defaultCombo.setSelectedItem(((CVSCheckBox) options.first()).getActionCommand2());

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        ComponentPanel panel1 = new ComponentPanel();
        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("IndicatorBuilder", "id_possible_values"));
        border.setTitleFont(font);
        panel1.setBorder(border);
        panel1.setLayout(new java.awt.GridLayout(4, 2));
        for(CVSCheckBox option : (Iterable<CVSCheckBox>) options) panel1.add(option);

        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(panel1);

        panel.add(createLabeledField(Messages.getMessage("IndicatorBuilder", "id_default_value"), defaultCombo));

        return panel;
    }
    @Override
    public Parameter getId(){
        // The returned parameter has an empty id; only the default type and the checked sources
        // are filled in.
        PriceParameter price = new PriceParameter("");

        price.setPriceType(((String)defaultCombo.getSelectedItem()));
        ObjectList list = new ObjectList();
        // The source list follows the check box order, not the order in which boxes were clicked.
        for(CVSCheckBox option : (Iterable<CVSCheckBox>) options) if(option.isSelected()) list.add(option.getActionCommand2());
        price.setSource(list.getView());
        return price;
    }

    @Override
    public void copyFrom(Parameter parameter){
        PriceParameter price = (PriceParameter)parameter;
        // The combo is emptied and refilled with only the sources the parameter allows, so the
        // stored default is selected among them.
        defaultCombo.removeAllItems();
        ObjectListView view = price.getSource();
        for(CVSCheckBox option : (Iterable<CVSCheckBox>) options) {
            // A box is checked only if its command appears in the parameter's source list.
            boolean state = (view.indexOfEqual(option.getActionCommand2()) >= 0);
            option.setSelected(state);
            if(state) defaultCombo.addItem(option.getActionCommand2());
        }
        defaultCombo.setSelectedItem(price.getPriceType());
    }
    @Override
    protected void onCheckPerformed(String id, boolean checked){
        ObjectList list = new ObjectList();
        for(CVSCheckBox option : (Iterable<CVSCheckBox>) options) if(option.isSelected()) list.add(option.getActionCommand2());
        String selected = (String)defaultCombo.getSelectedItem();

        if( list.indexOfEqual(selected) < 0 ) selected = (String)list.first();
        defaultCombo.removeAllItems();
        for( String item : (Iterable<String>) list) defaultCombo.addItem(item);

        defaultCombo.setSelectedItem(selected);

        list.release();
    }
}
