package CVS.chart.vtc;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartController;
import CVS.chart.BaseChartBox;
import CVS.chart.BoundsProvider;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.VolumeTracker;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * {@code VtcRenderer} paints volume and trade cluster bars (VTC) for a chart.
 *
 * <p><b>Domain overview</b>:</p>
 * <ul>
 *   <li>Volume represents aggregated traded size at discrete price levels.</li>
 *   <li>Trade count represents aggregated number of individual trade events
 *       at the same price levels.</li>
 * </ul>
 *
 * <p><b>Responsibilities</b>:</p>
 * <ul>
 *   <li>Render Volume and Trade Count histograms</li>
 *   <li>Feed live viewport geometry into {@link VtcLayout}</li>
 *   <li>Hit-test volume bars for tooltips</li>
 * </ul>
 *
 * <p>Cached bar geometry lives in {@link VtcLayout}; data binding and listener
 * registration are managed via {@link ChartBinding}.</p>
 */
class VtcRenderer extends BaseChartBox {

    /**
     * Host providing viewport geometry, readiness and repaint requests.
     */
    private VtcHost host;

    /**
     * Currently applied visual settings: enable flags, alignment,
     * colors and transparency.
     */
    private VolumeTradeSettings style;

    /**
     * Cached AlphaComposite used for transparency rendering.
     * <p>
     * Recreated lazily after new settings are applied.
     * </p>
     */
    private AlphaComposite composite;

	/**
	 * Trade/volume trackers binding for the underlying series.
	 */
	private ChartBinding dataBinding;

    /**
     * Layout engine responsible for bar geometry calculation.
     */
    private VtcLayout vtcLayout;

    /**
     * Currently highlighted {@link VtcBar} under cursor.
     * Used for hit-testing and tooltip behavior.
     */
    private VtcBar hoveredBar;

    /**
     * Creates a new VTC renderer.
     *
     * @param initialSettings initial chart settings
     * @param host            component providing viewport context
     */
    public VtcRenderer(ChartSettings2 initialSettings, VtcHost host) {
        super(initialSettings);

        this.host = host;
        this.style = new VolumeTradeSettings();
        // The binding reports data changes through RendererRefresher, which calls refreshData().
        this.dataBinding = new ChartBinding(new RendererRefresher(this));
        this.vtcLayout = new VtcLayout();
    }

    /**
     * Releases all resources owned by this renderer.
     *
     * <p>This method is safe to call multiple times.</p>
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        // The binding's release posts the detach of the current contract to the Chart context.
        this.vtcLayout.release();

		this.dataBinding.release();

        this.style.release();

        // With host null, refreshData() no longer requests repaints.
        this.host = null;

        super.release();
    }

    /**
     * Applies new VTC visual settings.
     *
     * <p>Enables the chart layer and the data binding when volume or trades
     * are enabled and the host is ready, and updates the layout inputs.</p>
     *
     * @param settings new VTC settings
     */
    public void setSettings(VolumeTradeSettings settings) {
        this.style.copySettingsFrom(settings);

        // Bars are shown only when a mode is enabled and the host is ready; the binding is
        // attached or detached to match.
        boolean show = (settings.getVolumesEnabled() || settings.getTradesEnabled()) && host.isReady();

        setReleased(show);

        // Cleared so the next paint rebuilds the composite with the new transparency.
        this.composite = null;

        this.dataBinding.setActive(show);

        vtcLayout.setSide(settings.getAlignment());
        vtcLayout.setTradesVisible(settings.getTradesEnabled());
        vtcLayout.setVolumeVisible(settings.getVolumesEnabled());
    }

    /**
     * Binds the renderer to the contract of the given chart controller.
     *
     * @param dummy series owner used only for contract extraction
     */
	@Override
	public void setChart(AbstractChart dummy) {
        // Events that are not controllers, or that carry no contract, leave the current binding
        // unchanged.
        Contract s = null;

        if (dummy != null && dummy instanceof AbstractChartController) {
			s = ((AbstractChartController) dummy).getContract();
        }

		if (s == null) {
            return;
        }

		this.dataBinding.setSeries(s);
        this.vtcLayout.setSeries(s);
	}

    /**
     * Paints VTC bars into the target {@link Graphics} instance.
     *
     * <p><b>Rendering order</b>:</p>
     * <ol>
     *   <li>Fetch current data from the trackers</li>
     *   <li>Resolve live viewport geometry from {@link BoundsProvider}</li>
     *   <li>Update {@link VtcLayout} with dynamic layout inputs</li>
     *   <li>Lazily apply {@link AlphaComposite} transparency</li>
     *   <li>Paint Volume histogram (if enabled)</li>
     *   <li>Paint Trade Count histogram (if enabled)</li>
     * </ol>
     *
     * @param dst             paint target
     * @param interactionMode in selection mode bars are painted in the foreground color
     */
    @Override
    public void paint(Graphics dst, InteractionMode interactionMode) {
        // Nothing is painted until a tracker is attached and has buckets.
        VolumeTracker de = dataBinding.getData();
        if (de == null) {
            return;
        }

        if (de.getVolumeBuckets().size() == 0) {
            return;
        }

        // readonly
        BoundsProvider chartProvider = host.getChartSource();

        {
            // Geometry is pushed on every paint. The layout setters ignore unchanged values, so
            // bars are rebuilt only when the viewport or range changes.
            this.vtcLayout.setPlotBounds(chartProvider.getBounds());
            this.vtcLayout.setOffsets(chartProvider.getTopOffset(), chartProvider.getBottomOffset());
            this.vtcLayout.setRange(chartProvider.getMinValue(), chartProvider.getMaxValue());
        }

        ObjectListView items = this.vtcLayout.getItems();
        if (items.size() == 0) {
            return;
        }

        final Graphics2D g = (Graphics2D) dst;
        final Composite oldComp = g.getComposite();

        AlphaComposite a = this.composite;

        if (a == null) {
            // Transparency is a percentage mapped to alpha, e.g. 60 gives 0.6f. It must stay
            // within 0..100, since getInstance rejects alpha outside 0..1 and this runs before the
            // try block.
            a = this.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((float) style.getTransparency()) / 100.0f);
        }

        // The old composite is restored after the try, so a failure while painting does not leave
        // the alpha on the Graphics.
        g.setComposite(a);

        try {
            if (style.getVolumesEnabled()) {
                if (interactionMode == InteractionMode.SELECTION) {
                    dst.setColor(ChartColors.FOREGROUND);
                } else {
                    dst.setColor(style.getVolumesColor());
                }

                Rectangle last = null;

                for (int i = 0; i < items.size(); i++) {
                    Rectangle bounds = ((VtcBar) items.get(i)).getLeftBounds();

                    // Height 0 means the layout gave this bar no left bounds because volume was
                    // off when it was built.
                    if (bounds.height == 0) {
                        continue;
                    }

                    // A bar lying entirely inside the last drawn one is skipped; painting it again
                    // with the translucent composite would darken the overlap.
                    if (last != null &&
                            last.y <= bounds.y &&
                            last.x <= bounds.x &&
                            last.y + last.height >= bounds.y + bounds.height &&
                            last.x + last.width >= bounds.x + bounds.width) {
                        continue;
                    }

                    last = bounds;

                    // Single-pixel bars are drawn as a line, which covers width + 1 pixels where
                    // fillRect would cover width.
                    if (bounds.height == 1) {
                        dst.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
                    } else {
                        dst.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                    }
                }
            }

            if (style.getTradesEnabled()) {
                if (interactionMode == InteractionMode.SELECTION) {
                    dst.setColor(ChartColors.FOREGROUND);
                } else {
                    dst.setColor(style.getTradesColor());
                }

                Rectangle last = null;

                for (int i = 0; i < items.size(); i++) {
                    Rectangle bounds = ((VtcBar) items.get(i)).getRightBounds();

                    // Same skip and draw rules as the volume bars, applied to the right bounds.
                    if (bounds.height == 0) {
                        continue;
                    }

                    if (last != null &&
                            last.y <= bounds.y &&
                            last.x <= bounds.x &&
                            last.y + last.height >= bounds.y + bounds.height &&
                            last.x + last.width >= bounds.x + bounds.width) {
                        continue;
                    }

                    last = bounds;

                    if (bounds.height == 1) {
                        dst.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
                    } else {
                        dst.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "pain VTC");
        }

        g.setComposite(oldComp);
    }

    /**
	 * Passes the volume range and buckets of the active trackers to the
	 * layout and requests a repaint from the host.
     */
    final void refreshData() {
        VolumeTracker data = dataBinding.getData();

        if (data != null) {
            // One axis range spans both volumes and trades, so both histograms share a scale; e.g.
            // volumes 0..500 and trades 0..40 give 0..500.
            long max = Math.max(data.getMaxVolume(), data.getMaxTrades());
            long min = Math.min(data.getMinVolume(), data.getMinTrades());

            this.vtcLayout.setTimeRange(min, max);
            // Passing the buckets always marks the layout dirty, so the next paint or hit-test
            // rebuilds the bars.
            this.vtcLayout.setItems(data.getVolumeBuckets());
        }

        VtcHost tmp = host;
        if (tmp != null) {
            tmp.invalidate();
        }
    }

    /**
     * Handles mouse movement for tooltips and hover highlighting.
     *
     * @param x mouse X coordinate
     * @param y mouse Y coordinate
     * @return {@code true} if tooltip state changed
     */
    @Override
    public boolean handleHover(int x, int y) {
        VtcBar highlightedItem = this.hitTest(x, y);
        // Reports no change only while nothing is or was hovered; moving within or between bars
        // notifies the host every time.
        if (highlightedItem == null && this.hoveredBar == null) {
			return false;
		}

        this.hoveredBar = highlightedItem;

        this.host.onBarSelected(highlightedItem);

		return true;
    }

    /**
     * Performs hit-testing against all visible {@link VtcBar} instances.
     *
     * <p>Hit-testing operates on <b>volume-side bounds only</b> and is used
     * for tooltip resolution.</p>
     *
     * @param mouseX mouse X coordinate
     * @param mouseY mouse Y coordinate
     * @return matching {@link VtcBar} or {@code null}
     */
    private VtcBar hitTest(int mouseX, int mouseY) {
        try {
            // Quick reject against the area from the last rebuild, before getItems() may rebuild.
            if (!vtcLayout.getVtcBounds().contains(mouseX, mouseY)) {
                return null;
            }

            ObjectListView items = this.vtcLayout.getItems();

            if (items.size() == 0) {
                return null;
            }

            for (int i = 0; i < items.size(); i++) {
                VtcBar item = (VtcBar) items.get(i);

                // Only left bounds are tested, so with volume disabled those rectangles are empty
                // and nothing is ever hit.
                if (item.getLeftBounds().contains(mouseX, mouseY)) {
                    return item;
                }
            }
        } catch (Throwable t) {
            // A failure is reported and treated as no hit.
            ErrorReporter.report(t, getClass(), "VTC mouse moved");
        }

        return null;
    }

}
