/*
 * Display and position state for one contract in a spread matrix cell. The contract drives the
 * description and spread flag, the quote is formatted into ask, bid, status and volume strings,
 * and each text refresh also reloads the net position side and quantity. Nothing is formatted
 * until activate() is called; until then, and after clear(), the text getters return "..." instead
 * of the stored values.
 */
package mimevo.loader;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractSource;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionContract;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.order.Side;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.orderentry2.NetPosition;
import CVS.mimevo.SpreadMatrixManager;
import CVS.app.spreadmatrix.view.refresh.BlotterRefreshListener;

public class ContractCell {

	public int index;

	public int size;

	private SpreadMatrixManager owner;

	private Contract contract;

	private QuoteModel quote;

	private String statusText;

	private String askText;

	private String bidText;

	private String volumeText;

	private String description;

	private int rowCount;

	private boolean spread;

	/**
	 * Side of the net position from the last successful load in updateCalcResult, and kept when a
	 * later load finds nothing.
	 */
	private Side calcResult = null;

	private int decimals = 0;

	private boolean calculated = false;

	/**
	 * Gates all formatting: updateTexts and updateCalcResult do nothing while false.
	 */
	private boolean active = false;

	private byte type;

	public ContractCell(SpreadMatrixManager owner, byte type) {
		this(owner, null, type);
	}

	public ContractCell(SpreadMatrixManager owner, Contract defaultContract, byte type) {
		this.owner = owner;
		setContract(defaultContract);
		// Runs while active is still false, so no texts are built here; the text fields stay null
		// until activate().
		setQuote((QuoteModel)null);
		setType(type);
		updateTexts();
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	/**
	 * Keeps the contract, spread flag, calcResult and decimals; description is nulled, so
	 * reactivating without setContract leaves it null.
	 */
	public void clear() {
		active = false;
		quote = null;
		statusText = null;
		askText = null;
		bidText = null;
		volumeText = null;
		description = null;
		calculated = false;
	}

	public void activate() {
		active = true;
		updateTexts();
	}

	/**
	 * Returns false without touching anything when inactive, true after rebuilding all four texts
	 * and the calculation result.
	 */
	public boolean updateTexts() {
		if (!active) {
			return false;
		}

		boolean showSizes = false;
		// Sizes are appended only with an owner whose settings enable bid/ask/trade size display.
		if (owner != null && owner.getSettings().isShowBidAskTradeSize()) {
			showSizes = true;
		}

		if (quote != null) {
			String ak = PriceConverter.formatQuotePrice("ak", quote);
			if ((ak != null) && (ak.length() > 0)) {
				// For example an ask of 101.5 with size 20 and sizes shown becomes "101.5 A(20)";
				// an empty price gets no suffix and later shows as "-".
				ak += " A";
				if (showSizes) {
					String aksz = quote.getSizeText("aksz");
					if ((aksz != null) && (aksz.length() > 0)) {
						ak += "(" + aksz + ")";
					}
				}
			}
			String bd = PriceConverter.formatQuotePrice("bd", quote);
			if ((bd != null) && (bd.length() > 0)) {
				bd += " B";
				if (showSizes) {
					String bdsz = quote.getSizeText("bdsz");
					if ((bdsz != null) && (bdsz.length() > 0)) {
						bd += "(" + bdsz + ")";
					}
				}
			}
			String ls = "";
			// last price while trading, else the settlement status
			if (quote.isTrading()) {
				ls = PriceConverter.formatQuotePrice("ls", quote);
				if ((ls != null) && (ls.length() != 0)) {
					if (showSizes) {
						String lssz = quote.getSizeText("lssz");
						if ((lssz != null) && (lssz.length() > 0)) {
							ls += "(" + lssz + ")";
						}
					}
				} else {
					// Trading with no last price falls back to the "ps" field, without a size.
					ls = PriceConverter.formatQuotePrice("ps", quote);
				}
			} else {
				ls = PriceConverter.formatQuotePrice("st", quote);
			}
			String vl = quote.getSizeText("vl");

			// The setters replace null or empty strings with "-", so every missing field shows a
			// dash.
			setAskText(ak);
			setBidText(bd);
			setStatusText(ls);
			setVolumeText(vl);
		} else {
			setAskText("");
			setBidText("");
			setStatusText("");
			setVolumeText("");
		}

		// The position lookup runs on every text refresh, including each setQuote call on an
		// active cell.
		updateCalcResult();
		return true;
	}

	public String getStatusText() {
		return (active) ? statusText : "...";
	}

	public String getBidText() {
		return (active) ? bidText : "...";
	}

	public String getAskText() {
		return (active) ? askText : "...";
	}

	public String getVolumeText() {
		return (active) ? volumeText : "...";
	}

	public void setStatusText(String text) {
		if (text == null || text.length() == 0) {
			text = "-";
		}
		statusText = text;
	}

	public void setBidText(String text) {
		if (text == null || text.length() == 0) {
			text = "-";
		}
		bidText = text;
	}

	public void setAskText(String text) {
		if (text == null || text.length() == 0) {
			text = "-";
		}
		askText = text;
	}

	public void setVolumeText(String text) {
		if (text == null || text.length() == 0) {
			text = "-";
		}
		volumeText = text;
	}

	public QuoteModel getQuote() {
		return quote;
	}

	public void setQuote(QuoteModel quote) {
		this.quote = quote;
		updateTexts();
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int size) {
		rowCount = size;
	}

	public boolean isSpread() {
		return spread;
	}

	public Contract getContract() {
		return contract;
	}

	/**
	 * Builds the description from the contract kind: option timestamp plus option type, per-leg
	 * month code and short year joined by ", " for formulas, or month code plus short year
	 * otherwise.
	 */
	public void setContract(Contract contract) {
		this.contract = contract;
		if (contract != null) {
			if (contract instanceof OptionContract) {
				OptionContract option = (OptionContract) contract;
				setDescription(option.getTimestamp() + "" + option.getOptionType());
			} else if (contract instanceof FormulaInstrument) {
				FormulaInstrument formula = (FormulaInstrument) contract;
				ObjectListView otherSides = formula.getOrderedLegs();
				if (otherSides != null) {
					String combo = "";
					for (int i = 0; i < otherSides.size(); i++) {
						Contract otherSide = (Contract) otherSides.get(i);
						FutureMonthCode otherMonth = otherSide.getPricing();
						YearCode otherYear = otherSide.getSettings();
						// A leg lacking month or year adds nothing but still gets its separator,
						// so three legs with the middle one missing give text like "H5, , M5".
						if (otherMonth != null && otherYear != null) {
							combo += otherMonth.getCode() + otherYear.getShortYear();
						}

						if (i < otherSides.size() - 1) {
							combo += ", ";
						}
					}
					setDescription(combo);
				} else {
					setDescription("");
				}
			} else {
				FutureMonthCode month = contract.getPricing();
				YearCode year = contract.getSettings();
				if (month != null && year != null) {
					setDescription(month.getCode() + year.getShortYear());
				} else {
					setDescription("");
				}
			}

			// Spread covers formulas and strategies as the factory classifies them, independent of
			// the instanceof checks above.
			spread = ContractFactory.getInstance().isFormula(contract) || ContractFactory.getInstance().isStrategy(contract);
		} else {
			setDescription("");
			spread = false;
		}
	}

	public String getDescription() {
		return (active) ? description : "...";
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public int getDecimals() {
		return decimals;
	}

	public Side getCalcResult() {
		return calcResult;
	}

	public boolean isCalculated() {
		return calculated;
	}

	/**
	 * Skipped for inactive cells, null contracts, spreads, Strategy and ContractSource instances;
	 * then calculated, calcResult and decimals keep their previous values.
	 */
	public void updateCalcResult() {
		if (!active) {
			return;
		}

		if (contract == null || spread
				|| contract instanceof Strategy || contract instanceof ContractSource) {
			return;
		}

		BlotterRefreshListener execRefreshListener = new BlotterRefreshListener(null);
		NetPosition result = execRefreshListener.loadRow(contract);
		if (result != null) {
			calcResult = result.getSide();
			decimals = result.getOrderQuantity();
			calculated = true;
		} else {
			calculated = false;
		}
	}
}
