/*
 * Builds the Look tab: one row per look property, each holding a translated label on the left and
 * the editor from LookSettings.getComponent on the right. Every editor gets a fixed size worked
 * out from the metrics of the default plain font; getFont is overridden so that font, not the
 * inherited one, drives the sizes. The rows are stacked in a GridBagLayout column whose last row
 * takes the spare height, which keeps them packed at the top.
 */
package CVS.q.H.look;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel for font size and color selection.
 */
class LookSettingsPanel extends ComponentPanel {


    /**
     * Supplies the editors; this panel only lays them out, so edits land in this LookSettings
     * object.
     */
    private final LookSettings settings;

    public LookSettingsPanel(LookSettings settings) {
        this.settings = settings;
        buildLayout();
    }

    private void buildLayout() {
        GridBagConstraints gc = new GridBagConstraints();
        gc.weightx = 1;
        gc.weighty = 1;
        // The single inner panel grows in both directions to fill the tab.
        gc.fill = GridBagConstraints.BOTH;   // fill remaining

        setLayout(new GridBagLayout());
        add(createPanel(), gc);

        setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 10));
    }


    private JPanel createPanel() {
        // The keys must be ones LookSettings defines, since createRow sizes the returned component
        // and needs it non-null. Rows are built in this order but added background first.
        ComponentPanel rowFontSize = createRow("fontSize", Messages.getMessage("Properties", "Font"));
        ComponentPanel rowBG = createRow("background", Messages.getMessage("General","Background"));
        ComponentPanel rowFG = createRow("foreground", Messages.getMessage("General","Foreground"));
        
        
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridBagLayout());
        GridBagConstraints gcc = new GridBagConstraints();
        gcc.gridx = 0;
        gcc.fill = GridBagConstraints.HORIZONTAL;
        gcc.weightx = 1;
        gcc.anchor = GridBagConstraints.NORTH;
        topPanel.add(rowBG, gcc);     // first
        topPanel.add(rowFG, gcc);
        // Only the last row gets weighty 1, so all extra height goes below it and the three rows
        // stay together under the north anchor.
        gcc.weighty = 1;        // takes all remaining space !
        topPanel.add(rowFontSize, gcc);
        return topPanel;
    }
    
    /**
     * makes a row for color / font
     * row here is a panel with label on left side and value on right.
     * @param key the settings key of the value
     * @param label the label
     * @return panel
     */
    private ComponentPanel createRow(String key, String label) {

       
        // label
        AutoSizeLabel jlabel = new AutoSizeLabel(label);
       
        // value
        JComponent comp = settings.getComponent(key);
        
        // Calls the overridden getFont, so editors are sized from the default plain font whenever
        // FontFactory has one.
        Font font = getFont();
        FontMetrics metrics = FallbackFont.getMetrics(font);
        
        // Height is one line plus 6 and width is six 'W' widths plus 30; with a 15-pixel line and
        // an 11-pixel 'W' that gives 96 by 21.
        int iHeight = metrics.getHeight() + 6;
        int iWidth = metrics.charWidth('W') * 6 + 30;
        
        Dimension size = new Dimension(iWidth, iHeight);
        
        // Minimum, preferred and maximum are the same, so BoxLayout neither stretches nor shrinks
        // the editor.
        comp.setMinimumSize(size); 
        comp.setPreferredSize(size);
        comp.setMaximumSize(size);
        comp.setFont(font);
        
       
        final int GAP = 3;
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(jlabel);
        row.add(Box.createHorizontalStrut(GAP));
        // The glue pushes the editor to the right edge whatever the label width, so the editors of
        // all rows line up on the right.
        row.add(Box.createHorizontalGlue());
        row.add(comp);
        row.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
        return row;       
    }
       
        
    @Override
    public Font getFont() {

        // Falls back to the inherited font only when FontFactory has no plain default.
        Font both = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (both == null) {
            return super.getFont();
        }
        return both;
    }
    
    
    
    
}
