package CVS.q.s.b.matrix;

import CVS.LifecycleObject;
import CVS.cardmatrix.mouse.CardMatrix;
import CVS.q.s.b.card.CardColumn;
import CVS.news2.NewsCard;
import CVS.util.ErrorReporter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class which represents a layout strategy for a matrix of news cards.
 */
public abstract class MatrixLayout extends LifecycleObject {

	/**
	 * The constraints used in the grid bag layout of the matrix.
	 */
	private final GridBagConstraints constraints;

	/**
	 * The matrix that is maintained by this layout.
	 */
	private final CardMatrix container;

	/**
	 * Creates a new layout for the given container.
	 * @param container the container
	 */
	MatrixLayout(CardMatrix container) {
		// Every column is added with this one shared constraints object. GridBagLayout copies the
		// constraints on each add, so a later change only affects columns added after it. gridy 0
		// keeps all columns on one row; weighty 1 with vertical fill stretches each column to the
		// full height.
		this.container = container;
		this.constraints = new GridBagConstraints();
		this.constraints.anchor = GridBagConstraints.NORTHWEST;
		this.constraints.weightx = 0;
		this.constraints.weighty = 1;
		this.constraints.gridy = 0;
		this.constraints.fill = GridBagConstraints.VERTICAL;
		container.setLayout(new GridBagLayout());
	}

	@Override
	public void release() {
		// Every column is cleaned up before the superclass release. A failure is reported and does
		// not stop super.release().
		try {
			for (Object column : this.container.getColumns()) {
				((CardColumn) column).cleanup();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ACardMatrixLayout.release() - ");
		}
		super.release();
	}

	/**
	 * Creates a layout for the given matrix.
	 * @param container the matrix which should be under control of the layout
	 * @param adaptive whether to use an adaptive layout
	 * @return the layout
	 */
	public static MatrixLayout create(CardMatrix container, boolean adaptive) {
		if (adaptive) {
			return new AdaptiveMatrixLayout(container);
		} else {
			return new FixedMatrixLayout(container);
		}
	}

	/**
	 * Create the content pane for the given pool of cards.
	 * @param cards the pool of cards
	 */
	public abstract void buildContentPane(Set cards);

	/**
	 * Returns whether the matrix tracks the width of its viewport.
	 * @return whether the matrix tracks the viewport width
	 */
	public abstract boolean getScrollableTracksViewportWidth();

	/**
	 * Transposes the matrix.
	 */
	public abstract void transposeMatrix();

	/**
	 * Sets the content of the matrix.
	 * @param content the content to set
	 */
	public abstract void setContent(Set content);

	/**
	 * Returns the columns of the given model merged into a single map.
	 * @param model the model with all the cards
	 * @return the map
	 */
	Map getColumnsAsMap(Set model) {
		// Insertion order is kept. If a key appears in several maps, the later value replaces the
		// earlier one but keeps the first position. An empty model gives an empty map.
		Map result = new LinkedHashMap();
		try {
			for (Object cards : model) {
				for (Map.Entry entry : ((Map<String, NewsCard>) cards).entrySet()) {
					result.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ACardMatrixLayout.getColumnsAsMap() - ");
		}
		return result;
	}

	/**
	 * Shuffles all of the cards to transpose the view.
	 * @param model the model with all the cards
	 * @return the shuffled map
	 */
	Map getLinesAsMap(Set model) {
		// Interleaves the maps one entry at a time in turn. Example: {a1, a2, a3} and {b1} give
		// a1, b1, a2, a3. A key repeated across maps replaces the earlier value, so the result can
		// hold fewer than totalHeaders entries.
		Map result = new LinkedHashMap();

		try {
			List<List<String>> sources = new LinkedList<>();
			List<List<NewsCard>> cards = new LinkedList<>();
			int totalHeaders = 0;
			//Copy the contents in list form so that we can pop items from each list
			//until we've exhausted all the elements.
			for (Object maps : model) {
				Map<String, NewsCard> nextMap = (Map<String, NewsCard>) maps;
				sources.add(new LinkedList<String>(nextMap.keySet()));
				cards.add(new LinkedList<NewsCard>(nextMap.values()));
				totalHeaders += nextMap.size();
			}

			// With an empty model totalHeaders is 0 and the loop never reads sources.get(0).
			int numSources = sources.size();
			int countAdded = 0;
			int whichSource = 0;
			// This ends because every entry counted in totalHeaders is taken once, and exhausted
			// lists are simply skipped.
			while (countAdded < totalHeaders) {
				// The casts rely on the copies above being LinkedLists.
				LinkedList<String> sourceBuffer = (LinkedList<String>) sources.get(whichSource);
				LinkedList<NewsCard> cardBuffer = (LinkedList<NewsCard>) cards.get(whichSource);
				if (!sourceBuffer.isEmpty()) {
					String nextSource = sourceBuffer.pollFirst();
					NewsCard nextCard = cardBuffer.pollFirst();
					result.put(nextSource, nextCard);
					countAdded++;
				}

				whichSource++;
				if (whichSource == numSources) {
					whichSource = 0;
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ACardMatrixLayout.getLinesAsMap() - ");
		}
		return result;
	}

	/**
	 * Returns the constraints used in the grid bag layout.
	 * @return the constraints
	 */
	public GridBagConstraints getConstraints() {
		return this.constraints;
	}

	/**
	 * Returns the container which contains the matrix.
	 * @return the container
	 */
	CardMatrix getContainer() {
		return this.container;
	}
}
