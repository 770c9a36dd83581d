package CVS.account.ui;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Edits the account information preferences: colors and display currency.
 */
public class AccountInfoPreferencesEditor extends ComponentPanel {

    /**
     * The core settings the control displays.
     */
    private AccountInfoSettings settings;

    /**
     * Edits the background color.
     */
    private ColorSwatch backgroundColorChooser;

    /**
     * Edits the foreground color.
     */
    private ColorSwatch foregroundColorChooser;

    /**
     * Edits the line color.
     */
    private ColorSwatch lineColorChooser;

    /**
     * Displays background text.
     */
    private AutoSizeLabel backgroundLabel;

    /**
     * Displays foreground text.
     */
    private AutoSizeLabel foregroundLabel;

    /**
     * Displays lineColor text.
     */
    private AutoSizeLabel lineColorLabel;

    /**
     * Displays currency text.
     */
    private AutoSizeLabel currencyLabel;

    /**
     * Selects the display currency.
     */
    private JComboBox currencyComboBox;

    /**
     * Controls whether the currency is reset with the account.
     */
    private CVSCheckBox resetCurrencyCheckBox;

    /**
     * The font the editor uses.
     */
    private Font font;

    /**
     * Used to get string widths.
     */
    private FontMetrics fontMetrics;

    /**
     * Creates the preferences editor.
     * 
     * @param settings
     *          the settings the editor will display.
     */
    public AccountInfoPreferencesEditor(AccountInfoSettings settings) {
        // The settings, font and metrics must be set before createComponents(), which reads the
        // properties and sizes every component from the metrics.
        this.settings = settings;
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        fontMetrics = FallbackFont.getMetrics(font);
        createComponents();
        layoutComponents();
    }



    /**
     * Creates the components the editor uses.
     */
    public void createComponents() {
        // Example: a font height of 15 gives rows 21 high; a 'W' width of 11 gives color swatches
        // 5 * 11 + 30 = 85 wide.
        int defaultHeight = fontMetrics.getHeight() + 6;
        int defaultWidth = (5 * fontMetrics.charWidth('W')) + 30;

        // If this is null, or a name below is not a property in it, the matching field is left
        // null.
        PropertyContainer properties = this.settings.getProperties();

        backgroundLabel = this.createLabel(Messages.getMessage("OrderEntry", "Background"), 90, defaultHeight);
        // The name must match a property name in AccountInfoSettings exactly. The cast relies on a
        // color property producing a ColorSwatch; any other component type throws
        // ClassCastException here.
        this.backgroundColorChooser = (ColorSwatch) this.createSettingComponent(properties,
            "Background Color", defaultWidth, defaultHeight);

        foregroundLabel = this.createLabel(Messages.getMessage("OrderEntry", "Foreground"), 90, defaultHeight);
        this.foregroundColorChooser = (ColorSwatch) this.createSettingComponent(properties,
            "Foreground Color", defaultWidth, defaultHeight);

        lineColorLabel = this.createLabel(Messages.getMessage("OrderEntry", "Line Color"), 90, defaultHeight);
        this.lineColorChooser = (ColorSwatch) this.createSettingComponent(properties,
            "Line Color", defaultWidth, defaultHeight);
        
        currencyLabel = this.createLabel(Messages.getMessage("TableHeaders", "id_currency"), 90, defaultHeight);
        // The width passed here is not used; a combo box is sized from its own items in
        // measureComboBoxWidth.
        this.currencyComboBox = (JComboBox) this.createSettingComponent(properties,
                "dc", defaultWidth, defaultHeight);
        
        // This checkbox gets no separate label; its own text sets its width.
        this.resetCurrencyCheckBox = (CVSCheckBox) this.createSettingComponent(properties,
                "reset_currency_with_account", defaultWidth, defaultHeight);        
    }

    /**
     * Lays out the editor components.
     */
    public void layoutComponents() {
        // With glue on both sides of the form, an X-axis box keeps the form centered horizontally.
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        ComponentPanel form = new ComponentPanel();
        form.setLayout(new GridBagLayout());
        GridBagConstraints layout = new GridBagConstraints();
        layout.fill = GridBagConstraints.BOTH;
        // Every cell shares the same weight, so extra width is split evenly across the columns.
        layout.weightx = 0.5;
        layout.insets = new Insets(5, 5, 5, 5);

        layout.gridx = 0;
        layout.gridy = 0;
        form.add(backgroundLabel, layout);

        layout.gridx = 1;
        form.add(backgroundColorChooser, layout);

        layout.gridx = 2;
        form.add(foregroundLabel, layout);

        layout.gridx = 3;
        form.add(foregroundColorChooser, layout);

        layout.gridx = 4;
        form.add(lineColorLabel, layout);

        layout.gridx = 5;
        form.add(this.lineColorChooser, layout);
        
        layout.gridx = 0;
        layout.gridy = 1;
        form.add(currencyLabel, layout);

        layout.gridx = 1;
        form.add(currencyComboBox, layout);
        
        layout.gridx = 2;
        // The checkbox spans columns 2 to 5 under the color pairs. The constraints object is
        // reused, so any cell added after this one also spans 4 unless gridwidth is reset.
        layout.gridwidth = 4;
        form.add(resetCurrencyCheckBox, layout);

        this.add(Box.createHorizontalGlue());

        this.add(form);
        this.add(Box.createHorizontalGlue());
    }

    /**
     * Called before the parent is destroyed by a form. If you override this
     * method make sure to first call canClose() and return if it is true.
     */
    @Override
    public void destroy() {
        // Teardown runs only when canClose() is false; when it is true the method returns at once.
        if (canClose()) {
            return;
        }

        super.destroy();
        this.backgroundColorChooser.destroy();

        this.backgroundLabel = null;

        this.foregroundColorChooser.destroy();

        this.foregroundLabel = null;

        this.lineColorChooser.destroy();

        this.lineColorLabel = null;
        
        // The labels and the combo box are only cleared; the color swatches get destroy() and the
        // checkbox dispose(). After this, loadSettings and saveSettings hit null fields and report
        // the error instead of throwing.
        this.currencyLabel = null;
        this.currencyComboBox = null;
        this.resetCurrencyCheckBox.dispose();;
        
    }

    /**
     * Initializes the editor components from the settings.
     * 
     * @param settings The data to offer up.
     */
    public void loadSettings(AccountInfoSettings settings) {
        // The first failing call stops the rest, so the fields after it keep their old values.
        // Every failure is reported, never rethrown.
        try {
            this.backgroundColorChooser.setColor(settings.getColor("Background Color"));
            this.foregroundColorChooser.setColor(settings.getColor("Foreground Color"));
            this.lineColorChooser.setColor(settings.getColor("Line Color"));
            this.currencyComboBox.setSelectedItem(settings.getString("dc"));
            // getBoolean returns null when the value is missing. Unboxing it for setSelected then
            // throws NullPointerException, which the catch reports.
            this.resetCurrencyCheckBox.setSelected(settings.getBoolean("reset_currency_with_account"));
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AI - Preferrences Editor - load from settings");
        }
    }

    /**
     * Saves the editor component values to the settings.
     * 
     * @param settings The data to fill.
     */
    public void saveSettings(AccountInfoSettings settings) {
        try {
            settings.setColor("Background Color", this.backgroundColorChooser.getColor());
            settings.setColor("Foreground Color", this.foregroundColorChooser.getColor());
            settings.setColor("Line Color", this.lineColorChooser.getColor());
            // With no selection, getSelectedItem() is null; the stored currency is then kept as it
            // is, and the boolean below is still saved.
            Object selectedCurrency = this.currencyComboBox.getSelectedItem();
            if (selectedCurrency != null) {
                settings.setString("dc", selectedCurrency.toString());
            }
            settings.setBoolean("reset_currency_with_account", Boolean.valueOf(this.resetCurrencyCheckBox.isSelected()));
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AI - Preferrences Editor - save to settings");
        }
    }

    /**
     * Creates a new label.
     * 
     * @param text
     *          the text for the label.
     * @param defaultWidth
     *          the default width for the label.
     * @param defaultHeight
     *          the default height for the label.
     * @return the new label.
     */
    private AutoSizeLabel createLabel(String text, int defaultWidth, int defaultHeight) {
        AutoSizeLabel labelToReturn = new AutoSizeLabel(text);
        labelToReturn.setFont(this.font);

        // The width is at least the given default. Example: with text 70 wide, 70 + 30 = 100 beats
        // the default of 90.
        int width = Math.max(defaultWidth, this.fontMetrics.stringWidth(text) + 30);
        labelToReturn.setPreferredSize(new Dimension(width, defaultHeight));

        return labelToReturn;
    }

    /**
     * Creates and initializes a component.
     * 
     * @param props
     *          the settings being modified.
     * @param name
     *          the name of the setting whose component is being created.
     * @param defaultWidth
     *          the default width of the region the component controls.
     * @param defaultHeight
     *          the default height of the region the component controls.
     * @return the new component.
     */
    private JComponent createSettingComponent(PropertyContainer props, String name,
        int defaultWidth, int defaultHeight) {
        // Returns null when props is null or has no property of that name; callers cast the result
        // without checking.
        JComponent componentToReturn = null;

        if (props != null) {
            Property propertyToUse = props.getProperty(name);

            if (propertyToUse != null) {
                componentToReturn = propertyToUse.getOrCreateComponent();
                componentToReturn.setFont(this.font);

                Dimension size = null;

                if (componentToReturn instanceof CVSCheckBox) {
                    // account for the checkbox's size.
                    size = new Dimension(this.fontMetrics.stringWidth(((CVSCheckBox) componentToReturn).getText()) + 45, defaultHeight);
                } else if (componentToReturn instanceof JComboBox) {
                    int width = measureComboBoxWidth((JComboBox) componentToReturn);
                    size = new Dimension(width, defaultHeight);
                } else {
                    size = new Dimension(defaultWidth, defaultHeight);
                }

                // Minimum, preferred and maximum are pinned to one size, so the measured width is
                // the only size the component reports to the layout.
                componentToReturn.setMinimumSize(size);
                componentToReturn.setPreferredSize(size);
                componentToReturn.setMaximumSize(size);
            }
        }

        return componentToReturn;
    }

    /**
     * Determines the width necessary to display a combo box's items.
     * 
     * @param combo
     *          the combo box.
     * @return the display width required to show the combo box's items.
     */
    private int measureComboBoxWidth(JComboBox combo) {
        // Floor of two 'W' widths, so an empty combo box still has a usable width.
        int width = 2 * this.fontMetrics.stringWidth("W");

        if (combo != null) {
            for (int i = 0; i < combo.getItemCount(); i++) {
                Object item = combo.getItemAt(i);

                if (item != null) {
                    String itemName = item.toString();
                    // The extra "WW" and 20 pixels leave room past the text. Example: an item 30
                    // wide with "WW" adding 22 gives 72.
                    int itemWidth = this.fontMetrics.stringWidth(itemName + "WW") + 20;

                    if (itemWidth > width) {
                        width = itemWidth;
                    }
                }
            }
        }

        return width;
    }
}
