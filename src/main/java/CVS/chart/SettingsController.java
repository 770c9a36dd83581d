/*
 * Keeps a PriceLabelRenderer's price formatting in step with the current currency provider and
 * chart. Once a provider arrives, each onChanged2 asks it for a formatter for the stored chart and
 * passes that formatter to the renderer.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.chart.currency.CurrencyListener;
import CVS.chart.currency.CurrencyProvider;
import CVS.chart.currency.ValueFormatter;

import java.util.Objects;

class SettingsController extends LifecycleObject implements CurrencyListener
{
	private PriceLabelRenderer model;
	private AbstractChart settings;
	private CurrencyProvider listener;

	/**
	 * The area is only checked for null. The renderer is built from the other arguments, owned
	 * here, and released with this object.
	 */
	public SettingsController(ChartArea area, FontSizeController controller, ChartSettings2 settings, Alignment2 alignment, CharMapper context)
	{
		Objects.requireNonNull(area);
		model = new PriceLabelRenderer(controller, settings, alignment, context);
	}

	public void release()
	{
		if (isReleased2())
			return;

		listener = null;
		settings = null;
		model.release();
		super.release();
	}

	public PriceLabelRenderer getModel()
	{
		return(model);
	}

	public void setSettings(AbstractChart settings)
	{
		this.settings = settings;
		onChanged2();
	}

	public void onProviderChanged(CurrencyProvider provider)
	{
		listener = provider;
	}

	public void onChanged2()
	{
		// Nothing happens until a provider is set. onProviderChanged does not refresh the
		// formatter itself, so a later onChanged2 or setSettings call is needed.
		if (listener == null)
			return;

		ValueFormatter formatter = listener.formatterFor(settings);
		model.setPriceSource(formatter);
	}
}
