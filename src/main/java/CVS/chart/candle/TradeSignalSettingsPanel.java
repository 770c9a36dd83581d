/*
 * Edits the buy, sell and current colors of a TradeSignalSettings through three color swatches in
 * labeled rows. The swatches are created in createEditor, which StylePanel calls from its
 * constructor, so the fields have no initializers. createStyle then copies the three colors into a
 * new settings object.
 */
package CVS.chart.candle;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.i18n.Messages;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

class TradeSignalSettingsPanel extends StylePanel {
    private ColorSwatch buyColorField;
    private ColorSwatch sellColorField;
    private ColorSwatch currentColorField;

    public TradeSignalSettingsPanel(TradeSignalSettings indicatorStyle) {
        super(indicatorStyle);
    }

    @Override
    public void release() {
        // When canClose() is true nothing is released, neither the swatches nor the panel itself.
        if (canClose()) {
            return;
        }

        buyColorField.release();
        sellColorField.release();
        currentColorField.release();
        super.release();
    }

    @Override
    public JComponent createEditor(IndicatorStyle style) {
        TradeSignalSettings style2 = (TradeSignalSettings)style;
        buyColorField = new ColorSwatch("", style2.getBuyColor());
        sellColorField = new ColorSwatch("", style2.getSellColor());
        currentColorField = new ColorSwatch("", style2.getCurrentColor());

        ComponentPanel editor = new ComponentPanel();
        editor.setLayout(new BoxLayout(editor, BoxLayout.Y_AXIS));
        editor.add(createLabeledRow(Messages.getMessage("IndicatorBuilder", "id_buy_color"), buyColorField));
        editor.add(createLabeledRow(Messages.getMessage("IndicatorBuilder", "id_sell_color"), sellColorField));
        editor.add(createLabeledRow(Messages.getMessage("IndicatorBuilder", "id_current_color"), currentColorField));
        return editor;
    }

    @Override
    public IndicatorStyle createStyle() {
        // Only the colors are copied; the label and indicator-name flags keep the new object's own
        // values.
        TradeSignalSettings style = new TradeSignalSettings();
        style.setBuyColor(buyColorField.getColor());
        style.setSellColor(sellColorField.getColor());
        style.setCurrentColor(currentColorField.getColor());
        return style;
    }
}
