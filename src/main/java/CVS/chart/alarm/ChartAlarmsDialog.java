/*
 * Builds a window that lists the alarms of one chart series, with buttons to add, remove, edit,
 * view hit history, manage emails and close. Button and Escape-key commands arrive in
 * actionPerformed, which turns them into dialogs or calls on the shared ChartAlarmsManager.
 * DialogAlarmListener's handlers insert, remove or replace rows in the embedded AlarmTable, so the
 * dialog itself changes no rows when acting. RowSelectionHandler keeps the remove, edit and
 * hits-log buttons in step with the table selection. dispose removes both listeners and disposes
 * the table and the keyboard bindings.
 */
package CVS.chart.alarm;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.alarms.AlarmPanel;
import CVS.alarms.EmailPanel;
import CVS.alarms.EmailNotification;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.chart.ChartPanelModel;
import CVS.chart.SeriesDescriptor;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;
import CVS.workspace.WorkspaceDesktop;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class ChartAlarmsDialog extends PopupContent implements StringActionListener {
    /**
     * Price symbol passed to every alarm dialog opened from here.
     */
    private char pfi;
    private String sourceName;
    /**
     * Short name of the chart series. It sets the title, selects which stored alarms to load and
     * decides which added alarms belong in this table. It is package-visible for
     * DialogAlarmListener.
     */
    String chartName;
    /**
     * Filled from the constructor's list; its view is passed to each alarm dialog.
     */
    private ObjectList alarmHolder;
    private AlarmTable alarmTable;
    private BevelButton addButton;
    /**
     * These buttons are package-visible so RowSelectionHandler can enable and disable them.
     */
    BevelButton removeButton;
    BevelButton editButton;
    BevelButton hitsLogButton;
    private BevelButton emailsButton;
    private BevelButton closeButton;
    /**
     * Package-visible for SaveAlarmTask, which adds alarms through it.
     */
    ChartAlarmsManager alarmManager;
    private KeyboardManager footerBar;
    private ComponentPanel buttonPanel;
    /**
     * Natural widths of the six buttons in panel order, refilled on each font change.
     */
    private int[] columnWidths;
    private DialogAlarmListener dialogAlarmListener;
    private RowSelectionHandler rowSelectionHandler;

    public ChartAlarmsDialog(char pfi, WorkspaceDesktop desktop, ChartPanelModel chartPanelModel, SeriesDescriptor entry, ObjectList objectList) {
        this.sourceName = chartPanelModel.getName();
        this.chartName = entry.getShortName();
        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append("Alarms for ");
        titleBuilder.append(this.chartName);
        this.setTitle(titleBuilder.toString());
        this.setResizable(true);
        this.pfi = pfi;
        this.alarmHolder = new ObjectList();
        this.alarmHolder.addAll(objectList.getView());
        this.footerBar = new KeyboardManager(this);
        // Escape fires the same "Close" command as the close button.
        this.footerBar.registerAction(new KeyActionDescriptor("Close", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.footerBar.addActionListener(this);
        // Built without tracking all alarms, so this table gets rows only through this dialog and
        // its DialogAlarmListener.
        this.alarmTable = new AlarmTable(false, false);
        // Registered before buildContent creates the buttons, which is why the handler checks each
        // button for null.
        this.rowSelectionHandler = new RowSelectionHandler(this);
        this.alarmTable.addHitsListener(this.rowSelectionHandler);
        this.dialogAlarmListener = new DialogAlarmListener(this);
        // Must be set before buildContent, which reads the stored alarms from it.
        this.alarmManager = ChartAlarmsManager.getInstance();
        this.alarmManager.addAlarmListener(this.dialogAlarmListener);
        this.buildContent();
    }

    @Override
    public void dispose() {
        // Returns without releasing anything when canClose() reports true.
        if (this.canClose()) {
            return;
        }
        // Listeners are removed before the table is disposed, so no manager callback reaches the
        // disposed table through this dialog.
        this.alarmManager.removeAlarmListener(this.dialogAlarmListener);
        this.alarmTable.removeHitsListener(this.rowSelectionHandler);
        this.rowSelectionHandler = null;
        this.alarmTable.dispose();
        this.footerBar.release();
        super.dispose();
    }

    @Override
    protected void beforeShow() {
        super.beforeShow();
        this.fitToScreen();
    }

    /**
     * Lays out the table above a centred row of buttons and sizes everything for the default plain
     * font. It then fills the table with the alarms already stored for this chart.
     */
    private void buildContent() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        ComponentPanel componentPanel = new ComponentPanel();
        componentPanel.setLayout(new BorderLayout());
        componentPanel.add(this.alarmTable);
        this.buttonPanel = new ComponentPanel();
        this.columnWidths = new int[6];
        this.addButton = new BevelButton("Add Alarm");
        this.addButton.setUI(StyledButtonUI.createRegular());
        // setText replaces the shown label with the localized text from the "General" messages.
        this.addButton.setText(Messages.getMessage("General", "Add Alarm"));
        this.addButton.addFireListener(this);
        this.addButton.setEnabled(true);
        this.removeButton = new BevelButton("Remove Alarm");
        this.removeButton.setUI(StyledButtonUI.createRegular());
        this.removeButton.setText(Messages.getMessage("General", "Remove Alarm"));
        this.removeButton.addFireListener(this);
        this.removeButton.setEnabled(true);
        this.editButton = new BevelButton("Edit Alarm");
        this.editButton.setUI(StyledButtonUI.createRegular());
        this.editButton.setText(Messages.getMessage("General", "Edit Alarm"));
        this.editButton.addFireListener(this);
        this.editButton.setEnabled(true);
        this.hitsLogButton = new BevelButton("Hits Log");
        this.hitsLogButton.setUI(StyledButtonUI.createRegular());
        this.hitsLogButton.setText(Messages.getMessage("General", "Hits Log"));
        this.hitsLogButton.addFireListener(this);
        this.hitsLogButton.setEnabled(true);
        this.emailsButton = new BevelButton("Emails");
        this.emailsButton.setUI(StyledButtonUI.createRegular());
        this.emailsButton.setText(Messages.getMessage("General", "Emails"));
        this.emailsButton.addFireListener(this);
        this.emailsButton.setEnabled(true);
        this.closeButton = new BevelButton("Close");
        this.closeButton.setUI(StyledButtonUI.createRegular());
        this.closeButton.setText(Messages.getMessage("General", "Close"));
        this.closeButton.addFireListener(this);
        this.closeButton.setEnabled(true);
        this.buttonPanel.setLayout(new BoxLayout(this.buttonPanel, BoxLayout.X_AXIS));
        // Glue before, between and after the buttons spreads spare width evenly, and 5-pixel
        // struts keep a minimum gap.
        this.buttonPanel.add(Box.createHorizontalGlue());
        this.buttonPanel.add(this.addButton);
        this.buttonPanel.add(Box.createHorizontalStrut(5));
        this.buttonPanel.add(Box.createHorizontalGlue());
        this.buttonPanel.add(this.removeButton);
        this.buttonPanel.add(Box.createHorizontalStrut(5));
        this.buttonPanel.add(Box.createHorizontalGlue());
        this.buttonPanel.add(this.editButton);
        this.buttonPanel.add(Box.createHorizontalStrut(5));
        this.buttonPanel.add(Box.createHorizontalGlue());
        this.buttonPanel.add(this.hitsLogButton);
        this.buttonPanel.add(Box.createHorizontalStrut(5));
        this.buttonPanel.add(Box.createHorizontalGlue());
        this.buttonPanel.add(this.emailsButton);
        this.buttonPanel.add(Box.createHorizontalStrut(5));
        this.buttonPanel.add(Box.createHorizontalGlue());
        this.buttonPanel.add(this.closeButton);
        this.buttonPanel.add(Box.createHorizontalGlue());
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(componentPanel);
        this.add(Box.createVerticalGlue());
        this.add(this.buttonPanel);
        this.add(Box.createVerticalStrut(5));
        this.add(Box.createVerticalGlue());
        // Called only after the buttons exist, since applyFont sets their fonts and sizes.
        this.updateFont(font);
        // Each stored alarm goes through onAlarmAdded, which inserts at row 0, so the table shows
        // them in reverse list order.
        ObjectList alarms = this.alarmManager.getAlarmsByName(this.chartName);
        try {
            if (alarms != null) {
                for (ChartAlarm chartAlarm : (Iterable<ChartAlarm>) alarms) {
                    this.onAlarmAdded(chartAlarm);
                }
            }
        }
        catch (Throwable throwable) {
            // A failure while loading is reported, and the dialog keeps whatever rows were already
            // added.
            ErrorReporter.report(throwable, this.getClass(), "build chart alarms dialog content pane");
        }
        // If the alarm panel is muted, the table starts with every alarm muted.
        boolean muted = AlarmPanel.getInstance().isMuted();
        if (muted) {
            this.setTableBusy(muted);
        }
    }

    /**
     * Applies the font to the table and a bold version to all six buttons, then gives every button
     * the same fixed size. The width is the widest natural width, at least 70; the height is the
     * font height plus 3, at least 25. For example, widths 60, 85, 70, 65, 55, 50 with a font
     * height of 16 give 85 by 25, and a height of 24 gives 85 by 27.
     */
    public void applyFont(Font font) {
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        this.alarmTable.updateFont(font);
        Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        this.addButton.setFont(boldFont);
        this.columnWidths[0] = this.addButton.getNaturalWidth();
        this.removeButton.setFont(boldFont);
        this.columnWidths[1] = this.removeButton.getNaturalWidth();
        this.editButton.setFont(boldFont);
        this.columnWidths[2] = this.editButton.getNaturalWidth();
        this.hitsLogButton.setFont(boldFont);
        this.columnWidths[3] = this.hitsLogButton.getNaturalWidth();
        this.emailsButton.setFont(boldFont);
        this.columnWidths[4] = this.emailsButton.getNaturalWidth();
        this.closeButton.setFont(boldFont);
        this.columnWidths[5] = this.closeButton.getNaturalWidth();
        // All buttons share the widest natural width, at least 70 pixels.
        int buttonWidth = MathUtil.maxOf(new int[]{MathUtil.maxOf(this.columnWidths), 70});
        int buttonHeight = Math.max(fontMetrics.getHeight() + 3, 25);
        Dimension dimension = new Dimension(buttonWidth, buttonHeight);
        this.addButton.setFixedSize(dimension);
        this.removeButton.setFixedSize(dimension);
        this.editButton.setFixedSize(dimension);
        this.hitsLogButton.setFixedSize(dimension);
        this.emailsButton.setFixedSize(dimension);
        this.closeButton.setFixedSize(dimension);
    }

    public void updateFont(Font font) {
        this.applyFont(font);
        // Passes the button panel's preferred width plus 300, and 20 times the font size plus 150.
        // For example, a 480-pixel panel and a 12-point font give 780 and 390.
        this.moveBy(this.buttonPanel.getPreferredSize().width + 300, font.getSize() * 20 + 150);
        this.onAction();
    }

    @Override
    public void actionPerformed(String command) {
        if (command.equals("Add Alarm")) {
            this.addNewAlarm();
        } else if (command.equals("Remove Alarm")) {
            this.removeSelectedAlarm();
        } else if (command.equals("Edit Alarm")) {
            ChartAlarm chartAlarm;
            int selectedRow = this.alarmTable.getSelectedRow();
            if (selectedRow > -1 && (chartAlarm = (ChartAlarm)this.alarmTable.getAlarm(selectedRow)) != null) {
                this.editAlarm(chartAlarm);
            }
        } else if (command.equals("Hits Log")) {
            int selectedRow = this.alarmTable.getSelectedRow();
            if (selectedRow >= 0) {
                ChartAlarm chartAlarm = (ChartAlarm)this.alarmTable.getAlarm(selectedRow);
                if (chartAlarm != null) {
                    HitsHistoryDialog hitsHistoryDialog = new HitsHistoryDialog(chartAlarm);
                    hitsHistoryDialog.showPopupFlags(this.getTopLevelAncestor(), true);
                }
            }
        } else if (command.equals("Emails")) {
            new EmailPanel().showPopupFlags(this.getTopLevelAncestor(), true);
        } else if (command.equals("Close")) {
            this.handleClose();
        }
    }

    /**
     * Follows the same flow as AlarmTable.editAlarmRow, but passes this dialog's price symbol,
     * chart name and alarm list. On accept, the table asks the manager to replace the alarm; the
     * row itself is updated through DialogAlarmListener.replaceAlarm.
     */
    private void editAlarm(ChartAlarm chartAlarm) {
        if (chartAlarm == null || !(chartAlarm instanceof ChartAlarm)) {
            return;
        }
        AlarmDialog alarmDialog = new AlarmDialog(chartAlarm, AlarmType.CHART_ALARM, this.pfi, this.chartName, this.alarmHolder.getView());
        boolean wasEnabled = chartAlarm.isEnabled();
        // Deselected while editing and restored only on cancel, since an accepted edit replaces
        // the alarm.
        if (wasEnabled) {
            chartAlarm.setSelected(false);
        }
        alarmDialog.showPopupFlags(this, true);
        if (alarmDialog.isAccepted()) {
            ChartAlarm editedAlarm = (ChartAlarm)alarmDialog.getAlarm();
            this.alarmTable.updateAlarm(chartAlarm, editedAlarm);
        } else if (wasEnabled) {
            chartAlarm.setSelected(true);
        }
        alarmDialog.dispose();
    }

    /**
     * Opens an empty alarm dialog. On accept, SaveAlarmTask hands the new alarm to the manager
     * through SwingUtils.runLargeOperation. The row is added when DialogAlarmListener.addAlarm2
     * sees a matching chart name.
     */
    private void addNewAlarm() {
        AlarmDialog alarmDialog = new AlarmDialog(null, AlarmType.CHART_ALARM, this.pfi, this.chartName, this.alarmHolder.getView());
        alarmDialog.showPopupFlags(this, true);
        if (alarmDialog.isAccepted()) {
            SaveAlarmTask saveAlarmTask = new SaveAlarmTask(this, alarmDialog);
            SwingUtils.runLargeOperation(saveAlarmTask);
        }
        alarmDialog.dispose();
    }

    private void removeSelectedAlarm() {
        // The table asks the manager to remove the selected alarm, and the row goes away through
        // DialogAlarmListener.removeAlarm2.
        this.alarmTable.onAlarmsChanged();
    }

    /**
     * Removes the given alarm's row through AlarmTable.removeAlarmRow, which also moves the
     * selection up one row.
     */
    public void addAlarmRow(ChartAlarm chartAlarm) {
        this.alarmTable.removeAlarmRow(chartAlarm);
    }

    /**
     * Case-sensitive match on the chart name; a matching alarm goes to the top row, and others are
     * ignored.
     */
    public void onAlarmAdded(ChartAlarm chartAlarm) {
        if (this.chartName.equals(chartAlarm.getDescription())) {
            this.alarmTable.insertAlarm(chartAlarm, 0);
        }
    }

    /**
     * Passes both alarms to the table's replaceAlarm as notifications.
     */
    public void replaceAlarmRow(ChartAlarm chartAlarm, ChartAlarm replacement) {
        this.alarmTable.replaceAlarm((EmailNotification)chartAlarm, (EmailNotification)replacement);
    }

    /**
     * This setter and setTableBusy do the same thing: the argument is the muted state applied to
     * every row.
     */
    public void setTableEnabled(boolean muted) {
        this.alarmTable.setAllMuted(muted);
    }

    public void setTableBusy(boolean muted) {
        this.alarmTable.setAllMuted(muted);
    }
}
