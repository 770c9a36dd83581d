package CVS.chart.vtc;

import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.ProductConfig;
import CVS.chart.AbstractChart;
import CVS.chart.BaseChartBox;
import CVS.chart.ChartPanelModel;
import CVS.chart.ChartSettings;
import CVS.chart.ChartSettings2;

import java.awt.Component;

/**
 * Volume/Trade Clusters (VTC) chart facade.
 *
 * <p>Owns the layers consumed by the chart panel:</p>
 * <ul>
 *   <li>{@link BaseChartBox} layer that renders all volume / trade bars.</li>
 *   <li>{@link BaseChartBox} overlay layer that renders VTC tooltip labels.</li>
 * </ul>
 *
 * @see VtcRenderer
 * @see TooltipController
 */
public class VtcChart extends LifecycleObject {
	// VtcRenderer - renders all volume/trade bars

    private VtcHostState state;
	private VtcSizing sizing;
	private VtcRenderer renderer;
	private TooltipController overlay;

    private ChartPanelModel source;

	/**
	 * Creates a new VTC chart facade.
     *
     * @param creator unused
	 * @param initialSettings initial chart settings
     * @param setupHost host providing the chart settings
	 * @param provided provided chart geometry context
	 * @param timeRange unused
	 */
    public VtcChart(Component creator, ChartSettings2 initialSettings, ChartPanelModel setupHost, ChartProvider provided, byte timeRange) {
        this.source = setupHost;
        // state is created first because the renderer takes it as its host; sizing must exist
        // before the overlay that is built on it.
        this.state = new VtcHostState(this, setupHost, provided);

        this.renderer = new VtcRenderer(initialSettings, this.state);
        this.sizing = new VtcSizing(this, provided);
        this.overlay = new TooltipController(initialSettings, this.sizing);
    }

	/**
	 * Releases all helper objects owned by this VTC chart facade.
	 */
	@Override
	public void release() {
        if (isReleased2()) {
            return;
        }

		// The overlay goes before the sizing it was built on, and the renderer before its host
		// state.
		this.overlay.release();
		this.sizing.release();
		this.renderer.release();
        this.state.release();

        // Without a source, isAvailable() falls back to the build and provisioning check alone.
        this.source = null;

		super.release();
    }

    /**
     * Returns whether VTC is enabled in shared chart settings.
     *
     * @return {@code true} when VTC is allowed and enabled
     */
    public boolean isAvailable() {
        // Devel and test builds skip the provisioning check; once this gate passes, the settings'
        // enabled flag decides whenever settings exist.
        boolean flag = ProductConfig.isDevelOrTest() || Provisioning.getInstance().hasFeature(6917529028714823680L);

        if (flag) {
            ChartPanelModel src = this.source;
            ChartSettings s = src == null ? null : src.getChartSettings();

            if (s != null) {
                flag = s.enabled;
            }
        }

        return flag;
    }

	/**
	 * Returns the base renderer used for VTC bar layer.
	 */
	public BaseChartBox getRenderer() {
		return this.renderer;
	}

    /**
     * Returns the overlay label renderer for VTC tooltips.
     *
     * @return overlay renderer
     */
    public BaseChartBox getOverlayRenderer() {
        return this.overlay;
    }

    /**
     * Applies the VTC and tooltip settings of the shared chart settings
     * to the renderer and the overlay.
     *
     * @param settings current chart Settings
     */
    public void applyState(ChartSettings2 settings) {
        // Both layers get the same VTC settings; the overlay also gets the tooltip settings.
        this.renderer.setSettings(settings.getVtcSettings());
        this.overlay.update(settings.getVtcSettings(), settings.getTooltipSettings());
    }

    /**
     * Callback for updated shared chart settings; does nothing.
     *
     * @param settings updated chart settings
     */
    public void onStateUpdated(ChartSettings2 settings) {
    }

    /**
     * Both layers receive the same event; the renderer uses it to bind its contract.
     */
    public void applyEvent(AbstractChart event) {
        this.renderer.setChart(event);
        this.overlay.setChart(event);
	}

    void setHighlighted(VtcBar n) {
        this.overlay.setTarget(n);
    }

}
