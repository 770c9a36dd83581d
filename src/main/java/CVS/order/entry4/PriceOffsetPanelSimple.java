package CVS.order.entry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.quotes.PriceConverter;
import CVS.util.StringBuilderPool;
import CVS.i18n.Messages;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * This panel allows the user to set a price/offset and associate a target
 * mode state to it. The panel allows the user to specify whether he wants
 * to control the price or adjust the price using a tick offset.
 * 
 * <p>This panel offers a few features that can be exploited:
 * <ul>
 * <li>It provides the property {@link #basePrice}, which is used to determine
 * the price corresponding to a tick offset of zero.
 * <li>The trigger price can easily be found by calling {@link #getPrice()}.
 * The editor value can also be set using {@link #setPrice(double)}.
 * <li>The offset in ticks can be found by calling {@link #getOffsetTicks()} and
 * set using {@link #setOffsetTicks(int)}.
 * <li>The property {@link #direction} can be used to  invert the offset, so that
 * an increase in value corresponds to a decrease in price instead.
 * </ul>
 */
class PriceOffsetPanelSimple extends ComponentPanel {
    private PriceEditor priceEditor;
    private QuantityPanel offsetEditor;
    private double basePrice;
    private Contract instrument;
    private RadioButton priceButton;
    private RadioButton offsetButton;
    /**
     * Until setDirection runs this is 0, so priceToTicks yields 0 and ticksToPrice yields
     * basePrice.
     */
    private int direction;
    private ModeButtonListenerSimple modeListener;
    private OffsetEditorListener editorListener;

    public PriceOffsetPanelSimple() {
        this(null);
    }

    public PriceOffsetPanelSimple(String name) {
        // Get metrics for standard font
        var font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        var metrics = FallbackFont.getMetrics(font);

        // Make it a bit better looking than the default
        int width = Math.max(metrics.stringWidth("W") * 7, 123);
        // The minimum size is 123 x 20 px. For example, a 10 px "W" gives 70 and a 14 px line
        // gives 17, so both minimums apply.
        int height = Math.max(metrics.getHeight() + 3, 20);

        // create standard size
        var size = new Dimension(width, height);
        priceEditor = new PriceEditor("priceEditor");
        priceEditor.setFont(font);
        priceEditor.setSize2(size);

        // Unlike PriceOffsetPanel, precision is not set here; setScale supplies it later.
        offsetEditor = new QuantityPanel("offsetEditor");

        offsetEditor.setFieldEnabled(true);

        modeListener = new ModeButtonListenerSimple(this);
        editorListener = new OffsetEditorListener(this);

        // The conversions yield NaN prices and 0 ticks until a base price is assigned.
        basePrice = Double.NaN;
        instrument = null;

        // One listener serves both editors and keeps price and offset synchronized in both
        // directions.
        priceEditor.addPriceListener(editorListener);
        offsetEditor.setFormat(editorListener);

        var nameBuilder = StringBuilderPool.acquire();
        if (name != null) {
            nameBuilder.append(name);
            nameBuilder.append(' ');
        }

        nameBuilder.append(Messages.getMessage("OrderEntry", "Price"));
        priceButton = new RadioButton("priceButton", nameBuilder.toString());

        // The same pooled builder is emptied for the offset label and recycled once afterwards.
        nameBuilder.delete(0, nameBuilder.length());
        if (name != null) {
            nameBuilder.append(name);
            nameBuilder.append(' ');
        }

        nameBuilder.append(Messages.getMessage("OrderEntry", "Offset"));
        offsetButton = new RadioButton("offsetButton", nameBuilder.toString());

        StringBuilderPool.recycle(nameBuilder);

        priceButton.setFont(font);
        offsetButton.setFont(font);

        // listen for target state changes
        priceButton.addActionListener(modeListener);
        offsetButton.addActionListener(modeListener);

        var rgroup = new RadioGroup();
        rgroup.add(priceButton);
        rgroup.add(offsetButton);

        // Offset is the initial mode; getMode returns OFFSET unless the price button is selected.
        offsetButton.setSelected(true);

        // layout components
        var priceLayout = new ComponentPanel();
        priceLayout.setLayout(new BoxLayout(priceLayout, BoxLayout.X_AXIS));
        priceLayout.add(priceButton);
        priceLayout.add(Box.createHorizontalStrut(3));
        priceLayout.add(Box.createHorizontalGlue());
        priceLayout.add(priceEditor);

        var offsetLayout = new ComponentPanel();
        offsetLayout.setLayout(new BoxLayout(offsetLayout, BoxLayout.X_AXIS));
        offsetLayout.add(offsetButton);
        offsetLayout.add(Box.createHorizontalStrut(3));
        offsetLayout.add(Box.createHorizontalGlue());
        offsetLayout.add(offsetEditor);

        // layout main panel
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // add vertical strut for top border
        add(Box.createVerticalStrut(5));
        add(priceLayout);

        add(Box.createVerticalStrut(5));
        add(offsetLayout);

        add(Box.createVerticalStrut(5));
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    }

    /**
     * Frees up all resources held by this panel.
     */
    @Override
    public void destroy() {
        if (canClose())
            return;

        priceEditor.destroy();
        offsetEditor.destroy();
        priceButton.dispose();
        offsetButton.dispose();
        instrument = null;
        super.destroy();
    }

    public void setInstrument(Contract instrument) {
        this.instrument = instrument;

        char priceChar = ' ';
        // This local hides the basePrice field. The tick size is handed to the price editor, and
        // the field keeps its value.
        double basePrice = Double.NaN;

        // With no instrument, a blank symbol and NaN go to the price editor.
        if (instrument != null) {
            priceChar = instrument.getPriceSymbol();
            basePrice = instrument.getTickSize();

            // overwrite format character if decimal format is enabled
            if (PriceConverter.isDecimal())
                priceChar = PriceConverter.getPriceFormatChar(instrument);
        }

        // update price editor
        var price = priceEditor.getValue();
        priceEditor.setPriceAndValue(priceChar, basePrice, price);

        // update offset editor
        offsetEditor.setContract(instrument);
    }

    public void setBasePrice(double value) {
        // The selected mode decides which side is held: offset mode keeps the ticks and moves the
        // price, and price mode keeps the price and updates the ticks.
        basePrice = value;

        // keep trigger and offset in sync
        if (getMode() == TriggerMode.OFFSET)
            applyOffset();
        else
            updateOffset();
    }

    public double getBasePrice() {
        return basePrice;
    }

    public void setPrice(double value) {
        priceEditor.setValue(value);
    }

    public double getPrice() {
        return priceEditor.getValue();
    }

    public void applyOffset() {
        // set editor price value, which will automatically invoke updateOffset
        setPrice(ticksToPrice(getOffsetTicks()));
    }

    public void setOffsetTicks(int value) {
        offsetEditor.setQuantity(value);
    }

    public int getOffsetTicks() {
        return offsetEditor.getQuantity();
    }

    public void updateOffset() {
        setOffsetTicks(priceToTicks(getPrice()));
    }

    public int priceToTicks(double price) {
        double tickSize = Double.NaN;

        if (instrument != null)
            tickSize = instrument.getTickSize();

        // With base 50.0, tick 0.5, price 48.8 and direction -1: -1.2 / 0.5 = -2.4, which rounds
        // to -2, then negated gives 2. A null instrument gives 0.
        return direction * (int) Math.round((price - basePrice) / tickSize);
    }

    public double ticksToPrice(int ticks) {
        double tickSize = Double.NaN;

        if (instrument != null)
            tickSize = instrument.getTickSize();

        // With base 50.0, tick 0.5, 2 ticks and direction -1 the result is 49.0. Prices off the
        // tick grid do not survive a round trip.
        return basePrice + direction * tickSize * ticks;
    }

    public void setDirection(int value) {
        // The value multiplies each conversion, while the editor only sees its sign. Values other
        // than 1 or -1 therefore scale the offsets.
        this.direction = value;

        if (value < 0)
            offsetEditor.setDirection(Direction.REVERSED);
        else
            offsetEditor.setDirection(Direction.DIRECT);
    }

    public void setMode(TriggerMode mode) {
        priceButton.setSelected(mode == TriggerMode.PRICE);
        offsetButton.setSelected(mode == TriggerMode.OFFSET);
    }

    public TriggerMode getMode() {
        return priceButton.isSelected() ? TriggerMode.PRICE : TriggerMode.OFFSET;
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);

        priceButton.setEnabled(value);
        offsetButton.setEnabled(value);
        // Enables only the editor matching the current mode, and none while the panel is disabled.
        updateEnabled();
    }

    final void updateEnabled() {
        var mode = getMode();

        priceEditor.setEnabled(isEnabled() && mode == TriggerMode.PRICE);
        offsetEditor.setEnabled(isEnabled() && mode == TriggerMode.OFFSET);
    }

    public void setScale(int value) {
        // The same number sets both the offset precision and the price editor width.
        offsetEditor.setPrecision(value);
        priceEditor.setWidth2(value);
    }

    public void setOffsetText(String text) {
        offsetEditor.setLabel(text);
    }
}
