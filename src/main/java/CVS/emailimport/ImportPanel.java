/*
 * Wraps the e-mail import panel in a popup with an Ok/Cancel bar. On Ok it keeps only those
 * imported addresses that are not already in the list passed to the constructor. isConfirmed tells
 * Ok from Cancel, and getNewEmails yields the filtered addresses. release tears down the inner
 * panel, the button bar listener and the new-address list once.
 */
package CVS.emailimport;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.WindowLifecycle;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**
 * Dialog zum Importieren von E-Mail-Adressen.
 */
public class ImportPanel
extends PopupContent
implements WindowLifecycle {

	private OrderHelper			listener;
	private ImportEmailPanel	importPanel;
	private boolean				confirmed;
	private OkCancelPane		buttonBar;
	private	boolean				closed;
	private ObjectList			newEmails;
	private ObjectList			existingEmails;


	public ImportPanel( ObjectList existingEmails) {
		this.listener		= new OrderHelper( this);
		importPanel	= new ImportEmailPanel();
		newEmails		= new ObjectList();
		// Kept as given and only read, for the duplicate check at Ok.
		this.existingEmails = existingEmails;
		this.buildLayout();
	}

	private void buildLayout() {
		this.setLayout( new BorderLayout());
		this.setTitle( Messages.getMessage( "Email", "id_import"));
		this.buttonBar = this.createButtonBar();
		this.add( importPanel, BorderLayout.CENTER);
		this.add( buttonBar, BorderLayout.SOUTH);
		this.setBorder( BorderFactory.createEmptyBorder( 0, 0, 20, 0));
	}

	private OkCancelPane createButtonBar() {
		this.buttonBar = new OkCancelPane( BoxLayout.X_AXIS, 30);
		this.buttonBar.addListener( this.listener);
	return buttonBar;
	}


	@Override
	public void release() {
		// closed is set at the end, so a second call returns here and nothing is released twice.
		if (this.canClose()) return;
		if (this.importPanel != null)
			this.importPanel.release();
		if (this.listener != null) {
			this.buttonBar.removeListener( this.listener);
			this.buttonBar.release();
			this.listener = null;
		}
		this.newEmails.release();
		this.closed = true;
	}

	@Override
	public boolean canClose() {
		return this.closed;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	final void handleButton( String command) {
		// Ok stores the filtered addresses before confirming and closing; Cancel closes with
		// confirmed left false; any other command does nothing.
		if (command.equals( "Ok")) {
			this.addNewEmails( this.importPanel.getEmails());
			this.confirmed = true;
			this.handleClose();
		}
		if (command.equals( "Cancel"))
			this.handleClose();
	}


	private void addNewEmails( ObjectListView importedEmails) {

		if (importedEmails == null)		// nothing imported yet
			return;

		for (String importedMail : (Iterable<String>) importedEmails) {
			if (this.existingEmails.indexOfEqual( importedMail) == -1)	// not yet in list
				this.newEmails.add( importedMail);
		}

	}


	public ObjectList getNewEmails() {
		return this.newEmails;
	}

}
