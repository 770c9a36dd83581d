package CVS.chartmonitor;

import java.util.Objects;

/***
 * Captures the information about different symbols being analysed
 */
public class DataSeries extends CVS.LifecycleObject {

	private String name;
	private CVS.collections.ObjectList series;

	// ====================== PUBLIC =======================

	/***
	 * Throws NullPointerException if parser is null
	 * 
	 * @param parser
	 *            a reference to the parser
	 * @param interval
	 *            the name that represents this series
	 */
	DataSeries(DescriptionParser parser, final String interval) {
		super();
		// The parser is only checked for null and is not kept.
		Objects.requireNonNull(parser);

		this.name = interval;
		// Initial capacity is 1.
		this.series = new CVS.collections.ObjectList(1);
	}

	@Override
	public void release() {
		if ( this.isReleased2() )
			return;
		
		// The series list is released before the base object. A second release returns early.
		this.series.release();
		super.release();
	}

	/***
	 * @return the name of this series
	 */
	public String getName() {
		return this.name;
	}

	/***
	 * @return the list of symbols in this period
	 */
	public CVS.collections.ObjectListView getSeries() {
		// Callers receive the list's view, not the list itself.
		return this.series.getView();
	}

	// ========================= FRIEND =======================

	/***
	 * Adds a symbol to this series
	 * 
	 * @param symbol
	 */
	final void setSymbol(final String symbol) {
		this.series.add(symbol);
	}

}
