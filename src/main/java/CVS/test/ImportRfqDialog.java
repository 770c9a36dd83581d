/*
 * Lets the user pick a log folder and quote-log files stored beside the application's current log
 * directory, then reads RFQ nodes from those files into an in-memory list. Folder names come from
 * the parent of the current log directory and are sorted newest first by LogFileComparator.
 * loadFiles lists the selected folder's files whose names start with "CBOX_online_quotes". Import
 * hands an ImportRfqCallback to SwingUtils.runLargeOperation, which calls importSelectedFiles;
 * zipped logs are first extracted into a temporary folder. Each RFQ node is rewritten with
 * normalised contract, side, quantity and type attributes and appended to rfqDocument, which
 * callers read through getRfqDocument unless the dialog was cancelled.
 */
package CVS.test;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.util.UnzipTask;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * RFQ import tool.
 */
public class ImportRfqDialog extends PopupContent {
	
	/**
	 * Receives folder-list selection events; it is registered in the constructor and removed again
	 * in dispose.
	 */
	private BidChaseContingency actionListener;
	
	BevelButton importButton;
	
	BevelButton cancelButton;
	
	/**
	 * Set by Cancel and cleared only when an import completes; isProceeding and getRfqDocument
	 * both read it.
	 */
	boolean cancelled;
	
	JList folderList;
	
	private JList fileList;
	
	/**
	 * Collects every RFQ node imported while this dialog lives, across all files and runs; it is
	 * released in dispose.
	 */
	private ObjectList rfqDocument;
	
	/**
	 * Creates the dialog.
	 */
	public ImportRfqDialog () {
		setTitle("Import RFQS");
		importButton = new BevelButton ("Import");
		cancelButton = new BevelButton ("Cancel");
		importButton.addFireListener(getActionListener ());
		cancelButton.addFireListener(getActionListener ());
		folderList = new JList ();
		folderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fileList = new JList ();
		fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Registered before loadFolders runs, so the first-folder selection made there reaches
		// this listener.
		actionListener = new BidChaseContingency(this);
		folderList.addListSelectionListener(actionListener);
		buildLayout ();
		setSize(600, 400);
		setResizable(true);
		loadFolders ();
		// Created only after loadFolders, so rfqDocument is still null while loadFolders and any
		// selection listener it triggers are running.
		rfqDocument = new ObjectList ();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}
		rfqDocument.release ();
		folderList.removeListSelectionListener(actionListener);
		actionListener = null;
		importButton.removeFireListener(getActionListener ());
		cancelButton.removeFireListener(getActionListener ());
		importButton.dispose();
		cancelButton.dispose();
		super.dispose();
	}
	
	private void buildLayout () {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// build folders list
		ComponentPanel foldersPanel = new ComponentPanel();
		JLabel foldersLabel = new JLabel (Messages.getMessage("General", "Folders"));
		foldersLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		foldersPanel.setLayout(new BorderLayout (10, 10));
		foldersPanel.add(foldersLabel, BorderLayout.NORTH);
		// Horizontal scrolling is turned off, so long folder names are clipped rather than
		// scrolled.
		JScrollPane pane = new JScrollPane (folderList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		foldersPanel.add(pane, BorderLayout.CENTER);
		// build files list
		ComponentPanel filesPanel = new ComponentPanel();
		JLabel filesLabel = new JLabel (Messages.getMessage("General", "Files"));
		filesLabel.setFont(font);
		filesPanel.setLayout(new BorderLayout (10, 10));
		filesPanel.add(filesLabel, BorderLayout.NORTH);
		pane = new JScrollPane (fileList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		filesPanel.add(pane, BorderLayout.CENTER);
		// combine lists
		ComponentPanel lists = new ComponentPanel();
		// One row with two columns puts folders on the left and files on the right, with 10-pixel
		// gaps.
		lists.setLayout(new GridLayout (1, 2, 10, 10));
		lists.add(foldersPanel);
		lists.add(filesPanel);
		// create import button
		ComponentPanel importPanel = new ComponentPanel();
		importButton.setText("Import");
		importPanel.setLayout(new BoxLayout (importPanel, BoxLayout.X_AXIS));
		importPanel.add(Box.createHorizontalGlue());
		importPanel.add(importButton);
		importPanel.add(Box.createHorizontalGlue());
		importPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		// create cancel button
		ComponentPanel cancelPanel = new ComponentPanel();
		cancelButton.setText("Cancel");
		cancelPanel.setLayout(new BoxLayout (cancelPanel, BoxLayout.X_AXIS));
		cancelPanel.add(Box.createHorizontalGlue());
		cancelPanel.add(cancelButton);
		cancelPanel.add(Box.createHorizontalGlue());
		cancelPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		// size and pack buttons
		int width = Math.max(importButton.getNaturalWidth(), cancelButton.getNaturalWidth());
		importButton.setFixedWidth(width);
		cancelButton.setFixedWidth(width);
		// create the bottom panel
		ComponentPanel bottomPanel = new ComponentPanel();
		bottomPanel.setLayout(new BoxLayout (bottomPanel, BoxLayout.X_AXIS));
		// Glue before, between and after the two button panels spreads the buttons evenly across
		// the bottom row.
		bottomPanel.add(Box.createHorizontalGlue());
		bottomPanel.add(importPanel);
		bottomPanel.add(Box.createHorizontalGlue());
		bottomPanel.add(cancelPanel);
		bottomPanel.add(Box.createHorizontalGlue());
		ComponentPanel container = new ComponentPanel();
		container.setLayout(new BoxLayout (container, BoxLayout.Y_AXIS));
		container.add(bottomPanel);
		container.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		// setup content panel
		setLayout(new BorderLayout (5, 5));
		add(lists, BorderLayout.CENTER);
		add(container, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}
	
	/**
	 * {@inheritDoc}
	 * Handles button clicks.
	 */
	@Override
	protected void onCommand(String id) {
		// The ids compared here are the strings passed to the BevelButton constructors.
		if (id.equals("Import")) {
			// The dialog is not closed here; the callback's complete step closes it and also
			// clears cancelled, so a finished import counts as proceeding.
			SwingUtils.runLargeOperation(new ImportRfqCallback(this));
		}
		else
		if (id.equals("Cancel")) {
			// cancelled is set before closing, so isProceeding returns false and getRfqDocument
			// returns null afterwards.
			cancelled = true;
			requestClose();
		}
		else {
			super.onCommand(id);
		}
	}
	
	private void loadFolders () {
		// Folders are siblings of the current log directory, so the listing is taken from its
		// parent.
		File logsDir = new File (LogManager2.getInstance().getCurrentDirectory());
		logsDir = new File (logsDir.getParent());
		Vector folders = new Vector ();
		if (logsDir.exists() && logsDir.isDirectory()) {
			File[] files = logsDir.listFiles();
			for (File file : files) {
				if (!file.isDirectory()) {
					continue;
				}
				String name = file.getName();
				// The archive folder is left out of the choices.
				if (name.equals("OA_Archive")) {
					continue;
				}
				folders.addElement(name);
			}
		}
		// LogFileComparator ranks names by a time parsed from them, largest first, so the newest
		// folder heads the list and is the one selected below.
		Sorter.sort(folders, new LogFileComparator(this));
		folderList.setListData(folders);
		// With no folders, nothing is selected and this method leaves the file list untouched.
		if (folders.size() > 0) {
			Object first = folders.firstElement();
			folderList.setSelectedValue(first, true);
		}
	}
	
	/**
	 * Fills the file list with names in the selected folder that start with "CBOX_online_quotes";
	 * with no selection or a missing folder the list is emptied.
	 */
	final void loadFiles () {
		Vector files = new Vector ();
		Object as = folderList.getSelectedValue();
		if (as != null) {
			File logsDir = new File (LogManager2.getInstance().getCurrentDirectory());
			String name = logsDir.getParent() + File.separator + as;
			logsDir = new File (name);
			if (logsDir.exists() && logsDir.isDirectory()) {
				File[] list = logsDir.listFiles();
				for (File f : list) {
					name = f.getName();
					if (name.startsWith("CBOX_online_quotes")) {
						files.addElement(name);
					}
				}
			}
		}
		fileList.setListData(files);
		// Every listed file starts out selected, so Import takes all of them unless the user
		// narrows the choice.
		fileList.setSelectionInterval(0, files.size()-1);
	}
	
	/**
	 * Imports every selected file of the selected folder; files that no longer exist on disk are
	 * skipped.
	 */
	final void importSelectedFiles () {
		try {
			Object as = folderList.getSelectedValue();
			if (as == null) {
				return;
			}
			List files = fileList.getSelectedValuesList();
			if (files == null) {
				return;
			}
			// One temporary folder per run, named with the current millisecond time under the
			// current log directory; it is created only when a zip is met.
			File temp = new File (LogManager2.getInstance().getCurrentDirectory() + File.separator + "tmp_" + System.currentTimeMillis());
			for (Object object : files) {
				String name = object.toString();
				// Rebuilds the full path from the log directory's parent, the selected folder and
				// the file name, the same way loadFiles located it.
				String fname = new File (LogManager2.getInstance().getCurrentDirectory()).getParent() + File.separator + as + File.separator + name;
				File next = new File (fname);
				if (!next.exists()) {
					continue;
				}
				if (fname.endsWith(".zip")) {
					// the extraction folder has to exist before unzipping
					temp.mkdirs();
					// extractQuotesLog returns the quotes log found in the temp folder, or null
					// when none is found or unzipping fails; in that case the zip is skipped.
					next = extractQuotesLog (next, temp);
					if (next != null) {
						importFile (next);
						// The extracted log is deleted after import, so the next zip's extraction
						// cannot return this same file again.
						next.delete();
					}
				}
				else {
					importFile (next);
				}
			}
		}
		catch (Throwable tex) {
			ErrorReporter.report(tex, getClass(), "Test: import files");
		}
	}
	
	/**
	 * Parses RFQ nodes from one log file and appends normalised copies to rfqDocument; nodes added
	 * before an error stay in the list.
	 */
	private void importFile (File file) {
		try {
			ContractFactory factory = ContractFactory.getInstance();
			LogReader lr = new LogReader (this, file.getPath());
			XmlParser parser = new XmlParser (lr);
			try {
			// The loop runs while the underlying reader reports ready, and each pass asks the
			// parser for one node; a null result is skipped.
			while (lr.hasMoreLines()) {
				XmlNode node = parser.readNode();
				if (node == null) {
					continue;
				}
				if (!node.getCode().equals("RFQ")) {
					continue;
				}
				String contractName = node.getAttribute("contract");
				if (contractName == null) {
					continue;
				}
				// Nodes whose contract the factory cannot resolve are dropped, and the resolved
				// contract's own name replaces the logged one.
				Contract contract = factory.findContractByName(contractName);
				if (contract == null) {
					continue;
				}
				contractName = contract.getName();
				String side = null;
				String at = node.getAttribute("side");
				if (at != null) {
					// "B" becomes "BUY" and "S" becomes "SELL"; any other value leaves side null,
					// and the attribute is then omitted.
					if (at.equals("B")) {
						side = "BUY";
					}
					else
					if (at.equals("S")) {
						side = "SELL";
					}
				}
				String qty = null;
				// The quantity is copied as text, unchecked.
				at = node.getAttribute("qty");
				if (at != null) {
					qty = at;
				}
				String type = null;
				at = node.getAttribute("type");
				if (at != null) {
					// "T" maps to "Tradeable" and "I" to "Indicative"; any other code drops the
					// attribute.
					if (at.equals("T")) {
						type = "Tradeable";
					}
					else
					if (at.equals("I")) {
						type = "Indicative";
					}
				}
				// The copy always carries contract; qty, side and type are added only when known.
				// For example, input side="B" type="X" yields the contract plus side="BUY" only.
				XmlNode newNode = new XmlNode ("RFQ");
				newNode.setAttribute("contract", contractName);
				if (qty != null) {
					newNode.setAttribute("qty", qty);
				}
				if (side != null) {
					newNode.setAttribute("side", side);
				}
				if (type != null) {
					newNode.setAttribute("type", type);
				}
				rfqDocument.add(newNode);
			}
			}
			finally {
				// The parser and reader are released even when parsing throws partway through a
				// file.
				parser.release();
				lr.close();
			}
		}
		catch (Throwable tex) {
			ErrorReporter.report(tex, getClass(), "Test: import file");
		}
	}
	
	/**
	 * Unzips into dir and returns the first entry whose name starts with "CBOX_online_quotes";
	 * which one is first follows File.listFiles order, which is not guaranteed.
	 */
	private File extractQuotesLog (File zipFile, File dir) {
		try {
			// If the folder could not be created, the method returns null without unzipping.
			if (!dir.isDirectory()) {
				return null;
			}
			UnzipTask task = new UnzipTask (zipFile, dir, null);
			task.unzipFile();
			task.release();
			File[] in = dir.listFiles();
			for (File f : in) {
				String name = f.getName();
				if (name.startsWith("CBOX_online_quotes")) {
					return f;
				}
			}
			return null;
		}
		catch (Throwable tex) {
			ErrorReporter.report(tex, getClass(), "Test: unzip log");
			return null;
		}
	}
	
	/**
	 * Returns import status.
	 * @return true if the user hit "Import", false
	 * if "Cancel".
	 */
	public boolean isProceeding () {
		return !cancelled;
	}
	
	/**
	 * Returns the imported RFQ requests.
	 * @return imported document or null 
	 * if the user hit cancel.
	 */
	public ObjectListView getRfqDocument () {
		// Returns a view of the collected nodes, or null after Cancel.
		return cancelled ? null : rfqDocument.getView();
	}
}
