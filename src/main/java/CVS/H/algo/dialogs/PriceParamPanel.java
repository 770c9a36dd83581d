/*
 * Labeled price spinner that edits one price parameter and formats its value by a contract's price
 * rules. The constructor takes the price symbol and tick size from the contract, or fixed defaults
 * when none is given. It builds a PriceEditor through a ValueBuilder with optional min/max bounds
 * and sizes it from font sizes. getPriceValue returns the number with matching display text, and
 * setPriceFormat swaps the contract later so the editor and that text both follow the new format.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.form.LabeledComponent;
import CVS.ComponentsV2.form.SpinnerButtonFactory;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.PriceEditor;
import CVS.contract.ValueBuilder;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

import qst.trading.params.ConstrainsPrice;
import qst.trading.params.Value;
import qst.trading.params.ValuePrice;

class PriceParamPanel
    extends ComponentPanel
    implements ParamComponent
{
    private String title;
    /**
     * Kept after construction because formatPrice reads it on every getPriceValue; it may be null.
     */
    private Contract priceFormat;
    private PriceEditor spinner;
    private LabeledComponent labeledSpinner;

    public PriceParamPanel(Contract priceFormat, String title,
                           ConstrainsPrice constrains, ValuePrice initialValue)
    {
        this.priceFormat = priceFormat;
        this.title = title;

        // A null contract falls back to built-in defaults for the symbol and tick size instead of
        // failing.
        char type = priceFormat == null ? '2' : priceFormat.getPriceSymbol();
        double tickSize = priceFormat == null ? 0.01 : priceFormat.getTickSize();
        double value = initialValue.value();
        ValueBuilder builder = new ValueBuilder();
        builder.setType(type);
        builder.setValue(value);
        builder.setFormatter(new SpinnerButtonFactory());
        if (constrains != null)
        {
            if (constrains.minVal() != null)
                builder.setMin(constrains.minVal().value());

            if (constrains.maxVal() != null)
                builder.setMax(constrains.maxVal().value());
        }

        spinner = new PriceEditor(title, builder);
        // This passes the contract's tick size (or the default) to the editor.
        spinner.setPriceValue(tickSize);
        spinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
        // Width is scaled from the editor's own font size, before the label font is set, and
        // applied to the editor's field.
        int fieldWidth = (int) SwingUtils2.linearScale(55, 250, spinner.getFont().getSize());
        spinner.getField().setWidth(fieldWidth);

        labeledSpinner = new LabeledComponent(title, spinner);
        labeledSpinner.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        int fontSize = labeledSpinner.getFont().getSize();
        int labelWidth = (int) SwingUtils2.linearScale(140, 250, fontSize);
        int labelHeight = (int) SwingUtils2.linearScale(23, 40, fontSize);
        labeledSpinner.setLabelSize(new Dimension(labelWidth, labelHeight));
        setLayout(new BorderLayout());
        add(labeledSpinner, BorderLayout.CENTER);
    }

    @Override
    public void destroy()
    {
        if (canClose()) {
            return;
        }

        spinner.destroy();
        labeledSpinner.destroy();
        super.destroy();
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public JComponent getEditorComponent()
    {
        return spinner;
    }

    public ValuePrice getPriceValue()
    {
        // Text and number come from the same read, so they always describe one value.
        double value = spinner.getValue();
        String text = formatPrice(value);
        return new ValuePrice(value, text);
    }

    private String formatPrice(double value)
    {
        // Example: with no contract, a value of 1.5 gives "1.5" from String.valueOf. With a
        // contract, the text comes from PriceCodec using the contract's price symbol.
        return priceFormat == null 
            ? String.valueOf(value)
            : PriceCodec.formatValue(priceFormat.getPriceSymbol(), value);
    }

    /**
     * newFormat must be non-null. Updating the field and the editor together keeps the spinner's
     * symbol and step consistent with the text that getPriceValue produces.
     */
    public void setPriceFormat(Contract newFormat)
    {
        priceFormat = newFormat;
        spinner.setPrice(newFormat.getPriceSymbol(), newFormat.getTickSize());
    }

    /**
     * Only the number is applied; the text inside the ValuePrice is not used, because
     * getPriceValue rebuilds it.
     */
    public void setPriceValue(ValuePrice value)
    {
        spinner.setValue(value.value());
    }

    @Override
    public void setInputEnabled(boolean enabled)
    {
        spinner.setEnabled(!enabled);
    }

    @Override
    public int getLabelWidth()
    {
        return labeledSpinner.getLabelWidth();
    }

    @Override
    public void setLabelSize(Dimension size)
    {
        labeledSpinner.setLabelSize(size);
    }

    /**
     * Casts to ValuePrice, so any other Value type throws ClassCastException.
     */
    @Override
    public void setValue(Value newValue)
    {
        setPriceValue((ValuePrice) newValue);
    }
}
