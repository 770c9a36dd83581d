/*
 * Builds the trading size section of the table properties UI: a show checkbox bound to
 * Show_Trading_Size, a combo that picks parenthesis or cell-separator rendering, and a card panel
 * that shows the separator width control only in separator mode. The combo listener writes the
 * choice back and flips the card. Fields are package-visible because TradingSizeComboListener
 * reads sizeCombo, cardLayout, cardPanel and owner.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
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

/**
 * Provides the Table Properties UI for Trading Size configuration.
 * 
 *
 */
public class TradingSizePanel extends TransparentPanel{
    
    private final ActionListener listener;
    private final TradingSizeSettingsListener settingsListener;
    final JComboBox sizeCombo;
    final TableProperties owner;
    final Property showOption;
    private final JLabel inLabel;
    final TransparentPanel cardPanel;
    private final JLabel digitsLabel;
    private final JComponent separator;
    final CardLayout cardLayout;

    public TradingSizePanel(final TableProperties owner) {
    	this.owner = owner;

        showOption = owner.getProperties().getProperty("Show_Trading_Size"); //$NON-NLS-1$
        this.settingsListener = new TradingSizeSettingsListener(this);
        cardLayout = new CardLayout();
        // The settings listener is registered on the show property here and removed again in
        // destroy.
        showOption.addChangeListener(settingsListener);
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        TradingSizeItem braces = new TradingSizeItem(TokenKind.PARENTHESIS, CVS.i18n.Messages.getMessage("Properties", "id_parenthesis")); //$NON-NLS-1$
        TradingSizeItem spaces = new TradingSizeItem(TokenKind.SEPARATOR, CVS.i18n.Messages.getMessage("Properties", "id_cells")); //$NON-NLS-1$
        model.addElement(braces);
        model.addElement(spaces);
        sizeCombo = new JComboBox(model);
        sizeCombo.setRenderer(new TradingSizeRenderer());
        TokenKind defaultValue = owner.getTradingSizeRendering();
        // Any rendering other than PARENTHESIS, including null, selects the cells item.
        model.setSelectedItem(defaultValue == TokenKind.PARENTHESIS ? braces: spaces);
        
        this.inLabel = new JLabel(CVS.i18n.Messages.getMessage("Properties", "id_in")); //$NON-NLS-1$
        this.digitsLabel = new JLabel(CVS.i18n.Messages.getMessage("Properties", "id_digits")); //$NON-NLS-1$
        // The listener is attached after the initial selection, so setting the default neither
        // writes the property nor flips the card.
        listener = new TradingSizeComboListener(this);
        sizeCombo.addActionListener(listener);

        cardPanel = new TransparentPanel();
        this.separator = owner.getProperties().getProperty("Trading_Size_Separator_Allocated_Characters").getOrCreateComponent(); //$NON-NLS-1$
        // Controls start enabled only when the show property holds Boolean true.
        setControlsEnabled(isShowTradingSize(showOption));
        layoutComponents();
        // The card is chosen from the same default as the combo because the listener did not fire
        // for it; this must follow layoutComponents, which adds the cards.
        cardLayout.show(cardPanel, defaultValue == TokenKind.PARENTHESIS ? "empty panel" : "separator panel"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        this.sizeCombo.removeActionListener(listener);
        showOption.removeChangeListener(settingsListener);
        super.destroy();
    }

    /**
     * Places the checkbox, label and combo on row 0 and the card panel under the combo on row 1,
     * reusing one GridBagConstraints so each field change carries into later adds.
     */
    private void layoutComponents() {
        FontMetrics metrics = getFontMetrics(getFont());
        // The combo is fixed at six widths of W plus 40 pixels; for example, a 9-pixel W gives 94
        // pixels wide by the font height plus 6.
        int preferredWidth = metrics.charWidth('W') * 6 + 40;
        int preferredHeight = metrics.getHeight() + 6;
        Dimension d = new Dimension(preferredWidth, preferredHeight);
        this.sizeCombo.setPreferredSize(d);
        this.sizeCombo.setMinimumSize(d);
        this.sizeCombo.setMaximumSize(d);

        final JCheckBox checkBox = (JCheckBox) this.showOption.getOrCreateComponent();
        checkBox.setText(CVS.i18n.Messages.getMessage("Properties", "Show bid/ask/trade size")); //$NON-NLS-1$
        // Setting null sizes lets the checkbox compute them from its text.
        checkBox.setMinimumSize(null);
        checkBox.setMaximumSize(null);
        checkBox.setPreferredSize(null);

        // The separator is 1 pixel wide, but its cell fills horizontally with weight 1, so
        // GridBagLayout stretches it beside the digits label.
        d = new Dimension(1, preferredHeight);
        separator.setPreferredSize(d);
        separator.setMinimumSize(d);
        separator.setMaximumSize(d);
        TransparentPanel separatorPanel = new TransparentPanel();
        separatorPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        separatorPanel.add(separator, c);
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        separatorPanel.add(digitsLabel, c);

        cardPanel.setLayout(cardLayout);
        cardPanel.add(new TransparentPanel(), "empty panel"); //$NON-NLS-1$
        cardPanel.add(separatorPanel, "separator panel"); //$NON-NLS-1$

        setLayout(new GridBagLayout());

        // The first-row adds also take weight 0 and fill NONE, left over from the separator panel.
        c.anchor = GridBagConstraints.WEST;
        add(checkBox, c);
        c.insets.right = 2;
        add(inLabel, c);
        c.insets.right = 0;
        add(sizeCombo, c);

        // extra space
        c.weightx = 1;
        c.gridy = 1;
        c.gridx = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(cardPanel, c);

        Font font = getFont();
        checkBox.setFont(font);
        inLabel.setFont(font);
        sizeCombo.setFont(font);
        digitsLabel.setFont(font);
        separator.setFont(font);
    }

    /**
     * The checkbox is not in this list, so it stays usable while the other controls are disabled.
     */
    void setControlsEnabled(boolean enabled) {
        digitsLabel.setEnabled(enabled);
        inLabel.setEnabled(enabled);
        sizeCombo.setEnabled(enabled);
        separator.setEnabled(enabled);
    }

    /**
     * @return Show_Trading_Size property value.
     */
    private static boolean isShowTradingSize(Property property) {
        // Any non-Boolean value, including null, counts as not shown.
        Object value = property.getValue();
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        return false;
    }

    /**
     * Overridden so that layout metrics and control fonts use the plain default font, whatever
     * font is set on the panel.
     */
    @Override
    public Font getFont() {
        return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }
}
