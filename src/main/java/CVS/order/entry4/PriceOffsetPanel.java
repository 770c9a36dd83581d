package CVS.order.entry4;

import CVS.GeneralSettings;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * This component is used to set a price and an offset in ticks, and provides
 * a way to keep the two in sync with the affected prices. The panel allows
 * the user to specify whether he wants to control the price or adjust the
 * price using a tick offset.
 * 
 * <p>This component offers a few features that can be exploited:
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
public class PriceOffsetPanel extends RoundedPanel
{
	private PriceEditor priceEditor;
	private QuantityPanel offsetEditor;
	private double basePrice;
	private Contract instrument;
	private RadioButton priceButton;
	private RadioButton offsetButton;
	/**
	 * Direction stays 0 until setDirection is called. Until then priceToTicks returns 0 and
	 * ticksToPrice returns basePrice.
	 */
	private int direction;
	private Color shade = new Color(0, 0, 0, 25);
	private ModeButtonListener modeListener;
	private EditorChangeListener editorListener;
	
	public PriceOffsetPanel()
	{
		this(null);
	}
	
	/**
	 * Creates a new price offset panel.
	 */
	public PriceOffsetPanel(String prefix)
	{
		super(10, 10);
		
		// Get metrics for standard font
		var font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		var metrics = FallbackFont.getMetrics(font);
		
		// Make it a bit better looking than the default
		int width = Math.max(metrics.stringWidth("W") * 7, 123);
		// The editor is never smaller than 123 x 20 px. A 12 px "W" and a 15 px line give 84 and
		// 18, so 123 x 20 is used.
		int height = Math.max(metrics.getHeight() + 3, 20);

		// create standard size
		var size = new Dimension(width, height);
		priceEditor = new PriceEditor("priceEditor");
		priceEditor.setFont(font);
		priceEditor.setSize2(size);

		offsetEditor = new QuantityPanel("offsetEditor");
		offsetEditor.setFieldEnabled(true);
		
		// With arrows enabled the offset editor gets 20 px beyond the price editor width;
		// otherwise it gets 40.
		if (isUpDownArrowsEnabled())
		{
			offsetEditor.setPrecision(width + 20);
		}
		else
			offsetEditor.setPrecision(width + 40);
		
		modeListener = new ModeButtonListener(this);
		editorListener = new EditorChangeListener(this);

		// A NaN base makes ticksToPrice return NaN, and priceToTicks returns 0 because
		// Math.round(NaN) is 0. This holds until setBasePrice is called.
		basePrice = Double.NaN;
		instrument = null;

		// Both editors report to the same listener, so editing either one recomputes the other.
		priceEditor.addPriceListener(editorListener);
		offsetEditor.setFormat(editorListener);
		
		var name = StringBuilderPool.acquire();
		if (prefix != null)
		{
			name.append(prefix);
			name.append(' ');
		}

		name.append(Messages.getMessage("OrderEntry", "Price"));
		priceButton = new RadioButton("priceButton", name.toString());
		
		// The pooled builder is cleared and reused for the second label, then returned once after
		// both labels are built.
		name.delete(0, name.length());
		if (prefix != null)
		{
			name.append(prefix);
			name.append(' ');
		}
		
		name.append(Messages.getMessage("OrderEntry", "Offset"));
		offsetButton = new RadioButton("offsetButton", name.toString());
		
		StringBuilderPool.recycle(name);

		priceButton.setFont(font);
		offsetButton.setFont(font);
		
		// listen for target state changes
		priceButton.addActionListener(modeListener);
		offsetButton.addActionListener(modeListener);
		
		var rgroup = new RadioGroup();
		rgroup.add(priceButton);
		rgroup.add(offsetButton);

		// Offset mode is the default; getMode reports OFFSET whenever the price button is not
		// selected.
		offsetButton.setSelected(true);

		layoutComponents();
	}

	private void layoutComponents()
	{
		// add title panel with target mode buttons
		var target = new RoundedPanel(10, 10);
		
		target.setBackground(shade);
		target.setLayout(new BoxLayout(target, BoxLayout.Y_AXIS));
		target.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));

		priceButton.setContentAreaFilled(false);
		target.add(priceButton);
		target.add(Box.createVerticalStrut(5));
		offsetButton.setContentAreaFilled(false);
		target.add(offsetButton);
		
		// layout components
		var priceLayout = new TransparentPanel();
		priceLayout.setLayout(new BoxLayout(priceLayout, BoxLayout.X_AXIS));
		priceLayout.add(priceButton);
		priceLayout.add(Box.createHorizontalStrut(3));
		priceLayout.add(Box.createHorizontalGlue());
		priceLayout.add(priceEditor);

		var offsetLayout = new TransparentPanel();
		offsetLayout.setLayout(new BoxLayout(offsetLayout, BoxLayout.X_AXIS));
		offsetLayout.add(offsetButton);
		offsetLayout.add(Box.createHorizontalStrut(3));
		offsetEditor.setOpaque(false);
		
		offsetLayout.add(offsetEditor);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(shade);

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
	public void destroy()
	{
		if (canClose())
			return;

		priceEditor.destroy();
		offsetEditor.destroy();
		priceButton.dispose();
		offsetButton.dispose();
		instrument = null;
		super.destroy();
	}

	/**
	 * Assigns the given instrument to this price offset panel. The instrument is
	 * needed to provide the following details:
	 * <ul>
	 * <li>Tick size
	 * <li>Format symbol
	 * </ul>
	 * 
	 * @param instrument the instrument, may be null
	 */
	public void setInstrument(Contract instrument)
	{
		this.instrument = instrument;

		char priceChar = ' ';
		// This local hides the field. The tick size goes only to the price editor, and the panel's
		// basePrice stays unchanged.
		double basePrice = Double.NaN;
		
		if (instrument != null)
		{
			priceChar = instrument.getPriceSymbol();
			basePrice = instrument.getTickSize();
			
			// overwrite format character if decimal format is enabled
			if (PriceConverter.isDecimal())
				priceChar = PriceConverter.getPriceFormatChar(instrument);
		}

		// update price editor
		var price = priceEditor.getValue();
		// The current value is handed back together with the new symbol and tick size.
		priceEditor.setPriceAndValue(priceChar, basePrice, price);

		// update offset editor
		offsetEditor.setContract(instrument);
	}

	public void setBasePrice(double value)
	{
		// In offset mode the ticks stay and the price moves. In price mode the price stays and the
		// ticks are recomputed.
		basePrice = value;

		// keep trigger and offset in sync
		if (getMode() == TriggerMode.OFFSET)
			applyOffset();
		else
			updateOffset();
	}

	public void setPrice(double value)
	{
		priceEditor.setValue(value);
	}

	public double getPrice()
	{
		return priceEditor.getValue();
	}

	public void applyOffset()
	{
		// set editor price value, which will automatically invoke updateOffset
		setPrice(ticksToPrice(getOffsetTicks()));
	}

	public void setOffsetTicks(int value)
	{
		offsetEditor.setQuantity(value);
	}

	public int getOffsetTicks()
	{
		return offsetEditor.getQuantity();
	}

	public void updateOffset()
	{
		setOffsetTicks(priceToTicks(getPrice()));
	}

	public int priceToTicks(double price)
	{
		double tickSize = Double.NaN;

		if (instrument != null)
			tickSize = instrument.getTickSize();

		// With base 100.00, tick 0.25, price 100.60 and direction 1: 0.60 / 0.25 = 2.4, which
		// rounds to 2. Direction -1 gives -2, and a null instrument gives 0.
		return direction * (int) Math.round((price - basePrice) / tickSize);
	}

	public double ticksToPrice(int ticks)
	{
		double tickSize = Double.NaN;

		if (instrument != null)
			tickSize = instrument.getTickSize();
		
		// With base 100.00, tick 0.25, 3 ticks and direction -1 the result is 99.25. A null
		// instrument gives NaN. Round trips are exact only for prices on the tick grid.
		return basePrice + direction * tickSize * ticks;
	}

	public void setDirection(int value)
	{
		// The editor only looks at the sign, but the value multiplies every conversion, so
		// anything other than 1 or -1 scales the offsets.
		this.direction = value;

		if (value < 0)
			offsetEditor.setDirection(Direction.REVERSED);
		else
			offsetEditor.setDirection(Direction.DIRECT);
	}
	
	public void setMode(TriggerMode mode)
	{
		priceButton.setSelected(mode == TriggerMode.PRICE);
		offsetButton.setSelected(mode == TriggerMode.OFFSET);
	}
	
	public TriggerMode getMode()
	{
		return priceButton.isSelected() ? TriggerMode.PRICE : TriggerMode.OFFSET;
	}

	@Override
	public void setEnabled(boolean value)
	{
		super.setEnabled(value);

		priceButton.setEnabled(value);
		offsetButton.setEnabled(value);
		// Only the editor for the selected mode is enabled, and only while the panel itself is
		// enabled.
		updateEnabled();
	}
	
	final void updateEnabled()
	{
		var mode = getMode();
		
		priceEditor.setEnabled(isEnabled() && mode == TriggerMode.PRICE);
		offsetEditor.setEnabled(isEnabled() && mode == TriggerMode.OFFSET);
	}

	/**
	 * Assigns the given string as the label of the price radio button.
	 * 
	 * @param value the new price button label
	 */
	public void setPriceLabel(String value)
	{
		priceButton.setText(value);
	}

	/**
	 * Assigns the given string as the label of the offset radio button.
	 * 
	 * @param value the new offset button label
	 */	
	public void setOffsetLabel(String value)
	{
		offsetButton.setText(value);
	}
	
	/**
	 * Adds an update listener that will be invoked whenever one of the underlying editors
	 * are changed. In the {@link UpdateListener#onUpdate(PriceEditor, String, String)} method
	 * you check whether it's the price or the offset editor by calling
	 * <pre>
	 * if (editor.getEditorName().equals("priceEditor"))
	 * {
	 *   // price editor got changed
	 * }
	 * </pre>
	 * 
	 * @param l the listener to be notified whenever the price or offset editor is changed
	 */
	public void setEditorListener(UpdateListener l)
	{
		// On the price editor, l is added beside the internal listener that keeps price and offset
		// in sync.
		priceEditor.addPriceListener(l);
		offsetEditor.setFormat(l);
	}
	
	/**
	 * Assigns the given description string to the offset editor.
	 * 
	 * @param text the description text of the offset editor
	 */
	public void setOffsetText(String text)
	{
		offsetEditor.setLabel(text);
	}

	private boolean isUpDownArrowsEnabled()
	{
		// check general settings
		return (boolean) GeneralSettings.getInstance().getProperties().getProperty(
				"Use UP / DOWN arrows in number editors").getValue();
	}
}
