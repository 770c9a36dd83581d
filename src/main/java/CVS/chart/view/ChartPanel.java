/*
 * Builds the title and legend column for a chart model and turns mouse hover into slice selection
 * on that model. Each legend entry is a LabelledSlice placed in one of up to two SliceGroup
 * columns inside a horizontal legend panel. Mouse moves over this panel or the legend are
 * hit-tested against the groups, and the slice under the cursor is selected in the model. The same
 * selection state is read back through isActive and isInteractive, which the slices query because
 * this panel is their highlight source. refresh runs on the event thread, where it updates both
 * groups and then recolours the total by its sign.
 */
package CVS.chart.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.chart.ChartOptions;
import CVS.ComponentsV2.chart.SliceBarView;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.ComponentsV2.chart.PieChart2;
import CVS.ComponentsV2.chart.TitleLabel;
import CVS.orderentry.CurrencyLabel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BoxLayout;
import javax.swing.SwingUtilities;

public class ChartPanel extends ComponentPanel implements ChartOptions, MouseListener, MouseMotionListener {

	private TitleLabel titleLabel;
	private ComponentPanel legendPanel;
	private SliceGroup firstGroup;
	private SliceGroup secondGroup;
	private PieChart2 model;
	/**
	 * Set while the mouse is inside this panel and reported by isInteractive.
	 */
	private boolean hovered;
	
	public ChartPanel(PieChart2 model) {
		super();
		this.model = model;
		buildSlices();
		layoutChildren();	
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		super.destroy();
		
		removeMouseListener(this);
		removeMouseMotionListener(this);
		
		if (titleLabel != null)
			titleLabel.destroy();
		
		if (legendPanel != null) {
			legendPanel.removeMouseListener(this);
			legendPanel.removeMouseMotionListener(this);
			legendPanel.destroy();
			legendPanel = null;
		}
		if (firstGroup != null) {
			firstGroup.destroy();
			firstGroup = null;
		}
		if (secondGroup != null) {
			secondGroup.destroy();
			secondGroup = null;
		}
		
		model = null;
	}
	
	private void buildSlices() {
		try {
			// pieOnly is true for the VALUES_ONLY slice type. In that mode the title and
			// percentages are hidden and the items are split over two columns.
			boolean pieOnly = model.getSliceType().equals(ChartType.VALUES_ONLY);
			titleLabel = new TitleLabel();
			titleLabel.setTitle(model.getTitle());
			titleLabel.setTitleVisible(pieOnly? false:true);
			final ObjectList itemsA = new ObjectList();
			final ObjectList itemsB = new ObjectList();
			boolean showPercent = !pieOnly;
			ObjectListView items = model.getLegend();
			for (int i=0; i<items.size(); i++) {
				ColorRule o = (ColorRule)items.get(i);
				SliceBarView slice =  new LabelledSlice(o, showPercent);
				// Each slice asks this panel, as its ChartOptions, whether highlighting is active
				// and interactive.
				slice.setHighlight(this);
				//distribute slices 
				if (i%2==0 || !pieOnly) 
					itemsA.add(slice);
				else
					itemsB.add(slice);
			}
			// A group is created only for a non-empty list, so either group may stay null.
			if (itemsA.size() > 0)
				firstGroup = new SliceGroup(model, itemsA);
			if (itemsB.size() > 0)
				secondGroup = new SliceGroup(model, itemsB);
			//chart legend
			legendPanel = new ComponentPanel();
			// Mouse events over the legend go to the legend, not to this panel, so it needs the
			// same listeners. That is also why the hit tests convert points from e.getComponent().
			legendPanel.addMouseListener(this);
			legendPanel.addMouseMotionListener(this);
			legendPanel.setLayout(new BoxLayout(legendPanel, BoxLayout.X_AXIS));
			if (firstGroup != null)
				legendPanel.add(firstGroup);
			if (secondGroup != null)
				legendPanel.add(secondGroup);
		} 
		catch (Exception e) {
			ErrorReporter.report(e, getClass());
		}
	}
	
	private void layoutChildren() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(titleLabel);
		add(legendPanel);
	}

	public void setTitle(String title) {
		titleLabel.setTitle(title);
	}
	
	public void refresh() {
		// A call from another thread reschedules itself on the event thread and returns at once.
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(this::refresh);
			return;
		}
		
		if (canClose())
			return;
		
		if (firstGroup != null)
			firstGroup.refresh(); 	//update value labels
		if (secondGroup != null)
			secondGroup.refresh(); 	//update value labels

		//total
		updateTitle();
	}

	private void updateTitle() {
		Color labelColor = getForeground();

		String totalText = model.getTotalText();
		// A null or empty total text clears the total instead of colouring it.
		if (totalText == null || totalText.isEmpty()) {
			//clear total
			titleLabel.setTotal("", labelColor);
			return;
		}
		Color bgColor = getBackground();
		double totalAmount = model.getTotalValue();
		// Double.compare orders NaN above zero and -0.0 below 0.0, so NaN gets the positive colour
		// and -0.0 the negative colour.
		if (Double.compare(totalAmount, 0d) > 0)
			labelColor = positiveColor(bgColor);
		else if (Double.compare(totalAmount, 0d) < 0)
			labelColor = negativeColor(bgColor);
		else
			labelColor = zeroColor(bgColor);
		//update total with appropriate color
		titleLabel.setTotal(totalText, labelColor);
	}

	private Color positiveColor(Color bgColor) {
		Color labelColor;
		// A variant of the default colour derived for the current background is used when
		// ColorUtil reports one. Otherwise the plain default is used.
		if (ColorUtil.hasVariant(bgColor, CurrencyLabel.DEFAULT_POSITIVE)) {
			labelColor = ColorUtil.deriveVariant(bgColor, CurrencyLabel.DEFAULT_POSITIVE);
		}
		else {
			labelColor = CurrencyLabel.DEFAULT_POSITIVE;
		}
		return labelColor;
	}

	private Color negativeColor(Color bgColor) {
		Color labelColor;
		if (ColorUtil.hasVariant(bgColor, CurrencyLabel.DEFAULT_NEGATIVE)) {
			labelColor = ColorUtil.deriveVariant(bgColor, CurrencyLabel.DEFAULT_NEGATIVE);
		}
		else {
			labelColor = CurrencyLabel.DEFAULT_NEGATIVE;
		}
		return labelColor;
	}

	private Color zeroColor(Color bgColor) {
		Color labelColor;
		if (ColorUtil.hasVariant(bgColor, CurrencyLabel.DEFAULT_NEUTRAL)) {
			// Unlike the positive and negative cases, the neutral variant is derived with an extra
			// true argument.
			labelColor = ColorUtil.deriveVariant(bgColor, CurrencyLabel.DEFAULT_NEUTRAL, true);
		}
		else {
			labelColor = CurrencyLabel.DEFAULT_NEUTRAL;
		}
		return labelColor;
	}
	
	public int getPreferredHeight() {
		// Takes the largest of the title and column heights rather than their sum.
		int result = titleLabel.getPreferredSize().height;
		if (firstGroup != null)
			result = Math.max(result, firstGroup.getPreferredHeight());
		if (secondGroup != null)
			result = Math.max(result, secondGroup.getPreferredHeight());
		return result;
	}

	public int getMaxItemWidth() {
		int result = titleLabel.getTitleWidth();
		if (firstGroup != null)
			result = Math.max(result, firstGroup.getMaxItemSize());
		if (secondGroup != null)
			result = Math.max(result, secondGroup.getMaxItemSize());
		// Two columns sit side by side, so the widest entry is doubled: 80 becomes 160.
		if (firstGroup != null && secondGroup != null)
			result = result * 2;
		return result;
	}
	
	@Override
	public void moveBy(int dx, int dy) {
		super.moveBy(dx, dy);
		// The legend sits below the title, so the vertical offset is reduced by the title height.
		// With two columns, each column gets half the horizontal offset.
		dy-=titleLabel.getHeight();
		legendPanel.moveBy(dx, dy);
		if (firstGroup != null && secondGroup != null) {
			firstGroup.moveBy(dx/2, dy);
			secondGroup.moveBy(dx/2, dy);
		}
		else if (firstGroup != null) {
			firstGroup.moveBy(dx, dy);
		}
		else if (secondGroup != null) {
			secondGroup.moveBy(dx, dy);
		}
	}
	
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// titleLabel is null when this runs from a superclass constructor before buildSlices.
		if (titleLabel == null)
			return;
		
		// The width of a bold "%" in the new font is used as the gap for the title and for each
		// slice's value border.
		int percentWidth = measurePercentWidth();
		titleLabel.setWidth(percentWidth);
		titleLabel.setFont(font);
		legendPanel.setFont(font);
		if (firstGroup != null) {
			firstGroup.setWidth(percentWidth);
			firstGroup.setFont(font);
		}
		if (secondGroup != null) {
			secondGroup.setWidth(percentWidth);
			secondGroup.setFont(font);
		}
	}
	
	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if (titleLabel == null)
			return;
		
		titleLabel.setBackground(bg);
		legendPanel.setBackground(bg);
		if (firstGroup != null)
			firstGroup.setBackground(bg);
		if (secondGroup != null)
			secondGroup.setBackground(bg);
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (titleLabel == null)
			return;
		
		titleLabel.setForeground(fg);
		legendPanel.setForeground(fg);
		if (firstGroup != null)
			firstGroup.setForeground(fg);
		if (secondGroup != null)
			secondGroup.setForeground(fg);
	}
	
	@Override
	public boolean isActive() {
		// Highlighting counts as active while any slice in either column is selected in the model.
		if (firstGroup != null && firstGroup.hasHighlighted())
			return true;
		if (secondGroup != null && secondGroup.hasHighlighted())
			return true;
		return false;
	}
	
	@Override
	public boolean isInteractive() {
		return hovered;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {}
	@Override
	public void mousePressed(MouseEvent e) {}
	@Override
	public void mouseReleased(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {
		hovered = true;
		updateHover(e);
	}
	@Override
	public void mouseExited(MouseEvent e) {
		hovered = false;
		// The selection is cleared on exit, and updateHover then repaints.
		model.clearSelection();
		updateHover(e);
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {}
	@Override
	public void mouseMoved(MouseEvent e) {
		updateHover(e);
	}
	
	private void updateHover(MouseEvent e) {
		boolean changed = false;
		// Outside any selectable entry the selection is cleared and the panel always repaints.
		// Over an entry, it repaints only when the model reports that the selected slice changed.
		if (!isOverItems(e)) {
			model.clearSelection();
			changed = true;
		}
		else {
			ColorRule whichItem = findItemAt(e);
			changed = model.setSelectedSlice(whichItem);
		}
		if (changed)
			repaint();
	}
	
	private boolean isOverItems(MouseEvent e) {
		Point point = e.getPoint();
		// The point is converted from whichever component sent the event into each group's
		// coordinates. Only entries whose slice has a value count as hits.
		if (firstGroup != null && firstGroup.hasSelectableAt(SwingUtilities.convertPoint(e.getComponent(), point, firstGroup)))
			return true;
		if (secondGroup != null && secondGroup.hasSelectableAt(SwingUtilities.convertPoint(e.getComponent(), point, secondGroup)))
			return true;
		return false;
	}
	
	private ColorRule findItemAt(MouseEvent e) {
		ColorRule result = null;
		Point point = e.getPoint();
		if (firstGroup != null) {
			// The first column is searched first. This lookup does not check hasValue; it follows
			// a successful isOverItems call.
			result =  firstGroup.itemAt(SwingUtilities.convertPoint(e.getComponent(), point, firstGroup));
			if (result != null)
				return result;
		}
		if (secondGroup != null) {
			result =  secondGroup.itemAt(SwingUtilities.convertPoint(e.getComponent(), point, secondGroup));
			if (result != null)
				return result;
		}
		return null;
	}
	
	private int measurePercentWidth() {
		return getFontMetrics(FontFactory.deriveFontByStyle(getFont(), FontStyle.STYLE_BOLD)).stringWidth("%");
	}
}
