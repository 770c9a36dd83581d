/*
 * Lets the user supply e-mail addresses from a file chosen with a file chooser or as pasted or
 * typed text, and shows the extracted addresses in a read-only preview. Both paths go through the
 * shared EmailFileParser and overwrite the same emails field, so getEmails returns whichever
 * source was parsed last. The text pane's document listener reparses the whole text on each edit,
 * while a file import replaces the result once per file. release detaches the listeners that the
 * panel registered itself.
 */
package CVS.emailimport;

import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.PopupMenu;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.ErrorReporter;
import CVS.WindowLifecycle;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

class ImportEmailPanel
extends TransparentPanel
implements WindowLifecycle {

	private BrowseButtonListener	browseListener;
	private	PasteMenuListener		pasteMenuListener;
	private ComponentsContingency	dropHandler;
	private EmailDocumentListener	documentListener;	
	private JEditorPane				emailText;
	private BevelButton				browseButton;

	TransparentPanel				dropPanel;
	private Font					font;

	EmailFileParser					parser;
	/**
	 * Holds the result of the most recent parse; it is null before any parse and after a file that
	 * could not be read.
	 */
	ObjectListView					emails;		// unique, in original order
	JEditorPane						previewPane;

	// --- drag-and-drop UI ---
	Color							dropBackground	= Color.WHITE;
	Color							dropHighlight	= new Color( 220,230,255);
	AutoSizeLabel					dropLabel;

	private	JMenuItem				pasteMenuItem;


	/**
	 * The listeners and the drop handler must exist before buildLayout, because building the
	 * button, drop panel and text pane attaches them; if they were created later, those components
	 * would be built without them.
	 */
	ImportEmailPanel() {
		parser			= new EmailFileParser();
		browseListener	= new BrowseButtonListener( this);
		dropHandler		= new ComponentsContingency( this);
		documentListener= new EmailDocumentListener( this);
		pasteMenuListener= new PasteMenuListener( this);
		buildLayout();
	}

	/**
	 * Inserts clipboard text at the caret or over the current selection, and the resulting
	 * document change triggers a reparse. Non-text clipboard content makes getTransferData throw,
	 * and that error is reported instead of propagated.
	 */
	public void pasteFromClipboard() {
		Clipboard	clipboard;
		Transferable content;
		String		text;

		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		content = clipboard.getContents( this);
		try {
			text = (String) content.getTransferData( DataFlavor.stringFlavor);
			this.emailText.replaceSelection( text);
		} catch (Throwable t) {
			ErrorReporter.report( t, this.getClass(), "ImportEmailPanel.pasteEvent() - paste from clipboard");
		}
	}

	private void buildLayout() {
		GridBagConstraints	gbc;
		AutoSizeLabel		label;
		FontMetrics			metrics;
		int					width,height;
		StyledScrollPane	scrollPane;

		font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN);
		metrics = FallbackFont.getMetrics( font);

		this.setLayout( new GridBagLayout());
		this.setBorder( BorderFactory.createEmptyBorder( 10,10,10,10));

		// GridBagLayout copies the constraints on each add, so this one object can be changed row
		// by row without affecting rows already added. Later rows inherit every field that is not
		// reset, such as gridx 0 and the current insets.
		gbc = new GridBagConstraints();

		// ROW 0
			gbc.gridx		= 0;
			gbc.gridy		= 0;
			gbc.anchor		= GridBagConstraints.NORTHWEST;
			gbc.fill		= GridBagConstraints.HORIZONTAL;
			gbc.insets		= new Insets( 10, 0, 5, 0);

			label = new AutoSizeLabel( Messages.getMessage( "Email", "id_browse_file"));
			label.setFont( font);
			this.add( label,gbc);

		// ROW 1
			dropPanel = this.createDropPanel();
			gbc.gridy++;
			this.add( dropPanel, gbc);

		// ROW 2
			browseButton = new BevelButton( "Browse Button");
			browseButton.setUI( StyledButtonUI.createRegular());
			browseButton.setText( Messages.getMessage( "Email", "id_browse_file"));
			browseButton.setFont( font);

			// The button gets the text width plus 50 px and the font height plus 10 px; an 80 px
			// wide caption with a 16 px font gives a 130 x 26 button.
			width =  metrics.stringWidth( browseButton.getText() ) + 50;
			height = metrics.getHeight() + 10;
			browseButton.setPreferredSize( new Dimension( width, height));
			browseButton.addListener( browseListener);

			gbc.gridy++;
			gbc.anchor		= GridBagConstraints.CENTER;
			// NONE with CENTER keeps the button at its preferred size, centered in the column,
			// instead of stretching it.
			gbc.fill		= GridBagConstraints.NONE;
			gbc.insets.top = 20;
			this.add( browseButton,gbc);

		// ROW 3
			gbc.gridy++;
			gbc.anchor		= GridBagConstraints.NORTHWEST;
			gbc.fill		= GridBagConstraints.HORIZONTAL;
			gbc.insets.top	= 10;

			label = new AutoSizeLabel( Messages.getMessage( "Email", "id_copy_paste"));
			label.setFont( font);
			this.add( label,gbc);

		// ROW 4
			emailText = this.createEmailPane();
			scrollPane = new StyledScrollPane( emailText);
			scrollPane.setPreferredSize( new Dimension( 400, 150));
			scrollPane.setMinimumSize( new Dimension( 400, 150));

			gbc.gridy++;
			// The top inset stays at 5 for rows 5 and 6 too, since they set no new top inset.
			gbc.insets.top = 5;
			this.add( scrollPane,gbc);

		// ROW 5
			gbc.gridy++;
			gbc.anchor		= GridBagConstraints.NORTHWEST;
			gbc.fill		= GridBagConstraints.HORIZONTAL;

			label = new AutoSizeLabel( Messages.getMessage( "Email", "id_preview_emails"));
			label.setFont( font);
			this.add( label,gbc);

		// ROW 6
			gbc.gridy++;
			// The preview gets no document listener, so showEmails writing into it does not
			// trigger another parse.
			previewPane = new JEditorPane();
			previewPane.setContentType( "text/plain");
			previewPane.setFont( font);
			previewPane.setEditable( false);
			scrollPane = new StyledScrollPane( previewPane);
			scrollPane.setPreferredSize( new Dimension( 300, 120));
			this.add( scrollPane, gbc);

	}


	private JEditorPane createEmailPane() {
		JEditorPane			pane;

		pane = new JEditorPane();
		pane.setFont( font);
		pane.setContentType( "text/plain");
		pane.setEditable( true);
		pane.getDocument().addDocumentListener( this.documentListener);
		pane.getActionMap().put( "pasteReplace", new PasteAction( this, pane));	// paste replacing any selection

		// --- popup menu paste item ---
			pasteMenuItem = new JMenuItem( "Paste");
			pasteMenuItem.addActionListener( pasteMenuListener);

			JMenuItem popupPasteItem = new JMenuItem( Messages.getMessage( "Email", "id_paste"));
			popupPasteItem.setFont( font);
			popupPasteItem.setIcon( null);
			popupPasteItem.setIconTextGap( 0);
			popupPasteItem.setPreferredSize( new Dimension( popupPasteItem.getPreferredSize().width +30, popupPasteItem.getPreferredSize().height));
			// Focus is requested first so the paste lands in this pane; paste inserts at the caret
			// or over the selection and then triggers a reparse through the document listener.
			popupPasteItem.addActionListener((ActionEvent e) -> {
				pane.requestFocusInWindow();   // focus sicherstellen
				pane.paste();
			});

			PopupMenu popupMenu = new PopupMenu();
			popupMenu.add( popupPasteItem);

			pane.setComponentPopupMenu( popupMenu);
	
	return pane;
	}


	private TransparentPanel createDropPanel() {
		TransparentPanel panel;
		String text;
		Border d;

		panel = new TransparentPanel();
		panel.setLayout( new BorderLayout());
		panel.setOpaque( true);
		panel.setBackground( dropBackground);
		panel.setPreferredSize( new Dimension( 400, 100));

		// A gray dashed border, 2 px thick with 5 px dashes, marks the drop area.
		d = BorderFactory.createDashedBorder( Color.GRAY, 2.0f, 5.0f);
		panel.setBorder( d);

		text = Messages.getMessage( "Email", "id_drag_and_drop_text");
		dropLabel = new AutoSizeLabel( text);
		dropLabel.setHorizontalAlignment( SwingConstants.CENTER);
		panel.add( dropLabel, BorderLayout.CENTER);

		// The label fills the panel's center, so it gets the same handler and the area over the
		// text is covered as well.
		panel.setTransferHandler( dropHandler);
		dropLabel.setTransferHandler( dropHandler);

	return panel;
	}


	final void browseFile() {
		JFileChooser	chooser;
		File			file;

		chooser = new JFileChooser();
		// Cancelling or closing the chooser imports nothing and leaves the current preview and
		// emails unchanged.
		if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog( this)) {
			file = chooser.getSelectedFile();
			this.importFile( file);
		}
	}


	/**
	 * Parses a chosen or dropped file; an unsupported format is shown as an error.
	 */
	final void importFile( File file) {
		try {
			// An unreadable file sets emails to null, so a later Ok imports nothing, while the old
			// preview text stays visible.
			emails = parser.parseFile( file);
			if (emails != null)
				this.showEmails( emails);
		} catch (UnsupportedFormatException ufe) {
			// On an unsupported extension emails is not reassigned, so the previous result stays
			// in effect.
			showError( ufe.getMessage());
			ErrorReporter.report( ufe, this.getClass(), "ImportEmailPanel.browseFile() - Unsupported file format");
		}
	}

	private void showError(String text) {
		MessageWindow	win;

		win = new MessageWindow( text, MessageWindow.errorLevel);
		win.showMessage( this, Messages.getMessage( "General", "Error"), true);
		win.release();
	}

	private void showEmails( ObjectListView emails) {
		StringBuilder buf;

		previewPane.setText( "");

		buf = new StringBuilder();
		for (String email : (Iterable<String>) emails)
			buf.append( email).append( "\n");

		previewPane.setText( buf.toString());
	}

	public ObjectListView getEmails() {
		return emails;
	}


	final void parseText() {
		String text;

		// The whole text is reparsed on every document event, so the result reflects the current
		// pane content.
		text = emailText.getText();
		emails = parser.parseText( text);
		if (emails != null)
			showEmails( emails);
	}



	@Override
	public void release() {
		// Each listener is removed once and then nulled, so calling release again skips the
		// removals.
		if (browseListener != null) {
			browseButton.removeListener( browseListener);
			browseListener = null;
		}
		if (documentListener != null) {
			emailText.getDocument().removeDocumentListener( documentListener);
			documentListener = null;
		}
		if (pasteMenuListener != null) {
			pasteMenuItem.removeActionListener( pasteMenuListener);
			pasteMenuListener = null;
		}
	}


}
