/*
 * Popup dialog in which the user picks the trade source for tick-by-tick playback: the server, or
 * an Excel file chosen through a file chooser. Every control sends its command to onCommand
 * through the popup's shared action listener. Both radio buttons send "data_source" and switch the
 * help text. The search button opens the chooser and fills the read-only path field, and Ok or
 * Cancel record the outcome and request closing. Callers then read isConfirmed and getSelection,
 * which keep whatever the last Ok or Cancel left in them.
 */
package CVS.chart;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;

import org.apache.commons.io.FilenameUtils;

class DataSourcePanel extends CVS.ComponentsV2.PopupContent {

    private final OkCancelPane buttonBar;
    private final CVS.ComponentsV2.RadioButton serverSourceButton;
    private final CVS.ComponentsV2.RadioButton excelSourceButton;
    private final CVS.ComponentsV2.editors.EditorField filePathField;
    private final CVS.ComponentsV2.buttons.IconButton fileSearchField;

    /**
     * Set true as soon as Ok is pressed and false by Cancel.
     */
    private boolean confirmed;
    /**
     * Built only when Ok passes validation; Cancel resets it to null.
     */
    private DataSource3 selection;

    private final DataSourceHelpPanel excelHelpPanel;

    public DataSourcePanel(DataSource3 source) {

        setTitle(CVS.i18n.Messages.getMessage("Charts", "id_tbt_dsd_title"));

        buttonBar = new OkCancelPane(BoxLayout.X_AXIS, 5);

        // Both radio buttons carry the same command name, so onCommand handles either one in the
        // "data_source" case and checks which one is selected.
        serverSourceButton = new CVS.ComponentsV2.RadioButton(
                "data_source",
                CVS.i18n.Messages.getMessage("Charts", "id_tbt_dsd_server"));
        excelSourceButton = new CVS.ComponentsV2.RadioButton(
                "data_source",
                CVS.i18n.Messages.getMessage("Charts", "id_tbt_dsd_excel"));

        CVS.ComponentsV2.RadioGroup radioGroup = new CVS.ComponentsV2.RadioGroup();
        radioGroup.addRadio(serverSourceButton);
        radioGroup.addRadio(excelSourceButton);

        // Read-only, so the path can come only from the initial source or from the file chooser.
        filePathField = new CVS.ComponentsV2.editors.EditorField("");
        filePathField.setWidth(200);
        filePathField.setEditable(false);

        fileSearchField = new CVS.ComponentsV2.buttons.IconButton("id_file_search", CVS.IconLoader.loadIcon("Search News"));
        fileSearchField.setFixedSize(20, 20);

        // All four controls report to the same listener, which routes their commands to onCommand.
        buttonBar.addListener(getActionListener());
        serverSourceButton.addActionListener(getActionListener());
        excelSourceButton.addActionListener(getActionListener());
        fileSearchField.addFireListener(getActionListener());

        excelHelpPanel = new DataSourceHelpPanel();

        CVS.ComponentsV2.ProgressBanner header = new CVS.ComponentsV2.ProgressBanner(
                CVS.i18n.Messages.getMessage("Charts", "id_tbt_dsd_header"));

        CVS.ComponentsV2.ComponentPanel messagePanel = new CVS.ComponentsV2.ComponentPanel();
        messagePanel.setLayout(new GridLayout(1, 1));
        messagePanel.add(new CVS.ComponentsV2.AutoSizeLabel(
                CVS.i18n.Messages.getMessage("Charts", "id_tbt_dsd_message")));
        messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        messagePanel.setBackground(Color.WHITE);

        CVS.ComponentsV2.ComponentPanel rowPanel = new CVS.ComponentsV2.ComponentPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(serverSourceButton);
        rowPanel.add(excelSourceButton);
        rowPanel.add(filePathField);
        rowPanel.add(fileSearchField);
        serverSourceButton.setBackground(Color.WHITE);
        excelSourceButton.setBackground(Color.WHITE);
        rowPanel.setBackground(Color.WHITE);

        CVS.ComponentsV2.ComponentPanel mainPanel = new CVS.ComponentsV2.ComponentPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(new CVS.ComponentsV2.ToolsBarSeparator());
        mainPanel.add(messagePanel);
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(rowPanel);
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(new CVS.ComponentsV2.ToolsBarSeparator());
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(excelHelpPanel);
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(new CVS.ComponentsV2.ToolsBarSeparator());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        mainPanel.setBackground(Color.WHITE);

        setLayout(new BorderLayout());

        add(header, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        // Preselects the given source's type and path; with no source the server option is the
        // default and the path stays empty.
        if (source != null) {
            if (source.isExcel()) {
                excelSourceButton.setSelected(true);
            } else {
                serverSourceButton.setSelected(true);
            }
            if (source.getFile() != null) {
                filePathField.setText(source.getFile().getAbsolutePath());
            }
        } else {
            serverSourceButton.setSelected(true);
        }
    }

    @Override
    public void destroy() {
        if (canClose()) return;

        // Listeners are removed before the controls are disposed, so the disposed controls no
        // longer hold the shared listener.
        buttonBar.removeListener(getActionListener());
        serverSourceButton.removeActionListener(getActionListener());
        excelSourceButton.removeActionListener(getActionListener());
        fileSearchField.removeFireListener(getActionListener());

        excelHelpPanel.destroy();
        fileSearchField.dispose();
        filePathField.dispose();
        serverSourceButton.dispose();
        excelSourceButton.dispose();
        buttonBar.destroy();

        super.destroy();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public DataSource3 getSelection() {
        return selection;
    }

    /**
     * Returns the field's path only if it names an existing file or folder, otherwise null. An
     * empty field gives new File(""), which does not exist, so the result is null. If
     * FilenameUtils cannot normalize the path it returns null, the File constructor then throws,
     * and the catch turns that into null as well.
     */
    private File readFilePath() {
        try {
            String path = filePathField.getText();
            if (path == null) return null;
            path = FilenameUtils.normalize(path);
            File file = new File(path);
            return file.exists() ? file : null;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Writes the absolute path, or clears the field when given null.
     */
    private void setFile(File file) {
        filePathField.setText(file != null ? file.getAbsolutePath() : "");
    }

    @Override
    protected void onCommand(String comms) {

        switch (comms) {
            case "Ok":
                confirmed = true;
                // An Excel source needs an existing file; when it is missing, an error popup is
                // shown and the dialog stays open with no selection built.
                boolean excel = excelSourceButton.isSelected();
                File file = readFilePath();
                if (excel && file == null) {
                    MessageWindow w = new MessageWindow(
                            CVS.i18n.Messages.getMessage("Charts", "id_tbt_dsd_err_no_file"),
                            MessageWindow.errorLevel);
                    w.showPopupTitled(this,
                            CVS.i18n.Messages.getMessage("Charts", "id_tbt_dsd_err_title"), true);
                    w.destroy();
                    return;
                }
                // For the server source the file is whatever readFilePath returned, possibly null.
                selection = new DataSourceChoice(excel, file);
                requestClose();
                break;

            case "Cancel":

                confirmed = false;
                selection = null;
                requestClose();
                break;

            case "id_file_search":
                readFilePath();

                DataSourceFileFilter filter = new DataSourceFileFilter(this);
                // The chooser reopens in the last folder saved under the "TickByTickPlayback" key,
                // and an approved choice stores its parent folder under that key for next time.
                String lastFolder = CVS.util.FileUtils2.getLastFolderPath("TickByTickPlayback");
                JFileChooser fileChooser = new JFileChooser();
                if (lastFolder != null) {
                    fileChooser.setCurrentDirectory(new File(lastFolder));
                }
                fileChooser.setFileFilter(filter);

                if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    CVS.util.FileUtils2.saveLastFolderPath(selectedFile.getParent(), "TickByTickPlayback");
                    setFile(selectedFile);
                }

                break;

            // Switches the help text to match the radio button that is now selected.
            case "data_source":
                if (excelSourceButton.isSelected()) {
                    excelHelpPanel.showExcelHelp();
                } else if (serverSourceButton.isSelected()) {
                    excelHelpPanel.showServerHelp();
                }
                break;
        }
    }

}
