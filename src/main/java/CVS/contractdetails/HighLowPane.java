/*
 * Shows a seven-row table of high and low prices for a contract over its lifetime, one year, six,
 * three and one months, the session and the previous bar. The constructor builds the table with
 * period labels and empty value cells, then starts a HighLowWorker, which calls loadHighLows on
 * that thread. loadHighLows scans daily server bars backward from the newest to fill every row. It
 * can replace the lifetime pair with a scan of monthly bars from loadLifetimeValues, and it writes
 * formatted prices into columns 1 and 2.
 */
package CVS.contractdetails;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ChartSettings2;
import CVS.chart.ContinuationSettings;
import CVS.chart.DataSource2;
import CVS.chart.DataSourceType;
import CVS.chart.ModeFlags;
import CVS.chart.PriceBar;
import CVS.chart.SeriesCollection;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class HighLowPane extends ComponentPanel {

	private Contract instrument;
	private BaseTableModel table;

	/**
	 * create historical pane for provided instrument, and start to compute values
	 */
	public HighLowPane(Contract instr) {
		this.instrument = instr;

		// create the table model
		Vector columns = new Vector(3);
		columns.addElement(Messages.getMessage("General", "Period"));
		columns.addElement(Messages.getMessage("General", "High"));
		columns.addElement(Messages.getMessage("General", "Low"));
		
		// Rows 0 to 6 hold, in order, lifetime, one year, six months, three months, one month,
		// session and previous; loadHighLows writes to these same row indexes.
		table = new BaseTableModel(columns, 7);
		table.setValueAt(Messages.getMessage("General", "Lifetime"), 0, 0);
		table.setValueAt(Messages.getMessage("General", "1 Year"), 1, 0);
		table.setValueAt(Messages.getMessage("General", "1 Month"), 4, 0);
		table.setValueAt(Messages.getMessage("General", "Session"), 5, 0);
		// Unlike the other period labels, this one is a literal and is not looked up through
		// Messages.
		table.setValueAt("Previous", 6, 0);

		HashMap params = new HashMap(1);
		params.put("nr", "6");
		table.setValueAt(Messages.getMessage("General", "Nr Months", params), 2, 0);

		params.put("nr", "3");
		table.setValueAt(Messages.getMessage("General", "Nr Months", params), 3, 0);

		// create the table
		Font txtFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// Fonts below 12 points are raised to 12; larger ones are kept.
		if (txtFont.getSize() < 12) {
			txtFont = FontFactory.deriveFontBySize(txtFont, 12F);
		}
		FontMetrics fm = FallbackFont.getMetrics(txtFont);

		// create quote table
		JTable quoteTable = new JTable(table);
		// set header and row values
		quoteTable.getTableHeader().setFont(txtFont);
		quoteTable.setRowHeight(fm.getHeight() + 1);
		quoteTable.setFont(txtFont);

		// set selection forbidden
		quoteTable.setRowSelectionAllowed(false);
		quoteTable.setFocusable(false);
		// set grid color
		quoteTable.setGridColor(ThemeColors.computeGridColor(quoteTable.getBackground()));

		// create scroll pane

		JScrollPane scrollPane = new JScrollPane(quoteTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// add to panel
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		setHeight2(140);

		// The worker is started last, after the table and layout exist, since loadHighLows writes
		// straight into the table model.
		HighLowWorker worker = new HighLowWorker(this, "Compute high / low for various periods");
		worker.start();
	}

	@Override
	public void dispose() {
		if (canClose())
			return;

		super.dispose();
	}
	
	/**
	 * called inside {@link HighLowWorker} to get the high/low values.
	 */
	final void loadHighLows() {
		ContinuationSettings cs = new ContinuationSettings(false, 0, false, false);		
		ChartDescriptor descriptor = new ChartDescriptor(instrument.getName(), "day", 1, null, cs);
		DataSource2 server = new DataSource2();
		server.setType(DataSourceType.SERVER);
		ModeFlags flags = ModeFlags.none();
		ChartSettings2 cos = new ChartSettings2();
		
		AbstractChart chart = ChartFactory.getInstance().createChart(descriptor, server, flags, cos);
		// Without a chart the method returns and the value cells stay empty.
		if (chart == null) {
			return;
		}
		SeriesCollection sc = chart.getBars();
		if (sc == null || sc.size() == 0) {
			chart.markDone();
			return;
		}
		// Cutoffs start from the newest bar's openInterest, truncated to midnight and moved one
		// day forward: for a last bar on day D, the base is D+1 at 00:00, so the newest day falls
		// inside every window.
		CalendarClock date = CalendarClock.getServerCalendar();
		date.setTimeInMillis(sc.last().openInterest);
		date.setField(Calendar.MILLISECOND, 0);		
		date.setField(Calendar.SECOND, 0);
		date.setField(Calendar.MINUTE, 0);
		date.setField(Calendar.HOUR_OF_DAY, 0);
		date.addToField(Calendar.DATE, 1);
		
		// 1 year: now and minus 12 month back
		date.addToField(Calendar.MONTH, -12);
		long year1 = date.getTimeInMillis();

		// 6 months: year1 + 6 months
		date.addToField(Calendar.MONTH, 6);
		long months6 = date.getTimeInMillis();

		// 3 months: months6 + 3 months
		date.addToField(Calendar.MONTH, 3);
		long months3 = date.getTimeInMillis();

		// 1 month: months3 + 2 months
		date.addToField(Calendar.MONTH, 2);
		long months1 = date.getTimeInMillis();

		CalendarClock.setServerCalendar(date);

		// start values from the last bar
		double highLifetime = sc.last().high;
		double lowLifetime = sc.last().low;
		double highYear1 = highLifetime;
		double lowYear1 = lowLifetime;
		double highMonth6 = highLifetime;
		double lowMonth6 = lowLifetime;
		double highMonth3 = highLifetime;
		double lowMonth3 = lowLifetime;
		double highMonth1 = highLifetime;
		double lowMonth1 = lowLifetime;
		double highSession = highLifetime;
		double lowSession = lowLifetime;

		// we take all bars and
		// compute high values for lifetime and months
		// note: the last bar gives the start values, so the loop starts one before it
		for (int i = sc.size() - 2; i >= 0; i--) {
			PriceBar pb = sc.get(i);
			highLifetime = Math.max(pb.high, highLifetime);
			lowLifetime = Math.min(pb.low, lowLifetime);

			// 1 year points...
			if (pb.openInterest >= year1) {
				highYear1 = highLifetime;
				lowYear1 = lowLifetime;
			}
			// 6 months points...
			if (pb.openInterest >= months6) {
				highMonth6 = highLifetime;
				lowMonth6 = lowLifetime;
			}
			// 3 months points...
			if (pb.openInterest >= months3) {
				highMonth3 = highLifetime;
				lowMonth3 = lowLifetime;
			}
			// 1 month points...
			if (pb.openInterest >= months1) {
				highMonth1 = highLifetime;
				lowMonth1 = lowLifetime;
			}
		}

		String previousHigh = "";
		String previousLow = "";

		// the bar before the last gives the previous high and low
		PriceBar lastBar = sc.get(sc.size() - 2);
		if (lastBar != null) {
			previousHigh = formatPrice(lastBar.high);
			previousLow = formatPrice(lastBar.low);
		}

		// markDone is called before the optional monthly request, once the daily bars are no
		// longer read.
		chart.markDone();

		// When the provisioning check does not report unavailable, a non-null monthly result
		// replaces the lifetime pair from daily bars; otherwise the daily values are kept.
		if (!SettingCheck.isUnavailable()) {
			ChartHost lifetimeValues = loadLifetimeValues();
			if (lifetimeValues != null) {
				highLifetime = lifetimeValues.getHigh();
				lowLifetime = lifetimeValues.getLow();
			}
		}

		// put into the table
		table.setValueAt(formatPrice(highLifetime), 0, 1);
		table.setValueAt(formatPrice(lowLifetime), 0, 2);
		
		table.setValueAt(formatPrice(highYear1), 1, 1);
		table.setValueAt(formatPrice(lowYear1), 1, 2);
		
		table.setValueAt(formatPrice(highMonth6), 2, 1);
		table.setValueAt(formatPrice(lowMonth6), 2, 2);
		
		table.setValueAt(formatPrice(highMonth3), 3, 1);
		table.setValueAt(formatPrice(lowMonth3), 3, 2);
		
		table.setValueAt(formatPrice(highMonth1), 4, 1);
		table.setValueAt(formatPrice(lowMonth1), 4, 2);
		
		table.setValueAt(formatPrice(highSession), 5, 1);
		table.setValueAt(formatPrice(lowSession), 5, 2);
		
		table.setValueAt(previousHigh, 6, 1);
		table.setValueAt(previousLow, 6, 2);
	}
	
	/**
	 * Returns an empty string for NaN or when there is no instrument, so missing values show as
	 * blank cells.
	 */
	private String formatPrice(double price) {
		return instrument != null && !Double.isNaN(price)	? PriceConverter.formatPrice(instrument, price) : ("");
	}
	
	/**
	 * Scans monthly server bars for the lifetime extremes. Returns null when no chart is created,
	 * no bars arrive or the request throws. A created chart gets markDone unless an exception
	 * comes first.
	 */
	private ChartHost loadLifetimeValues() {
		ChartHost result = null;
		try {			
			ContinuationSettings cs = new ContinuationSettings(false, 0, false, false);		
			ChartDescriptor descriptor = new ChartDescriptor(instrument.getName(), "month", 1, null, cs);
			DataSource2 server = new DataSource2();
			server.setType(DataSourceType.SERVER);
			ModeFlags flags = ModeFlags.none();
			ChartSettings2 cos = new ChartSettings2();
			
			AbstractChart chart = ChartFactory.getInstance().createChart(descriptor, server, flags, cos);
			if (chart != null) {
				SeriesCollection sc = chart.getBars();
				if (sc != null && sc.size() != 0) {
					double highLifetime = sc.last().high;
					double lowLifetime = sc.last().low;

					// compute high and low values for lifetime
					// note: the last bar gives the start values, so the loop starts one before it
					for (int i = sc.size() - 2; i >= 0; i--) {
						PriceBar pb = sc.get(i);
						highLifetime = Math.max(pb.high, highLifetime);
						lowLifetime = Math.min(pb.low, lowLifetime);
					}

					result = new ChartHost(this, highLifetime, lowLifetime);
				}
				chart.markDone();
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "HistoricalHgLwPane - getLifetimeValues()");
		}
		return result;
	}

}
