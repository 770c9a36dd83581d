/*
 * Popup that shows the triggered-alerts history in a sortable, filterable table, with a status
 * line above and an Ok button below. The constructor builds the column model, the filter model,
 * the TimerTask table data and the table in dependency order, each taking the ones built before
 * it, and then lays them out. Alerts reach the table through showAlert, which moves to the Swing
 * event thread when needed before handing the list to the TimerTask. Font changes resize the whole
 * dialog in proportion to the font size.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.collections.ObjectListView;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class AlertHistoryDialog extends PopupContent {
	private AlertHistoryTableModel historyModel;
	private AlertColumnModel columnModel;
	private TimerTask alertTableModel;
	private AlertHistoryTable table;
	private JScrollPane scrollPane;
	private OkPane buttons;
	private JLabel statusLabel;
	final TriggeredAlertsHistory owner;

	AlertHistoryDialog(final TriggeredAlertsHistory history) 
	{
		super();
		Objects.requireNonNull(history);
		this.owner=history;
		setTitle("ARM - "+"Triggered Alerts History");
		columnModel=new AlertColumnModel(history);
		historyModel=new AlertHistoryTableModel(history, columnModel);
		alertTableModel=new TimerTask(history, history.definitions, columnModel, historyModel);
		table=new AlertHistoryTable(history, alertTableModel, historyModel);
		buttons=new OkPane(BoxLayout.X_AXIS, 10);
		buttons.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		buttons.addListener(getActionListener());
		statusLabel=new JLabel();
		buildLayout();
		setResizable(false);
	}
	
	
	@Override
	public void destroy() 
	{
		// Teardown is skipped whenever canClose returns true; the same check also gates showAlert
		// and the Ok command.
		if(canClose()) return;
		if(buttons!=null) {
			buttons.removeListener(getActionListener());
			buttons.destroy();
		}
		if(table!=null) table.dispose();
		// Clearing this makes hasAlerts return false from here on instead of reaching a disposed
		// model.
		alertTableModel=null;
		super.destroy();
	}
	
	@Override
	protected void beforeShow() 
	{
		fitToScreen();
		super.beforeShow();
	}

	private void buildLayout() {
		scrollPane=new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(5,5,5,5), 
			BorderFactory.createLineBorder(Color.DARK_GRAY)));
		final JPanel statusPanel=new JPanel();
		statusPanel.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
		statusPanel.add(Box.createHorizontalGlue());
		statusPanel.add(statusLabel);
		statusPanel.add(Box.createHorizontalStrut(5));
		setLayout(new BorderLayout(5,5));
		add(statusPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// applyFont runs last, so the buttons, table and status label all exist when their fonts
		// and sizes are set.
		applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
	}
	
	public void showAlert(final ObjectListView list) {
		if(canClose()) return;
		if(list==null) return;
		addAlert(list);
	}
	
	public void setStatus(final String text) {
		statusLabel.setText(text);
	}
	
	private void addAlert(final ObjectListView list) {
		// Off the event thread, the same list is wrapped in an AddAlertsTask and dispatched
		// through SwingUtils rather than touching the table data directly.
		if(!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeNowOrLater(new AddAlertsTask(this, list));
			return;
		}
		alertTableModel.addAlerts(list);
	}
	
	@Override
	protected void onCommand(final String command) 
	{
		// Ok hides the popup, but every command, Ok included, is still passed on to the base
		// handler.
		if(command.equals("Ok")) {
			if(canClose()) return;
			hidePopup();
		}
		super.onCommand(command);
	}

	public boolean hasAlerts() {
		return alertTableModel!=null&&alertTableModel.hasAlerts(); 
	}

	public void applyFont(final Font font) 
	{
		if(font==null) return;
		setFont(font);
		if(buttons!=null) buttons.setControlFont("Ok", font);
		if(table!=null) table.setFont(font);
		if(statusLabel!=null) statusLabel.setFont(font);
		updateSize();
	}

	private void updateSize() {
		final Font font=getFont();
		if(font==null) return;
		// Sizes scale against a 12-point font and never shrink: a 15-point font gives factor 1.25
		// and a size of 1100 x 625, while a 10-point font keeps 880 x 500.
		final float factor=font.getSize()/12f;
		final float correction=Math.max(1f, factor);
		setSize2(new Dimension((int)(correction*880), (int)(correction*500)));
		final FontMetrics metric=getFontMetrics(font);
		// The Ok button is nine widths of W wide and at least 20 pixels tall; for example, a
		// 16-pixel line height gives 31.
		final int okButtonWidth=metric.stringWidth("W")*9;
		final int buttonHeight=Math.max(20, metric.getHeight()+15);
		buttons.setControlSize("Ok", okButtonWidth, buttonHeight);
		final Container window=getTopLevelAncestor();
		// Repacks the hosting dialog so the new sizes take effect; when the content is not inside
		// a JDialog, only the sizes are set.
		if(window instanceof JDialog) ((JDialog)window).pack();
	}
}
