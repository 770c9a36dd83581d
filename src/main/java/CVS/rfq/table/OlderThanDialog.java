/*
 * Shows a yes/no popup asking whether strategies older than a chosen date should be deleted, with
 * the date editor placed inside that sentence. A caller may preset the date with setCutoff, then
 * shows the popup, and after it closes reads isConfirmed and getDate. The "Ok" command sets
 * confirmed and closes the popup, while "Cancel" closes it and leaves confirmed false.
 */
package CVS.rfq.table;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.util.DateTime;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class OlderThanDialog extends PopupContent {

	private OkCancelPane buttons;
	private boolean confirmed;
	private DateEditor dateEditor;
	
	public OlderThanDialog() {
		
		setTitle(Messages.getMessage("UDS", "id_choose_date_dialog_title"));
		
		// The pane still sends the "Ok" and "Cancel" commands that onCommand matches; only the
		// visible captions change to the localized Yes and No.
		buttons = new OkCancelPane(0, 10);
		buttons.setButtonText("Ok", Messages.getMessage(
				"General", "Yes"));
		buttons.setButtonText("Cancel", Messages.getMessage(
				"General", "No"));
		buttons.setListener(getActionListener());
		
		// date editor init
		dateEditor = new DateEditor("dateEditor");
		Font fnt = FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		dateEditor.getDateField().setFont(fnt.deriveFont((float) 12));
		// The width is measured after the field gets the 12-point font and before updateFont runs,
		// so the fixed width is the one taken with the 12-point field.
		int w = dateEditor.getPreferredSize().width;
		dateEditor.setFixedWidth(w);
		dateEditor.updateFont(fnt);

		ComponentPanel top = new ComponentPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
		
		top.add(new AutoSizeLabel(Messages.getMessage(
				"UDS",
				"id_the_strategies_older_than")));
		top.add(dateEditor);
		top.add(new AutoSizeLabel(Messages.getMessage(
				"UDS",
				"id_will_be_deleted")));
		top.setBackground(Color.WHITE);

		ComponentPanel bottom = new ComponentPanel();
		bottom.setBackground(Color.WHITE);
		bottom.add(new AutoSizeLabel(Messages.getMessage(
				"UDS",
				"id_would_you_like_to_continue")));

		ComponentPanel content = new ComponentPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		
		content.add(top);
		content.add(bottom);
		
		content.add(Box.createVerticalStrut(10));
		
		content.add(buttons);

		content.setBackground(Color.WHITE);
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		add(content);
		setBackground(Color.WHITE);
	}
	
	@Override
	public void destroy() {
		if(canClose())
			return;
		
		// The listener is detached before the pane is destroyed, and the whole teardown is skipped
		// when canClose() is true.
		buttons.removeListener(getActionListener());
		buttons.destroy();
		
		dateEditor.destroy();
		
		super.destroy();
	}
	
	@Override
	protected void onCommand(String com) {
		if (com.equals("Ok")) {
			confirmed = true;
			requestClose();
		} else if (com.equals("Cancel")) {
			requestClose();
		} else
			super.onCommand(com);
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public DateTime getDate() {
		return dateEditor.getValue();
	}

	public void setCutoff(long val) {
		dateEditor.setMillis(val);
	}
	
}
