package CVS.news.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * A double click on a row of a search results table opens its article in a news dialog.
 */
class NewsMouseHandler extends MouseAdapter {
	final NewsTable table;

	NewsMouseHandler(NewsTable table) {
		Objects.requireNonNull(table);
		this.table = table;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 2) {
			return;
		}
		int row = table.rowAtPoint(e.getPoint());
		if (row >= 0) {
			table.controller.showItem(table.tableModel.getArticle(row));
		}
	}
}
