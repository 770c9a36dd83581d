/*
 * Popup that asks the user to confirm deleting RFQs older than a chosen date. It lays out a
 * sentence with an embedded date editor, a question line and two buttons. Their commands come back
 * through onCommand: Ok records the confirmation and closes, Cancel only closes. A caller can
 * preset the date with setDate, show the popup, then read isConfirmed and getDate.
 */
package CVS.rfq;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.util.DateTime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class RfqDateDialog extends PopupContent  {
	
	/**
	 * Set only by the Ok command and never reset here.
	 */
	private boolean confirmed;
	
	private DateEditor dateField;
	
	private OkCancelPane buttonPanel;
	
	public RfqDateDialog() {
		super();
		setTitle(Messages.getMessage("RFQ", "id_choose_date_dialog_title"));
		
		// BUTTON PANEL
		buttonPanel = new OkCancelPane(0, 10);
		// The button commands are Ok and Cancel while their labels are the localized Yes and No;
		// onCommand matches the commands, not the labels.
		buttonPanel.addButton("Ok", Messages.getMessage("General", "Yes"));
		buttonPanel.addButton("Cancel", Messages.getMessage("General", "No"));
		// destroy later removes the listener returned by getActionListener again, so both calls
		// must yield the same listener.
		buttonPanel.setActionListener(getActionListener());
		
		// DATE EDITOR
		dateField = new DateEditor("dateEditor");		
		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		dateField.getDateField().setFont(f.deriveFont(12f));
		// The width is measured after the 12-point font is set on the inner field and is then
		// applied as the editor width.
		int width = dateField.getPreferredSize().width;
		dateField.setEditorWidth(width);
		dateField.updateFont(f);
		
		// DATE PANEL
		ComponentPanel datePanel = new ComponentPanel();
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
		datePanel.add(new AutoSizeLabel(Messages.getMessage("RFQ", "id_the_rfqs_older_than")));
		datePanel.add(dateField);
		datePanel.add(new AutoSizeLabel(Messages.getMessage("RFQ", "id_will_be_deleted")));
		datePanel.setBackground(Color.WHITE);
		
		// INFORMATION PANEL
		ComponentPanel infoPanel = new ComponentPanel();
		infoPanel.setBackground(Color.WHITE);
		infoPanel.add(new AutoSizeLabel(Messages.getMessage("RFQ", "id_would_you_like_to_continue")));
		
		// ROOT PANEL
		ComponentPanel rootPanel = new ComponentPanel();
		rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.Y_AXIS));
		rootPanel.add(datePanel);
		rootPanel.add(infoPanel);
		// Fixed 10-pixel gap between the question line and the buttons.
		rootPanel.add(Box.createVerticalStrut(10));
		rootPanel.add(buttonPanel);
		rootPanel.setBackground(Color.WHITE);
		rootPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		setLayout(new BorderLayout());
		add(rootPanel, BorderLayout.CENTER);
		setBackground(Color.WHITE);
	}
	
	@Override
	public void destroy() {
		if (canClose()) return;
		buttonPanel.removeActionListener(getActionListener());
		buttonPanel.destroy();
		dateField.destroy(); 
		super.destroy();
	}
	
	/**
	 * Ok sets confirmed before requesting the close, so a caller checking after the popup closes
	 * sees true; unknown commands go to the base popup.
	 */
	@Override
	protected void onCommand(String command) {
		if(command.equals("Ok")) { 
			confirmed = true;
			requestClose();
		}
		else if(command.equals("Cancel")) {
			requestClose();
		}
		else super.onCommand(command);
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}
	
	/**
	 * Returns whatever value the editor holds now, changed by the user or not.
	 */
	public DateTime getDate() {
		return dateField.getValue();
	}
	
	/**
	 * Takes milliseconds and hands them straight to the editor.
	 */
	public void setDate(long time) {
		dateField.setMillis(time);
	}

}
