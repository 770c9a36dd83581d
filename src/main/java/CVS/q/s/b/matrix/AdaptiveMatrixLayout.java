package CVS.q.s.b.matrix;

import CVS.ComponentsV2.StyledScrollPane;
import CVS.cardmatrix.mouse.CardMatrix;
import CVS.q.s.b.card.CardColumn;
import CVS.news2.NewsCard;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Layout for an adaptive matrix.
 */
public class AdaptiveMatrixLayout extends MatrixLayout {

	/**
	 * A listener used to update the layout of the matrix when
	 * the scroll pane surrounding the matrix is resized.
	 */
	private final CardResizeAdapter resizeListener;

	/**
	 * The maximum number of columns which should be in the matrix.
	 */
	private int maxColumns;

	/**
	 * Whether the matrix is in the middle of being rebuilt.
	 */
	private boolean rebuilding;

	/**
	 * Creates a new layout for the given matrix.
	 * @param container the matrix
	 */
	AdaptiveMatrixLayout(CardMatrix container) {
		super(container);
		this.resizeListener = new CardResizeAdapter(this);
		// The matrix must already sit inside a StyledScrollPane when this runs. Otherwise the
		// ancestor lookup returns null.
		StyledScrollPane scrollPane = (StyledScrollPane) SwingUtilities.getAncestorOfClass(StyledScrollPane.class, container);
		scrollPane.getViewport().addComponentListener(this.resizeListener);
		// A width that fits at most one card gives no grid change on the first update.
		maxColumns = 1;
	}

	@Override
	public void release() {
		// The guard makes sure the resize listener is removed only once.
		if (isReleased2()) {
			return;
		}
		StyledScrollPane scrollPane = (StyledScrollPane) SwingUtilities.getAncestorOfClass(StyledScrollPane.class, getContainer());
		scrollPane.getViewport().removeComponentListener(this.resizeListener);
		super.release();
	}

	/**
	 * Should be called whenever the matrix is resized. Updates the layout to
	 * accommodate the new width.
	 */
	void updateLayout() {
		if (isReleased2()) {
			return;
		}
		// The layout is rebuilt only when the number of cards that fit changes or a rebuild was
		// requested. Otherwise only the new-column control is refreshed.
		int maxNumOnRow = getMaxComponentsOnRow();
		boolean gridChange = (maxColumns != maxNumOnRow);
		maxColumns = maxNumOnRow;
		CardMatrix container = getContainer();
		if (gridChange || rebuilding) {
			LinkedList model = new LinkedList();
			// Columns are cleaned up before removal so their mouse listeners and observers are
			// detached.
			for (Object column : container.getColumns()) {
				((CardColumn) column).cleanup();
			}
			container.removeAll();
			// A grid change takes precedence and redistributes the cards. A plain rebuild reuses
			// the controller's column maps as they are.
			if (gridChange) {
				model = createNewModel();
			} else if (rebuilding) {
				model.addAll(container.getController().getCardsSet());
			}
			rebuildMatrix(model);

			container.revalidateContainer();
		}
		// The new-column control stays visible only while more columns would still fit.
		container.setNewColumnVisible(container.getColumns().size() < maxColumns);
	}

	/**
	 * Rebuilds the matrix from the given list of column maps.
	 * @param model the model with all the columns
	 */
	private void rebuildMatrix(LinkedList model) {
		try {
			GridBagConstraints c = getConstraints();
			// When there are fewer columns than fit, no column stretches. When the row is full,
			// the last column gets weightx 1 and absorbs the leftover width.
			boolean sparse = model.size() < maxColumns;

			//Create the columns
			for (Object items : model) {
				LinkedHashMap column = (LinkedHashMap) items;

				//If the row is full, the last column takes up the remaining width.
				if ((!sparse) && (model.getLast() == column)) {
					c.weightx = 1;
				}
				getContainer().addColumn(column);
			}

			//After all the cards have been added, we return the horizontal weight to its original value
			c.weightx = 0;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "AdaptiveMatrixLayout.rebuildMatrix() - ");
		}
	}

	/**
	 * Uses the model sent by the controller to create a list of column maps.
	 * @return the new model
	 */
	private LinkedList createNewModel() {
		// maxColumns is at least 1 here, since updateLayout sets it from getMaxComponentsOnRow.
		Map columns = getLinesAsMap(getContainer().getController().getCardsSet());

		LinkedList result = new LinkedList();

		try {
			int numComponents = columns.size();
			// Deals the interleaved cards round-robin into min(maxColumns, card count) columns.
			// Example: 5 cards and 2 columns give column 0 the 1st, 3rd and 5th cards, and column
			// 1 the 2nd and 4th. With no cards, no columns are made and the loop does not run.
			int numElements = Math.min(maxColumns, numComponents);
			for (int i = 0; i < numElements; i++) {
				result.add(new LinkedHashMap());
			}

			int whichSource = 0;

			for (Map.Entry entry : (Set<Map.Entry>) columns.entrySet()) {
				((Map) result.get(whichSource)).put(entry.getKey(), entry.getValue());
				whichSource++;

				//If we've reached the last column, we start from the beginning again.
				if (whichSource == result.size()) {
					whichSource = 0;
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "AdaptiveMatrixLayout.createNewModel() - ");
		}

		return result;
	}

	@Override
	public void buildContentPane(Set cards) {
		try {
			CardMatrix container = getContainer();
			container.removeAll();
			Map map = getLinesAsMap(cards);
			// All cards go into a single column first. updateLayout then measures a card from it
			// and splits the cards to fit the width.
			if (map.size() > 0) {
				container.add(new CardColumn(map, container.getMouseHandler(), container.getController()), getConstraints());
			}
			container.revalidateContainer();
			updateLayout();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "AdaptiveMatrixLayout.buildContentPane() - ");
		}
	}

	/**
	 * Returns the maximum number of components that can fit on the same row.
	 * @return the max number of components
	 */
	private int getMaxComponentsOnRow() {
		// The result is never below 1; it falls back to 1 when there is no card or the width is 0.
		// Example: width 1000 with insets 10 and 10 leaves 980. Cards 300 wide give 3, since 900
		// fits and 1200 does not.
		int result = 1;
		try {
			CardMatrix container = getContainer();
			NewsCard card = getCard();
			int width = getViewportWidth();
			if (card == null || width == 0) {
				return result;
			}
			Insets insets = container.getInsets();
			width -= (insets.left + insets.right);
			Dimension preferred = card.getPreferredSize();
			int totalWidth = preferred.width;
			while (totalWidth + preferred.width <= width) {
				totalWidth += preferred.width;
				result++;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "AdaptiveMatrixLayout.getMaxComponentsOnRow() - ");
		}
		return result;
	}

	/**
	 * Returns a card displayed in one of the columns of this matrix or
	 * null if no such card could be found.
	 * @return a card inside the matrix
	 */
	private NewsCard getCard() {
		LinkedHashSet<CardColumn> rows = getContainer().getColumns();
		try {
			for (CardColumn row : rows) {
				for (int i = 0; i < row.getComponentCount(); i++) {
					if (row.getComponent(i) instanceof NewsCard) {
						return (NewsCard) row.getComponent(i);
					}
				}
			}
			return null;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "AdaptiveMatrixLayout.getCard() - ");
			return null;
		}
	}

	/**
	 * Returns the visible width of the surrounding scroll pane, or the preferred
	 * width of the matrix if there is none.
	 * @return the appropriate width
	 */
	private int getViewportWidth() {
		CardMatrix container = getContainer();
		StyledScrollPane scrollPane = (StyledScrollPane) SwingUtilities.getAncestorOfClass(StyledScrollPane.class, container);
		// Without a surrounding scroll pane, the matrix's own preferred width is used.
		if (scrollPane == null) {
			return container.getPreferredSize().width;
		}
		return scrollPane.getViewport().getExtentSize().width;
	}

	/**
	 * Returns true if there are no columns or if the width of the first column
	 * differs from the width of the matrix.
	 * @return whether the matrix tracks the viewport width
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		try {
			CardMatrix container = getContainer();
			LinkedHashSet<CardColumn> columns = container.getColumns();
			int numColumns = columns.size();
			if (numColumns == 0) {
				//No columns yet
				return true;
			}
			CardColumn first = (CardColumn) columns.toArray()[0];
			// The matrix tracks the viewport width only while its first column is narrower or
			// wider than the whole matrix.
			return first.getPreferredSize().width != container.getPreferredSize().width;

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "AdaptiveMatrixLayout.getScrollableTracksViewportWidth() - ");
		}
		return true;
	}

	/**
	 * Rebuilds the content of an adaptive matrix view restructuring the order
	 * in which the cards are displayed.
	 */
	public void rebuildAdaptiveLayout() {
		try {
			// The flag makes updateLayout rebuild even without a grid change.
			rebuilding = true;
			updateLayout();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "AdaptiveMatrixLayout.rebuildAdaptiveLayout() - ");
		}
		// The flag is cleared even when the update failed.
		rebuilding = false;
	}

	@Override
	public void transposeMatrix() {
		try {
			// All columns are merged into one map and shown as a single column, which updateLayout
			// then splits again.
			Map map = getColumnsAsMap(getContainer().getController().getCardsSet());
			Set set = new LinkedHashSet();
			set.add(map);
			buildContentPane(set);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "AdaptiveMatrixLayout.transposeMatrix() - ");
		}
	}

	@Override
	public void setContent(Set content) {
		buildContentPane(content);
		// Set after building so that the next updateLayout always sees a grid change.
		// getMaxComponentsOnRow never returns -1, so that call always redistributes the cards.
		maxColumns = -1;
	}
}
