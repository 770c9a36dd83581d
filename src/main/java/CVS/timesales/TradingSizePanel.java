/*
 * Builds the preferences block for trade size display: a Show Trade size checkbox taken from the
 * Show_Trade_Size property, a combo choosing parenthesis or separate-cell rendering, and a card
 * panel that shows the digits editor only for the separator choice. The constructor reads the
 * current settings to pick the initial selection and card. It then wires a
 * TradingSizeActionListener for later combo changes and a TradeSizeChangeListener on the
 * Show_Trade_Size property, and close detaches both. The package-private fields are read by
 * TradingSizeActionListener.
 */
package CVS.timesales;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.i18n.Messages;
import CVS.properties.Property;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class TradingSizePanel extends TransparentPanel {
    private final ActionListener comboListener;
    final JComboBox modeCombo;
    
    final TimeSalesPreferences preferences;
    final Property showTradeSizeSetting;
    private final TradeSizeChangeListener showTradeSizeListener;
    private final JLabel inLabel;
    
    final TransparentPanel cardPanel;
    private final JLabel digitsLabel;
    private final JComponent separatorLine;
    
    final CardLayout cardLayout;
    
    public TradingSizePanel(TimeSalesPreferences prefs) {
        preferences = prefs;
        showTradeSizeSetting = prefs.getSettings().getProperty("Show_Trade_Size");
        showTradeSizeListener = new TradeSizeChangeListener(this);
        cardLayout = new CardLayout();
        
        showTradeSizeSetting.addChangeListener(showTradeSizeListener);
        
        DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
        RenderingItem parenthesisItem = new RenderingItem(SizeRendering.PARENTHESIS,
                Messages.getMessage("Properties", "id_parenthesis"));
        RenderingItem separatorItem = new RenderingItem(SizeRendering.SEPARATOR,
                Messages.getMessage("Properties", "id_cells"));
        
        comboModel.addElement(parenthesisItem);
        comboModel.addElement(separatorItem);
        modeCombo = new JComboBox(comboModel);
        modeCombo.setRenderer(new ItemCellRenderer());
        SizeRendering mode = prefs.getTradingSizeRendering();
        // Any mode other than PARENTHESIS, including UNDETERMINED, selects the separator item, and
        // the card shown at the end of the constructor follows the same rule.
        comboModel.setSelectedItem((mode == SizeRendering.PARENTHESIS) ? parenthesisItem : separatorItem);
        
        inLabel = new JLabel(Messages.getMessage("Properties", "id_in"));
        
        digitsLabel = new JLabel(Messages.getMessage("Properties", "id_digits"));
        
        comboListener = new TradingSizeActionListener(this);
        // The listener is attached after the initial selection is set, so that selection does not
        // reach it and write the setting back.
        modeCombo.addActionListener(comboListener);
        
        cardPanel = new TransparentPanel();
        // The digits editor is the component of the Trading_Size_Allocated_Characters property,
        // and it is placed on the separator card.
        separatorLine = prefs.getSettings().getProperty("Trading_Size_Allocated_Characters").
                getOrCreateComponent();
        
        // The controls start enabled only when Show_Trade_Size holds Boolean true.
        setControlsEnabled(getBoolean(showTradeSizeSetting));
        
        layoutComponents();
        
        // This must follow layoutComponents, which adds the two named cards to cardPanel.
        cardLayout.show(cardPanel, (mode == SizeRendering.PARENTHESIS) ? "empty panel" : "separator panel");
    }
    
    @Override
    public void close() {
        // When canClose() reports true the method returns before detaching anything; otherwise
        // both listeners are removed before the superclass closes.
        if (canClose()) {
            return;
        }
        modeCombo.removeActionListener(comboListener);
        showTradeSizeSetting.removeChangeListener(showTradeSizeListener);
        super.close();
    }
    
    private void layoutComponents() {
        FontMetrics metrics = getFontMetrics(getFont());
        // The combo is sized from the font: e.g. a 'W' 10 pixels wide and a 15-pixel line give 100
        // by 21 pixels, fixed as preferred, minimum and maximum size.
        int width = 6 * metrics.charWidth('W') + 40;
        int height = metrics.getHeight() + 6;
        // fix size
        Dimension preferred = new Dimension(width, height);
        modeCombo.setPreferredSize(preferred);
        modeCombo.setMinimumSize(preferred);
        modeCombo.setMaximumSize(preferred);
        
        JCheckBox checkbox = (JCheckBox)showTradeSizeSetting.getOrCreateComponent();
        checkbox.setText(Messages.getMessage("Properties", "Show Trade size"));
        // Clearing the size hints lets the checkbox size itself from its new text and font.
        checkbox.setMinimumSize(null);
        checkbox.setMaximumSize(null);
        checkbox.setPreferredSize(null);
        
        int sep_height = height;
        // The digits editor gets the combo's height; its width of 1 is overridden on the card,
        // where weight and horizontal fill stretch it across the free space.
        Dimension sepSize = new Dimension(1, sep_height);
        separatorLine.setPreferredSize(sepSize);
        separatorLine.setMinimumSize(sepSize);
        separatorLine.setMaximumSize(sepSize);
        
        TransparentPanel sepComponent = new TransparentPanel();
        sepComponent.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        sepComponent.add(separatorLine, c);
        // The digits label follows the editor at its natural size.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        sepComponent.add(digitsLabel, c);
        
        cardPanel.setLayout(cardLayout);
        // The constructor and TradingSizeActionListener show these cards by these names.
        cardPanel.add(new TransparentPanel(), "empty panel");
        cardPanel.add(sepComponent, "separator panel");
        
        setLayout(new GridBagLayout());
        
        // The constraints object is reused, so these three adds keep weightx 0 and no fill from
        // the card setup, and relative placement puts the checkbox, label and combo in columns 0,
        // 1 and 2 of the first row.
        c.anchor = GridBagConstraints.WEST;
        this.add(checkbox, c);
        c.insets.right = 2;
        this.add(inLabel, c);
        c.insets.right = 0;
        this.add(modeCombo, c);
        c.weightx = 1;
        // The card panel goes on the second row under the combo and takes the spare width.
        c.gridy = 1;
        c.gridx = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(cardPanel, c);
        
        // Every part uses the plain default font that the getFont override returns.
        Font font = this.getFont();
        
        checkbox.setFont(font);
        inLabel.setFont(font);
        modeCombo.setFont(font);
        digitsLabel.setFont(font);
        separatorLine.setFont(font);
    }
    
    /**
     * The checkbox is not touched here, so it stays usable whatever its state.
     */
    void setControlsEnabled(boolean enabled) {
        digitsLabel.setEnabled(enabled);
        inLabel.setEnabled(enabled);
        modeCombo.setEnabled(enabled);
        separatorLine.setEnabled(enabled);
    }
    
    static boolean getBoolean(Property prop) {
        Object value = prop.getValue();
        // A null or non-Boolean value counts as false.
        return (value instanceof Boolean) ?
                ((Boolean)value) : false;
    }
    
    @Override
    public Font getFont () {
        // Overridden so the layout metrics and the child fonts use the factory's plain default
        // font, not an inherited one.
        return (FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }
}
