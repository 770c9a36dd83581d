/*
 * Manages one chart pane that holds a list of indicators and two price scales, a left axis driven
 * by primaryLimits and a right axis, hidden at first, driven by secondaryLimits. updateRanges
 * scans the items into itemRange, copies it to dataRange when the right axis is shown, and runs
 * each limits object through computeRange to fill leftRange and rightRange. applyRanges later
 * pushes those ranges into the PriceScale axes, guided by the needsUpdate and rightDirty flags.
 * Painting clips to the visible part of bounds, renders each visible indicator component inside
 * innerBounds, then writes name and value labels along the top. Mouse drags, wheel zooms, scroll
 * commands and popup menu actions change primaryLimits or secondaryLimits and then go back through
 * updateRanges.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.ProductConfig;
import CVS.LifecycleObject;
import CVS.test.InstanceMonitor;
import CVS.util.ColorUtil;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.collections.ObjectList;
import CVS.workspace.UndoManager;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.display.RenderingHintsCache;
import chart.undo.RestoreOverlayPropertiesUndo;
import CVS.chart.currency.CurrencyListener;
import CVS.chart.currency.CurrencyProvider;
import app.chart.labels.PriceLineController;
import app.chart.popup.ChartColors;
import app.chart.side.Side;
import CVS.q.c.zoom.ZoomListener;
import CVS.q.c.zoom.ZoomManager;
import CVS.q.c.zoom.ZoomType;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Chart pane with a left and right price scale over a list of indicators; subclasses plug in
 * through createLimits, createScroller, computeTopMargin, computeBottomMargin, onLayoutUpdate,
 * onLayoutChanged and hasLeftAxis, several of which run from the constructor.
 */
class DrawGroup
	extends LifecycleObject
	implements ZoomListener, CurrencyListener, FloatSetting
{

	//==========================================================================
	// Fields
	//==========================================================================

	protected Vector items;
	/**
	 * Axis whose range comes from leftRange; setBounds may place it on either side of the group
	 * depending on its orientation.
	 */
	private final PriceScale leftAxis;
	/**
	 * Created hidden by createRightAxis; many branches test its visibility to decide whether the
	 * secondary range is computed, scrolled or offered in menus.
	 */
	private final PriceScale rightAxis;

	/**
	 * Gates paintValues in paintGroup; changing it through setValuesVisible also recomputes the
	 * margins.
	 */
	private boolean valuesVisible;
	private Color infoColor;
	private Color backgroundColor;
	private int topMargin;
	private int bottomMargin;
	private boolean scrollEnabled;
	/**
	 * Set at the end of updateRanges and cleared by applyRanges once leftRange has been pushed
	 * into leftAxis, so the left axis is only re-ranged after a recomputation.
	 */
	private boolean needsUpdate;
	/**
	 * Same role as needsUpdate for the right axis, but only set when the right axis is visible.
	 */
	private boolean rightDirty;
	private boolean antialiasing;
	/**
	 * Loaded from the "Info Use scales font size" setting; while false, onFontSizeChanged and
	 * updateFonts do nothing.
	 */
	private boolean scaleFontSize;

	protected Font baseFont;
	protected Font plainFont;
	protected Font boldFont;
	protected FontSizeController chartModel;
	protected Rectangle bounds;
	private Rectangle innerBounds;
	/**
	 * Starts at 0.2; in this class it is only stored by setZoom and returned by getZoom.
	 */
	protected double zoom;

	private ChartSettings2 template;
	private IndicatorTreeModel scroller;
	private ChartSurface panel;

	/**
	 * User scaling for the left range, either absolute bounds or relative padding around the item
	 * range, depending on isAutoResize.
	 */
	private ScalingSettings primaryLimits;
	/**
	 * Scaling for the right range; updateRanges and computeItemRange cast it to ManualRange, so it
	 * must be one whenever those run.
	 */
	private ScalingSettings secondaryLimits;
	private ObjectList listeners;
	ChartHost2 chart;
	protected BarCloseCountdown displayListener;

	//This is used for offseting left limit
	private int labelOffset;

	private PriceLineController scaleListener;

	/**
	 * Copy of itemRange taken only while the right axis is visible; it is the input for the
	 * secondary limits' relative mode. All four ranges are created by field initializers, so they
	 * exist before the constructor body calls createLeftAxis and createRightAxis, which read them.
	 */
	private RangeLimits dataRange = new RangeLimits(this);
	/**
	 * Raw extent of the items, rebuilt from scratch by computeItemRange on each updateRanges.
	 */
	private RangeLimits itemRange = new RangeLimits(this);
	/**
	 * Final right range, written by computeRange or copyLimits and read by applyRanges for the
	 * right axis.
	 */
	private RangeLimits rightRange = new RangeLimits(this);
	/**
	 * Final left range; it feeds the left axis, priceAt, paintItems and containsValue.
	 */
	private RangeLimits leftRange = new RangeLimits(this);

	/**
	 * Non-null only between startDrag and mouseReleased; its count holds the y of the last drag
	 * event so each drag step scrolls by the difference.
	 */
	private CountState dragState;
	/**
	 * Created lazily on the first popup and shared by every menu item, so commands arrive in
	 * onMenuAction.
	 */
	private CommandActionListener menuListener;
	public SeriesUpdater priceScaleHandler;
	private SelectionController highlighter;
	private ChartEventForwarder zoomHandler;
	/**
	 * Set by onProviderChanged and null until then; showPopupMenu offers the currency item only
	 * when it is set and has a currency.
	 */
	private CurrencyProvider zoomTool;

	//==========================================================================
	// Initializer
	//==========================================================================
	protected DrawGroup(ChartSurface panel, FontSizeController chartModel, ChartSettings2 template, ChartHost2 chart)
	{
		// Paired with onInstanceReleased in release.
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		this.chart = chart;
		this.template = template;
		this.chartModel = chartModel;
		this.panel = panel;
		items = new Vector(1);
		// Initial margins; updateMargins later replaces them with computeTopMargin and
		// computeBottomMargin.
		topMargin = 20 + ChartOptions.getBorderWidth();
		bottomMargin = ChartOptions.getPaddingSize();
		listeners = new ObjectList(1);

		// The axes read topMargin and bottomMargin, so the margins must be assigned first; panel
		// and template are already set above for the same reason.
		leftAxis = createLeftAxis(chartModel);
		rightAxis = createRightAxis(chartModel);
		zoomHandler = new ChartEventForwarder(this);

		// setup initial properties ------------------------------------------
		valuesVisible = true;
		infoColor = Color.WHITE;
		backgroundColor = Color.BLACK;
		scrollEnabled = true;
		zoom = 0.2;
		needsUpdate = false;
		rightDirty = false;

		// baseFont is still null here, so setFontSize starts from the default plain font at the
		// chart model's size.
		setFontSize(chartModel.getSize());
		bounds = new Rectangle();
		innerBounds = new Rectangle();

		// create objects required to be plugged in by subclasses
		primaryLimits = createLimits();
		// createSecondaryLimits may read chart, which is why chart is assigned at the top of the
		// constructor.
		secondaryLimits = createSecondaryLimits();
		scroller = createScroller();
		scroller.setShown(scrollEnabled);

		// Registers this pane with the chart model; release removes it before dropping the
		// reference.
		chartModel.addTarget(this);
		// Replaces the white and black defaults set above with the template's colors and fonts; if
		// template is null the defaults stay.
		loadStyle();
		// Created last; it is handed to the OverlayScaleEditor when the left limits are edited.
		priceScaleHandler = new SeriesUpdater(this);
	}

	//==========================================================================
	// Initializer
	//==========================================================================
	public DrawGroup(ChartSurface panel, FontSizeController chartModel, ChartSettings2 template, AbstractIndicator indicator, ChartHost2 chart)
	{
		// Adds the indicator straight to items rather than through addItem, so the scroller is not
		// given it here; ranges are then computed immediately.
		this(panel, chartModel, template, chart);
		items.addElement(indicator);
		updateRanges();
		onLayoutChanged();
	}

	//==========================================================================
	// Cleanup
	//==========================================================================
	@Override
	public void release()
	{
		// Makes a second release a no-op.
		if (!isReleased2())
		{
			// Owned helpers are released first, and the pane is removed from chartModel before
			// that reference is nulled below.
			scroller.release();
			items.clear();

			primaryLimits.release();
			secondaryLimits.release();
			leftAxis.release();
			rightAxis.release();
			listeners.release();
			chartModel.removeTarget(this);
			chartModel = null;
			template = null;
			panel = null;
			zoomHandler = null;
			menuListener = null;
			itemRange = null;
			dataRange = null;
			rightRange = null;
			leftRange = null;
			priceScaleHandler = null;
			scaleListener = null;
			InstanceMonitor.getInstance().onInstanceReleased(getClass());
			// Superclass release runs last, after this class's own teardown.
			super.release();
		}
	}

	//==========================================================================
	// Content Methods
	//==========================================================================
	public void addItem(AbstractIndicator indicator)
	{
		// Adding after release is ignored.
		if (isReleased2())
		{
			return;
		}
		items.addElement(indicator);
		double value = indicator.getMinValue();
		if (value < leftRange.min)
		{
			double minValue = value;
		}

		value = indicator.getMaxValue();
		if (value > leftRange.max)
		{
			double maxValue = value;
		}

		// Unlike removeItem and setItems, this does not call updateRanges, so the new item affects
		// the axes only after a later updateRanges.
		scroller.addIndicator(indicator);
		onLayoutChanged();
	}

	public void removeItem(AbstractIndicator item)
	{
		// The scroller is told before items changes; ranges are then rebuilt without the item.
		scroller.removeIndicator(item);
		items.removeElement(item);
		updateRanges();
		onLayoutChanged();
	}

	/**
	 * Vector.indexOf compares with equals, so an equal but distinct indicator also counts as
	 * contained.
	 */
	public boolean containsItem(AbstractIndicator item)
	{
		if (items.indexOf(item) < 0)
		{
			return false;
		}
		return true;
	}

	public boolean isEmpty()
	{
		if (items.size() == 0)
		{
			return true;
		}
		return false;
	}

	public Vector getItems()
	{
		return items;
	}

	/**
	 * Clears and refills the existing Vector, so a reference obtained from getItems stays valid;
	 * indicators must be a different collection from items, since clearing first would empty it
	 * too.
	 */
	public void setItems(Vector indicators)
	{
		items.clear();
		items.addAll(indicators);
		scroller.setIndicators(indicators);
		updateRanges();
		onLayoutChanged();
	}

	/**
	 * Returns true as soon as any item reports isShowAll; false for an empty list.
	 */
	boolean hasInvisibleItem()
	{
		for (int i = 0; i < items.size(); i++)
		{
			AbstractIndicator item = (AbstractIndicator) items.elementAt(i);
			if (item.isShowAll())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first item whose isShowAll is false, or null when the list is empty or every
	 * item reports it.
	 */
	AbstractIndicator firstVisibleItem()
	{
		for (int i = 0; i < items.size(); i++)
		{
			AbstractIndicator item = (AbstractIndicator) items.elementAt(i);
			if (!item.isShowAll())
			{
				return item;
			}
		}
		return null;
	}

	protected RangeLimits getItemRange()
	{
		return itemRange;
	}

	protected RangeLimits getDataRange()
	{
		return dataRange;
	}

	protected RangeLimits getLeftRange()
	{
		return leftRange;
	}

	protected RangeLimits getRightRange()
	{
		return rightRange;
	}

	public void updateRanges()
	{
		// The recomputation is synchronized on this pane, while listener notification below
		// happens outside the lock.
		synchronized (this)
		{
			// After release the ranges are null, so the early return keeps the method from
			// touching them.
			if (isReleased2())
			{
				return;
			}

			// reset ranges so that computeItemRange will not accumulate
			// data from previous calls of updateRanges
			dataRange.reset();
			// Both ranges are reset; leftRange and rightRange are not, so a case in computeRange
			// that writes nothing keeps their previous values.
			itemRange.reset();

			// compute the absolute range of all items
			computeItemRange(itemRange);

			// set the data range, which is used as the input for the
			// secondary limits' relative mode
			if (rightAxis.isVisible())
			{
				// dataRange stays at its reset values when the right axis is hidden, and the
				// secondary range is then not recomputed at all.
				copyItemRange(dataRange);
				rightDirty = true;
			}

			// invoke the resizer now: it will compute ranges
			// and save those values into the RangeLimits
			computeRange(primaryLimits, itemRange, leftRange);
			if (rightAxis.isVisible())
			{
				computeRange(secondaryLimits, dataRange, rightRange);
				((ManualRange) secondaryLimits).setLimits(rightRange.min, rightRange.max);

				// Called only when the right axis is visible, after the secondary limits have been
				// written back into the ManualRange.
				onLayoutUpdate();
				rightDirty = true;
			}
		}
		// Reached only when not released; applyRanges will then push leftRange into the left axis.
		needsUpdate = true;
		notifyListeners();
	}

	// hook for subclasses, called after the secondary limits have been computed
	void onLayoutUpdate()
	{

	}

	//it actually computes the data ranges from the item range and manual inputs
	private void computeRange(ScalingSettings m, RangeLimits data, RangeLimits out)
	{
		// A null input leaves out untouched.
		if (data == null)
		{
			return;
		}

		// in absolute mode, the user has specified an interval that
		// we are to use -- return that to the caller
		if (!m.isAutoResize())
		{
			// Absolute mode copies the user's bounds regardless of the data.
			out.min = m.getAbsoluteMin();
			out.max = m.getAbsoluteMax();
		}
		else if (Double.isNaN(m.getRelativeMin()) || Double.isNaN(m.getRelativeMax()))
		{
			// do nothing in this case
		}
		// in relative mode, compute the bounds using item bounds
		// and the user padding amounts
		else
		{
			// Relative mode pads the data: data 100..110 with relative 2 and 3 gives 98..113;
			// relative -8 and -8 would give 108..102, an inverted pair that is rejected below,
			// leaving out unchanged.
			double minValue = data.min - m.getRelativeMin();
			double maxValue = data.max + m.getRelativeMax();
			// With no items the item range is still +infinity..-infinity from computeItemRange, so
			// the padded values are infinite and the range becomes NaN.
			if (Double.isInfinite(minValue) || Double.isInfinite(maxValue))
			{
				out.min = Double.NaN;
				out.max = Double.NaN;
			}
			// only accept a non-inverted range
			else if (Double.compare(minValue, maxValue) < 0)
			{
				// Equal values are rejected as well, since compare must be strictly negative.
				out.min = minValue;
				out.max = maxValue;
			}
		}
	}

	//this adjust the item range after all the limits are processed
	protected void computeItemRange(RangeLimits limits)
	{
		// Starting at +infinity and -infinity lets the first item replace both bounds; if nothing
		// is scanned the range stays inverted.
		limits.min = Double.POSITIVE_INFINITY;
		limits.max = Double.NEGATIVE_INFINITY;
		// In fixed mode every item contributes: items spanning 5..9 and 2..7 give 2..9. Otherwise
		// only the first item counts and gives 5..9. NaN values fail the comparisons and are
		// skipped in the fixed branch, but are copied as-is in the first-item branch.
		if (((ManualRange) getSecondaryLimits()).isFixed())
		{
			for (int i = 0; i < items.size(); i++)
			{
				AbstractIndicator item = (AbstractIndicator) items.elementAt(i);

				// scan the new item for a range
				double minValue = item.getMinValue();
				if (minValue < limits.min)
				{
					limits.min = minValue;
				}

				double maxValue = item.getMaxValue();
				if (maxValue > limits.max)
				{
					limits.max = maxValue;
				}
			}
		}
		// otherwise take the range from the first item only
		else
		{
			if (items.size() > 0)
			{
				AbstractIndicator item = (AbstractIndicator) items.elementAt(0);
				// A null first item leaves the range at its infinite starting values.
				if (item == null)
				{
					return;
				}

				// scan the new item for a range
				limits.min = item.getMinValue();
				limits.max = item.getMaxValue();
			}
		}
	}

	//This is from secondary axis' item levels
	protected void copyItemRange(RangeLimits range)
	{
		range.min = itemRange.min;
		range.max = itemRange.max;
	}

	public void applyRanges()
	{
		// Once we have finished all computations and the items,
		// apply this range to the left and right axes depending on
		// the current auto resize values.
		if (needsUpdate)
		{
			// The flag is cleared before the axis is updated, so the left axis is re-ranged once
			// per updateRanges.
			needsUpdate = false;
			double min = leftRange.min;
			double max = leftRange.max;
			leftAxis.setRange(min, max);
		}

		// In fixed mode the right axis mirrors leftRange on every call and rightDirty is left
		// untouched; otherwise the right axis takes rightRange only after an updateRanges marked
		// it dirty.
		if (secondaryLimits instanceof ManualRange
			&& ((ManualRange) secondaryLimits).isFixed())
		{
			double rmin = leftRange.min;
			double rmax = leftRange.max;
			rightAxis.setRange(rmin, rmax);
		}

		else if (rightDirty)
		{
			rightDirty = false;
			double rmin = rightRange.min;
			double rmax = rightRange.max;
			rightAxis.setRange(rmin, rmax);
		}
	}

	//==========================================================================
	// Drawing Methods
	//==========================================================================
	public void paint(Graphics g, InteractionMode mode, Divider div)
	{
		// Use the clip if it's there, otherwise draw the whole thing
		Rectangle panel = this.panel.getVisibleRect();
		// drawingClip starts as the bounds object itself; Rectangle.intersection returns a new
		// rectangle, so bounds is not changed. The local panel shadows the field and holds the
		// visible rectangle.
		Rectangle drawingClip = bounds;

		final boolean visibleRectNull = panel == null;
		// In console or servlet mode the clip is set even when the visible rect does not meet the
		// bounds, in which case it is the full bounds.
		boolean safeChartPaint = !visibleRectNull
			&& ProductConfig.isConsoleOrServlet();

		// A null visible rect disables clipping entirely.
		boolean clip = !visibleRectNull && panel.intersects(drawingClip);
		if (clip)
		{
			drawingClip = panel.intersection(drawingClip);
		}

		if (clip || safeChartPaint)
		{
			g.setClip(drawingClip.x, drawingClip.y, drawingClip.width, drawingClip.height);
		}

		// paint the group's axes
		leftAxis.paint(g, mode, div);
		// Both axes paint through the same clipped graphics; each axis decides itself what to draw
		// when hidden.
		rightAxis.paint(g, mode, div);

		// restore the old clip
		if (clip || safeChartPaint)
		{
			// Resets the clip to the visible rect rather than to whatever clip the graphics had on
			// entry.
			g.setClip(panel.x, panel.y, panel.width, panel.height);
		}
	}

	public void paintGroup(Graphics g, InteractionMode mode, int scaledItemHeight, int itemX, int chartSelectionOffset, Object chartSelection, PaintFlags infoVisible)
	{
		// Same clipping scheme as paint, applied to the plotted items and value labels.
		Rectangle panel = this.panel.getVisibleRect();
		Rectangle drawingClip = bounds;

		final boolean visibleRectNull = panel == null;
		boolean safeChartPaint = !visibleRectNull
			&& ProductConfig.isConsoleOrServlet();

		boolean clip = !visibleRectNull && panel.intersects(drawingClip);
		if (clip)
		{
			drawingClip = bounds.intersection(panel);
		}

		if (clip || safeChartPaint)
		{
			g.setClip(drawingClip.x, drawingClip.y, drawingClip.width, drawingClip.height);
		}

		// Any error from painting is reported and swallowed so the clip below is still restored.
		try
		{
			// keep the info color contrasting with the background color
			if (backgroundColor != null && backgroundColor.equals(infoColor))
			{
				// Inverts the stored infoColor itself, so the change persists until loadStyle
				// reloads colors.
				infoColor = ColorUtil.invert(infoColor);
			}

			// don't paint when window smaller than 10 pixels
			if (bounds.height > 10)
			{
				// Items are drawn into innerBounds first, then labels over the full bounds so they
				// sit on top; groups 10 pixels high or less paint nothing.
				paintItems(g, mode, innerBounds.x, innerBounds.y, innerBounds.width, innerBounds.height, scaledItemHeight, itemX, chartSelectionOffset, infoVisible);
				if (valuesVisible)
				{
					paintValues(g, mode, bounds.x, bounds.y, bounds.width, bounds.height, chartSelection, scrollEnabled, infoVisible);
				}

			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Charts - paint group in draw panel"); //$NON-NLS-1$
		}

		// restore the old clip
		if (clip || safeChartPaint)
		{
			g.setClip(panel.x, panel.y, panel.width, panel.height);
		}
	}

	protected void paintItems(Graphics g, InteractionMode mode, int mx, int my, int width, int height, int scaledItemHeight, int itemX, int chartSelectionOffset, PaintFlags infoVisible)
	{
		// pass the range and graphics object to each item so it can draw -------
		double yRangeMin = leftRange.min;
		// Ranges are read for every renderer so each component maps values onto the same vertical
		// scale.
		double yRangeMax = leftRange.max;
		if (isReleased2())
		{
			return;
		}

		for (int i = 0; i < items.size(); i++)
		{
			AbstractIndicator indicator = (AbstractIndicator) items.elementAt(i);
			// Each component is drawn only when the indicator reports its name as visible.
			for (int k = 0; k < indicator.getComponentCount(); k++)
			{
				if (indicator.isVisible(indicator.getComponentNameAt(k)))
				{
					// The drawing area starts chartSelectionOffset pixels right of innerBounds and
					// is narrowed by the same amount, so its right edge stays put.
					indicator.getComponentRendererAt(k).
						render(g, mode,
						innerBounds.x + chartSelectionOffset, innerBounds.y, innerBounds.width - chartSelectionOffset, innerBounds.height,
						yRangeMin, yRangeMax, scaledItemHeight, itemX,
						antialiasing, infoVisible);
				}
			}
		}
	}

	protected void paintValues(Graphics graphics, InteractionMode mode, int x, int y, int width, int height, Object chartSelection, boolean paintMightChangeValues, PaintFlags paintFlags)
	{
		int mx, my;
		// minimum margins
		final int minXMargin = 5;
		// Labels start 3 pixels below the top and 5 pixels in from the left, before any axis width
		// is added.
		int minYMargin = 3;

		// move right accordingly
		my = y + minYMargin; // 3 pixels from top
		// mx advances left to right; each paintLabel call returns the right edge of the box it
		// drew.
		mx = x + minXMargin; // 5 pixels from left

		//move right by the width of the axis on the left side
		if (Side.isLeft(rightAxis.getOrientation()) && rightAxis.isVisible())
		{
			// When the right axis sits on the left and is visible its width is skipped; otherwise
			// the left axis's width is skipped if that axis is on the left. With x 0 and a left
			// axis 50 wide, the first label starts at 55.
			mx += rightAxis.getBounds().width;
		}

		else if (Side.isLeft(leftAxis.getOrientation()))
		{
			mx += leftAxis.getBounds().width;
		}

		// use the plain font to calculate the positions
		graphics.setFont(plainFont);

		//add space between consecutive values
		int blankSpace = graphics.getFontMetrics()
			.stringWidth(" ");

		// Metrics come from the plain font set above, so item name widths for the selection test
		// are measured in plain while the name is drawn in bold.
		FontMetrics fm = graphics.getFontMetrics();
		int fontAscent = fm.getAscent();

		// display every indicator's value
		for (int i = 0; i < items.size(); i++)
		{
			// retrieve the indicator to display
			AbstractIndicator item = (AbstractIndicator) items.elementAt(i);
			int itemsCount = item.getComponentCount();
			String label = item.getTypeName();

			// get the width of mini-box to be filled
			int itemNameWidth = fm.
				stringWidth(label) + 3;

			// highlight the label when it is selected
			Color color = highlighter.updateGraphicSelection(mx, my, itemNameWidth, fontAscent, item)
				? SelectionController.HIGHLIGHT_COLOR
				: infoColor;
			// Names are drawn in bold; the current highlighter must have been set through
			// setHighlighter before painting, since it is called for every item.
			graphics.setFont(boldFont);
			// A null background means no box is filled; only the name text is drawn in the chosen
			// color.
			mx = paintLabel(graphics, mode, mx, my, null, color, label);

			// Component values appear only when scrolling is enabled, passed in as
			// paintMightChangeValues, and a selection exists.
			if (paintMightChangeValues && chartSelection != null)
			{
				graphics.setFont(plainFont);

				// paint the individual item's components
				for (int k = 0; k < itemsCount; k++)
				{
					// A value is shown only when its component is visible and its values flag is
					// on.
					if (item.isVisible(item.getComponentNameAt(k))
						&& item.isValuesVisibleAt(k))
					{
						// get the current value
						double v = item.getRawValueAt(k, chartSelection);
						// NaN values are shown as "N/A".
						String value = "N/A";
						if (!Double.isNaN(v))
						{
							// Values of magnitude 1 or more keep at most 2 decimals; all values
							// keep at most 4. With a count of 6, 12.345678 shows 2 places and
							// 0.123456 shows 4.
							final int decimals = MathUtil.decimalPlaces(v);
							int numberOfDecimals = (Math.abs(v) >= 1 && decimals > 2)
								? 2
								: decimals;

							if (numberOfDecimals > 4)// always 4 decimals max
							{
								numberOfDecimals = 4;
							}
							value = DoubleStrings.formatDecimal(v, numberOfDecimals);

						}
						// One space separates consecutive values; xValue is taken after that
						// space.
						mx = mx + blankSpace;
						int yValue = my;
						int xValue = mx;

						// register a flag for the component
						if (paintFlags != null)
						{
							// The flag key is the item label, an underscore and the component name
							// with spaces turned into underscores, such as "RSI_Upper Band"
							// becoming "RSI_Upper_Band".
							paintFlags.addFlag(item.getLabel()
								+ "_"
								+ item.getComponentNameAt(k).
								replace(
									' ',
									'_'));
						}

						// get the color with which the component should be drawn:
						// the point value's color, else the component's own color
						Color ccolor = item.getColorAt(k, chartSelection);
						// The value box is filled with the component's color and its text uses the
						// pane background color; paintLabel inverts the box color when the two
						// match.
						if (ccolor == null)
						{
							ccolor = item.getComponentColor(k);
						}

						// paint the value of the current component
						mx = paintLabel(graphics, mode, xValue, yValue, ccolor, backgroundColor, value);
					}
				}
			}

			// paint an extra space between consecutive items
			mx += minXMargin * 2;
		}
	}

	/**
	 * Draws an optional box behind the label and returns its right edge, xStart plus text width
	 * plus 3.
	 */
	protected int paintLabel(Graphics graphics, InteractionMode mode,
		int xStart, int yStart, Color background, Color foreground, String label)
	{
		// Inverts the box color when it equals the text color so the text stays readable.
		if ((background != null) && background.equals(foreground))
		{
			background = ColorUtil.invert(background);
		}

		// compute the width of the box for the label
		FontMetrics fontMetrics = graphics.getFontMetrics();
		// The box is 3 pixels wider than the text and as tall as the font ascent.
		int labelWidth = fontMetrics.stringWidth(label) + 3;
		int fontAsc = fontMetrics.getAscent();

		// draw the value's area box
		if (background != null)
		{
			// Selection mode uses fixed ChartColors instead of the given colors.
			if (mode == InteractionMode.SELECTION)
			{
				graphics.setColor(ChartColors.BACKGROUND);
			}
			else
			{
				graphics.setColor(background);
			}
			// The unrestricted path fills the box line by line with the top and bottom rows one
			// pixel shorter at each end; with an ascent of 10, rows yStart+1 to yStart+9 span the
			// full width, while rows yStart and yStart+10 are inset. The other path uses a rounded
			// rectangle with 3-pixel arcs.
			if (ChartOptions.isNotRestricted())
			{
				graphics.drawLine(xStart + 1, yStart, xStart + labelWidth - 1, yStart);
				int yTopOffs = yStart + 1;
				for (int i = yTopOffs; i < yStart + fontAsc; i++)
				{
					graphics.drawLine(xStart, i, xStart + labelWidth, i);
				}
				graphics.drawLine(xStart + 1, yStart + fontAsc, (xStart + labelWidth - 1), yStart
					+ fontAsc);
			}
			else
			{
				graphics.fillRoundRect(xStart, yStart, labelWidth, fontAsc, 3, 3);
			}
		}

		if (mode == InteractionMode.SELECTION)
		{
			graphics.setColor(ChartColors.FOREGROUND);
		}
		else
		{
			graphics.setColor(foreground);
		}

		try
		{
			// A Graphics that is not a Graphics2D fails this cast; the error is reported and the
			// label text is not drawn.
			Graphics2D g2 = (Graphics2D) graphics;
			RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
			// The caller's rendering hints are saved, replaced by desktop hints for the text, and
			// restored after drawing.
			Map oldHints = hintsCache.getHints(g2);
			hintsCache.setHints(g2, hintsCache.getDesktopHints());

			// Text starts 2 pixels into the box with its baseline one pixel above the box bottom.
			graphics.drawString(label, xStart + 2, yStart + fontAsc - 1);

			hintsCache.setHints(g2, oldHints);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Charts - paint info value in draw panel");
		}

		// The returned edge lets callers chain labels left to right.
		return xStart + labelWidth;
	}

	//==========================================================================
	// Drawing Helper Methods
	//==========================================================================
	protected Color getBackgroundColor()
	{
		return backgroundColor;
	}

	protected Color getInfoColor()
	{
		return infoColor;
	}

	public boolean isAntialiasing()
	{
		return antialiasing;
	}

	//==========================================================================
	// Getters & Setters
	//==========================================================================
	public void setScrollEnabled(boolean value)
	{
		// scrollEnabled also controls whether paintValues shows component values.
		scrollEnabled = value;
		scroller.setShown(scrollEnabled);
	}

	public int getTopMargin()
	{
		return topMargin;
	}

	public int getBottomMargin()
	{
		return bottomMargin;
	}

	protected void updateMargins()
	{
		// The base computeTopMargin and computeBottomMargin return 0, so without a subclass
		// override this drops the constructor margins to zero; both axes get the same offsets.
		topMargin = computeTopMargin();
		bottomMargin = computeBottomMargin();
		leftAxis.setOffsets(topMargin, bottomMargin);
		rightAxis.setOffsets(topMargin, bottomMargin);
	}

	protected int computeTopMargin()
	{
		return 0;
	}

	protected int computeBottomMargin()
	{
		return 0;
	}

	public boolean isValuesVisible()
	{
		return valuesVisible;
	}

	public void setValuesVisible(boolean value)
	{
		// Margins are recomputed when label visibility changes, for subclasses whose margins
		// depend on it.
		valuesVisible = value;
		updateMargins();
	}

	public void setBounds(int x, int y, int width, int height)
	{
		// The group bounds object is updated in place, so holders of getBounds see the change.
		bounds.setBounds(x, y, width, height);

		// Axis widths are read before the axes move; these rectangles are reused below for the
		// scroller and the inner area.
		Rectangle leftAxisBounds = leftAxis.getBounds();
		Rectangle rightAxisBounds = rightAxis.getBounds();

		// With the left axis on the right side, it sits flush against the right edge and the right
		// axis starts at x.
		if (Side.isRight(leftAxis.getOrientation()))
		{
			leftAxis.setBounds(x + width - leftAxisBounds.width + 1, y, leftAxisBounds.width, height);
			rightAxis.setBounds(x, y, rightAxisBounds.width, height);
		}
		else if (Side.isLeft(leftAxis.getOrientation()))
		{
			// With the left axis on the left, it starts at x plus labelOffset and the right axis
			// is moved toward the right end.
			rightAxis.setBounds(width - rightAxisBounds.width + 1, y, rightAxisBounds.width, height);
			leftAxis.setBounds(x + labelOffset, y, leftAxisBounds.width, height);
		}

		// place the scroller along the top of the group
		scroller.setBounds(leftAxisBounds.x + rightAxisBounds.width, y, width - leftAxisBounds.width,
			15);

		// Calculate bounds of the drawing area inside the axes
		int x1 = 0;
		// x1 is the left edge of the drawing area, one pixel past whichever axis occupies the left
		// side.
		if (Side.isRight(leftAxis.getOrientation()) && rightAxis.isVisible())
		{
			x1 = rightAxisBounds.width + 1;
		}
		else if (Side.isLeft(leftAxis.getOrientation()))
		{
			x1 = leftAxisBounds.width + 1;
		}

		// With a left axis 60 wide on the left and bounds 500 wide, x1 is 61 and the width is 500
		// - 61 - 60 = 379; a right axis on the right replaces the second 60 with its own width.
		int innerWidth = bounds.width - x1 - leftAxisBounds.width;
		if (Side.isRight(rightAxis.getOrientation()))
		{
			innerWidth = bounds.width - x1 - rightAxisBounds.width;
		}

		// The inner area's x is x1 itself, not offset by bounds.x, while its y is offset by
		// bounds.y plus the top margin.
		innerBounds.setBounds(x1, bounds.y + getTopMargin(),
			innerWidth, bounds.height - getTopMargin() - getBottomMargin());
	}

	/**
	 * Returns the live rectangle, not a copy; changing it changes the layout.
	 */
	public Rectangle getBounds()
	{
		return bounds;
	}

	public Rectangle getInnerBounds()
	{
		return innerBounds;
	}

	public void setZoom(double value)
	{
		zoom = value;
	}

	public double getZoom()
	{
		return zoom;
	}

	//==========================================================================
	// Axes Helper Methods
	//==========================================================================
	protected PriceScale createLeftAxis(FontSizeController chartModel)
	{
		// Runs from the constructor, so a subclass override sees its own fields still at their
		// default values.
		double minValue = leftRange.min;
		double maxValue = leftRange.max;
		PriceScale axis = new PriceScale(panel, chartModel, template);
		axis.setOffsets(topMargin, bottomMargin);
		axis.setDensity(1);
		axis.setRange(minValue, maxValue);
		// default unit: automatic
		axis.setUnitAndStep(' ', Double.NaN);

		// The left axis starts visible with ticks, while createRightAxis leaves the right one
		// hidden.
		axis.setVisible(true);
		axis.setShowTicks(true);
		return axis;
	}

	protected PriceScale createRightAxis(FontSizeController chartModel)
	{
		double minValue = rightRange.min;
		double maxValue = rightRange.max;
		PriceScale axis = new PriceScale(panel, chartModel, template);
		axis.setOffsets(topMargin, bottomMargin);
		axis.setDensity(1);
		axis.setRange(minValue, maxValue);
		// default unit: automatic
		axis.setUnitAndStep(' ', Double.NaN);

		axis.setVisible(false);
		axis.setShowTicks(false);
		return axis;
	}

	PriceScale getRightAxis()
	{
		return rightAxis;
	}

	PriceScale getLeftAxis()
	{
		return leftAxis;
	}

	public int getAxisWidth(Font font)
	{
		// Width is measured with the left axis's label layout for the given font.
		return leftAxis.measureLabelWidth(font);
	}

	public void setLeftAxisWidth(int width)
	{
		// The local bounds shadows the field; after the axis is resized, setBounds is rerun with
		// the group bounds so the scroller and inner area reflow.
		Rectangle bounds = leftAxis.getBounds();
		leftAxis.setBounds(bounds.x, bounds.y, width, bounds.height);

		//resizing.. and update bounds
		bounds = getBounds();
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	public void setRightAxisWidth(int width)
	{
		// Same reflow as setLeftAxisWidth, for the right axis.
		Rectangle bounds = rightAxis.getBounds();
		rightAxis.setBounds(bounds.x, bounds.y, width, bounds.height);

		//resizing.. and update bounds
		bounds = getBounds();
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	//==========================================================================
	// Change Handler
	//==========================================================================
	public void setDisplayListener(BarCloseCountdown l)
	{
		// Only a different listener triggers an update; it is passed on to the left axis as its
		// time axis.
		if (this.displayListener != l)
		{
			this.displayListener = l;
			PriceScale ps = getLeftAxis();
			if (ps != null)
			{
				ps.setTimeAxis(l);
			}
		}
	}

	//==========================================================================
	// FloatSetting Implementation Methods
	//==========================================================================
	@Override
	public void setValue(float size)
	{
		// Font size changes from the setting are routed through onFontSizeChanged, so they are
		// ignored unless scales' font size is used.
		onFontSizeChanged(size);
	}

	@Override
	public float getValue()
	{
		// Reports the fixed default of 36 rather than the current size.
		return getDefaultFontSize();
	}

	@Override
	public void applyFont()
	{
		updateFonts();
	}

	public void onFontSizeChanged(float size)
	{
		// Comparing with the plain font's size skips calls that would not change anything.
		if (scaleFontSize && size != plainFont.getSize2D())
		{
			setFontSize(size);
		}
	}

	public float getFontSize()
	{
		return baseFont.getSize2D();
	}

	public float getDefaultFontSize()
	{
		return 36;
	}

	public void updateFonts()
	{
		// no need to do anything if font size is not scaled
		if (!scaleFontSize)
		{
			return;
		}
		// Takes the chart model's font; getFontSize then reads this new base, so plain and bold
		// are derived at the model font's size.
		baseFont = chartModel.getFont();

		plainFont = FontFactory.deriveFontBySizeAndStyle(
			baseFont,
			getFontSize(),
			FontStyle.STYLE_PLAIN);
		boldFont = FontFactory.deriveFontBySizeAndStyle(
			baseFont,
			getFontSize(),
			FontStyle.STYLE_BOLD);
	}

	protected void setFontSize(float size)
	{
		// Only the first call, from the constructor, finds baseFont null and starts from the
		// default plain font.
		if (baseFont == null)
		{
			// create a default plain font of the given size
			baseFont = FontFactory.deriveFontBySize(
				FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),
				size);
		}

		// setBaseFont decides whether the derived fonts actually change.
		setBaseFont(FontFactory.deriveFontBySize(baseFont, size));

	}

	/**
	 * Fonts are replaced only when size, family or style differ; size is compared with
	 * Font.getSize, which rounds to an integer, so 12.0 and 12.4 count as the same size and the
	 * call is ignored.
	 */
	public void setBaseFont(Font baseFont)
	{
		// don't supply new fonts with the same parameters as the current ones

		if (this.baseFont == null || plainFont == null
			|| this.baseFont.getSize() != baseFont.getSize()
			|| !FontFactory.isSameFamily(this.baseFont, baseFont)
			|| this.baseFont.getStyle() != baseFont.getStyle())
		{
			this.baseFont = baseFont;
			plainFont = FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_PLAIN);
			boldFont = FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_BOLD);
		}
	}

	//==========================================================================
	// Style Update Methods
	//==========================================================================
	protected ChartSettings2 getTemplate()
	{
		return template;
	}

	public void setAxisTemplate(ChartSettings2 c)
	{
		// Applies defaults to both axes without touching the stored template.
		leftAxis.applyDefaults(c);
		rightAxis.applyDefaults(c);
	}

	public void setTemplate(ChartSettings2 settings)
	{
		// The new template is stored before loadStyle reads it, then both axes receive the same
		// settings.
		template = settings;
		loadStyle();
		leftAxis.setSettings(settings);
		rightAxis.setSettings(settings);
	}

	protected void loadStyle()
	{
		// Nothing is loaded after release or without a template, keeping earlier colors and fonts.
		if (isReleased2() || template == null)
		{
			return;
		}

		// Colors, antialiasing and the info font all come from the template's drawing settings.
		ChartSettings3 vals = template.getDrawing();

		backgroundColor = vals.getColor("Background");
		infoColor = vals.getColor("Information");
		antialiasing = vals.getBoolean("enableAntialiasing");

		Font fi = FontUtils.getEffectiveFont(vals.getInfoFontSettings());
		// When set, the info font is resized to the chart model's size so labels track the scales'
		// font size.
		scaleFontSize = vals.getBoolean("Info Use scales font size");
		// use the scales' font size
		if (scaleFontSize)
		{
			fi = FontFactory.deriveFontBySize(fi, chartModel.getSize());
		}
		// Plain and bold fonts change only if this font differs from the current base.
		setBaseFont(fi);

	}

	//==========================================================================
	// Scrolling Elements Accessors
	//==========================================================================
	protected IndicatorTreeModel createScroller()
	{
		// Runs from the constructor; the scroller's visibility is then set from scrollEnabled.
		return new IndicatorTreeModel();
	}

	protected final IndicatorTreeModel getScroller()
	{
		return scroller;
	}

	public ChartSurface getComponent()
	{
		return panel;
	}

	//==========================================================================
	// Interactive Elements' Accessors
	//==========================================================================
	public boolean isDragEnabled()
	{
		// Subclasses may enable dragging; the base pane reports it as unsupported.
		return false;
	}

	/**
	 * Drags over a scale scroll the limits; returns true when the drag was handled.
	 */
	public boolean dragLimits(int x, int y)
	{
		if (bounds.getBounds()
			.contains(x, y))
		{
			// The label-area tests are true for x inside the drawing area, so drags between the
			// axes are refused: with the right axis hidden, any x past the left axis; otherwise x
			// between both axes.
			if (!rightAxis.isVisible())
			{
				if (isInLeftLabelArea(x))
				{
					return false;
				}
			}

			else if (isInLeftLabelArea(x) && isInRightLabelArea(x))
			{
				return false;
			}

			// Without a preceding startDrag there is no start point, so nothing scrolls.
			if (dragState == null)
			{
				return false;
			}

			// for left axis
			double oldPos = priceAt(dragState.count, leftRange);
			// The price difference between the previous and current y: with leftRange 100..200,
			// drawing top 20 and height 200, moving from y 70 to 120 goes from 175 to 150, a delta
			// of -25, and the limits are scrolled by +25.
			double newPos = priceAt(y, leftRange);
			double delta = newPos - oldPos;

			double r_oldPos = priceAt(dragState.count, rightRange);
			double r_newPos = priceAt(y, rightRange);
			double delta_r = r_newPos - r_oldPos;

			// In the base class hasLeftAxis is true, so dragging either scale scrolls both limits
			// together; each scrollLimits call reruns updateRanges.
			if (isOverLeftScale(x))
			{
				scrollLimits(-delta, primaryLimits);

				if (hasLeftAxis())
				{
					scrollLimits(-delta_r, secondaryLimits);
				}
			}

			if (isOverRightScale(x))
			{
				scrollLimits(-delta_r, secondaryLimits);

				if (hasLeftAxis())
				{
					scrollLimits(-delta, primaryLimits);
				}
			}
			// Update current mouse position so that the next time mouseDragged
			// is called we get correct differential values

			dragState.count = y;
			// Storing y above makes the next drag step use only the new movement.
			return true;
		}
		return false;
	}

	/**
	 * Maps a y coordinate linearly onto the range, with the top of the drawing area at max and the
	 * bottom at min.
	 */
	public double priceAt(int y, RangeLimits range)
	{
		double price = Double.NaN;
		int top = bounds.y + topMargin;
		int height = bounds.height - topMargin - bottomMargin;

		double yRangeMin = range.min;
		double yRangeMax = range.max;

		// NaN is returned for a NaN range, an inverted range or zero drawing height; equal bounds
		// give max.
		if (!Double.isNaN(yRangeMin) && !Double.isNaN(yRangeMax)
			&& Double.compare(yRangeMin, yRangeMax) <= 0 && height != 0)
		{
			// With bounds.y 0, topMargin 20, bottomMargin 0, bounds height 220 and range 100..200,
			// y 120 gives 200 + (-100) * 100 / 200 = 150.
			price = yRangeMax + (yRangeMin - yRangeMax) * (y - top) / height;
		}
		return price;
	}

	//==========================================================================
	// Interaction
	//==========================================================================
	public boolean acceptsMouseMove(int x, int y)
	{
		// The base pane does not react to plain mouse moves.
		return false;
	}

	public boolean mouseReleased(int x, int y)
	{
		// Ends any drag and restores the default cursor; returns true only if a drag was active.
		if (dragState != null)
		{
			dragState = null;
			panel.setCursor(Cursor.getDefaultCursor());
			return true;
		}
		return false;
	}

	/**
	 * Starts a scale drag for clicks inside the bounds that are not in the drawing area; with the
	 * right axis shown, clicks above the top margin between the axes are also refused.
	 */
	public boolean startDrag(int x, int y)
	{
		if (bounds.getBounds().contains(x, y))
		{
			if (!rightAxis.isVisible())
			{
				if (isInLeftLabelArea(x))
				{
					return false;
				}
			}

			else if (isInLeftLabelArea(x))
			{
				if (isInRightLabelArea(x) || y < bounds.y + topMargin)
				{
					return false;
				}
			}

			dragState = new CountState(this);

			dragState.count = y;
			// The resize cursor stays until mouseReleased resets it.
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));

			return true;
		}
		return false;
	}

	/**
	 * A click on a scale opens the limits editor for that scale; "Adjust Right Limits" edits
	 * primaryLimits and "Adjust Left Limits" edits secondaryLimits. Any accepted click inside the
	 * bounds returns true, even if over neither scale.
	 */
	public boolean handleLimitClick(int x, int y)
	{
		if (bounds.getBounds().contains(x, y))
		{
			if (!rightAxis.isVisible())
			{
				if (isInLeftLabelArea(x))
				{
					return false;
				}
			}

			else if (isInLeftLabelArea(x))
			{
				if (isInRightLabelArea(x) || y < bounds.y + topMargin)
				{
					return false;
				}
			}

			if (isOverLeftScale(x))
			{
				onMenuAction("Adjust Right Limits"); //$NON-NLS-1$
			}

			if (isOverRightScale(x))
			{
				onMenuAction("Adjust Left Limits"); //$NON-NLS-1$
			}

			return true;
		}
		return false;
	}

	public boolean canDragAt(int x, int y)
	{
		return false;
	}

	/**
	 * Builds the popup from scratch on each call; clicks in the drawing area are refused like in
	 * dragLimits.
	 */
	public boolean showPopupMenu(int x, int y)
	{
		if (bounds.getBounds()
			.contains(x, y))
		{
			if (!rightAxis.isVisible())
			{
				if (isInLeftLabelArea(x))
				{
					return false;
				}
			}

			else if (isInLeftLabelArea(x) && isInRightLabelArea(x))
			{
				return false;
			}

			if (menuListener == null)
			{
				menuListener = new CommandActionListener(this);
			}

			// Every menu item uses the default plain font, not the chart's info font.
			Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

			JPopupMenu menu = new JPopupMenu();
			JMenuItem autoItem = null;
			JCheckBoxMenuItem displayCurrencySelector = null;
			JCheckBoxMenuItem showCoundownToBarClose = null;
			JCheckBoxMenuItem showHighLowPrices = null;
			JCheckBoxMenuItem showBidAskPrices = null;

			if (isOverLeftScale(x))
			{
				String autoAdjust = getAdjustRightText();
				autoItem = new JMenuItem(autoAdjust);
				autoItem.setFont(font);
				autoItem.setActionCommand("Adjust Right Limits"); //$NON-NLS-1$

				// The left-scale menu reads the template's settings for the checkbox states, so
				// template must be set.
				ChartSettings3 settings = template.getDrawing();
				// Display currency selector
				if (zoomTool != null && zoomTool.hasCurrency())
				{
					// The currency item is added only when a currency provider with a currency is
					// present.
					displayCurrencySelector = new JCheckBoxMenuItem(Messages.getMessage("MenuItems", "id_currency_selector")); //$NON-NLS-1$ //$NON-NLS-2$
					displayCurrencySelector.setFont(font);
					// The action command must match the string tested in onMenuAction exactly.
					displayCurrencySelector.setActionCommand("Dispaly currency selector"); //$NON-NLS-1$
					displayCurrencySelector.setSelected(settings.getBoolean("Display Currency Selector"));
				}
				// Show countdown to bar close menu option
				{
					showCoundownToBarClose = new JCheckBoxMenuItem(Messages.getMessage("MenuItems", "id_countdown_to_bar_close")); //$NON-NLS-1$ //$NON-NLS-2$
					showCoundownToBarClose.setFont(font);
					showCoundownToBarClose.setActionCommand("Show countdown to bar close");
					showCoundownToBarClose.setSelected(settings.getBoolean("Show Countdown To Bar Close"));
				}
				// Display high and low
				{
					showHighLowPrices = new JCheckBoxMenuItem(Messages.getMessage("Properties", "id_show_high_low_prices")); //$NON-NLS-1$ //$NON-NLS-2$
					showHighLowPrices.setFont(font);
					showHighLowPrices.setActionCommand("Show High and Low prices");
					showHighLowPrices.setSelected(settings.getBoolean("Show High and Low on the prices scale"));
				}
				// Display bid and ask
				{
					showBidAskPrices = new JCheckBoxMenuItem(Messages.getMessage("Properties", "id_show_bid_ask_prices")); //$NON-NLS-1$ //$NON-NLS-2$
					showBidAskPrices.setFont(font);
					showBidAskPrices.setActionCommand("Show Bid and Ask prices");
					showBidAskPrices.setSelected(settings.getBoolean("Show Bid and Ask on the prices scale"));
				}
			}

			else if (isOverRightScale(x))
			{
				// Over the right scale only the adjust item is offered, for secondaryLimits.
				autoItem = new JMenuItem(getAdjustLeftText());
				autoItem.setFont(font);
				autoItem.setActionCommand("Adjust Left Limits"); //$NON-NLS-1$
			}

			if (autoItem != null)
			{
				autoItem.addActionListener(menuListener);
				menu.add(autoItem);
			}

			Object unusedItem = null;
			JMenuItem resetLayoutItem = null;
			{
				// Reset Layout appears on every popup, after the adjust item and before the
				// checkboxes.
				resetLayoutItem = new JMenuItem(Messages.getMessage("MenuItems", "id_reset_layout")); //$NON-NLS-1$ //$NON-NLS-2$
				resetLayoutItem.setFont(font);
				resetLayoutItem.setActionCommand("Reset Layout"); //$NON-NLS-1$

				resetLayoutItem.addActionListener(menuListener);
				menu.add(resetLayoutItem);
			}

			if (displayCurrencySelector != null)
			{
				displayCurrencySelector.addActionListener(menuListener);
				menu.add(displayCurrencySelector);
			}
			if (showCoundownToBarClose != null)
			{
				showCoundownToBarClose.addActionListener(menuListener);
				menu.add(showCoundownToBarClose);
			}
			if (showHighLowPrices != null)
			{
				showHighLowPrices.addActionListener(menuListener);
				menu.add(showHighLowPrices);
			}
			if (showBidAskPrices != null)
			{
				showBidAskPrices.addActionListener(menuListener);
				menu.add(showBidAskPrices);
			}

			// Shown at the click point relative to the panel.
			menu.show(panel, x, y);
			return true;
		}
		return false;
	}

	protected char getLeftUnit()
	{
		// Both units default to ' ', which unitSizeFor reads as automatic.
		return getRightUnit();
	}

	protected char getRightUnit()
	{
		return ' ';
	}

	protected double getLeftUnitSize()
	{
		// The left unit size is derived from rightRange and the right unit size from leftRange.
		return unitSizeFor(getLeftUnit(), getRightRange());
	}

	protected double getRightUnitSize()
	{
		return unitSizeFor(getRightUnit(), getLeftRange());
	}

	/**
	 * Resolves a unit character into a unit size through PriceCodec, deriving a digit character
	 * from the range when the unit is ' '.
	 */
	protected double unitSizeFor(char unit, RangeLimits limits)
	{
		double minValue = limits.min;
		double maxValue = limits.max;

		// if ' ' is selected, derive the unit from the range
		if (unit == ' ' && !Double.isInfinite(maxValue)
			&& !Double.isInfinite(minValue))
		{
			double dif = maxValue - minValue;
			if (!Double.isNaN(dif))
			{
				// Ranges wider than 1 use 2 decimals, so 100..105 gives '2'; narrower ranges use
				// their own decimal count, capped at 4 so the count fits in one character.
				int decimals = (dif > 1.0)
					? 2
					: MathUtil.decimalPlaces(dif);
				// always 4 decimals max
				decimals = (decimals > 4)
					? 4
					: decimals;

				String decimalsString = String.valueOf(decimals);
				unit = decimalsString.charAt(0);
			}
		}
		// Infinite bounds or a NaN span leave the unit as ' ' when it reaches PriceCodec.
		return PriceCodec.getUnit(unit);
	}

	//==========================================================================
	// Limits Accessors
	//==========================================================================
	protected ScalingSettings createLimits()
	{
		// Runs from the constructor to create the primary limits.
		return new ScalingSettings();
	}

	public ScalingSettings getPrimaryLimits()
	{
		return primaryLimits;
	}

	public void setPrimaryLimits(ScalingSettings limits)
	{
		// Copies the values into the existing object so other holders of primaryLimits see them;
		// leftRange is not recomputed, so the right axis gets the range from the last
		// updateRanges.
		primaryLimits.copyFrom(limits);
		// adjust visual elements accordingly
		if (hasLeftAxis())
		{
			double min = leftRange.min;
			double max = leftRange.max;
			rightAxis.setRange(min, max);
		}
	}

	ScalingSettings createSecondaryLimits()
	{
		// A ChartPanel takes its secondary limits from chart.getScaling(); other panes get a new
		// ManualRange.
		if (this instanceof ChartPanel)
		{
			return chart.getScaling();
		}
		return new ManualRange();
	}

	public ScalingSettings getSecondaryLimits()
	{
		return secondaryLimits;
	}

	public void setSecondaryLimits(ScalingSettings limits)
	{
		secondaryLimits.copyFrom(limits);

		// adjust visual elements accordingly
		if (hasLeftAxis())
		{
			double min = leftRange.min;
			double max = leftRange.max;
			rightAxis.setRange(min, max);
		}

	}

	// resets the limits of the chart
	public void resetPrimaryLimits()
	{
		// Auto-resize mode resets to zero padding; absolute mode fixes the limits at the current
		// leftRange.
		if (primaryLimits.isAutoResize())
		{
			primaryLimits.setRelativeLimits(0, 0);
		}
		else
		{
			primaryLimits.setAbsoluteLimits(leftRange.min, leftRange.max);
		}
		updateRanges();
	}

	public void resetSecondaryLimits()
	{
		// Nothing to reset while the right axis is hidden.
		if (!rightAxis.isVisible())
		{
			return; // no axis => nothing to do
		}

		if (secondaryLimits.isAutoResize())
		{
			secondaryLimits.setRelativeLimits(0, 0);
		}
		else
		{
			secondaryLimits.setAbsoluteLimits(rightRange.min, rightRange.max);
		}
		updateRanges();
	}

	boolean hasLeftAxis()
	{
		// Subclasses may return false to stop updates on one scale from also moving the other.
		return true;
	}

	//==========================================================================
	// Limits Setters
	//==========================================================================
	protected void onMenuAction(String command)
	{
		// Commands are matched by exact string; unmatched commands still fall through to
		// updateRanges at the end.
		if (command.equals("Dispaly currency selector")) //$NON-NLS-1$
		{
			ChartSettings3 settings = template.getDrawing();
			settings.setBoolean("Display Currency Selector", !settings.getBoolean("Display Currency Selector"));
			if (panel != null)
			{
				panel.repaint();
			}

		}
		else if (command.equals("Show countdown to bar close")) //$NON-NLS-1$
		{
			ChartSettings3 settings = template.getDrawing();
			settings.setBoolean("Show Countdown To Bar Close",
				!settings.getBoolean("Show Countdown To Bar Close"));
			// displayListener must have been set through setDisplayListener before this command
			// runs.
			displayListener.onSettingsChanged(template.getDrawing());
		}
		else if (command.equals("Show High and Low prices")) //$NON-NLS-1$
		{
			ChartSettings3 settings = template.getDrawing();
			settings.setBoolean("Show High and Low on the prices scale",
				!settings.getBoolean("Show High and Low on the prices scale"));
			// scaleListener must have been set through setScaleListener before this or the bid and
			// ask command runs.
			scaleListener.applySettings(settings);
		}
		else if (command.equals("Show Bid and Ask prices")) //$NON-NLS-1$
		{
			ChartSettings3 settings = template.getDrawing();
			settings.setBoolean("Show Bid and Ask on the prices scale",
				!settings.getBoolean("Show Bid and Ask on the prices scale"));
			scaleListener.applySettings(settings);
		}
		else if (command.equals("Reset Layout")) //$NON-NLS-1$
		{
			if (panel != null)
			{
				// Reset Layout detaches the panel.
				panel.onDetach();
			}
		}

		else if (command.equals("Adjust Right Limits")) //$NON-NLS-1$
		{
			// Snapshots the chart's overlay state before editing so an undo step can be recorded.
			RestoreOverlayPropertiesUndo before = new RestoreOverlayPropertiesUndo(chart.getSourceName(), chart.getCurrentName(), chart.getCurrentSettings(), chart.getScaling());

			double yRangeMin = leftRange.min;
			double yRangeMax = leftRange.max;
			// The editor is seeded with the visible range; primaryLimits keeps these absolute
			// values even if the editor is cancelled.
			primaryLimits.setAbsoluteLimits(yRangeMin, yRangeMax);

			ScaleLimitsEditor v = createLimitsEditor(
				getRightUnit(), getRightUnitSize(), primaryLimits);
			v.showPopupOnTop(getComponent(), true);
			// isAccepted is read right after showPopupOnTop returns.
			if (v.isAccepted())
			{
				// Accepted limits are copied into the existing object, and absolute ones are
				// written straight into leftRange.
				primaryLimits.copyFrom(v.getLimits());
				// using accepted ranges
				copyLimits(primaryLimits, leftRange);
				// adjust visual elements accordingly
				if (hasLeftAxis())
				{
					// The right axis is given the edited left range when both scales move
					// together.
					double minValue = leftRange.min;
					double maxValue = leftRange.max;
					rightAxis.setRange(minValue, maxValue);
				}

				RestoreOverlayPropertiesUndo after = new RestoreOverlayPropertiesUndo(chart.getSourceName(), chart.getCurrentName(), chart.getCurrentSettings(), chart.getScaling());
				// An edit that leaves the overlay unchanged releases both snapshots and records
				// nothing; otherwise the before and after pair goes to the undo manager.
				if (before.isSameEditOverlay(after))
				{
					before.release();
					after.release();
				}
				else
				{
					UndoManager.ensureInstance()
						.addUndoable(before, after);
				}
			}
			else
			{
				before.release();
			}

			// The editor is destroyed whether or not it was accepted.
			v.destroy();
		}

		else if (command.equals("Adjust Left Limits")) //$NON-NLS-1$
		{
			RestoreOverlayPropertiesUndo before = new RestoreOverlayPropertiesUndo(chart.getSourceName(), chart.getCurrentName(), chart.getCurrentSettings(), chart.getScaling());

			double yRangeMin = rightRange.min;
			double yRangeMax = rightRange.max;
			secondaryLimits.setAbsoluteLimits(yRangeMin, yRangeMax);

			ScaleLimitsEditor v = createLimitsEditor(
				getLeftUnit(), getLeftUnitSize(), secondaryLimits);
			// An overlay editor is given priceScaleHandler so it can report scale changes.
			if (v instanceof OverlayScaleEditor)
			{
				((OverlayScaleEditor) v).
					setScaleListener(priceScaleHandler);
			}

			v.showPopupOnTop(getComponent(), true);
			if (v.isAccepted())
			{
				secondaryLimits.copyFrom(v.getLimits());
				copyLimits(secondaryLimits, rightRange);

				RestoreOverlayPropertiesUndo after = new RestoreOverlayPropertiesUndo(chart.getSourceName(), chart.getCurrentName(), chart.getCurrentSettings(), chart.getScaling());
				if (before.isSameEditOverlay(after))
				{
					before.release();
					after.release();
				}
				else
				{
					UndoManager.ensureInstance()
						.addUndoable(before, after);
				}
			}
			else
			{
				before.release();
			}

			v.destroy();

		}

		// Every command, including unknown ones, ends with a range recomputation.
		updateRanges();
	}

	private void copyLimits(ScalingSettings limits, RangeLimits range)
	{
		// Only absolute limits are copied; auto-resize ranges are left for updateRanges to
		// compute.
		if (!limits.isAutoResize())
		{
			double yRangeMin = limits.getAbsoluteMin();
			double yRangeMax = limits.getAbsoluteMax();

			range.min = yRangeMin;
			range.max = yRangeMax;
		}
	}

	ScaleLimitsEditor createLimitsEditor(char scaleUnit, double unitSize, ScalingSettings limits)
	{
		// Hook for subclasses to supply another editor type.
		return new ScaleLimitsEditor(scaleUnit, unitSize, limits);
	}

	public boolean containsValue(double value)
	{
		double max = leftRange.max;
		double min = leftRange.min;
		// Bounds are exclusive: a value equal to min or max, or NaN, returns false.
		return max > value && min < value;
	}

	public int getUnitsToPriceOnRightScale(double price)
	{
		int diff = 0;
		try
		{
			double max = leftRange.max;
			double min = leftRange.min;

			double middle = (max + min) / (2);
			double unit = getRightUnitSize();
			// With leftRange 100..110 the middle is 105; with unit 0.01 that is 10500 units, so
			// price 104.5 gives round(0.5 / 0.01) = 50. Prices below the middle give positive
			// counts.
			int unitsBelowMiddle = (int) (middle / unit);
			double priceAtMiddle = unitsBelowMiddle * unit;
			diff = (int) Math.round((priceAtMiddle - price) / unit);
		}
		catch (Throwable ex)
		{
			// Any error is reported and 0 is returned.
			ErrorReporter.report(ex, getClass(), "DrawGroup - getUnitsToPriceOnRightScale "); //$NON-NLS-1$
		}
		return diff;
	}

	public void scrollByUnits(String command, double units)
	{
		// Zero or negative unit counts are ignored.
		if (units <= 0)
		{
			return;
		}
		// The command must match exactly, including the trailing space of the up command; any
		// other string does nothing.
		double rdiff = getRightUnitSize() * units;
		if (command.equals("Scroll Right Units Up ")) //$NON-NLS-1$
		{
			scrollLimits(rdiff, primaryLimits);

			if (hasLeftAxis())
			{
				double ldiff = getLeftUnitSize() * units;
				scrollLimits(ldiff, secondaryLimits);
			}
		}
		else if (command.equals("Scroll Right Units Down")) //$NON-NLS-1$
		{
			scrollLimits(-rdiff, primaryLimits);
			if (hasLeftAxis())
			{
				double ldiff = getLeftUnitSize() * units;
				scrollLimits(-ldiff, secondaryLimits);
			}
		}
	}

	public void handleScrollCommand(String command)
	{
		// Left commands act only while the right axis is visible; otherwise they match no later
		// branch and are ignored.
		if (rightAxis.isVisible() && command.equals("Scroll Left Unit Up")) //$NON-NLS-1$
		{
			scrollLimits(getLeftUnitSize(), secondaryLimits);
			if (hasLeftAxis())
			{
				scrollLimits(getRightUnitSize(), primaryLimits);
			}
		}

		else if (command.equals("Scroll Right Unit Up")) //$NON-NLS-1$
		{
			scrollLimits(getRightUnitSize(), primaryLimits);
			if (hasLeftAxis())
			{
				scrollLimits(getLeftUnitSize(), secondaryLimits);
			}
		}

		else if (rightAxis.isVisible() && command.equals("Scroll Left Unit Down")) //$NON-NLS-1$
		{
			scrollLimits(-getLeftUnitSize(), secondaryLimits);
			if (hasLeftAxis())
			{
				scrollLimits(-getRightUnitSize(), primaryLimits);
			}
		}

		else if (command.equals("Scroll Right Unit Down")) //$NON-NLS-1$
		{
			scrollLimits(-getRightUnitSize(), primaryLimits);
			if (hasLeftAxis())
			{
				scrollLimits(-getLeftUnitSize(), secondaryLimits);
			}
		}

		else if (rightAxis.isVisible() && command.equals("Scroll Left Page Up")) //$NON-NLS-1$
		{
			// A page is ten units.
			scrollLimits(10 * getLeftUnitSize(), secondaryLimits);
			if (hasLeftAxis())
			{
				scrollLimits(10 * getRightUnitSize(), primaryLimits);
			}
		}

		else if (command.equals("Scroll Right Page Up")) //$NON-NLS-1$
		{
			scrollLimits(10 * getRightUnitSize(), primaryLimits);
			if (hasLeftAxis())
			{
				scrollLimits(10 * getLeftUnitSize(), secondaryLimits);
			}
		}

		else if (rightAxis.isVisible() && command.equals("Scroll Left Page Down")) //$NON-NLS-1$
		{
			scrollLimits(-(10 * getLeftUnitSize()), secondaryLimits);
			if (hasLeftAxis())
			{
				scrollLimits(-(10 * getRightUnitSize()), primaryLimits);
			}

		}

		else if (command.equals("Scroll Right Page Down")) //$NON-NLS-1$
		{
			scrollLimits(-(10 * getRightUnitSize()), primaryLimits);
			if (hasLeftAxis())
			{
				scrollLimits(-(10 * getLeftUnitSize()), secondaryLimits);
			}
		}

		else if (rightAxis.isVisible() && command.equals("Left Zoom In")) //$NON-NLS-1$
		{
			// Zoom in passes -1 clicks and zoom out +1; the paired scale follows when hasLeftAxis
			// is true.
			zoomLimits(-1, getLeftUnit(), rightRange, dataRange, secondaryLimits);
			if (hasLeftAxis())
			{
				zoomLimits(-1, getRightUnit(), leftRange, itemRange, primaryLimits);
			}
		}

		else if (command.equals("Right Zoom In")) //$NON-NLS-1$
		{
			zoomLimits(-1, getLeftUnit(), leftRange, itemRange, primaryLimits);
			if (hasLeftAxis())
			{
				zoomLimits(-1, getRightUnit(), rightRange, dataRange, secondaryLimits);
			}
		}

		else if (rightAxis.isVisible() && command.equals("Left Zoom Out")) //$NON-NLS-1$
		{
			zoomLimits(1, getLeftUnit(), rightRange, dataRange, secondaryLimits);
			if (hasLeftAxis())
			{
				zoomLimits(1, getRightUnit(), leftRange, itemRange, primaryLimits);
			}
		}

		else if (command.equals("Right Zoom Out")) //$NON-NLS-1$
		{
			zoomLimits(1, getRightUnit(), leftRange, itemRange, primaryLimits);
			if (hasLeftAxis())
			{
				zoomLimits(1, getLeftUnit(), rightRange, dataRange, secondaryLimits);
			}
		}
	}

	private void scrollLimits(double delta, ScalingSettings limits)
	{
		// avoid scrolling values by 0.0
		if (Double.compare(delta, 0.0) == 0)
		{
			// A zero delta would recompute ranges for no change.
			return;
		}

		// In relative mode, data 100..110 with padding 2 and 3 gives 98..113; a delta of 5 makes
		// the padding -3 and 8, giving 103..118, the same span shifted up by 5.
		if (limits.isAutoResize())
		{
			// scroll relative limits: subtract delta from bottom constant and add to top constant
			limits.setRelativeLimits(limits.getRelativeMin() - delta, limits.getRelativeMax()
				+ delta);
		}
		else
		{
			// scrolling vertically is just adding a value
			// to the limit values
			limits.setAbsoluteLimits(limits.getAbsoluteMin() + delta, limits.getAbsoluteMax()
				+ delta);
		}

		// notify the axes
		updateRanges();
	}

	// ==========================================================================
	// Change Notification Methods
	// ==========================================================================
	public void addChangeListener(ObjectListener listener)
	{
		// Listeners receive this pane through onChanged after every updateRanges.
		listeners.add(listener);
	}

	public void removeChangeListener(ObjectListener listener)
	{
		listeners.remove(listener);
	}

	protected void notifyListeners()
	{
		// Listeners are called in the order they were added.
		for (int i = 0; i < listeners.size(); i++)
		{
			((ObjectListener) listeners.get(i)).onChanged(this);
		}
	}

	// ==========================================================================
	// Value Conversion Methods
	// ==========================================================================
	public int valueToY(double value)
	{
		// Uses the axis's own range, which follows leftRange only after applyRanges.
		return leftAxis.valueToY(value);
	}

	public double yToValue(int y)
	{
		return leftAxis.yToValue(y);
	}

	// ==========================================================================
	// Notification Methods
	// ==========================================================================
	protected void onLayoutChanged()
	{
		// nothing to do
	}

	// ==========================================================================
	// Selection Methods
	// ==========================================================================
	void setHighlighter(SelectionController h)
	{
		// Must be set before paintValues runs, since it is called for every item there.
		highlighter = h;
	}

	SelectionController getHighlighter()
	{
		return highlighter;
	}

	private double computeStep(char unit, RangeLimits limits)
	{
		double min = limits.min;
		double max = limits.max;
		// The step is one unit, raised to a hundredth of the range: a range of 200 with unit 0.01
		// gives a step of 2.
		double step = unitSizeFor(unit, limits);
		double range = max - min;
		// steps are never smaller than range / 100
		if (range > (step * 100))
		{
			step = range / 100;
		}
		return step;
	}

	/**
	 * Negative clicks zoom in and positive clicks zoom out; nothing happens for zero clicks.
	 */
	private void zoomLimits(int clicks, char unit, RangeLimits limits, RangeLimits data, ScalingSettings scaling)
	{
		if (clicks == 0)
		{
			return;
		}

		// compute the new min and max
		double step = computeStep(unit, limits);
		// The unit size is also used below for the minimum span.
		double unitValue = unitSizeFor(unit, limits);
		// compute the absolute range of the data
		double dataRange = Math.abs(data.max - data.min);

		// In relative mode both paddings move by step times clicks: with leftRange 100..110 and
		// unit 0.01 the step is 0.1, so one zoom-in click turns padding 0 and 0 into -0.1 and
		// -0.1, showing 100.1..109.9.
		if (scaling.isAutoResize())
		{
			double min = scaling.getRelativeMin() + (step * clicks);
			double max = scaling.getRelativeMax() + (step * clicks);

			// keep the relative limits within bounds derived from the data range
			if (!Double.isNaN(data.min) && !Double.isNaN(data.max)
				&& !Double.isInfinite(data.min) && !Double.isInfinite(data.max)
				&& Double.compare(dataRange, 0.0) > 0)
			{
				// Negative padding is bounded by 5 units minus half the data span, so data
				// 100..110 with unit 0.01 stops at -4.95 per side; positive padding is capped at
				// five times the data span.
				if (min < 0.0)
				{
					min = Math.max(min, unitValue * 5 - dataRange / 2);
				}
				else
				{
					min = Math.min(min, dataRange * 5);
				}
				if (max < 0.0)
				{
					max = Math.max(max, unitValue * 5 - dataRange / 2);
				}
				else
				{
					max = Math.min(max, dataRange * 5);
				}
			}

			scaling.setRelativeLimits(min, max);
		}
		else
		{
			// In absolute mode each end moves outward by step times clicks, so zooming in narrows
			// by one step on each side.
			double min = scaling.getAbsoluteMin() - (step * clicks);
			double max = scaling.getAbsoluteMax() + (step * clicks);

			// disallow inversion of min and max and zoomed scales of ten
			// times the data range or more
			if (min <= max && Math.abs(max - min) < 10 * dataRange)
			{
				// Inverted results, and spans of ten times the data range or more, are rejected; a
				// zero or NaN data span therefore rejects every absolute change.
				scaling.setAbsoluteLimits(min, max);
			}
		}
		updateRanges();
	}

	// zooms the scale around the value under the given y coordinate
	private void adjustLimits(int y, Rectangle area, int clicks, char unit, RangeLimits limits, RangeLimits data, ScalingSettings scaling)
	{
		if (clicks == 0)
		{
			return;
		}

		// get the hypothetical new min/max values
		RangeLimits newLimits = createRange(clicks, unit, limits, data, scaling);

		// determine the Y position, in axis units, of the mouse
		// over the panel
		double pt = interpolateValue(y, limits, area);
		// These start as the new limits; relative mode converts them to actual bounds below.
		double min = newLimits.min; // temporarily use the new value
		double max = newLimits.max; // temporarily use the new value

		// set the previous values, this is what we need to interpolate
		// with below
		double prevMin = limits.min;
		double prevMax = limits.max;

		// Relative mode works in actual bounds: data extent minus or plus the old and new
		// paddings.
		boolean relative = scaling.isAutoResize();
		if (relative)
		{
			prevMin = data.min - scaling.getRelativeMin();
			prevMax = data.max + scaling.getRelativeMax();
			min = data.min - newLimits.min;
			max = data.max + newLimits.max;
		}

		// short circuit if there is no range adjustment at all
		boolean cantChange = Double.compare(prevMin, min) == 0 && Double.compare(prevMax, max) == 0;
		if (cantChange)
		{
			return;
		}

		// compute the minimum and maximum allowable
		// range sizes
		double step = computeStep(unit, limits);
		double newRange = Math.abs(max - min);
		double maxRange = Math.abs(data.max - data.min) * 10;
		// The new span must exceed one step and stay under ten times the data span.
		if (!(newRange <= step) && !(newRange >= maxRange))
		{
			// based on the new range, recreate the contributing
			// (min, max) pair
			double percentage = (pt - prevMin) / (prevMax - prevMin);
			double value = newRange * percentage;
			// The anchor keeps its fraction: range 100..200 over an area from y 0 to 100, mouse at
			// y 25 gives 175, or 0.75 of the way; a new span of 98 places min at 175 - 73.5 =
			// 101.5 and max at 199.5.
			min = pt - value;
			max = min + newRange;

			// round both ends to the nearest unit
			double discreteUnitSize = unitSizeFor(unit, limits);
			double halfUnit = discreteUnitSize / 2.0;
			double minRemainder = min % discreteUnitSize;
			double roundedMin = min - minRemainder;
			if (minRemainder >= halfUnit)
			{
				roundedMin += discreteUnitSize;
			}
			double maxRemainder = max % discreteUnitSize;
			double roundedMax = max - maxRemainder;
			if (maxRemainder >= halfUnit)
			{
				roundedMax += discreteUnitSize;
			}

			// Relative mode turns the rounded bounds back into paddings around the data extent.
			if (relative)
			{
				newLimits.max = roundedMax - data.max;
				newLimits.min = data.min - roundedMin;
				scaling.setRelativeLimits(newLimits.min, newLimits.max);
			}
			else
			{
				newLimits.max = roundedMax;
				newLimits.min = roundedMin;
				scaling.setAbsoluteLimits(newLimits.min, newLimits.max);
			}

			// notify the axes
			updateRanges();
		}
	}

	// computes the limits that one zoom step of the given clicks would produce
	private RangeLimits createRange(int clicks, char unit, RangeLimits limits, RangeLimits data, ScalingSettings scaling)
	{
		// Returns a new object holding the limits one zoom step would give, with none of
		// zoomLimits' clamps; nothing is applied.
		RangeLimits newLimits = new RangeLimits(this);
		// compute the new min and max
		double step = computeStep(unit, limits);
		// Uses the same step arithmetic as zoomLimits: paddings shift by step times clicks,
		// absolute ends move outward.
		if (scaling.isAutoResize())
		{
			double min = scaling.getRelativeMin() + (step * clicks);
			double max = scaling.getRelativeMax() + (step * clicks);
			newLimits.max = max;
			newLimits.min = min;
		}
		else
		{
			double min = scaling.getAbsoluteMin() - (step * clicks);
			double max = scaling.getAbsoluteMax() + (step * clicks);
			newLimits.max = max;
			newLimits.min = min;
		}
		return newLimits;
	}

	// ==========================================================================
	// ZoomManager related methods
	// ==========================================================================
	final boolean isOverZoomArea(int mx, int my)
	{
		// True over the left scale within its vertical extent, or over the visible right scale
		// within its extent.
		Rectangle left = leftAxis.getBounds();
		Rectangle right = rightAxis.getBounds();
		if (mx < (bounds.x + bounds.width + left.width)
			&& isOverLeftScale(mx)
			&& my < left.y + left.height
			&& my > left.y)
		{
			return true;
		}
		else if (isOverRightScale(mx) && mx > bounds.x - right.width
			&& my < right.y + right.height && my > right.y)
		{
			return true;
		}
		return false;
	}

	/**
	 * Wheel zoom over a scale changes its limits and, when hasLeftAxis is true, the other scale's
	 * limits too.
	 */
	final void scrollLimitsAt(int mx, int my, int clicks)
	{
		if (isOverLeftScale(mx))
		{
			zoomLimits(clicks, getRightUnit(), leftRange, itemRange, primaryLimits);
			if (hasLeftAxis())
			{
				zoomLimits(clicks, getLeftUnit(), rightRange, dataRange, secondaryLimits);
			}
		}
		if (isOverRightScale(mx))
		{
			zoomLimits(clicks, getLeftUnit(), rightRange, dataRange, secondaryLimits);
			if (hasLeftAxis())
			{
				zoomLimits(clicks, getRightUnit(), leftRange, itemRange, primaryLimits);
			}
		}
	}

	/**
	 * Like scrollLimitsAt but anchored at the mouse, each scale interpolating against its own axis
	 * rectangle.
	 */
	final void scrollAxesAt(int mx, int my, int clicks)
	{
		Rectangle left = getLeftAxis().getBounds();
		Rectangle right = getRightAxis().getBounds();
		if (isOverLeftScale(mx))
		{
			adjustLimits(my, left, clicks, getRightUnit(), leftRange, itemRange, primaryLimits);
			if (hasLeftAxis())
			{
				adjustLimits(my, right, clicks, getLeftUnit(), rightRange, dataRange,
					secondaryLimits);
			}
		}
		if (isOverRightScale(mx))
		{
			adjustLimits(my, right, clicks, getLeftUnit(), rightRange, dataRange, secondaryLimits);
			if (hasLeftAxis())
			{
				adjustLimits(my, left, clicks, getRightUnit(), leftRange, itemRange,
					primaryLimits);
			}
		}
	}

	/**
	 * Maps y onto the range with the area's bottom at min and its top at max; a zero-height area
	 * gives NaN.
	 */
	private double interpolateValue(int my, RangeLimits limits, Rectangle area)
	{
		double min = limits.min;
		double max = limits.max;
		int yTop = area.y;
		int yBottom = area.y + area.height;

		int diff = yBottom - yTop;
		if (diff == 0)
		{
			return Double.NaN;
		}
		// With range 100..200 and an area from y 0 to 100, y 25 gives 100 + 100 * 75 / 100 = 175.
		return min + (max - min) * (yBottom - my) / diff;
	}

	@Override
	public boolean contains(int mx, int my)
	{
		// Zoom hit test: inside bounds, centered zoom enabled when a template exists, and x within
		// the drawing area between the axes.
		if (bounds.getBounds().contains(mx, my))
		{
			if (template != null && !template.getDrawing().isCenteredZoom())
				return false;
			if (isInLeftLabelArea(mx) && isInRightLabelArea(mx))
			{

				return true;
			}
		}

		return false;
	}

	public void onStateChanged(ZoomManager manager)
	{
		// This pane handles chart area zoom and zoomHandler handles value scale zoom;
		// unregisterInputHandlers removes both.
		manager.addZoom(ZoomType.CHART_AREA_ZOOM, this);
		manager.addZoom(ZoomType.VALUES_SCALE_ZOOM, zoomHandler);
	}

	public void unregisterInputHandlers(ZoomManager manager)
	{
		manager.removeZoom(this);
		manager.removeZoom(zoomHandler);
	}

	@Override
	public void onProviderChanged(CurrencyProvider tool)
	{
		// Stores the provider used to decide whether the currency menu item is offered.
		this.zoomTool = tool;
	}

	@Override
	public void onChanged2()
	{

	}

	protected CurrencyProvider getZoomTool()
	{
		return zoomTool;
	}

	/**
	 * True when x is inside the drawing area relative to the left axis: with bounds.x 0, width 500
	 * and a left axis 60 wide, x above 60 when the axis is on the left, or x below 440 when it is
	 * on the right.
	 */
	private boolean isInLeftLabelArea(int mx)
	{
		Rectangle left = leftAxis.getBounds();
		boolean result = mx < bounds.x + bounds.width - left.width;
		if (Side.isLeft(leftAxis.getOrientation()))
		{
			result = mx > bounds.x + left.width;
		}
		return result;
	}

	/**
	 * Same test against the right axis.
	 */
	private boolean isInRightLabelArea(int mx)
	{
		Rectangle right = rightAxis.getBounds();
		boolean result = mx > bounds.x + right.width;
		if (Side.isRight(rightAxis.getOrientation()))
		{
			result = mx < bounds.x + bounds.width - right.width;
		}
		return result;
	}

	/**
	 * True when x lies over the left axis: at or past bounds.x + width - axis width when it is on
	 * the right, or between labelOffset and the axis's right edge when it is on the left.
	 */
	private boolean isOverLeftScale(int mx)
	{
		Rectangle left = leftAxis.getBounds();
		boolean result = mx >= bounds.x + bounds.width - left.width;
		if (Side.isLeft(leftAxis.getOrientation()))
		{
			result = mx > labelOffset && mx <= bounds.x + left.width;
		}
		return result;
	}

	/**
	 * Always false while the right axis is hidden, so right-scale actions need a visible axis.
	 */
	private boolean isOverRightScale(int mx)
	{
		Rectangle right = rightAxis.getBounds();

		boolean result = rightAxis.isVisible() && mx <= bounds.x + right.width;
		if (Side.isRight(rightAxis.getOrientation()))
		{
			result = rightAxis.isVisible()
				&& mx >= bounds.x + bounds.width - right.width;
		}
		return result;
	}

	/**
	 * The menu text follows the side the left axis is drawn on, not the command name.
	 */
	private String getAdjustRightText()
	{
		if (Side.isRight(leftAxis.getOrientation()))
		{
			return Messages.getMessage("MenuItems", "Adjust Right Limits"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return Messages.getMessage("MenuItems", "Adjust Left Limits"); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * Same side-based wording for the right axis's menu item.
	 */
	private String getAdjustLeftText()
	{
		if (Side.isLeft(rightAxis.getOrientation()))
		{
			return Messages.getMessage("MenuItems", "Adjust Left Limits"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return Messages.getMessage("MenuItems", "Adjust Right Limits"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Used by setBounds and isOverLeftScale; it affects layout from the next setBounds call.
	 */
	protected void setLabelOffset(int labelOffset)
	{
		this.labelOffset = labelOffset;
	}

	/**
	 * Must be set before the high/low or bid/ask menu commands run.
	 */
	protected void setScaleListener(PriceLineController listener)
	{
		this.scaleListener = listener;
	}
	
	protected PriceLineController getScaleListener()
	{
		return scaleListener;
	}
	
}
