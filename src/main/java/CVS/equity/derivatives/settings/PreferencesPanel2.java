/*
 * Edits the equity-derivatives look and order-entry preferences in a two-column panel, with colour
 * swatches and a font editor on the left and two order-entry check boxes on the right. The
 * constructor creates every control before laying them out, because the layout step sizes, fonts
 * and enables the controls it finds. loadFromSettings copies values from an
 * EquityDerivativesSettings into the controls, and saveToSettings writes them back. Both end by
 * recomputing enablement. The show-prices box is enabled only while the buy/sell box is ticked,
 * and a PreferencesChangeHandler on the buy/sell box keeps the two in step.
 */
package CVS.equity.derivatives.settings;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class PreferencesPanel2 extends ComponentPanel
{
    private CVS.ComponentsV2.editors.ColorSwatch backgroundColorField;
    private CVS.ComponentsV2.editors.ColorSwatch foregroundColorField;
    private CVS.ComponentsV2.font.FontEditor styleSelector;
    private AutoSizeLabel backgroundLabel;
    private AutoSizeLabel foregroundLabel;
    private CVS.ComponentsV2.CVSCheckBox buySellCheckBox;
    private CVS.ComponentsV2.CVSCheckBox showPricesCheckBox;
    /**
     * Registered on the buy/sell box only, and destroy detaches it before disposing that box.
     */
    private PreferencesChangeHandler changeHandler;

    public PreferencesPanel2()
    {
        createComponents();
        layoutComponents();
    }

    @Override

    public void destroy()
    {
        // Teardown runs only when canClose() is false.
        if (canClose())
        {
            return;
        }

        super.destroy();
        // Each control is destroyed and nulled under a null check, so destroy skips any control
        // that is already gone.
        if (backgroundColorField != null)
        {
            backgroundColorField.destroy();
            backgroundColorField = null;
        }

        backgroundLabel = null;
        if (foregroundColorField != null)
        {
            foregroundColorField.destroy();
            foregroundColorField = null;
        }

        foregroundLabel = null;
        if (styleSelector != null)
        {
            styleSelector.destroy();
            styleSelector = null;
        }

        if (buySellCheckBox != null)
        {
            // Detaching the listener before dispose means the check box no longer references the
            // handler or, through it, this panel.
            buySellCheckBox.removeCheckListener(changeHandler);
            buySellCheckBox.dispose();
            buySellCheckBox = null;
        }

        changeHandler = null;
        if (showPricesCheckBox != null)
        {
            showPricesCheckBox.dispose();
            showPricesCheckBox = null;
        }
    }

    private void createComponents()
    {
        backgroundLabel = new AutoSizeLabel(CVS.i18n.Messages.getMessage("General", "Background"));
        backgroundColorField = new CVS.ComponentsV2.editors.ColorSwatch("Background Color");
        foregroundLabel = new AutoSizeLabel(CVS.i18n.Messages.getMessage("General", "Foreground"));
        foregroundColorField = new CVS.ComponentsV2.editors.ColorSwatch("Foreground Color");
        styleSelector = CVS.ComponentsV2.font.FontUtils.createEditor(false, true);
        String buySellText = CVS.i18n.Messages.getMessage("Properties", "id_display_buy_sell_buttons");
        buySellCheckBox = new CVS.ComponentsV2.CVSCheckBox("Account Summary - Override Account", buySellText);
        String showPricesText = CVS.i18n.Messages.getMessage("Properties", "id_show_prices_selector");
        showPricesCheckBox = new CVS.ComponentsV2.CVSCheckBox("Account Summary - Override Account", showPricesText);
        // The listener is attached only once both boxes exist, because updateEnabledState reads
        // both of them.
        changeHandler = new PreferencesChangeHandler(this);
        buySellCheckBox.addCheckListener(changeHandler);
    }

    private void layoutComponents()
    {
        ComponentPanel lookPanel = createLookPanel();
        ComponentPanel orderPanel = createOrderPanel();
        setLayout(new GridLayout(1, 2));
        add(lookPanel);
        add(orderPanel);
        setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 10));
        // Runs after the children are added, and the setFont it calls applies the font to the
        // controls only once every one of them exists.
        updateRowHeight();
        // Sets the initial enabled state of the show-prices box from the current buy/sell
        // selection.
        updateEnabledState();
    }

    private ComponentPanel createLookPanel()
    {
        ComponentPanel panel = new ComponentPanel();
        panel.setBorder(new CVS.ComponentsV2.shapes.TitledBorder3(CVS.i18n.Messages.getMessage("Properties", "Look")));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        ComponentPanel backgroundRow = createColorRow(backgroundLabel, backgroundColorField);
        ComponentPanel foregroundRow = createColorRow(foregroundLabel, foregroundColorField);
        panel.add(Box.createVerticalGlue());
        panel.add(backgroundRow);
        panel.add(Box.createVerticalStrut(5));
        panel.add(foregroundRow);
        panel.add(Box.createVerticalStrut(5));
        panel.add(styleSelector);
        panel.add(Box.createVerticalGlue());
        return panel;
    }

    /**
     * Horizontal glue between the label and the editor pushes the editor to the right edge of the
     * row.
     */
    private ComponentPanel createColorRow(AutoSizeLabel label, CVS.ComponentsV2.editors.CVSEditor editor)
    {
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(label);
        row.add(Box.createHorizontalGlue());
        row.add(editor);
        return row;
    }

    private ComponentPanel createOrderPanel()
    {
        ComponentPanel panel = new ComponentPanel();
        panel.setBorder(new CVS.ComponentsV2.shapes.TitledBorder3(CVS.i18n.Messages.getMessage(
                          "Properties", "Order Entry")));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(buySellCheckBox);
        panel.add(showPricesCheckBox);
        return panel;
    }

    private void updateRowHeight()
    {
        Font font = FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
        FontMetrics metrics = CVS.ComponentsV2.FallbackFont.getMetrics(font);
        // Row height is the font height plus 6 pixels, and width is six 'W' widths plus 40. For
        // example, height 15 and a 'W' width of 11 give 21 by 106.
        int rowHeight = metrics.getHeight() + 6;
        int width = metrics.charWidth('W') * 6 + 40;
        setFont(font);
        // Only the two colour swatches get fixed sizes; the font editor keeps its own sizing.
        setRowSize(rowHeight, width);
    }

    private void setRowSize(int rowHeight, int width)
    {
        if (backgroundColorField != null && foregroundColorField != null && styleSelector != null)
        {
            setFieldSize(backgroundColorField, width, rowHeight);
            setFieldSize(foregroundColorField, width, rowHeight);
        }
    }

    /**
     * Fixes the component at the given size, so the box layout cannot stretch it.
     */
    private static void setFieldSize(javax.swing.JComponent field, int width, int height)
    {
        java.awt.Dimension size = new java.awt.Dimension(width, height);
        field.setMinimumSize(size);
        field.setPreferredSize(size);
        field.setMaximumSize(size);
    }

    public void loadFromSettings(EquityDerivativesSettings settings)
    {
        try
        {
            LookSettings lookSettings = settings.getPropertyStore();
            // Colours are read under "background_color" and "foreground_color", the same keys that
            // saveToSettings writes.
            backgroundColorField.setColor(lookSettings.getColor("background_color"));
            foregroundColorField.setColor(lookSettings.getColor("foreground_color"));
            styleSelector.setFontSettings(lookSettings.getLookPage());
            CVS.q.j.orderentry.OrderEntrySettings orderEntry = settings.getOrderEntry();
            buySellCheckBox.setSelected(orderEntry.isDisplayBuySellButtons());
            showPricesCheckBox.setSelected(orderEntry.isShowPricesSelector());
            // Recomputes the show-prices enablement from the buy/sell value just loaded.
            updateEnabledState();
        }
        catch (Throwable error)
        {
            // Any Throwable is reported, so a failure partway leaves the controls that were set
            // before it loaded.
            ErrorReporter.report(error, this.getClass(), "Equity Derivatives - Preferrences Editor - load from settings");
        }
    }

    public void saveToSettings(EquityDerivativesSettings settings)
    {
        try
        {
            LookSettings lookSettings = settings.getPropertyStore();
            lookSettings.setColor("background_color", backgroundColorField.getColor());
            lookSettings.setColor("foreground_color", foregroundColorField.getColor());
            CVS.q.j.orderentry.OrderEntrySettings orderEntry = settings.getOrderEntry();
            // The show-prices value is saved even while its box is disabled.
            orderEntry.setDisplayBuySellButtons(buySellCheckBox.isSelected());
            orderEntry.setShowPricesSelector(showPricesCheckBox.isSelected());
            updateEnabledState();
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, this.getClass(), "Equity Derivatives - Preferences Editor - Save to settings");
        }
    }

    final void updateEnabledState()
    {
        if (showPricesCheckBox != null && buySellCheckBox != null)
        {
            // Show-prices is usable only while buy/sell buttons are displayed. The null checks
            // make this a no-op once destroy has cleared either box.
            showPricesCheckBox.setEnabled(buySellCheckBox.isSelected());
        }
    }

    @Override
    public void setFont(Font font)
    {
        // Every child is null-checked because setFont may be called before createComponents has
        // assigned the controls or after destroy has cleared them.
        super.setFont(font);
        if (backgroundColorField != null && foregroundColorField != null && styleSelector != null)
        {
            if (backgroundLabel == null || foregroundLabel == null)
            {
                return;
            }

            if (buySellCheckBox == null || showPricesCheckBox == null)
            {
                return;
            }

            backgroundLabel.setFont(font);
            backgroundColorField.setFont(font);
            foregroundLabel.setFont(font);
            foregroundColorField.setFont(font);
            styleSelector.setFont(font);
            buySellCheckBox.setFont(font);
            showPricesCheckBox.setFont(font);
        }
    }
}
