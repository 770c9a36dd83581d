package CVS.charts.settings;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectListView;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class StackedPanel extends DisposablePanel
{
	/**
	 * The font and its metrics are fixed when the panel is built; every populate call sizes its
	 * rows from these metrics.
	 */
	private Font font;
	private FontMetrics fontMetrics;

	/**
	 * Creates the panel and shows the given rows.
	 * @param conditions The rows to show in the center panel.
	 */
	public StackedPanel(ObjectListView conditions)
	{
		// The metrics must exist before populate runs, because populate reads them for every row
		// height.
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		fontMetrics = CachedFont.getMetrics(font);
		populate(conditions);
	}

	/**
	 * Populates the rows in the center panel using the
	 * rows provided as a parameter.
	 * @param conditions The rows to show in the center panel.
	 */
	public void populate(ObjectListView conditions)
	{
		// Locals.
		ConditionPanel row;
		ComponentPanel pnlCenter;
		java.awt.Component boxTop;

		// Layout.
		removeAll();
		// populate may run again, so the old center panel is removed first; otherwise the rows
		// would be added twice.
		setLayout(new BorderLayout());

		// Center panel.
		pnlCenter = new ComponentPanel();
		pnlCenter.setLayout(new BoxLayout(pnlCenter, BoxLayout.Y_AXIS));

		// Top strut.
		boxTop = Box.createVerticalStrut(5);
		pnlCenter.add(boxTop);

		// Each existing row.
		for (ConditionPanel ci : (Iterable<ConditionPanel>) conditions)
		{
			// Each row is font height plus 10 pixels tall, so a font 15 pixels high gives 25-pixel
			// rows.
			row = ci;

			// Height.
			row.setFixedHeight(fontMetrics.getHeight() + 10);

			// Adjust.
			pnlCenter.add(row);

			// Strut.
			pnlCenter.add(Box.createVerticalStrut(5));
		}

		// Bottom glue.
		pnlCenter.add(Box.createVerticalGlue());

		// Add.
		add(pnlCenter, BorderLayout.CENTER);
		// The empty border leaves a 5-pixel margin at the top, bottom and right, and none at the
		// left.
		setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		revalidate();
		repaint();
	}
}
