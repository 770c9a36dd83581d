/*
 * Reuses MessageWindow's layout but swaps the single button for a Yes/No pair and records which
 * one ended the dialog. Its constructor runs MessageWindow's empty constructor, sets the type and
 * font itself, builds the buttons and then calls the inherited buildContent, so a non-null type
 * puts its icon beside the wrapped text.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ListenableBase;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.TextWrapper;

import java.awt.Font;
import javax.swing.BoxLayout;
import javax.swing.WindowConstants;

/*
 * Message window with Yes and No buttons.
 * isConfirmed() tells whether the user answered Yes.
 */
public class ConfirmWindow extends MessageWindow{

	private boolean confirmed = false;
	
	public ConfirmWindow(String message, MessageType type){
		this(message,false, type,FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
	}
	
	/**
	 * Because the base's empty constructor runs, alertType stays null and beforeShow plays no
	 * sound for this window.
	 */
	public ConfirmWindow(String message, boolean center, MessageType type, Font font) {
		this.type = type;
		this.font = font;
		// HIDE_ON_CLOSE here, where the base constructors pass DISPOSE_ON_CLOSE.
		setWindowType(WindowConstants.HIDE_ON_CLOSE);
		buttonPanel = createButtonPanel();
		ObjectList lines = TextWrapper.splitLines(message,font);
		this.buildContent(lines,center);
		lines.release();
	}
	
	
	
	@Override
	protected void onCommand(String command){
		// Any command other than Ok, including the No button's, sets confirmed false and hides the
		// popup; the base class never sees the command.
		confirmed = command.equals("Ok");
		hidePopup();
	}
	
	public boolean isConfirmed(){return confirmed;}
	
	@Override
	protected ListenableBase createButtonPanel(){
		OkCancelPane okPane = new OkCancelPane(BoxLayout.X_AXIS);
		// Controls are addressed by the names Ok and Cancel, which onCommand tests, and are given
		// the General Yes and No message texts.
		okPane.renameControl("Ok", Messages.getMessage("General", "Yes"));
		okPane.renameControl("Cancel", Messages.getMessage("General", "No"));
		okPane.addListener(this.getActionListener());
		return okPane;
	}
}
