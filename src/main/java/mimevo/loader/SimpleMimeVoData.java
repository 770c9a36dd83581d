/*
 * Self-contained SpreadMatrixData variant: the constructor wires the data source, an EmptyMatrix
 * default view, a listener vector and one table model per slot, starting in LOADED state. Loading
 * never goes through LoadDataThread.
 */
package mimevo.loader;

import CVS.mimevo.SpreadMatrixManager;
import app.quote.table.GridQuoteTableModel;
import app.quote.table.InterleavedQuoteTableModel;
import app.quote.table.QuoteRowTableModel;
import app.quote.table.SideQuoteTableModel;
import app.quote.table.SingleColumnTableModel;
import app.quote.table.SingleRowQuoteTableModel;
import app.quote.table.TrailingColumnTableModel;
import app.quote.table.ValueListTableModel;
import app.quote.book.CellValue;
import app.quote.book.EmptyMatrix;
import app.quote.book.RandomBook;

import java.util.Vector;

public class SimpleMimeVoData extends SpreadMatrixData {

	public SimpleMimeVoData(SpreadMatrixManager dataSource) {
		this.dataSource = dataSource;
		defaultView = new EmptyMatrix(this);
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
	 * All four arguments are ignored; each call installs a fresh RandomBook, started on the
	 * calling thread, then notifies listeners and refreshes the tables.
	 */
	@Override
	public void load(CellValue leftColumnValue, CellValue topRowValue, boolean transpose, boolean fromSettings) {
		view = new RandomBook(this);
		view.start();
		
		notifyCleared();
		refreshTables();
	}
}
