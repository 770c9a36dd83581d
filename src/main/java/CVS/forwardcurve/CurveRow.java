/*
 * Builds one status-bar entry for a curve: a color circle and the curve's name, laid out left to
 * right with trailing glue on the panel that createContent supplies. The item width is a 15-pixel
 * base plus the label and circle widths, and the height follows the label font. A double click on
 * the item asks the chart host to relayout.
 */
package CVS.forwardcurve;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.tabs.StatusBarItem;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

class CurveRow extends StatusBarItem implements MouseListener {

	private ComponentPanel rowPanel;
	private ChartHost owner;
	private AutoSizeLabel nameLabel;

	public CurveRow(ChartHost owner, CurveDescriptor style) {
		// Create the base item
		this.owner = owner;
		// Start of the width estimate; the 15 pixels match the three 5-pixel struts, then the
		// label and the 10-pixel circle are added, so a 60-pixel label gives 85.
		int xPosition = 15;
		nameLabel = new AutoSizeLabel(style.toString());
		nameLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		xPosition += nameLabel.getPreferredSize().width;
		ColorSwatch markerCircle = new ColorSwatch(this, style.getColor());
		xPosition += markerCircle.getPreferredSize().width;

		// Set content and layout
		rowPanel.removeAll();
		rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
		rowPanel.add(Box.createHorizontalStrut(5));
		rowPanel.add(markerCircle);
		rowPanel.add(Box.createHorizontalStrut(5));
		rowPanel.add(nameLabel);
		rowPanel.add(Box.createHorizontalStrut(5));
		rowPanel.add(Box.createHorizontalGlue());
		rowPanel.revalidate();
		setItemWidth(xPosition);
		addMouseListener(this);
	}

	// Detach the mouse listener and drop the owner reference
	@Override
	public void release() {
		// A second call returns here, so the listener is removed and the owner cleared only once.
		if (isReleased()) {
			return;
		}

		removeMouseListener(this);
		owner = null;

		super.release();
	}

	@Override
	protected JPanel createContent() {
		rowPanel = new ComponentPanel();
		return rowPanel;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// Single clicks are ignored; only two or more clicks in a row trigger a relayout.
		if (event.getClickCount() > 1) {
			owner.requestRelayout();
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}


	@Override
	public void applyFont(Font font) {
		nameLabel.setFont(font);
		// The 25 pixels stand for the 15-pixel strut base plus the 10-pixel circle used in the
		// constructor, so a font change keeps the same width rule.
		setItemWidth(nameLabel.getPreferredWidth() + 25);
	}

	@Override
	public void setItemWidth(int width) {
		// Estimate a height that should be large enough to show all the text
		int rowHeight = FallbackFont.getMetrics(nameLabel.getFont()).getHeight() + 10;
		// Height is the font line height plus 10, but never below 20; a 14-pixel line height gives
		// 24, an 8-pixel one gives 20.
		Dimension itemSize = new Dimension(width, (rowHeight < 20) ? 20 : rowHeight);
		setMinimumSize(itemSize);
		setMaximumSize(itemSize);
		setPreferredSize(itemSize);
	}
}
