package mimevo.loader;

import CVS.trading.spreadmatrix.SpreadMatrixManager;
import CVS.trading.spreadmatrix.loader.table.GridQuoteTableModel;
import CVS.trading.spreadmatrix.loader.table.InterleavedQuoteTableModel;
import CVS.trading.spreadmatrix.loader.table.QuoteRowTableModel;
import CVS.trading.spreadmatrix.loader.table.SideQuoteTableModel;
import CVS.trading.spreadmatrix.loader.table.SingleColumnTableModel;
import CVS.trading.spreadmatrix.loader.table.SingleRowQuoteTableModel;
import CVS.trading.spreadmatrix.loader.table.TrailingColumnTableModel;
import CVS.trading.spreadmatrix.loader.table.ValueListTableModel;
import CVS.trading.spreadmatrix.loader.view.CellValue;
import CVS.trading.spreadmatrix.loader.view.EmptyMatrix;
import CVS.trading.spreadmatrix.loader.view.RandomBook;

import java.util.Vector;

/**
 * Loads a RandomBook view synchronously on the calling thread.
 */
public class SimpleMimeVoData extends MimeVoData {

	/**
	 * The no-argument super constructor sets none of these fields, so they are assigned here.
	 * lock, updateLock and refreshTask come from field initializers.
	 */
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

	@Override
	public void load(CellValue leftColumnValue, CellValue topRowValue, boolean transpose, boolean fromSettings) {
		view = new RandomBook(this);
		view.start();
		
		notifyCleared();
		refreshTables();
	}
}
