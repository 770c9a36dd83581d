package CVS.chart;

import CVS.i18n.Messages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * An entry of the chart's copy menu. It works on the bar under the point the menu was opened at:
 * copies one of its fields, or all of them, to the clipboard, labelled with the contract, or opens
 * the bar for editing. Deleting and reporting a bar need a data service the chart does not hold,
 * so those entries stay disabled.
 */
class CopyFieldItem extends AbstractAction {

	/** The fields "id_all_fields" copies, in this order. */
	private static final String[] ALL_FIELDS = { "id_open", "id_high", "id_low", "id_last", "Volume",
			"id_open_interest", "id_previous_settlement", "id_timestamp" };

	final ChartArea chart;
	private final String id;

	CopyFieldItem(ChartArea chart, String id) {
		super(Messages.getMessage("Charts", id));
		this.chart = Objects.requireNonNull(chart);
		this.id = id;
		putValue(Action.ACTION_COMMAND_KEY, id);
		setEnabled(!id.equals("id_delete_bar") && !id.equals("Report Bad Bar"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AbstractChart series = chart.getChart();
		ChartPopupMenu menu = menuOf(e.getSource());
		if (series == null || menu == null) {
			return;
		}
		PriceBar bar = barAt(series, menu.getPointX());
		if (bar == null) {
			return;
		}
		if (id.equals("id_edit_bar")) {
			// the dialog writes the edited prices into the bar itself
			new ChartDataDialog(bar, series.getSymbol(), series.getTickSize()).showPopupOnTop(chart, true);
			chart.repaintChart();
			return;
		}
		String contract = series.getSymbolInfo().getSymbol();
		ClipboardCopier copier = new ClipboardCopier();
		if (id.equals("id_all_fields")) {
			for (String field : ALL_FIELDS) {
				addField(copier, contract, series, bar, field);
			}
		} else {
			addField(copier, contract, series, bar, id);
		}
		copier.copyToClipboard();
	}

	private static void addField(ClipboardCopier copier, String contract, AbstractChart series, PriceBar bar,
			String field) {
		String text = fieldText(series, bar, field);
		if (text != null) {
			copier.addEntry(contract, Messages.getMessage("Charts", field), "'" + field + "'", text);
		}
	}

	/** The text of one field of the bar, or null for a field the copy menu does not know. */
	private static String fieldText(AbstractChart series, PriceBar bar, String field) {
		switch (field) {
			case "id_open": return String.valueOf(series.getOpenValue(bar));
			case "id_high": return String.valueOf(series.getHighValue(bar));
			case "id_low": return String.valueOf(series.getLowValue(bar));
			case "id_last": return String.valueOf(series.getCloseValue(bar));
			case "Volume": return String.valueOf(bar.volume);
			case "id_open_interest": return String.valueOf(bar.openInterest);
			case "id_previous_settlement": return String.valueOf(bar.prevSettlement);
			case "id_timestamp":
				return DateFormat.getDateTimeInstance().format(new Date(series.getPointTime(bar)));
			default: return null;
		}
	}

	/** The bar drawn at x, or null when there is none. */
	PriceBar barAt(AbstractChart series, int x) {
		if (x < 0) {
			return null;
		}
		int index = chart.getSizeProvider().xToIndex(x);
		SeriesAccessor bars = series.getStartTime();
		if (index < 0 || index >= bars.size()) {
			return null;
		}
		Object item = bars.itemAt(index);
		return item instanceof PriceBar ? (PriceBar) item : null;
	}

	/** The copy menu the chosen item belongs to, found through its submenus. */
	static ChartPopupMenu menuOf(Object source) {
		Component c = source instanceof Component ? (Component) source : null;
		while (c != null && !(c instanceof ChartPopupMenu)) {
			c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : c.getParent();
		}
		return (ChartPopupMenu) c;
	}
}
