package CVS.quotes.monitor;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.order.tooltip.TooltipSettings;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One row of the quote monitor table: an empty row, a contract (or spread) row with its quote, a
 * title row spanning the table, or a formula row whose cells hold typed text and formulas. A
 * contract row whose name is not resolved yet holds the name and no quote until loadPending.
 */
public class QuoteRow {

	static final int EMPTY = 0;
	static final int CONTRACT = 1;
	static final int SPREAD = 2;
	static final int TITLE = 3;
	static final int FORMULA = 4;

	private int kind = EMPTY;
	private String text;
	private QuoteModel quote;
	/** Typed cell texts by field id. */
	private final Hashtable<String, CellValue> cells = new Hashtable<String, CellValue>();

	/** Order, position and order-side cells drawn for the row's contract. */
	final GraphicalOrder orders;
	final GraphicalPosition position;
	final GraphicalItemCollection orderItems;
	final GraphicalOrder buyOrders;
	final GraphicalOrder sellOrders;

	QuoteRow(ColorSettings colors, TooltipSettings tooltips) {
		orders = new GraphicalOrder(colors, tooltips);
		position = new GraphicalPosition(colors, tooltips);
		orderItems = new GraphicalItemCollection();
		orderItems.addItem(orders);
		orderItems.addItem(position);
		buyOrders = new GraphicalOrder(colors, tooltips);
		sellOrders = new GraphicalOrder(colors, tooltips);
	}

	public boolean isEmpty() {
		return kind == EMPTY;
	}

	public boolean isContract() {
		return kind == CONTRACT;
	}

	public boolean isSpread() {
		return kind == SPREAD;
	}

	/** Title rows hold only their text. */
	public boolean isText() {
		return kind == TITLE;
	}

	public boolean isFormulaRow() {
		return kind == FORMULA;
	}

	/** True for a contract row whose contract is not resolved yet. */
	boolean isPending() {
		return (kind == CONTRACT || kind == SPREAD) && quote == null;
	}

	public String getText() {
		return text;
	}

	public QuoteModel getQuote() {
		return quote;
	}

	public Contract getUnderlying() {
		return quote == null ? null : quote.getUnderlying();
	}

	/** The name the contract row was given and resolved from, not the quote's display name. */
	public String getContractName() {
		return (kind == CONTRACT || kind == SPREAD) ? text : null;
	}

	public CellValue getCell(String fieldId) {
		return fieldId == null ? null : cells.get(fieldId);
	}

	Enumeration<String> cellKeys() {
		return cells.keys();
	}

	/**
	 * Stores or (for empty text) drops a typed cell. An empty or formula row becomes a formula row
	 * while it holds a cell and turns empty again when its last cell is dropped.
	 */
	void setCellText(String fieldId, String value) {
		if (value == null || value.length() == 0) {
			cells.remove(fieldId);
		} else {
			CellValue cell = cells.get(fieldId);
			if (cell == null) {
				cells.put(fieldId, new CellValue(value));
			} else {
				cell.setText(value);
			}
		}
		if (kind == EMPTY && !cells.isEmpty()) {
			kind = FORMULA;
		} else if (kind == FORMULA && cells.isEmpty()) {
			kind = EMPTY;
		}
	}

	String getCellText(String fieldId) {
		CellValue cell = getCell(fieldId);
		return cell == null ? null : cell.getText();
	}

	void setTitle(String title) {
		kind = TITLE;
		text = title;
		cells.clear();
	}

	/**
	 * Makes this a contract row; a null quote keeps the name pending. Spreads are told apart by the
	 * contract type.
	 */
	void setContract(String name, QuoteModel quote) {
		this.quote = quote;
		this.text = name;
		Contract c = quote == null ? null : quote.getUnderlying();
		ContractFactory factory = ContractFactory.getInstance();
		kind = (c != null && (factory.isSpread(c) || factory.isFormula(c) || factory.isStrategy(c)))
				? SPREAD : CONTRACT;
		// Typed cells of a contract row keep only its label and notes.
		for (Enumeration<String> e = cells.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			if (!QuoteField.NOTES.getFieldId().equals(key) && !QuoteField.ROW_LABEL.getFieldId().equals(key)) {
				cells.remove(key);
			}
		}
	}

	/**
	 * Empties the row and hands back the quote it held, for the caller to release.
	 */
	QuoteModel clear() {
		QuoteModel old = quote;
		quote = null;
		text = null;
		kind = EMPTY;
		cells.clear();
		orders.clearOrders();
		buyOrders.clearOrders();
		sellOrders.clearOrders();
		return old;
	}

	void release() {
		clear();
		orderItems.clear();
		orders.release();
		position.release();
		buyOrders.release();
		sellOrders.release();
	}

	public String getThisMonthPriceGrowth() {
		return quote == null ? "" : quote.getThisMonthPriceGrowth();
	}

	public String getOneMonthPriceGrowth() {
		return quote == null ? "" : quote.getOneMonthPriceGrowth();
	}

	public String getThreeMonthsPriceGrowth() {
		return quote == null ? "" : quote.getThreeMonthsPriceGrowth();
	}

	public String getSixMonthsPriceGrowth() {
		return quote == null ? "" : quote.getSixMonthsPriceGrowth();
	}

	public String getThisYearPriceGrowth() {
		return quote == null ? "" : quote.getThisYearPriceGrowth();
	}

	public String getOneYearPriceGrowth() {
		return quote == null ? "" : quote.getOneYearPriceGrowth();
	}

	@Override
	public String toString() {
		String name = getContractName();
		return name != null ? name : (text != null ? text : "");
	}
}
