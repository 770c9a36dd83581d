/*
 * Paints one-pixel vertical lines at integer offsets over a table cell area for a ladder renderer,
 * using one of two color sets. Marks come in through setMarks, and colors and direction through
 * setColors. paintComponent draws the marks from the right edge, or from the left edge when
 * reversed is set. The panel also reports a preferred width of at least 100, which the renderer
 * passes to its level cache as the maximum row age.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.IntList;
import CVS.collections.IntListView;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

/**
 * A panel that paints vertical marks on a table column
 *
 */
public class ColumnMarkPanel extends ComponentPanel {
	final AbstractLadderRenderer renderer;
	private boolean reversed;
	private IntList columnMarks;
	// Colors
	private Color normalBackground;
	private Color highlightBackground;
	private Color normalForeground;
	private Color highlightForeground;
	
	private int preferredWidth;
	
	public ColumnMarkPanel(AbstractLadderRenderer renderer) {
		super();
		Objects.requireNonNull(renderer);
		columnMarks = new IntList();
		this.renderer = renderer;
		updateWidth();
	}
	
	@Override
	public boolean canClose() {
		return super.canClose();
	}

	@Override
	public void dispose() {
		if (canClose())
			return;
		columnMarks.close();
		super.dispose();
	}

	/**
	 * Copies the given values into the panel's own list, so later changes to the caller's view are
	 * not drawn until setMarks is called again; null leaves no marks.
	 */
	public void setMarks(IntListView marks) {
		columnMarks.clear();
		if (marks != null) 
			columnMarks.addAll(marks);
	}
	
	public void applyHighlight() {
		setBackground(highlightBackground);
		setForeground(highlightForeground);
	}
	
	public void applyNormal() {
		setBackground(normalBackground);
		setForeground(normalForeground);
	}
	
	public void setColors(Color normalBackground, Color highlightBackground,
			Color normalForeground, Color highlightForeground, boolean reversed) {
		this.reversed = reversed;
		this.normalBackground = normalBackground;
		this.highlightBackground = highlightBackground;
		this.normalForeground = normalForeground;
		this.highlightForeground = highlightForeground;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		if (canClose() || isEnabled() == false)
			return;
		
		if (reversed)
			paintHighlightMarks(g);
		else
			paintNormalMarks(g);
	}

	protected void paintNormalMarks(Graphics g) {
		int height = getHeight();
		int width = getWidth();
		int pixelPerOrder = 1;
		g.setColor(getForeground());
		for (int i = 0; i < columnMarks.size(); i++) {
			int pos = columnMarks.get(i);
			// Integer.MIN_VALUE entries are skipped; other offsets count from the right edge:
			// width 120 and offset 5 give x = 120 - 5 - 1 = 114.
			if (pos == Integer.MIN_VALUE)
				continue;
			int x = width - pos * pixelPerOrder - 1;
			g.drawLine(x, 0, x, height);
		}
	}
	
	protected void paintHighlightMarks(Graphics g) {
		int height = getHeight();
		int pixelPerOrder = 1;
		g.setColor(getForeground());
		for (int i = 0; i < columnMarks.size(); i++) {
			int pos = columnMarks.get(i);
			if (pos == Integer.MIN_VALUE)
				continue;
			// Here offsets count from the left edge, so offset 5 draws at x = 5.
			int x = pos * pixelPerOrder;
			g.drawLine(x, 0, x, height);
		}
	}

	/**
	 * @return the preferredWidth
	 */
	public int getPreferredWidth() {
		return preferredWidth;
	}
	
	private void updateWidth() {
		int pixelPerOrder = 1;
		// A width of 0 before layout yields 100, and a 250-pixel panel yields 250; this is
		// recomputed only on first paint and on right-click, not on resize.
		preferredWidth = Math.max(getWidth() / pixelPerOrder, 100);
	}

	@Override
	protected void onFirstPaint() {
		updateWidth();
	}

	@Override
	protected void onRightClick() {
		updateWidth();
	}
}
