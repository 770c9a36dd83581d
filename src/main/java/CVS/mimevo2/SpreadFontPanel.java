/*
 * Builds a font settings panel with a titled three-row grid: a font size editor taken from the
 * settings, then style choosers for arithmetical and exchange traded spreads. Each chooser offers
 * plain, bold and underline and starts at the index stored in its style property. Both choosers
 * report changes to this panel as a ValueListener. putObject then writes the selected index back
 * into the matching property, so the combo order and the stored integer must stay aligned. The
 * font and metrics are fixed at construction and size every label and control.
 */
package CVS.mimevo2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Displays and manages font settings used by the matrix, providing selectors and live updates.
 */
public class SpreadFontPanel extends JPanel implements ValueListener {
    /**
     * Holds the two style properties and the "Font Size" property; createLabeledRow calls methods
     * on "Font Size" directly, so the container must supply it.
     */
    private PropertyContainer settings;
    private Font font;
    private FontMetrics fontMetrics;
    /**
     * Kept as fields so putObject can read their selected index when a change is reported.
     */
    private TextComboBox arithmeticalFontBox;
    private TextComboBox exchangeFontBox;

    /**
     * Creates a new SpreadFontPanel with the supplied dependencies.
     */
    public SpreadFontPanel(PropertyContainer settings) {
        this.settings = settings;
        
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // These metrics drive every width and height computed in buildUi and createLabeledRow.
        fontMetrics = FallbackFont.getMetrics(font);
        
        buildUi();
    }
    
    private void buildUi() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        JPanel main = new JPanel();
        // Three rows and one column with a 3 px vertical gap, so each of the three rows gets the
        // same height.
        main.setLayout(new GridLayout(3, 1, 0, 3));
        
        // add a titles...
        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Font"));
        border.setTitleFont(font);
        main.setBorder(border);
        
        // arithmetical
        int width = (fontMetrics.charWidth('W') * 6) + (15 * 2);
        // Together with the width above, this sizes both combo boxes. Width is six 'W' widths plus
        // 30 px, so a 10 px W gives 90. Height is the font height plus 6, so 16 gives 22.
        int height = fontMetrics.getHeight() + 6;
        JLabel arithmeticalLabel = new JLabel(Messages.getMessage("Properties", "Arithmetical Spreads Font"));
        arithmeticalLabel.setFont(font);
        
        arithmeticalFontBox = new TextComboBox("Arithmetical Font");
        // The entry order is plain, bold, underline, which is index 0, 1 and 2 as stored in the
        // style property.
        arithmeticalFontBox.setModel(new DefaultComboBoxModel<>(new String[] {Messages.getMessage("Properties", "id_plain") ,
        																  Messages.getMessage("Properties", "Bold"),
        																  Messages.getMessage("Properties", "id_underline") 
        																   }));
        arithmeticalFontBox.applySize(width, height);
        
        Property arithemeticalFontModel = settings.getProperty("Arithmetical Font Style");
        if(arithemeticalFontModel != null) {
            // If the property exists but holds null, the box shows index 0, plain. If the property
            // is missing, the selection is left untouched. A stored value is cast to Integer.
            Integer value = 0;
            if(arithemeticalFontModel.getValue() != null) {
                value = (Integer)arithemeticalFontModel.getValue();
            }
            arithmeticalFontBox.setSelectedIndex(value);
        }
        // The listener is added only after the stored index has been restored, so that restore is
        // not reported back as a user change.
        arithmeticalFontBox.addComboListener(this);
        
        ComponentPanel arithmetical = new ComponentPanel();
        arithmetical.setLayout(new BoxLayout(arithmetical, BoxLayout.X_AXIS));
        arithmetical.add(arithmeticalLabel);
        arithmetical.add(Box.createHorizontalGlue());
        // the font size row goes above the style rows
        main.add(createLabeledRow(Messages.getMessage("Properties", "Size"), "Font Size"));
        arithmetical.add(arithmeticalFontBox);
        
        main.add(arithmetical);
        
        // exchange traded
        JLabel exchangeTradedLabel = new JLabel(Messages.getMessage("Properties", "Exchange Traded Spreads Font"));
        exchangeTradedLabel.setFont(font);
        
        exchangeFontBox = new TextComboBox("Exchange Traded Font");
        exchangeFontBox.setModel(new DefaultComboBoxModel<>(new String[] {Messages.getMessage("Properties", "id_plain") ,
        																  Messages.getMessage("Properties", "Bold"),
        																  Messages.getMessage("Properties", "id_underline") 
        }));
        exchangeFontBox.applySize(width, height);
        
        Property tradingFontModel = settings.getProperty("Exchange Traded Font Style");
        if(tradingFontModel != null) {
            Integer value = 0;
            if(tradingFontModel.getValue() != null) {
                value = (Integer)tradingFontModel.getValue();
            }
            exchangeFontBox.setSelectedIndex(value);
        }
        exchangeFontBox.addComboListener(this);
        
        ComponentPanel exchangeTraded = new ComponentPanel();
        exchangeTraded.setLayout(new BoxLayout(exchangeTraded, BoxLayout.X_AXIS));
        exchangeTraded.add(exchangeTradedLabel);
        exchangeTraded.add(Box.createHorizontalGlue());
        exchangeTraded.add(exchangeFontBox);
        
        main.add(exchangeTraded);
        
        add(main);
    }

    private ComponentPanel createLabeledRow(String labelText, String settingsKey) {
        // Uses the same size formula as the combo boxes, so the size editor lines up with them.
        int width = (fontMetrics.charWidth('W') * 6) + (15 * 2);
        int height = fontMetrics.getHeight() + 6;
        Dimension size = new Dimension(width, height);
        
        JLabel label = new JLabel(labelText);
        label.setFont(font);
        
        JComponent component = settings.getProperty(settingsKey).getOrCreateComponent();
        component.setFont(font);
        component.setMinimumSize(size);
        component.setPreferredSize(size);
        // Minimum, preferred and maximum are all set to the same size, so the row's BoxLayout
        // neither stretches nor shrinks the editor.
        component.setMaximumSize(size);
        
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(label);
        panel.add(Box.createHorizontalGlue());
        panel.add(component);
        
        return panel;
    }

    /**
     * Ignored, like putBoolean below: only putObject reacts to chooser changes.
     */
    @Override
    public void putString(final String key, final String value) {
        
    }
    
    @Override
    public void putBoolean(final String key, final boolean value) {
        
    }
    
    @Override
    public void putObject(final String key, Object value) {
        // Writes the box's current selected index, not the passed value, into the style property,
        // and does so only when that property exists.
        if(key == "Arithmetical Font" && settings.getProperty("Arithmetical Font Style") != null) {
            settings.getProperty("Arithmetical Font Style").setValue(Integer.valueOf(arithmeticalFontBox.getSelectedIndex()));
        } else if(key == "Exchange Traded Font" && settings.getProperty("Exchange Traded Font Style") != null) {
            settings.getProperty("Exchange Traded Font Style").setValue(Integer.valueOf(exchangeFontBox.getSelectedIndex()));
        }
    }
    
}
