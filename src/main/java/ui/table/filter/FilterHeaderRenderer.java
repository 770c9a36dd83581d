package ui.table.filter;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

 /** Renders the column headers of a FilterHeader. */
public class FilterHeaderRenderer extends ComponentPanel implements
						TableCellRenderer {

	private final JLabel iconLabel;
	private final JLabel textLabel;
	private final FilterHeader owner;
	private Color gradientTop;
	private Color gradientBottom;
	private int selectedColumn;
	private final Icon checkedIcon;
	private final Icon uncheckedIcon;
	private GradientPaint normalPaint;
	private GradientPaint selectedPaint;
	private boolean selected;
	private Rectangle bounds;

	/**
	 * Constructor for FilterHeaderRenderer.
	 *
	 * @param parent FilterHeader
	 */
	public FilterHeaderRenderer(final FilterHeader parent) {
		owner = parent;

		// Both icons are loaded once, scaled to 18, and swapped per cell by filter state.
		checkedIcon =
				IconLoader.loadIconScaled("checkbox selected",	18f);
		uncheckedIcon =
				IconLoader.loadIconScaled("checkbox unchecked", 18f);

		textLabel = new JLabel();
		textLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel = new JLabel();

		// -1 means no highlighted column, since no column index equals it.
		selectedColumn = -1;

		// This builds normalPaint before the first paint; selectedPaint is first built by the
		// setFont call below.
		initColors();
		layoutComponents();

		this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1,
						ThemeColors.BORDER_GRAY));

		this.setFont(FontFactory.getDefaultFontByStyle(
						FontStyle.STYLE_PLAIN));
	}

	/**
	 * Resets the highlighted column and the cached bounds.
	 */
	public void resetState() {
		selectedColumn = -1;
		selected = false;
		bounds = null;
	}

	/**
	 * Layout components.
	 */
	private void layoutComponents() {

		this.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		// Add the text label
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(textLabel, c);

		c.weightx = 0.0;
		c.anchor = GridBagConstraints.EAST;
		add(iconLabel, c);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
					final Object value, final boolean isSelected,
					final boolean hasFocus,
					final int row, final int column) {

		// Other tables and null values get the panel back with the text and icon of the previous
		// cell.
		if (table instanceof SortableTable) {
			if (value != null) {
				// One panel paints every header cell, so the highlight is decided again for each
				// cell.
				selected = column == this.selectedColumn;
				String key = Messages.getMessage("TableHeader",
								value.toString());
				textLabel.setText(key);
				Icon check;
				// The filter state is looked up by the raw header value, not the translated text.
				if (owner.isFiltered(value.toString())) {
					check = checkedIcon;
				} else {
					check = uncheckedIcon;
				}

				iconLabel.setIcon(check);
				return this;
			}
		}
		return this;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		// Non-opaque panels skip the gradient and paint as usual.
		if (!isOpaque()) {
			super.paintComponent(g);
			return;
		}

		final Graphics2D g2d = (Graphics2D) g;
		if (normalPaint.getPoint2().getY() != getHeight()) {
			createNormalPaint();
		}
		if (selectedPaint.getPoint2().getY() != getHeight()) {
			createSelectedPaint();
		}
		if (selected) {
			g2d.setPaint(selectedPaint);
		} else {
			g2d.setPaint(normalPaint);
		}
		fillBounds(g2d);
		// keep the super class from painting over the gradient
		setOpaque(false);
		super.paintComponent(g);
		// Opacity is restored so the next paint draws the gradient again.
		setOpaque(true);
	}

	private void fillBounds(final Graphics2D g2d) {
		// bounds is reused across paints and resized only when the component size changes;
		// resetState drops it.
		if (bounds == null) {
			bounds = new Rectangle(0, 0, getWidth(), getHeight());
		}

		if ((bounds.getWidth() != getWidth()) ||
						(bounds.getHeight() != getHeight())) {
			bounds.setSize(getWidth(), getHeight());
		}

		g2d.fill(bounds);
	}

	/**
	 * Sets the font for this panel.
	 *
	 * @param newFont the new Font to be set on this panel.
	 */
	@Override
	public void setFont(final Font newFont) {
		super.setFont(newFont);

		// iconLabel is still null if this runs before the constructor assigns it, so only the
		// panel font is set then.
		if (iconLabel == null) {
			return;
		}

		createNormalPaint();
		createSelectedPaint();

		iconLabel.setFont(newFont);
		textLabel.setFont(newFont);
	}

	private void createSelectedPaint() {
		// The gradient spans the height at creation time and is rebuilt on font changes and when
		// the painted height differs.
		selectedPaint = new GradientPaint(0, 0, ThemeColors.SELECTED_BG, 0,
						getHeight(), ThemeColors.ACTIVE_BG, false);
	}

	private void createNormalPaint() {
		normalPaint = new GradientPaint(0, 0, gradientTop, 0, getHeight(),
						gradientBottom, false);
	}

	public void setSelectedColumn(final int column) {
		selectedColumn = column;
	}

	/**
	 * Sets the background for this panel.
	 *
	 * @param color the new background color.
	 */
	@Override
	public void setBackground(final Color color) {
		super.setBackground(color);
		// Top and bottom are the same color, so the normal gradient becomes a solid fill.
		setGradientColors(color, color);
	}

	/**
	 * Sets the foreground for this panel.
	 *
	 * @param color the new foreground color.
	 */
	@Override
	public void setForeground(final Color color) {
		super.setForeground(color);

		// textLabel is still null if this runs before the constructor assigns it.
		if (textLabel == null) {
			return;
		}

		textLabel.setForeground(color);
	}

	/**
	 * initColors.
	 */
	protected void initColors() {
		setGradientColors(ThemeColors.LIGHT_GRAY_BG, ThemeColors.HOVER_BG);
	}

	/**
	 * setGradientColors.
	 *
	 * @param top Color
	 * @param bottom Color
	 */
	protected void setGradientColors(final Color top, final Color bottom) {
		gradientTop = top;
		gradientBottom = bottom;

		createNormalPaint();
	}
}
