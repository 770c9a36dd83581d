package CVS.text;

import CVS.GeneralSettings;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ProductContract;
import CVS.order.text.QuantityScaling;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.quotes.PriceConverter;

/**
 * EmphasisManager defines static "global" access point to an instance
 * of {@link EmphasisManager}. This instance can be then used
 * by components that would like to render the numbers with appropriate
 * pip text renderer.
 * <p>
 * Use the {@link #getInstance()} to retrieve the used instance.
 */
public class EmphasisManager extends LifecycleObject {

	/**
	 * Holder of cached {@link EmphasisManager} instance that should be
	 * returned by {@link #getInstance()}.
	 */
	private static EmphasisManagerHolder holder = new EmphasisManagerHolder();

	/**
	 * Returns the instance of {@link EmphasisManager} that might
	 * be used to retrieve {@link TextRenderer} instances.
	 *
	 * @return instance of {@link EmphasisManager}
	 */
	public static EmphasisManager getInstance() {
		// The holder creates one manager through EmphasisManagerHolder.create and returns it as an
		// Object.
		return (EmphasisManager)holder.getOrCreate();
	}

	/**
	 * Listens to the pip emphasizing setting and updates the flag
	 * based on it.
	 */
	private final PropertyListener settingsListener;
	/**
	 * Listens to price converter state and updates the text renderers
	 * based on it (pips).
	 */
	private PipModeListener modeListener = new PipModeListener(this);

	/**
	 * Renderer to be used for fractional pips representation.
	 */
	private OptionTextRenderer cfdRenderer;
	/**
	 * Renderer to be used for decimal pips representation.
	 */
	private PlainTextRenderer fxRenderer;
	/**
	 * Renderer to be used for fallback
	 */
	private ForwardingTextRenderer defaultRenderer;
	/**
	 * Current renderer as defined by current setting state (fractional
	 * or decimal)
	 */
	private TextRenderer renderer;

	/**
	 * Renderer for emphasized text.
	 */ 
	private final EmphasizedPipRenderer emphasizedRenderer;
	
	/**
	 * Whether we should render pip digits in bigger font or not 
	 */
	volatile boolean enabled;

	EmphasisManager() {
		Property p = GeneralSettings.getInstance().getProperties()
				.getProperty("Emphasize pips FX/CFD");
		// The property value is unboxed, so a null value throws NullPointerException.
		this.enabled = (Boolean) p.getValue();
		this.emphasizedRenderer = new EmphasizedPipRenderer();
		this.settingsListener = new EmphasisSettingListener(this);
		p.addChangeListener(this.settingsListener);
		PriceConverter.getState().addListener(modeListener);
		updateRenderer();
	}

	@Override
	public void release() {
		// Repeated calls do nothing.
		if(isReleased2()) {
			return;
		}
		PriceConverter.getState().removeListener(modeListener);
		Property p = GeneralSettings.getInstance().getProperties()
				.getProperty("Emphasize pips FX/CFD");
		p.removeChangeListener(settingsListener);
		// After release, getRenderer returns null for every contract, and PipLabel and
		// PipTableCellRenderer then skip painting.
		this.enabled = false;
		this.modeListener = null;
		this.cfdRenderer = null;
		this.fxRenderer = null;
		this.defaultRenderer = null;
		this.renderer = null;
		super.release();
	}

	/**
	 * Internal method used to update the default pip rendering engine.
	 * <p>
	 * It does not replace previously initialized renderers and uses them
	 * instead of creating new ones.
	 */
	final void updateRenderer() {
		// Decimal mode is checked before fractional mode. Renderers are created lazily and reused
		// on later mode switches.
		if(PriceConverter.isDecimal()) {
			if(fxRenderer == null) {
				fxRenderer = new PlainTextRenderer();
			}
			renderer = fxRenderer;
		} else if(PriceConverter.isFractional()) {
			if(cfdRenderer == null) {
				cfdRenderer = new OptionTextRenderer();
			}
			renderer = cfdRenderer;
		} else {
			if(defaultRenderer == null) {
				defaultRenderer = new ForwardingTextRenderer();
			}
			renderer = defaultRenderer;
		}
	}

	/**
	 * Returns the text renderer that should be used for the given {@link Contract}.
	 *
	 * @param item the instance for which the text renderer is retrieved
	 * @return text renderer for the given {@link Contract}
	 */
	public TextRenderer getRenderer(Contract item) {
		// The emphasized renderer is used only when the setting is on, the item is a
		// ProductContract, and its scaled quantity is above 1. A null item always gets the mode
		// renderer. enabled is volatile so that listener writes are seen by painting code on other
		// threads.
		return enabled && item instanceof ProductContract && QuantityScaling.getInstance().getScaledQuantity(item) > 1? 
				emphasizedRenderer : renderer;
	}
}
