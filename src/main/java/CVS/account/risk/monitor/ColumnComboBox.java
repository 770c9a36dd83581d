package CVS.account.risk.monitor;

import java.awt.FontMetrics;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableColumn;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;

/**
 * Customized combobox for displaying column names.
 */
class ColumnComboBox extends TextComboBox {
    
    /**
     * Constructs a combobox with columns names for drop down.
     */
    ColumnComboBox(String toolTip, AccountColumnModel tableModel, FormulaColumns config) {
        super(toolTip);
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Same as passing accountsOnly false. With a null model or config the box stays empty.
        if (tableModel != null && config != null) {
            populate(false, tableModel, config);
        }
    }
    
    ColumnComboBox(String toolTip, boolean accountsOnly, AccountColumnModel tableModel, FormulaColumns config) {
        super(toolTip);
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        if (tableModel != null && config != null) {
            populate(accountsOnly, tableModel, config);
        }
    }
    
    /** Adds the column names from the model to the combobox. */
    private void populate(boolean accountsOnly, AccountColumnModel tableModel, FormulaColumns config) {
        // calculate maximum column name length required to adapt size.
        FontMetrics yMetrics = getFontMetrics(getFont());
        // Height is the font's line height plus 8 pixels of padding.
        int height = yMetrics.getHeight() + 8;
        // Width starts at a 120-pixel minimum and grows to the widest name; a 150-pixel name gives
        // a box 180 pixels wide.
        int fitSize = 120;

        // iterate through each column and add name to combo box.
        DefaultComboBoxModel model = new DefaultComboBoxModel(); 
        ObjectList colList = tableModel.getStore();
        for(int i = 0; i < colList.size(); i++) {
            TableColumn temp = (TableColumn)colList.get(i);
            String key = temp.getIdentifier().toString();
            if (!accountsOnly) {
                if (tableModel.isNumericalColumn(key)
                        || tableModel.isPercentageColumn(key)
                        || tableModel.isMonetaryColumn(key)) {
                    String identifier = "";
                    // Config names override header text, following the same naming rule as
                    // ColumnFormulaValidator.
                    if (config.contains(key)) {
                        identifier = config.getColumnName(key);
                    } else {
                        identifier = temp.getHeaderValue().toString();
                    }
                    model.addElement(new ColumnItem2(this, key, identifier));                
        
                    // check if column name is longer then current longest name.
                    // it will change the fitsize as desired.
                    int dim = yMetrics.stringWidth(identifier);
                    if (dim > fitSize) {
                        fitSize = dim;
                    }            
                }
            } else {
                // TODO: avoid magic constants
                if(key=="Account" || key=="Account Name" || key == "FirmCode"
                   || key == "OfficeCode" || key == "SalesCode") {
                    String identifier = temp.getHeaderValue().toString();
                    model.addElement(new ColumnItem2(this, key, identifier));                
        
                    // check if column name is longer then current longest name.
                    // it will change the fitsize as desired.
                    int dim = yMetrics.stringWidth(identifier);
                    if (dim > fitSize) {
                        fitSize = dim;
                    }            
                }
            }
        }
        setModel(model);
        
        // set the size of the combo box.
        applySize(fitSize + 30, height);
        // Throws IllegalArgumentException when no column matched, since index 0 does not exist in
        // an empty model.
        setSelectedIndex(0);
    }

    /**
     * Null when nothing is selected.
     */
    String getSelectedKey() {
        if (this.getSelectedItem() instanceof ColumnItem2) {
            ColumnItem2 item = (ColumnItem2) this.getSelectedItem();
            return item.getKey();
        }
        return null;
    }
    
    void selectKey(String key) {
        // An unknown key yields null, which clears the selection.
        this.setSelectedItem(findItem(key));
    }

    private ColumnItem2 findItem(String key) {
        int size = this.getItemCount();
        for (int i=0; i<size; i++) {
            // Assumes every item is a ColumnItem2, since populate adds only those.
            ColumnItem2 temp = (ColumnItem2) this.getItemAt(i);
            if (temp.getKey().equals(key)) {
                return temp;
            }
        }
        return null;
    }
    
}
