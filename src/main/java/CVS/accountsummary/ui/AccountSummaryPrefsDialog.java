package CVS.accountsummary.ui;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.accountsummary.model.AccountSummarySettings;
import CVS.accountsummary.model.PieChart;
import CVS.accountsummary.model.TemplateRegistry;
import CVS.accountsummary.sliceeditor.PieEditorDialog;
import CVS.collections.ObjectListView;
import CVS.order.FeedSource;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Preferences of the account summary: one cell per pie chart of a copy of the settings; a click
 * on a cell opens the pie editor for that chart. Ok keeps the edited copy for getResult.
 */
public class AccountSummaryPrefsDialog extends PopupContent implements PieEditorHost {

	/**
	 * Cells per row of the chart grid.
	 */
	private static final int COLUMNS = 3;

	private TemplateRegistry templates;
	private FeedSource feedSource;
	private AccountSummarySettings result;
	private PieSelectionTable table;
	private OkCancelPane buttons;
	private boolean okPressed;

	/**
	 * The settings are copied, so the caller's settings change only through getResult after Ok.
	 */
	public AccountSummaryPrefsDialog(TemplateRegistry templates, AccountSummarySettings settings,
			FeedSource feedSource) {
		this.templates = templates;
		this.feedSource = feedSource;
		this.result = settings.copy();

		buttons = new OkCancelPane();
		buttons.addListener(getActionListener());

		ObjectListView charts = result.getPieCharts();
		table = new PieSelectionTable(this, COLUMNS, charts.size());
		for (int i = 0; i < charts.size(); i++) {
			table.setValueAt(((PieChart) charts.get(i)).getTitle(), i / COLUMNS, i % COLUMNS);
		}

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setLayout(new BorderLayout(0, 10));
		add(table, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}
		super.dispose();
		if (buttons != null) {
			buttons.removeListener(getActionListener());
			buttons.dispose();
			buttons = null;
		}
		if (table != null) {
			table.release();
			table = null;
		}
		templates = null;
	}

	/**
	 * Same as dispose; the account summary module ends the dialog through this name.
	 */
	public void destroy() {
		dispose();
	}

	/**
	 * False until Ok is pressed; Cancel or a plain close keep it false.
	 */
	public boolean isOkPressed() {
		return okPressed;
	}

	/**
	 * The edited copy of the settings.
	 */
	public AccountSummarySettings getResult() {
		return result;
	}

	@Override
	protected void onCommand(final String command) {
		if ("Ok".equals(command)) {
			okPressed = true;
			requestClose();
		} else if ("Cancel".equals(command)) {
			okPressed = false;
			requestClose();
		} else {
			super.onCommand(command);
		}
	}

	@Override
	public Color getHighlightColor() {
		return getForeground();
	}

	@Override
	public Color getBaseColor() {
		return getBackground();
	}

	@Override
	public void onCellSelected(final int index) {
		if (table != null) {
			table.setSelectedCell(index);
		}
	}

	/**
	 * Opens the pie editor for the chart of the cell; a confirmed edit is written into that chart
	 * of the copy.
	 */
	@Override
	public void onCellReleased(final int index) {
		ObjectListView charts = result.getPieCharts();
		if (index < 0 || index >= charts.size()) {
			return;
		}
		PieChart chart = (PieChart) charts.get(index);
		PieEditorDialog editor = new PieEditorDialog(templates, chart, feedSource, this);
		try {
			editor.showDialog(this, true);
			if (editor.isConfirmed()) {
				editor.setChart(chart);
				if (table != null) {
					table.setValueAt(chart.getTitle(), index / COLUMNS, index % COLUMNS);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Account Summary - edit pie chart");
		} finally {
			editor.dispose();
		}
	}
}
