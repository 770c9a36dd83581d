/*
 * Builds the trade ticket preferences form as a vertical stack of rows: submit action, buy and
 * sell shortcut key checkboxes, buy and sell background color swatches, override account and price
 * selector checkboxes, column layout radios and repeated submit mode. loadSettings copies a
 * TradeSettings into the controls and saveSettings writes the controls back, so the owner calls
 * loadSettings first and saveSettings when the user accepts. setFont passes the font to the action
 * and repeat submit panels and resizes the color swatches.
 */
package CVS.trade.ticket;

import CVS.FeatureGate;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

class PreferencesEditor extends ComponentPanel {
    private OrderSubmitActionPane actionPanel;
    /**
     * Parallel to keyCheckboxes: in both load and save, the checkbox at index i stands for the key
     * pair at the same index.
     */
    private ShortcutKey[] keyModes;
    private CVSCheckBox[] keyCheckboxes;
    private ColorSwatch buyColorButton;
    private ColorSwatch sellColorButton;
    private CVSCheckBox overrideAccountCheck;
    private CVSCheckBox showPricesCheck;
    private RadioButton defaultLayoutButton;
    private RadioButton twoColumnsButton;
    private OrderRepeatedSubmitsPropertyPanel repeatSubmitPanel;

    // construction and disposal
    public PreferencesEditor() {
        super();

        // *** action panel
        AutoSizeLabel whenPlacingLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "When Placing an Order"));
        // Reuses OrderSubmitActionPane, which already applies the extended feature rule and the
        // preview default.
        actionPanel = new OrderSubmitActionPane();

        ComponentPanel actionPanelRow = new ComponentPanel();
        actionPanelRow.setLayout(new BoxLayout(actionPanelRow, BoxLayout.X_AXIS));
        actionPanelRow.add(whenPlacingLabel);
        actionPanelRow.add(Box.createHorizontalStrut(10));
        actionPanelRow.add(actionPanel);
        actionPanelRow.add(Box.createHorizontalGlue());

        // *** buy/sell keys
        keyModes = new ShortcutKey[2];
        keyModes[0] = ShortcutKey.PAIR_F1_F4;
        keyModes[1] = ShortcutKey.PAIR_F6_F8;
        keyCheckboxes = new CVSCheckBox[keyModes.length];

        // Each checkbox's text is one message filled in with the buy and sell key representations
        // of its pair.
        for (int mode = 0; mode < keyModes.length; mode++) {
            HashMap args = new HashMap(2);
            args.put("buy_key", keyModes[mode].getBuyRep());
            args.put("sell_key", keyModes[mode].getSellRep());
            keyCheckboxes[mode] = new CVSCheckBox("", Messages.getMessage("OrderEntry", "id_trade_ticket_use_keys", args));
        }

        // *** color swatches
        AutoSizeLabel buyColorLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_trade_ticket_buy_mode"));
        buyColorButton = new ColorSwatch("Buy Mode Background Color");
        AutoSizeLabel sellColorLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_trade_ticket_sell_mode"));
        sellColorButton = new ColorSwatch("Sell Mode Backround Color");

        ComponentPanel colorPanelRow = new ComponentPanel();
        colorPanelRow.setLayout(new BoxLayout(colorPanelRow, BoxLayout.X_AXIS));
        colorPanelRow.add(buyColorLabel);
        colorPanelRow.add(Box.createHorizontalStrut(5));
        colorPanelRow.add(buyColorButton);
        colorPanelRow.add(Box.createHorizontalGlue());
        colorPanelRow.add(sellColorLabel);
        colorPanelRow.add(Box.createHorizontalStrut(5));
        colorPanelRow.add(sellColorButton);

        // *** override account
        overrideAccountCheck = new CVSCheckBox("Override Default Account", Messages.getMessage("Properties", "Override Default Account"));
        showPricesCheck = new CVSCheckBox("Show Price Selector", Messages.getMessage("Properties", "id_show_prices_selector"));

        ComponentPanel overrideAccountRow = new ComponentPanel();
        overrideAccountRow.setLayout(new BoxLayout(overrideAccountRow, BoxLayout.X_AXIS));
        overrideAccountRow.add(overrideAccountCheck);
        overrideAccountRow.add(Box.createHorizontalGlue());
        overrideAccountRow.add(showPricesCheck);

        // *** column layout
        JPanel layoutRow = new JPanel(new GridLayout(1, 0, 30, 0));
        AutoSizeLabel layoutLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Layout") + ":");
        defaultLayoutButton = new RadioButton("Default_Layout", Messages.getMessage("Properties", "Single column"));
        twoColumnsButton = new RadioButton("Two_Columns_Layout", Messages.getMessage("Properties","Two columns"));

        RadioGroup layoutRadioGroup = new RadioGroup();
        layoutRadioGroup.addRadio(defaultLayoutButton);
        layoutRadioGroup.addRadio(twoColumnsButton);

        layoutRow.add(layoutLabel);
        layoutRow.add(defaultLayoutButton);
        layoutRow.add(twoColumnsButton);

        // *** repeated order submits mode
        repeatSubmitPanel = new OrderRepeatedSubmitsPropertyPanel();

        // Rows are stacked top to bottom in the order added below, with 10 pixel struts between
        // groups.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(actionPanelRow);
        add(Box.createVerticalStrut(10));

        // Each key checkbox gets its own row with glue on both sides, which centers it
        // horizontally.
        for (int i = 0; i < keyCheckboxes.length; i++) {
            ComponentPanel keyRow = new ComponentPanel();
            keyRow.setLayout(new BoxLayout(keyRow, BoxLayout.X_AXIS));
            keyRow.add(Box.createHorizontalGlue());
            keyRow.add(keyCheckboxes[i]);
            keyRow.add(Box.createHorizontalGlue());
            add(keyRow);
        }

        add(Box.createVerticalStrut(10));
        add(colorPanelRow);

        add(Box.createVerticalStrut(10));
        add(overrideAccountRow);
        add(layoutRow);

        add(Box.createVerticalStrut(10));
        add(repeatSubmitPanel);

        // The titled border with an empty title draws a frame, and the inner empty border adds
        // padding of 10 top, 5 left, 5 bottom and 0 right.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
                BorderFactory.createEmptyBorder(10, 5, 5, 0)));

        // Sizes the swatches from the default plain font until setFont supplies another font.
        updateComponentSizes(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        // Disposes the key checkboxes and destroys the child panels and swatches before the
        // panel's own cleanup.
        for (int i = 0; i < keyCheckboxes.length; i++) {
            keyCheckboxes[i].dispose();
        }

        actionPanel.destroy();
        buyColorButton.destroy();
        sellColorButton.destroy();
        if (repeatSubmitPanel != null) {
            repeatSubmitPanel.destroy();
        }

        super.destroy();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);

        // These null checks cover setFont calls made before the constructor has created the child
        // panels.
        if (actionPanel != null) {
            actionPanel.setFont(font);
        }

        if (repeatSubmitPanel != null) {
            repeatSubmitPanel.setFont(font);
        }

        updateComponentSizes(font);
    }

    // *** managing the editor
    public void loadSettings(TradeSettings settings) {
        // An exception at any step is reported and stops the load there, so the controls after
        // that step keep their previous state.
        try {
            OrderSubmitAction action = settings.getAction();

            // With the extended feature on, the stored action is ignored and preview is shown in a
            // disabled pane, matching OrderSubmitActionPane's own rule.
            if (FeatureGate.isExtendedFeatureOn()) {
                action = OrderSubmitAction.PREVIEW_ORDER;
                actionPanel.setEnabled(false);
            }

            actionPanel.setAction(action);

            for (int mode = 0; mode < keyCheckboxes.length; mode++) {
                keyCheckboxes[mode].setSelected(settings.hasKey(keyModes[mode]));
            }

            buyColorButton.setColor(settings.getBuyBackground());
            sellColorButton.setColor(settings.getSellBackground());

            overrideAccountCheck.setSelected(settings.isOverrideDefaultAccount());
            showPricesCheck.setSelected(settings.isShowPriceSelector());

            // The stored column layout must be non-null; any value other than DEFAULT selects the
            // two column button.
            if (settings.getColumnLayout().equals(LayoutStyle.DEFAULT)) {
                defaultLayoutButton.setSelected(true);
            } else {
                twoColumnsButton.setSelected(true);
            }

            repeatSubmitPanel.setMode(settings.getRepeatSubmits());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - load from settings");
        }
    }

    public void saveSettings(TradeSettings settings) {
        // As in loadSettings, an exception stops the save at that step, after the earlier fields
        // have already been written.
        try {
            // The action pane falls back to PREVIEW_ORDER, so a non-null action is always written.
            settings.setAction(actionPanel.getAction());

            for (int mode = 0; mode < keyCheckboxes.length; mode++) {
                // Unchecked pairs are removed, so after saving, each of the two pairs is present
                // exactly when its checkbox is checked, whatever the settings held before.
                if (keyCheckboxes[mode].isSelected()) {
                    settings.addKey(keyModes[mode]);
                } else {
                    settings.removeKey(keyModes[mode]);
                }
            }

            settings.setBuyBackground(buyColorButton.getColor());
            settings.setSellBackground(sellColorButton.getColor());

            settings.setOverrideDefaultAccount(overrideAccountCheck.isSelected());
            settings.setShowPriceSelector(showPricesCheck.isSelected());
            // If neither layout radio is selected, TWO_COLUMNS is saved.
            LayoutStyle selectedItem = defaultLayoutButton.isSelected() ? LayoutStyle.DEFAULT : LayoutStyle.TWO_COLUMNS;
            settings.setColumnLayout(selectedItem);

            // getMode returns null when neither repeat submit radio is selected, and that null is
            // passed on unchanged.
            settings.setRepeatSubmits(repeatSubmitPanel.getMode());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - save to settings");
        }
    }

    // *** componenet geometries
    private void updateComponentSizes(Font font) {
        try {
            FontMetrics fontMetrics = FallbackFont.getMetrics(font);

            int fontSize = font.getSize();
            // Swatch height is the line height plus 4, and width is 5 heights, or 4 for fonts
            // above size 20. A size 12 font with 15 pixel lines gives 19 by 95, and a size 24 font
            // with 28 pixel lines gives 32 by 128.
            int height = fontMetrics.getHeight() + 4;
            int width = fontSize > 20 ? height * 4 : height * 5;

            // These checks matter when setFont runs before the swatches exist.
            if (buyColorButton != null) {
                buyColorButton.setHeight2(height);
                buyColorButton.setWidth2(width);
            }
            if (sellColorButton != null) {
                sellColorButton.setHeight2(height);
                sellColorButton.setWidth2(width);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - PreferrencesEditor - update component sizes");
        }
    }

}
