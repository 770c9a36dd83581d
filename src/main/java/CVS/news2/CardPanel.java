package CVS.news2;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardModel;
import CVS.q.s.a.cards.CardTableModel;
import CVS.q.s.a.cards.NewsModel;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * The table of a news card: one column of NewsModel rows, each as tall as its wrapped title plus
 * the date line. A click on a row's pin toggles its pending state, a double click opens the story
 * for the registered CardOpenListeners, and the popup menu opens or pins the selected story.
 */
public abstract class CardPanel extends JTable {
	private final CardDescriptor descriptor;
	/** The card model whose news fill the rows, or null when the rows are set from outside. */
	protected final CardModel source;
	private BaseTableCellRenderer renderer;
	private final CardTableMouseAdapter mouseAdapter;
	private final ObjectList listeners = new ObjectList(1);
	private JPopupMenu popupMenu;
	private int selectedModelRow = -1;
	private boolean hovered;
	private boolean disposed;

	/**
	 * Checks whether a point of a cell lies on the row's pin.
	 */
	public final class ToggleHitTester {
		public boolean isHit(Rectangle cell, Point p, NewsModel model) {
			return model != null && renderer != null && renderer.getToggleBounds(cell).contains(p);
		}
	}

	private final ToggleHitTester toggleHitTester = new ToggleHitTester();

	protected CardPanel(CardDescriptor descriptor, CardModel source) {
		this.descriptor = descriptor;
		this.source = source;
		setTableHeader(null);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// CardTableMouseAdapter converts rows through the sorter, so every model gets one.
		setAutoCreateRowSorter(true);
		setRenderer(new BaseTableCellRenderer());
		mouseAdapter = new CardTableMouseAdapter();
		addMouseListener(mouseAdapter);
		if (source != null) {
			setModel(source);
		}
	}

	/**
	 * Brings the rows up to date with the card's source.
	 */
	abstract void updateRows();

	public CardDescriptor getDescriptor() {
		return descriptor;
	}

	public BaseTableCellRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(BaseTableCellRenderer renderer) {
		if (renderer == null) {
			return;
		}
		if (this.renderer != null && this.renderer != renderer) {
			this.renderer.release();
		}
		this.renderer = renderer;
		renderer.setFont(getFont());
		setDefaultRenderer(NewsModel.class, renderer);
		refreshRows();
	}

	/**
	 * Fills the table from a card model: a one-column CardTableModel named after the card, with
	 * one NewsModel row for each news of the model.
	 */
	public void setModel(CardModel model) {
		Vector columns = new Vector(1);
		columns.add(descriptor == null ? "" : descriptor.getCategoryName());
		CardTableModel tableModel = new CardTableModel(this, new Vector(), columns);
		setModel(tableModel);
		if (model == null) {
			return;
		}
		ObjectListView news = model.getNewsSet();
		for (int i = 0; i < news.size(); i++) {
			insertNews((AbstractDataset) news.get(i), i, false);
		}
	}

	/**
	 * Inserts a row for the news at the given model row, sized to its text.
	 */
	public void insertNews(AbstractDataset news, int row, boolean justReceived) {
		if (news == null || !(getModel() instanceof CardTableModel)) {
			return;
		}
		try {
			NewsModel model = new NewsModel(news, justReceived, false, false);
			Vector rowData = new Vector(1);
			rowData.add(model);
			((CardTableModel) getModel()).insertRow(row, rowData);
			fitRow(row, model);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardPanel.insertNews() - " + news);
		}
	}

	/**
	 * Replaces the news of a row with its updated version, which is marked as corrected.
	 */
	public void updateModel(NewsModel model, AbstractDataset news) {
		if (model == null) {
			return;
		}
		model.setNews(news);
		model.setCorrected(true);
		int row = modelRowOf(model);
		if (row >= 0) {
			fitRow(row, model);
		}
		repaint();
	}

	private int modelRowOf(NewsModel model) {
		TableModel m = getModel();
		for (int i = 0; i < m.getRowCount(); i++) {
			if (m.getValueAt(i, 0) == model) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Wraps the text of every row again and fits the row heights to it.
	 */
	public void refreshRows() {
		fitRows(getModel().getRowCount());
	}

	/**
	 * Fits the height of the first count rows to their wrapped text.
	 */
	public void fitRows(int count) {
		TableModel m = getModel();
		int rows = Math.min(count, m.getRowCount());
		for (int i = 0; i < rows; i++) {
			Object value = m.getValueAt(i, 0);
			if (value instanceof NewsModel) {
				fitRow(i, (NewsModel) value);
			}
		}
	}

	private void fitRow(int modelRow, NewsModel model) {
		if (renderer == null || model.getNews() == null) {
			return;
		}
		int padding = renderer.getCellPadding();
		// The pin sits at the right of the first line, so the title wraps before it.
		int width = getWidth() > 0 ? getWidth() : getPreferredScrollableViewportSize().width;
		width -= 2 * padding + 3 + renderer.getToggleBounds(new Rectangle(0, 0, 0, 0)).width;
		List lines = model.constructStrings(renderer.getCellFont(), Math.max(width, 20));
		int lineHeight = getFontMetrics(renderer.getCellFont()).getHeight();
		int viewRow = convertRowIndexToView(modelRow);
		if (viewRow >= 0) {
			setRowHeight(viewRow, Math.max(1, lines.size()) * lineHeight + 2 * padding);
		}
	}

	public ToggleHitTester getToggleHitTester() {
		return toggleHitTester;
	}

	/**
	 * Hands the news to every CardOpenListener, which opens it.
	 */
	public void openNews(AbstractDataset news) {
		if (news == null) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			CardOpenListener listener = (CardOpenListener) listeners.get(i);
			try {
				listener.onCardEvent(news);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "CardPanel.openNews() - ");
			}
		}
	}

	public void addListener(CardOpenListener listener) {
		if (listener != null && listeners.indexOf(listener) == -1) {
			listeners.add(listener);
		}
	}

	public void removeListener(CardOpenListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Selects a row by its model index; the story of a selected row counts as read.
	 */
	public void selectModelRow(int modelRow) {
		if (modelRow < 0 || modelRow >= getModel().getRowCount()) {
			return;
		}
		selectedModelRow = modelRow;
		Object value = getModel().getValueAt(modelRow, 0);
		if (value instanceof NewsModel) {
			((NewsModel) value).setOpened(true);
		}
		repaint();
	}

	/**
	 * The model of the selected row, or null when none is selected.
	 */
	public NewsModel getSelectedNews() {
		if (selectedModelRow < 0 || selectedModelRow >= getModel().getRowCount()) {
			return null;
		}
		Object value = getModel().getValueAt(selectedModelRow, 0);
		return value instanceof NewsModel ? (NewsModel) value : null;
	}

	/**
	 * Builds the popup menu for the selected row: open the story, and pin or unpin it.
	 */
	public void prepareMenu() {
		popupMenu = new JPopupMenu();
		final NewsModel selected = getSelectedNews();
		JMenuItem open = new JMenuItem(Messages.getMessage("News", "Open"));
		open.setEnabled(selected != null);
		open.addActionListener(e -> {
			if (selected != null) {
				openNews(selected.getNews());
			}
		});
		popupMenu.add(open);
		boolean pending = selected != null && selected.isPending();
		JMenuItem pin = new JMenuItem(Messages.getMessage("News", pending ? "Unpin" : "Pin"));
		pin.setEnabled(selected != null);
		pin.addActionListener(e -> {
			if (selected != null) {
				selected.setPending(!selected.isPending());
				refreshRows();
				repaint();
			}
		});
		popupMenu.add(pin);
	}

	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			prepareMenu();
		}
		return popupMenu;
	}

	/**
	 * Ends a press on the table: the table takes the focus so keys reach it.
	 */
	public void finishPress() {
		requestFocusInWindow();
	}

	public void setHovered(boolean hovered) {
		if (this.hovered != hovered) {
			this.hovered = hovered;
			repaint();
		}
	}

	public boolean isHovered() {
		return hovered;
	}

	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		removeMouseListener(mouseAdapter);
		mouseAdapter.release();
		listeners.clear();
		if (getModel() instanceof CardTableModel) {
			((CardTableModel) getModel()).releaseModels();
		}
		if (renderer != null) {
			renderer.release();
		}
		popupMenu = null;
	}
}
