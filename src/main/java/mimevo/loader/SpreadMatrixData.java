package mimevo.loader;

import CVS.mimevo.SpreadMatrixManager;
import app.quote.table.GridQuoteTableModel;
import app.quote.table.InterleavedQuoteTableModel;
import app.quote.table.QuoteRowTableModel;
import app.quote.table.QuoteTableModel;
import app.quote.table.SideQuoteTableModel;
import app.quote.table.SingleColumnTableModel;
import app.quote.table.SingleRowQuoteTableModel;
import app.quote.table.TrailingColumnTableModel;
import app.quote.table.ValueListTableModel;
import app.quote.book.BidAskBook;
import app.quote.book.CellValue;
import app.quote.book.EmptyMatrix;
import app.quote.book.MatrixView;
import CVS.util.ContextRegistry;
import CVS.util.SwingUtils;

import java.util.Vector;

/**
 * Owns the current matrix view and the eight table models that read from it. Reads and writes of
 * view go through lock.
 */
public class SpreadMatrixData {

	Object lock = new Object();

	protected MatrixView view;

	protected LoadState state;

	protected QuoteTableModel mainModel;

	protected QuoteTableModel optionModel;

	protected QuoteTableModel cursorModel;

	protected QuoteTableModel formulaModel;

	protected QuoteTableModel featureModel;

	protected QuoteTableModel contractModel;

	protected QuoteTableModel tableModel;

	protected QuoteTableModel summaryModel;

	protected Vector listeners;

	protected SpreadMatrixManager dataSource;

	protected EmptyMatrix defaultView;

	protected SpreadMatrixData() {
	}

	public SpreadMatrixData(SpreadMatrixManager dataSource) {
		this.dataSource = dataSource;
		defaultView = new EmptyMatrix(this);
		// LOADED means no load is running. CLEARED lasts from load() until FinishLoadTask runs on
		// the event thread.
		state = LoadState.LOADED;
		listeners = new Vector();

		mainModel = new InterleavedQuoteTableModel(this);
		optionModel = new SideQuoteTableModel(this);
		cursorModel = new GridQuoteTableModel(this);
		formulaModel = new ValueListTableModel(this);
		featureModel = new TrailingColumnTableModel(this);
		contractModel = new QuoteRowTableModel(this);
		tableModel = new SingleRowQuoteTableModel(this);
		summaryModel = new SingleColumnTableModel(this);
	}

	/**
	 * Ignored while a previous load is still running. The view is built and started on a
	 * LoadDataThread, not on the caller's thread.
	 */
	public void load(CellValue leftColumnValue, CellValue topRowValue, boolean transpose, boolean fromSettings) {
		if (state != LoadState.LOADED) {
			return;
		}

		state = LoadState.CLEARED;
		// Listeners receive onLoaded when a load starts, and onCleared when it finishes.
		notifyLoaded();
		MatrixView oldView = defaultView;
		MatrixView nextView = new BidAskBook(this, leftColumnValue, topRowValue, transpose, fromSettings);
		LoadDataThread nextTask = new LoadDataThread(this, nextView);
		nextTask.start();
	}

	public MatrixView getView() {
		synchronized (lock) {
			// Until a load publishes a view, callers get the empty default view, never null.
			return view != null ? view : defaultView;
		}
	}

	public QuoteTableModel getMainModel() {
		return mainModel;
	}

	public QuoteTableModel getOptionModel() {
		return optionModel;
	}

	public QuoteTableModel getCursorModel() {
		return cursorModel;
	}

	public QuoteTableModel getFeatureModel() {
		return featureModel;
	}

	public QuoteTableModel getFormulaModel() {
		return formulaModel;
	}

	public QuoteTableModel getContractModel() {
		return contractModel;
	}

	public QuoteTableModel getTableModel() {
		return tableModel;
	}

	public QuoteTableModel getSummaryModel() {
		return summaryModel;
	}

	public SpreadMatrixManager getDataSource() {
		return dataSource;
	}

	public void addListener(BufferListener next) {
		listeners.add(next);
	}

	public void removeListener(BufferListener next) {
		listeners.remove(next);
	}

	protected void notifyCleared() {
		for (int i = 0; i < listeners.size(); i++) {
			BufferListener next = (BufferListener) listeners.get(i);
			next.onCleared();
		}
	}

	protected void notifyLoaded() {
		for (int i = 0; i < listeners.size(); i++) {
			BufferListener next = (BufferListener) listeners.get(i);
			next.onLoaded();
		}
	}

	/**
	 * Table events are fired on the Swing event thread.
	 */
	protected void refreshTables() {
		try {
			SwingUtils.invokeLater(new RefreshTablesTask(this));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Schedules an update of the current view with the grid's indices.
	 */
	public void bufferData() {
		if (state != LoadState.LOADED) {
			return;
		}

		// The same RefreshTask instance is scheduled on every call.
		synchronized (updateLock) {
			ContextRegistry.getOrCreateInstance().getContext("Spread Matrix Data Buffering").schedule(refreshTask);
		}
	}

	/**
	 * These field initializers also run for the no-argument constructor, so subclasses always get
	 * both.
	 */
	private Object updateLock = new Object();

	private RefreshTask refreshTask = new RefreshTask(this);
}
