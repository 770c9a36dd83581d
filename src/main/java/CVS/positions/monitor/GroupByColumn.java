package CVS.positions.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.order.columns.OrderColumn;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.border.TitledBorder;

/**
 * A UI component that allows users to choose a single order column from
 * the list of available columns, for the purpose of grouping. 
 * There will be 3 instances of this, in the upper part of the dialog
 */
class GroupByColumn extends ComponentPanel {

    JComboBox combo;
    TitledBorder border;
    
    final GroupByButton owner;

    GroupByColumn(GroupByButton owner, String borderText) {
        super();  
        if (owner == null) {
            throw new NullPointerException();
        }
        this.owner = owner;

        DefaultComboBoxModel model = new DefaultComboBoxModel(OrderColumn.getFilterHeaders());
        
        combo = new JComboBox(model);
        
        ComponentPanel comboPanel = new ComponentPanel();            
        comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.Y_AXIS));
        // Glue above and below centres the combo vertically.
        comboPanel.add(Box.createVerticalGlue());            
        comboPanel.add(combo);
        comboPanel.add(Box.createVerticalGlue());
        
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        
        border = BorderFactory.createTitledBorder(borderText);
        border.setTitleFont(font);   
                
        this.setBorder(border);
        
        // Glue and a 5 px strut on each side keep the combo centred with a minimum gap.
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));        
        this.add(Box.createHorizontalGlue());
        this.add(Box.createHorizontalStrut(5));
        this.add(comboPanel);
        this.add(Box.createHorizontalGlue());
        this.add(Box.createHorizontalStrut(5));

    }
    
    /**
     * Returns the column for the selected header, or null if there is none
     */
    OrderColumn getSelectedGroup() {
        // Headers are treated as Strings; with no selection the item is null.
        String header = (String) combo.getSelectedItem();
        return OrderColumn.fromHeader(header);
    }
    
    /**
     * The combo is never made editable, so a header not in the list leaves the current selection
     * unchanged.
     */
    void selectGroup(String header) {
        combo.setSelectedItem(header); 
    }
    
    /**
     * Resets the selection to the first entry
     */
    public void reset() {
        // The header list must not be empty; index 0 on an empty combo throws
        // IllegalArgumentException.
        combo.setSelectedIndex(0);        
    }

    
    /**
     * Resizes / relayouts in response to a font change
     */
    public void applyFont(Font font) {
        
        border.setTitleFont(font);
        combo.setFont(font);
        FontMetrics metrics = FallbackFont.getMetrics(font);
        
        // At least twelve "W" widths or 150 px: an 11 px W gives 132, so 150; a 14 px W gives 168.
        int width = Math.max(metrics.stringWidth("W") * 12, 150);
        // Line height plus 5, at least 20: 13 px text gives 18, so 20.
        int height = Math.max(metrics.getHeight() + 5, 20);
        Dimension size = new Dimension(width, height);
        
        // Equal preferred, minimum and maximum sizes stop BoxLayout from stretching or squeezing
        // the combo.
        combo.setPreferredSize(size);
        combo.setMaximumSize(size);
        combo.setMinimumSize(size);

    }

}
