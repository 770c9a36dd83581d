/*
 * Shows the log folders found beside the current log directory and lists the files of the selected
 * folder. It takes a comment and uploads the chosen files as one zip. Dated folders appear under a
 * reordered name built by friendlyLogName, and each lookup maps that name back with actualLogName;
 * OA_Archive is shown with a space and mapped back by restoring the underscore. uploadLogs gathers
 * the selected files, the comment file, a crash archive of the folder and an optional KC zip, and
 * finishUpload passes them to the shared UploadJob and reports the result.
 */
package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.collections.ObjectList;
import CVS.crashreport.CrashArchiver;
import CVS.crashreport.DirectoryZipper;
import CVS.crashreport.EventHub;
import CVS.crashreport.FtpSettings;
import CVS.crashreport.FtpSettingsPanel;
import CVS.crashreport.LogTarget;
import CVS.crashreport.MessageDialogs;
import CVS.crashreport.PreviewCallbacks;
import CVS.crashreport.UploadJob;
import CVS.crashreport.UploadProgress;
import CVS.crashreport.UploadState;
import CVS.i18n.Messages;
import CVS.quotes.ServerAPI;
import CVS.util.ConsoleLogger;
import CVS.util.DateTime;
import CVS.util.DeadlockDumper;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.PathEscaper;
import CVS.util.Sorter;
import CVS.util.StringSplitter;
import CVS.util.SwingUtils;
import CVS.util.Timestamps;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * Lets the user pick a log folder and its files, add a comment and upload them as a zip.
 */
public class UploadLogsDialog extends PopupContent implements PreviewCallbacks {
	/**
	 * Holds the yes, no and cancel buttons
	 */
	private YesNoCancelPane buttonBar;

	/**
	 * JList with the log folders
	 */
	JList folderList;

	/**
	 * JList with the files of the currently selected folder
	 */
	private JList fileList;

	/**
	 * Uploads the zipped logs
	 */
	private UploadJob uploader;

	/**
	 * Holds the user's text, which uploadLogs writes to description.txt in the current log
	 * directory when it is not empty.
	 */
	private JTextArea commentArea;

	/**
	 * Owner of the success and failure dialogs that finishUpload shows.
	 */
	private Component parentComponent;

	/**
	 * Kept so that destroy can remove the same listener instance that the constructor registered.
	 */
	private FolderSelectionListener folderSelectionListener;

	/**
	 * Message sink given to the UploadJob and released in destroy.
	 */
	private UploadLogsMessenger messenger;

	private UploadLogsCellRenderer cellRenderer;

	public UploadLogsDialog(Component parentComponent) {
		this.parentComponent = parentComponent;
		ConsoleLogger.println("UploadLogsDialog");
		setTitle(Messages.getMessage("General", "Upload Logs"));

		messenger = new UploadLogsMessenger(this);

		// The No slot becomes the server repository settings button; onCommand opens the FTP
		// settings panel for it, and the next line clears its icon.
		buttonBar = new YesNoCancelPane(0,
				10,
				"Upload",
				Messages.getMessage("General", "id_settings_server_repository"),
				"Cancel");
		buttonBar.setButtonIcon("No", (ImageIcon) null);
		buttonBar.addListener(getActionListener());
		folderList = new JList();
		folderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fileList = new JList();
		cellRenderer = new UploadLogsCellRenderer(this);
		fileList.setCellRenderer(cellRenderer);
		fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		folderSelectionListener = new FolderSelectionListener(this);
		folderList.addListSelectionListener(folderSelectionListener);
		EventHub eventHub = EventHub.getInstance();
		// This registration is undone by removeListener in destroy.
		eventHub.addListener(this);
		// Yes starts enabled only if the event hub is already running; after that, enableYes and
		// disableYes change it.
		if (eventHub.isRunning()) {
			buttonBar.enableControl("Yes");
		}
		uploader = new UploadJob(messenger);
		buildLayout();
		// Runs last, after the selection listener is registered, so that selecting the first
		// folder fires that listener.
		populateFolders();

	}

	@Override
	public void destroy() {
		if (canClose())
			return;
		uploader.release();
		// Undoes each registration made in the constructor before the superclass destroy runs.
		folderList.removeListSelectionListener(folderSelectionListener);
		cellRenderer = null;
		folderSelectionListener = null;
		buttonBar.removeListener(getActionListener());
		buttonBar.destroy();
		messenger.release();
		messenger = null;
		EventHub eventHub = EventHub.getInstance();
		eventHub.removeListener(this);
		super.destroy();
	}

	private void buildLayout() {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// Folders panel
		ComponentPanel folderPanel = new ComponentPanel();
		JLabel labelFolder = new JLabel(Messages.getMessage("General", "Folders"));
		labelFolder.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		folderPanel.setLayout(new BorderLayout(10, 10));
		folderPanel.add(labelFolder, BorderLayout.NORTH);
		folderPanel.add(new JScrollPane(folderList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		// end Folders panel

		// File panel
		ComponentPanel filePanel = new ComponentPanel();
		JLabel labelFiles = new JLabel(Messages.getMessage("General", "Files"));
		labelFiles.setFont(font);
		filePanel.setLayout(new BorderLayout(10, 10));
		filePanel.add(labelFiles, BorderLayout.NORTH);
		filePanel.add(new JScrollPane(fileList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		// end File panel

		// Comment panel
		ComponentPanel commentPanel = new ComponentPanel();
		commentPanel.setLayout(new BorderLayout(0, 5));
		JLabel descLabel = new JLabel(Messages.getMessage("General", "Problem Description/Comment"));
		descLabel.setFont(font);
		commentArea = new JTextArea();
		commentArea.setEditable(true);
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		commentArea.setFont(font);
		JScrollPane commentScrollPane = new JScrollPane(commentArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The width is still 0 because the pane has not been laid out, so only the 100 pixel
		// height matters; BorderLayout.SOUTH stretches it to the panel width.
		commentScrollPane.setPreferredSize(new Dimension(commentScrollPane.getWidth(), 100));
		commentPanel.add(descLabel, BorderLayout.NORTH);
		commentPanel.add(commentScrollPane, BorderLayout.SOUTH);
		// end Comment panel

		// GUI panel
		ComponentPanel guiPanel = new ComponentPanel();
		// Folders and files share the top row in equal halves, and the comment box sits below
		// them.
		guiPanel.setLayout(new GridLayout(1, 2, 10, 10));
		guiPanel.add(folderPanel);
		guiPanel.add(filePanel);
		// end GUI panel
		ComponentPanel topPanel = new ComponentPanel();
		topPanel.setLayout(new BorderLayout(0, 5));
		topPanel.add(guiPanel, BorderLayout.NORTH);
		topPanel.add(commentPanel, BorderLayout.SOUTH);
		// final build
		this.setLayout(new BorderLayout(10, 10));
		add(topPanel, BorderLayout.CENTER);
		add(buttonBar, BorderLayout.SOUTH);

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	@Override
	protected void onCommand(String command) {
		if (command.equals("Yes")) {

			// Yes hands the upload to an UploadLogsWorker together with the shared uploader.
			new UploadLogsWorker(this, getComponent(), uploader).start();

		} else if (command.equals("No")) {
			// No opens the FTP settings panel modally on top of this dialog and destroys it after
			// it closes.
			FtpSettings settings = FtpSettings.load();
			FtpSettingsPanel fsp = new FtpSettingsPanel(settings);
            fsp.showPopupOnTop(this, true);
            fsp.destroy();
		} else if (command.equals("Cancel")) {

			requestClose();

		} else {
			super.onCommand(command);
		}
	}

	private void populateFolders() {
		try {
			// populate folderList with all folders next to the current log directory
			ServerAPI.getInstance().stopServices();
			File curDir = new File(LogManager2.getInstance().getCurrentDirectory());
			File logsDir = new File(new File(LogManager2.getInstance().getCurrentDirectory())
					.getParent());
			String threadDumpFileName = curDir.getPath() + File.separator + "threadDump.txt";
			ConsoleLogger.println(threadDumpFileName);
			new DeadlockDumper(threadDumpFileName).dump();
			Vector folders = new Vector();
			if (logsDir.exists() && logsDir.isDirectory()) {
				File[] files = logsDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// add the folder if needed
						String folderName = files[i].getName();
						// OA_Archive is listed as OA Archive; any other folder is listed only if
						// friendlyLogName accepts it, so names without exactly six
						// underscore-separated tokens are hidden.
						if (!folderName.equals("OA_Archive")) {
							// It is a log
							String friendlyName = friendlyLogName(folderName);
							if (friendlyName != null) {
								folders.addElement(friendlyName);
							}
						} else {
							// The other folder(s) that is(are) displayed without that long name.
							folders.addElement(folderName.replace('_', ' '));
						}
					}
				}
			}
			// After sorting, the first entry is selected and scrolled into view, which fires the
			// folder selection listener.
			Sorter.sort(folders, new FolderComparator(this, true));
			folderList.setListData(folders);
			if (folders.size() > 0) {
				// select the first folder
				String text = (String) folders.firstElement();
				folderList.setSelectedValue(text, true);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "populateFolders");
		}
	}

	/**
	 * Maps the selected display name back to a folder name, lists every entry in that folder, and
	 * preselects all rows so that an upload sends the whole folder unless the user narrows the
	 * selection. With no folder selected, the list is cleared.
	 */
	final void populateFiles() {
		Vector files = new Vector();
		try {
			String folderName = (String) folderList.getSelectedValue();
			if (folderName != null) { // otherwise there is nothing to do
				String originalFolderName = folderName;
				// find if the folder is a real log
				if (!folderName.equals("OA Archive")) {
					folderName = actualLogName(folderName);
				} else {
					folderName = folderName.replace(' ', '_');
				}
				if (folderName == null) {
					// the log does not have the expected format
					return;
				}
				// Folders resolve against the parent of the current log directory, the same base
				// that populateFolders listed.
				String logsDirectory = new File(LogManager2.getInstance().getCurrentDirectory())
						.getParent()
						+ File.separator + folderName;
				// populate files from folderName
				File folder = new File(logsDirectory);
				if (folder.exists() && folder.isDirectory()) {
					// browse the files and add them to the list
					File[] logFiles = folder.listFiles();
					for (int i = 0; i < logFiles.length; i++) {
						files.addElement(logFiles[i].getName());
					}
				}
			}
			fileList.setListData(files);
			fileList.setSelectionInterval(0, files.size() - 1);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "populateFiles");
		}
	}

	/**
	 * Does the gathering inside the PREPARING_FOR_ZIP state and exits that state before
	 * finishUpload, so the upload job's own progress follows. It returns early when no folder or
	 * file list is available, and it only prints exceptions.
	 */
	void uploadLogs(UploadProgress progress) {
		try {
			progress.enterState(UploadState.PREPARING_FOR_ZIP);
			ObjectList vectorOfFiles = new ObjectList();
			// Create a zip file of the selected file(s)
			String selectedFolder = (String) folderList.getSelectedValue();
			if (selectedFolder == null) {
				return; // no folder was selected - have to abort
			}
			String fileName = null;
			List fileNamesList = fileList.getSelectedValuesList();
			if (fileNamesList == null) {
				return;
			}
			String selectedFolderName = selectedFolder;
			// find if the folder is a real log
			if (!selectedFolder.equals("OA Archive")) {
				selectedFolderName = actualLogName(selectedFolder);
			} else {
				selectedFolderName = selectedFolder.replace(' ', '_');
			}
			// Each selected name becomes a path inside the chosen folder; for example, file x in
			// folder A_B_C_D_E_F gives the logs parent, then A_B_C_D_E_F, then x.
			for (Iterator iter = fileNamesList.iterator(); iter.hasNext();) {
				fileName = iter.next().toString();
				// Have a vector for the files to be added to the .zip
				vectorOfFiles.add(new File(LogManager2.getInstance().getCurrentDirectory())
						.getParent()
						+ File.separator + selectedFolderName + File.separator + fileName);
			}
			// put the user comment in a file and add it to the zip file
			String descriptionFile = LogManager2.getInstance().getCurrentDirectory()
					+ File.separator + "description.txt";
			// The comment file is rewritten only when the comment has text.
			if (!this.commentArea.getText().equals("")) {
				try {
					BufferedWriter bw = new BufferedWriter(new FileWriter(descriptionFile));
					bw.write(commentArea.getText());
					bw.close();
				} catch (Throwable t) {
					ErrorReporter.report(t, getClass());
				}
			}
			vectorOfFiles.add(descriptionFile);
			// End put user comment
			// Archive the OA Logs
			String oAlogsDirectory = new File(LogManager2.getInstance().getCurrentDirectory())
					.getParent()
					+ File.separator + selectedFolderName;
			// CrashArchiver zips the selected folder; when its zip path is null, nothing is added
			// here and nothing is deleted afterwards.
			CrashArchiver crashArchiver = new CrashArchiver(LogTarget.EXCEL_ADAPTER_LOGS,
					oAlogsDirectory);
			crashArchiver.archiveCrashReport();
			String crashArchive = crashArchiver.getZipPath();
			// add the OA Logs to the zip file
			if (crashArchive != null) {
				vectorOfFiles.add(crashArchive);
			}
			// put also the KC logs if they exist
			File kcLogs = new File(LogManager2.getLogsDirectory() + "KC"
					+ File.separator);
			if (kcLogs.exists()) {
				// archive them and add the archive to the zip
				String zipKCDir = LogManager2.getInstance().getCurrentDirectory() + File.separator
						+ "kc.zip";
				DirectoryZipper.zipDirectory(kcLogs.getPath(), zipKCDir);
				vectorOfFiles.add(zipKCDir);
			}
			// End archiving the OA Logs
			ServerAPI serverAPI = ServerAPI.getInstance();
			// The zip name joins firm id, user name, folder name and a timestamp with underscores,
			// is passed through PathEscaper, and is placed inside the selected folder.
			String zipFileName = serverAPI.getFirmId() + "_" + serverAPI.getUserName() + "_"
					+ selectedFolderName + "_"
					+ Timestamps.timestampFor(System.currentTimeMillis()) + ".zip";
			String zipFilePath = new File(LogManager2.getInstance().getCurrentDirectory())
					.getParent()
					+ File.separator + selectedFolderName + File.separator
					+ PathEscaper.escapeFileName(zipFileName);
			progress.exitState(UploadState.PREPARING_FOR_ZIP);
			finishUpload(progress, zipFilePath, vectorOfFiles);
			// The crash archive is temporary and is removed after the upload call returns, whether
			// or not the upload succeeded.
			if (crashArchive != null) {
				File f = new File(crashArchive);
				if (f.exists()) {
					// delete the temporary archive
					f.delete();
				}
			}

			// clear the crash archiver
			crashArchiver.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the result right after upload returns, so it relies on upload having finished by then.
	 * Success shows an info dialog and failure shows the upload result dialog, both on the parent
	 * component.
	 */
	private void finishUpload(UploadProgress progress, String zipFilePath, ObjectList vectorOfFiles) {
		uploader.upload(progress, zipFilePath, vectorOfFiles.getView());
		if (uploader.isUploadSuccessful()) {
			String message = Messages.getMessage("General", "id_successful_logs_upload");
			MessageDialogs.showInfoDialog(parentComponent, message);
		} else {
			// show failure message box
			String message = Messages.getMessage("General", "id_failed_logs_upload");
			MessageDialogs.showUploadResultDialog(parentComponent, false, message);
		}
	}

	@Override
	public void enableYes() {
		// May be called from any thread; off the event thread it posts an UploadLogsEnableTask,
		// which calls back in on the event thread and takes this branch.
		if (SwingUtils.isOnEventThread()) {
			if (buttonBar != null) {
				buttonBar.enableControl("Yes");
			}
		} else {
			SwingUtils.invokeLater(new UploadLogsEnableTask(this));
		}
	}

	@Override
	public void disableYes() {
		// Uses the same thread handling as enableYes, posting an UploadLogsDisableTask when called
		// off the event thread.
		if (SwingUtils.isOnEventThread()) {
			if (buttonBar != null) {
				buttonBar.disableControl("Yes");
			}
		} else {
			SwingUtils.invokeLater(new UploadLogsDisableTask(this));
		}
	}

	@Override
	public void disableYesOnClose() {
		// Closing only disables Yes; nothing else is torn down here.
		disableYes();
	}

	/**
	 * The last-modified time of the log folder shown under this name, or 0 when the name is not
	 * a dated log or the folder is gone.
	 */
	long folderTime(String displayName) {
		if (displayName == null || displayName.equals("OA Archive")) {
			return 0;
		}
		String folderName = actualLogName(displayName);
		if (folderName == null) {
			return 0;
		}
		// Resolved under the parent of the current log directory, the same base that populateFiles
		// uses.
		File folder = new File(new File(LogManager2.getInstance().getCurrentDirectory()).getParent(), folderName);
		return folder.lastModified();
	}

	/**
	 * Splits on underscores and accepts exactly six tokens, dropping the first and reordering the
	 * rest, so A_B_C_D_E_F becomes "C B F D E". Any other token count, or an exception, which is
	 * reported, gives null.
	 */
	private String friendlyLogName(String folderName) {
		String result = null;
		char separator = '_';
		int tokenCount = 6;
		try {
			StringSplitter splitter = new StringSplitter(folderName, separator);
			if (splitter.countTokens() != tokenCount) {
				// it is not a 'friendly log'
				return null;
			}
			splitter.nextToken(); // the first token is the day name - not needed here
			String day = splitter.nextToken();
			String month = splitter.nextToken();
			String year = splitter.nextToken();
			String hour = splitter.nextToken();
			result = month + " " + day + " " + splitter.nextToken() + " " + year + " " + hour;
			splitter.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "UploadLogsDialog - get user-friendly log name");
		}
		return result;
	}

	/**
	 * Reverses friendlyLogName. It needs exactly five space-separated tokens, parses the first
	 * three as DD-MMM-YYYY, and rebuilds the folder name with the computed day name in front.
	 * Tracing "C B F D E" gives W_B_C_D_E_F, where W is the day name for C-B-F, so it matches the
	 * original folder only when W equals that folder's first token. A wrong token count or a parse
	 * error gives null.
	 */
	private String actualLogName(String folderName) {
		String result = null;
		char separator = ' ';
		int tokenCount = 5;
		try {
			StringSplitter splitter = new StringSplitter(folderName, separator);
			if (splitter.countTokens() != tokenCount) {
				// it is not a 'friendly log'
				return null;
			}
			String day = splitter.nextToken();
			String month = splitter.nextToken();
			String year = splitter.nextToken();
			String weekDay = splitter.nextToken();
			String hour = splitter.nextToken();
			DateTime dateTime = new DateTime(day + "-" + month + "-" + year, "DD-MMM-YYYY");
			String weekdayName = dateTime.getDayName();
			result = weekdayName + "_" + month + "_" + day + "_" + weekDay + "_" + hour + "_"
					+ year;
			splitter.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "UploadLogsDialog - get actual log name");
		}
		return result;
	}

}
