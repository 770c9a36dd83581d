/*
 * Presents one DataSettings instance as a form: three radio groups for the title label, trade
 * label and leg pricing, an editor for the average price precision, and a checkbox for the account
 * override. The radio buttons are seeded from the settings when the panel is built. They are
 * written back only when saveSettings is called, and each value only if it differs. The override
 * checkbox works differently: checkPerformed stores its state in the account cache as soon as it
 * changes.
 */
package CVS.q.H.look;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

// Displays and edits the data settings of the view
class DataSettingsPanel extends ComponentPanel implements CheckListener {
    // Settings being edited
    private final DataSettings settings;
    // Option radio buttons
    private RadioButton ttc;
    private RadioButton tti;
    private RadioButton tc;
    private RadioButton ti;
    private RadioButton itm;

    /**
     * Leg pricing pair; lpt selected means differential pricing, otherwise leg pricing.
     */
    private RadioButton lpl;
    private RadioButton lpt;

    /**
     * Writes straight to the account cache through checkPerformed, not through saveSettings.
     */
    private CVSCheckBox ovrrdAcc;

    // Constructor
    public DataSettingsPanel(DataSettings settings) {
        this.settings = settings;
        // The buttons must exist before buildLayout, which groups, selects and places them.
        createButtons();
        buildLayout();
    }

    @Override
    public void dispose() {
        if (canClose()) return;
        ttc.dispose();
        tti.dispose();
        tc.dispose();
        ti.dispose();
        itm.dispose();
        lpl.dispose();
        lpt.dispose();
        ovrrdAcc.dispose();
        super.dispose();
    }

    // Creates the radio buttons
    private void createButtons() {
        // The first argument uses the same strings that DataSettings stores and saveSettings
        // writes; the second is the localized label.
        ttc = new RadioButton("Contract", Messages.getMessage("OrderEntry", "Contract"));
        tti = new RadioButton("Quoted Instrument", Messages.getMessage("OrderEntry", "Quoted Instrument"));
        itm = new RadioButton("Trading Month", Messages.getMessage("OrderEntry", "Trading Month"));

        // The trade group needs its own Contract and Quoted Instrument buttons because a Swing
        // component can sit in only one parent.
        tc = new RadioButton("Contract", Messages.getMessage("OrderEntry", "Contract"));
        ti = new RadioButton("Quoted Instrument", Messages.getMessage("OrderEntry", "Quoted Instrument"));

        lpl = new RadioButton("Leg price", Messages.getMessage("OrderEntry", "Leg price"));
        lpt = new RadioButton("Differential price", Messages.getMessage("OrderEntry", "Differential price"));

        String dsc = Messages.getMessage("Properties", "Override Default Account");
        ovrrdAcc = new CVSCheckBox("Override Account", dsc);
        ovrrdAcc.addCheckListener(this);
        // The initial state comes from the cache's current override flag.
        ovrrdAcc.setSelected(settings.getCache().isOverride());
    }

    // Builds the layout
    private void buildLayout() {
        GridBagConstraints constraints = new GridBagConstraints();
        // The options panel takes all the space, inside a 10, 5, 5, 10 pixel empty border (top,
        // left, bottom, right).
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        setLayout(new GridBagLayout());
        add(createOptionsPanel(), constraints);

        setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 10));
    }

    // Builds the options panel
    private JPanel createOptionsPanel() {
        AutoSizeLabel titleLabel = new AutoSizeLabel(
                Messages.getMessage("OrderEntry", "Title as"));
        AutoSizeLabel tradeLabel = new AutoSizeLabel(
                Messages.getMessage("OrderEntry", "Trades as"));
        AutoSizeLabel legPriceLabel = new AutoSizeLabel(
                Messages.getMessage("OrderEntry", "Strategy legs per"));

        // Radio buttons
        ButtonGroup titleGroup = new ButtonGroup();
        titleGroup.add(ttc);
        titleGroup.add(tti);

        // Any title value other than "Contract", including the fallback for a missing property,
        // selects the Quoted Instrument button.
        if (settings.getTitleAs().equals("Contract")) {
            ttc.setSelected(true);
        } else {
            tti.setSelected(true);
        }
        ButtonGroup tradeGroup = new ButtonGroup();
        tradeGroup.add(tc);
        tradeGroup.add(ti);
        tradeGroup.add(itm);

        // Contract and Quoted Instrument select their own buttons; anything else, such as the
        // default "Trading Month", selects itm.
        if (settings.getTradesAs().equals("Contract")) {
            tc.setSelected(true);
        } else if (settings.getTradesAs().equals("Quoted Instrument")) {
            ti.setSelected(true);
        } else {
            itm.setSelected(true);
        }
        ButtonGroup lpb = new ButtonGroup();
        lpb.add(lpl);
        lpb.add(lpt);

        if (settings.isLegPriceMode()) {
            lpl.setSelected(true);
        } else {
            lpt.setSelected(true);
        }

        // The key must match the property name in DataSettings, since createOptionRow sizes the
        // returned editor directly.
        ComponentPanel precisionPanel = createOptionRow("Average price precision",
                Messages.getMessage("Properties", "id_opm_average_price_precision"));
        Font font = this.getFont();
        titleLabel.setFont(font);
        ttc.setFont(font);
        tti.setFont(font);
        legPriceLabel.setFont(font);
        lpl.setFont(font);
        lpt.setFont(font);
        tradeLabel.setFont(font);
        tc.setFont(font);
        ti.setFont(font);
        itm.setFont(font);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // gridy stays relative, so each add goes below the last one in its column: the title and
        // leg options stack in column 0, and the trade options in column 1.
        gbc.gridx = 0;
        gbc.insets = new Insets(0, 0, 2, 0);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(titleLabel, gbc);
        panel.add(ttc, gbc);
        panel.add(tti, gbc);

        panel.add(legPriceLabel, gbc);
        panel.add(lpl, gbc);
        panel.add(lpt, gbc);

        gbc.gridx = 1;
        panel.add(tradeLabel, gbc);
        panel.add(tc, gbc);
        panel.add(ti, gbc);
        panel.add(itm, gbc);

        // Spanning both columns from column 0, the separator, the precision row and the checkbox
        // are placed below both option columns.
        gbc.gridwidth = 2;
        gbc.gridx = 0;
        gbc.insets = new Insets(2, 0, 2, 0);
        panel.add(new ToolsBarSeparator(Orientation.HORIZONTAL), gbc);
        panel.add(precisionPanel, gbc);

        gbc.insets = new Insets(0, 0, 2, 0);

        panel.add(ovrrdAcc, gbc);

        return panel;
    }

    private ComponentPanel createOptionRow(String name, String text) {
        AutoSizeLabel label = new AutoSizeLabel(text);
        JComponent component = settings.getOptionComponent(name);
        Font font = this.getFont();
        FontMetrics metrics = FallbackFont.getMetrics(font);
        // The editor box is sized from the font: with a 15 px line height and an 11 px 'W' it
        // becomes 96 by 21 pixels. Minimum, preferred and maximum are all set so BoxLayout does
        // not stretch it.
        int h = metrics.getHeight() + 6;
        int w = 6 * metrics.charWidth('W') + 30;
        Dimension dim = new Dimension(w, h);
        component.setMinimumSize(dim);
        component.setPreferredSize(dim);
        component.setMaximumSize(dim);
        component.setFont(font);

        int borderWidth = 3;
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(label);
        panel.add(Box.createHorizontalStrut(borderWidth));
        // Glue after the strut pushes the editor to the right end of the row.
        panel.add(Box.createHorizontalGlue());
        panel.add(component);
        panel.setBorder(BorderFactory.createEmptyBorder(
                borderWidth, borderWidth, borderWidth, borderWidth));
        return panel;
    }

    @Override
    public Font getFont() {
        // Uses the plain default font when the factory has one, else the inherited font; it reads
        // no fields, so it works while the panel is still being built.
        Font optionFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (optionFont == null) {
            return super.getFont();
        } else {
            return optionFont;
        }
    }

    // Saves updated options in the data source
    public void saveSettings() {
        // Title as
        String v1 = ttc.isSelected() ? "Contract" : "Quoted Instrument";
        // Writes only a changed value, so an untouched choice does not set the property again.
        if (!v1.equals(settings.getTitleAs())) {
            settings.setTitleAs(v1);
        }

        // Trades as
        String v2;
        // tc is checked first, then ti; when neither is selected the value is "Trading Month".
        v2 = tc.isSelected() ? "Contract" : "Quoted Instrument";
        if (!tc.isSelected()) {
            v2 = ti.isSelected() ? "Quoted Instrument" : "Trading Month";
        }
        if (!v2.equals(settings.getTradesAs())) {
            settings.setTradesAs(v2);
        }

        // Leg price mode is true unless the differential button is selected, matching
        // isLegPriceMode.
        boolean v3 = !lpt.isSelected();
        if (settings.isLegPriceMode() != v3) {
            settings.setLegPriceMode(v3);
        }
    }

    // Stores the override flag when its checkbox changes
    @Override
    public void checkPerformed(String name, boolean selected) {
        // Only the checkbox created as "Override Account" is handled, and its flag is stored at
        // once rather than waiting for saveSettings.
        if (Objects.equals(name, "Override Account")) {
            settings.getCache().setOverride(selected);
        }
    }
}
