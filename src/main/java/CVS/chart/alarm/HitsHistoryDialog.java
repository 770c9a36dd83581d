/*
 * Popup that lists when a chart alarm was hit. The constructor fills hits from the alarm's queue
 * of trigger entries, and the table model reads its rows from hits. It then builds the table, the
 * summary panel and the OK bar.
 */
package CVS.chart.alarm;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class HitsHistoryDialog extends PopupContent {
	private HitsHistoryTableModel tableModel;
	private HitsHistoryTable table;
	/**
	 * <code>AlarmTrigger</code> objects
	 */
	ObjectList hits;
	private AlarmSummaryPanel infoPanel;
	String alarmName;
	private OkPane buttonBar;
	Font font;
	FontMetrics fontMetrics;
	
	public HitsHistoryDialog(ChartAlarm alarm) {
		setTitle(Messages.getMessage("General", "Hits History"));
		// Font and metrics must be set before the table is built, because its constructor reads
		// both for its font and row height.
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		fontMetrics = FallbackFont.getMetrics(font);
		alarmName = alarm.getDescription();
		buttonBar = new OkPane(BoxLayout.X_AXIS);
		buttonBar.setListener(getActionListener());
		hits = new ObjectList();
		ObjectListView queue = alarm.getQueue();
		// The table shows the entries held in hits, which are filled from the queue only once,
		// here.
		hits.addAll(queue);
		tableModel = new HitsHistoryTableModel(this);
		table = new HitsHistoryTable(this, tableModel);
		// The table adopts the model's column model, which holds the single timestamp column.
		table.setColumnModel(tableModel.getColumnModel());
		infoPanel = new AlarmSummaryPanel(alarm);
		buildUi();
	}

	@Override
	protected void onCommand(String command) {
		if (command.equals("Ok")) {
			// Stopping an open edit first hands its value to the model before the dialog closes.
			if (table.getCellEditor() != null) {
				table.getCellEditor().stopCellEditing();
				tableModel.fireTableDataChanged();
			}
			handleClose();
		}
		else
			super.onCommand(command);
	}
	
	@Override
	public void destroy() {
		if (canClose())
			return;
		if (hits != null) {
			hits.clear();
			hits.release();
		}
		buttonBar.removeListener(getActionListener());
		buttonBar.destroy();
		tableModel.dispose();
		super.destroy();
	}

	/**
	 * Create dialog contents
	 */
	private void buildUi() {
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BorderLayout(5, 5));
		JScrollPane scrollPane = new JScrollPane(table, 
											ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
											ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Height grows with font size: a 12-point font gives 6*12+200 = 272 pixels, while the
		// width stays fixed at 300.
		Dimension dim = new Dimension(300, 6 * font.getSize() + 200);
		scrollPane.setPreferredSize(dim);
		scrollPane.setMinimumSize(dim);
		// Label width floor is 10*12+150 = 270 for a 12-point font, applied only when the panel
		// prefers less than that.
		int width = 10 * font.getSize() + 150;
		if (infoPanel.getPreferredSize().width < width) {
			infoPanel.setLabelWidth(width);
		}
		panel.add(infoPanel, BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
		panel.add(buttonBar, BorderLayout.SOUTH);
		add(panel);
	}
}
