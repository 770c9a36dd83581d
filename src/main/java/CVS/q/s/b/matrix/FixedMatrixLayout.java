package CVS.q.s.b.matrix;

import CVS.cardmatrix.mouse.CardMatrix;
import CVS.q.s.b.card.CardColumn;
import CVS.news2.NewsCard;
import CVS.util.ErrorReporter;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class which represents the layout of a matrix.
 */
public class FixedMatrixLayout extends MatrixLayout {

	/**
	 * Creates a new layout for the given container.
	 * @param container the container
	 */
	FixedMatrixLayout(CardMatrix container) {
		super(container);
	}

	@Override
	public void buildContentPane(Set cards) {
		try {
			CardMatrix container = getContainer();
			container.removeAll();
			for (Object next : cards) {
				Map columnMap = (Map) next;
				// Empty maps are skipped, so no column holds only the add panel.
				if (!columnMap.isEmpty()) {
					CardColumn column = new CardColumn(columnMap, container.getMouseHandler(), container.getController());
					container.add(column, getConstraints());
				}
			}

			// A fixed layout always offers the new-column control.
			container.setNewColumnVisible(true);
			container.revalidateContainer();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "FixedMatrixLayout.buildContentPane() - ");
		}
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// The matrix keeps its preferred width instead of shrinking to the viewport, so wide
		// content scrolls horizontally.
		return false;
	}

	@Override
	public void transposeMatrix() {
		try {
			Set model = getContainer().getController().getCardsSet();
			splitIntoColumns(model);

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "FixedMatrixLayout.transposeMatrix() - ");
		}
	}

	@Override
	public void setContent(Set content) {
		splitIntoColumns(content);
	}

	/**
	 * Splits the cards of the given model into columns of at most two cards each.
	 * @param model the model which contains all of the source maps
	 */
	private void splitIntoColumns(Set model) {
		// Cards are interleaved first, then cut into pairs in that order. Example: 5 cards give
		// columns of 2, 2 and 1.
		Map sourceMap = getLinesAsMap(model);
		LinkedHashSet result = new LinkedHashSet();
		
		List<NewsCard> cardBuffer = new LinkedList<>(sourceMap.values());
		List<String> sourceBuffer = new LinkedList<>(sourceMap.keySet());
		int size = sourceMap.size();

		//Put at most two cards in each column map
		for (int i = 0; i < size; i++) {
			Map column = new LinkedHashMap();
			column.put(sourceBuffer.get(i), cardBuffer.get(i));
			// The index advances twice per pass, once here and once in the loop header.
			i++;
			// With an odd count, the last column gets only one card.
			if (i < cardBuffer.size() && cardBuffer.get(i) != null) {
				column.put(sourceBuffer.get(i), cardBuffer.get(i));
			}
			result.add(column);
		}
		
		buildContentPane(result);
		getContainer().revalidateContainer();
	}
}
