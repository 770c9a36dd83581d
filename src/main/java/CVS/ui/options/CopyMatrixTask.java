/*
 * Builds a text grid of the current option chain and writes it to Excel through ExcelLinker on a
 * worker thread. The grid starts with a title block for the underlying, which holds cell formulas
 * for its last price and time. The calls grid sits above a header row of strike codes, and the
 * puts grid sits below that row, each labeled near its middle. Calls or puts are left out when
 * they are not requested or when their table returns no rows.
 */
package CVS.ui.options;

import CVS.cache.ContractCode;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dde.DdePriceServer;
import CVS.excel.ExcelLinker;
import CVS.util.WorkerThread;

import java.util.Iterator;
import java.util.Objects;

class CopyMatrixTask extends WorkerThread
{
	final boolean calls;
	final boolean puts;
	final OptionsView owner;

	CopyMatrixTask(OptionsView optionsView, String threadName, boolean includeCalls, boolean includePuts)
	{
		super(threadName);
		this.calls = includeCalls;
		this.puts = includePuts;

		Objects.requireNonNull(optionsView);
		this.owner = optionsView;
	}

	@Override
	public void doWork()
	{
		// Without an underlying, nothing is written.
		if (owner.underlying == null)
		{
			return;
		}

		// Local copies of the flags, cleared below when a table yields no grid so that later steps
		// skip that side.
		Boolean callsState = calls;
		Boolean putsState = puts;

		// These sizes are added to both grid dimensions; leftBorderSize + 2 is the first column
		// that the tables and the header fill.
		int titleSize = 6;
		int leftBorderSize = 3;
		int headerDisplacement = 3;

		ObjectListView strikes = ((StrikesTableModel) owner.strikesTable.getModel()).getQuotes();

		String[][] callMatrix = null, putsMatrix = null;

		int rows = 0;
		int cols = 0;
		int putsRowStart = 0;

		//create headers
		Iterator strikeList = strikes.iterator();
		int index = 0;
		// One slot more than the strike count, so the "Strike" label can go in front.
		String headers[] = new String[strikes.size() + 1];
		headers[index] = "Strike";

		while (strikeList.hasNext())
		{
			headers[++index] = ((ContractCode) strikeList.next()).toString();
		}

		if (callsState)
		{
			callMatrix = owner.callsTable.buildClipboardGrid(strikes);

			if (callMatrix == null || callMatrix.length <= 0)
			{
				callsState = false;
			}
		}

		if (putsState)
		{
			putsMatrix = owner.putsTable.buildClipboardGrid(strikes);
			if (putsMatrix == null || putsMatrix.length <= 0)
			{
				putsState = false;
			}
		}

		if (callsState)
		{
			cols = Math.max(callMatrix[0].length, cols);
			rows += callMatrix.length;
		}

		int putsMatrixOffset = callsState ? callMatrix.length : 0;

		if (putsState)
		{
			cols = Math.max(putsMatrix[0].length, cols);
			rows += putsMatrix.length;
			putsRowStart = putsMatrixOffset + 1; // depends on input from calls.
		}

		// Example: calls and puts of 10 rows each give rows 20 and putsRowStart 11. The header row
		// is then row 11, the puts fill rows 13 to 22, and the grid is 26 rows tall.
		String[][] writeMatrix = new String[rows + titleSize][Math.max(headers.length, cols) + titleSize];

		OptionKey key = owner.getFutureSeries();
		Contract underlying = key.getUnderlying();

		writeMatrix[0][0] = "Future: " + underlying;
		writeMatrix[0][1] = "Month: " + key.toString();
		writeMatrix[0][2] = "Last: ";

		writeMatrix[1][2] = ExcelLinker.buildCellFormula(underlying.getName(), DdePriceServer.mapSecType("ls"));
		writeMatrix[2][2] = "  Time: ";
		writeMatrix[3][2] = ExcelLinker.buildCellFormula(underlying.getName(), DdePriceServer.mapSecType("lsts"));

		if (callsState)
		{
			// Labels go in column 4, about halfway down each block; with 10 call rows, CALLS lands
			// in row 5 and PUTS in row 18.
			writeMatrix[callMatrix.length / 2][leftBorderSize + 1] = "CALLS";
			if (putsState)
			{
				writeMatrix[callMatrix.length + headerDisplacement + putsMatrix.length / 2][leftBorderSize + 1] = "PUTS";
			}
		}
		else
		{
			if (putsState)
			{
				writeMatrix[putsMatrix.length / 2][leftBorderSize + 1] = "PUTS";
			}
		}

		if (callsState)
		{
			for (int col = 0; col < callMatrix[0].length; col++)
			{
				for (int row = 0; row < callMatrix.length; row++)
				{
					writeMatrix[row][col + leftBorderSize + 2] = callMatrix[row][col];
				}
			}
		}

		for (int col = 0; col < headers.length; col++)
		{
			// The header row follows the calls grid when one was built; otherwise it is the first
			// row.
			writeMatrix[callMatrix == null ? 0 : callMatrix.length + 1][col + leftBorderSize + 2] = headers[col];
		}

		if (putsState)
		{
			for (int col = 0; col < putsMatrix[0].length; col++)
			{
				for (int row = 0; row < putsMatrix.length; row++)
				{
					writeMatrix[row + putsRowStart + 2][col + leftBorderSize + 2] = putsMatrix[row][col];
				}
			}
		}

		// Writes from cell 1,1, passing the grid's width and then its height.
		ExcelLinker.writeGridAgain(1, 1, writeMatrix[0].length, writeMatrix.length, writeMatrix);
	}
}
