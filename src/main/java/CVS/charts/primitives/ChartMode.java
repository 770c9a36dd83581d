package CVS.charts.primitives;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.quotes.PriceModeListener;

/**
 * Keeps a chart's primitives in step with the price representation (decimal or fractional) and
 * with the "Show Price Tooltip On Tools At Scroll" appearance setting.
 */
class ChartMode implements PropertyListener, PriceModeListener {
	private static final String SHOW_PRICE_TOOLTIP = "Show Price Tooltip On Tools At Scroll";

	private final ChartRefresher owner;

	ChartMode(ChartRefresher owner) {
		this.owner = owner;
	}

	@Override
	public void propertyChanged(Property property) {
		if (property == null || !SHOW_PRICE_TOOLTIP.equals(property.getName())) {
			return;
		}
		owner.showPriceTooltip = Boolean.TRUE.equals(property.getValue());
		// Tooltips already shown are hidden once the setting is switched off.
		if (!owner.showPriceTooltip) {
			owner.resetHover();
		}
		owner.requestRepaint();
	}

	@Override
	public void modeChanged(boolean decimal) {
		// The tooltip settings carry the decimal flag, so they are applied again.
		owner.renderInteractive();
		owner.requestRepaint();
	}
}
