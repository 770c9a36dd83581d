package CVS.accounts.combo;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.IconLoader;
import CVS.orderentry.OrderEntrySettings;
import CVS.collections.ObjectListView;
import CVS.order.text.OeLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * Message window which is used to display messages.
 */
public class MessageWindow extends PopupContent{
	private ControlPane buttonPanel;
	private String messageText;
	private MessageSeverity severity;
	
	/**
	 * Creates a new instance using the default order entry font.
	 * @param messageType the type of message being displayed
	 * @param message the message to be displayed
	 */
	public MessageWindow(MessageSeverity messageType, String message) {
		// Uses the font from the order entry settings.
		this(messageType, message, OrderEntrySettings.getInstance().getFont());
	}
	
	/**
	 * Creates a new instance using the given font.
	 * @param messageType the type of message being displayed
	 * @param message the message to be displayed
	 * @param font {@link Font} to be used on the message window.
	 */
	public MessageWindow(MessageSeverity messageType, String message, Font font) {
		super();
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
		this.buttonPanel = new OkPane(BoxLayout.X_AXIS);
		// The same listener is removed again in dispose.
		this.buttonPanel.addListener(getActionListener());
		this.messageText = message;
		this.severity = messageType;
		
		buildLayout(messageType, message, font);
	}
	
	@Override
	public void dispose() {
		// Detaches the listener added in the constructor before the pane is disposed.
		this.buttonPanel.removeListener(getActionListener());
		this.buttonPanel.dispose();
		
		super.dispose();
	}
	
	/**
	 * Builds the GUI layout for the message window.
	 * @param severity type of message being displayed
	 * @param message the message text to be displayed in this message window
	 * @param font font used for the message text
	 */
	private void buildLayout(MessageSeverity severity, String message, Font font) {
		// A throwaway label only supplies font metrics for wrapping.
		JLabel tempLabel = new JLabel();
		tempLabel.setFont(font);
		// Splits the message into lines that fit a width of 450 in the given font.
		ObjectListView messageList = TextWrapper.wrap(message, tempLabel.getFontMetrics(font), 450);
		
		ComponentPanel messagePanel = new ComponentPanel();
		messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
		// Glue before and after every line spreads spare height evenly.
		messagePanel.add(Box.createVerticalGlue());
		
		ComponentPanel textArea;
		JLabel label;
		for (int i=0; i<messageList.size(); ++i) {
			textArea = new ComponentPanel();
			label = new JLabel((String)messageList.get(i));
			label.setFont(font);
			textArea.setLayout(new BoxLayout(textArea, BoxLayout.X_AXIS));	
			textArea.add(label);
			// Trailing glue keeps each line left-aligned.
			textArea.add(Box.createHorizontalGlue());
			
			messagePanel.add(textArea);
			messagePanel.add(Box.createVerticalGlue());
		}
		
		messagePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
		setLayout(new BorderLayout(10, 10));
		
		// With no icon, as for a null severity, the message panel fills the centre alone.
		ImageIcon icon = getIcon(severity);
		if(icon != null){
			ComponentPanel componentPanel = new ComponentPanel();
			componentPanel.setLayout(new BoxLayout(componentPanel, BoxLayout.X_AXIS));
			// Keeps a 10 wide gap left of the icon.
			componentPanel.add(Box.createHorizontalStrut(10));
			componentPanel.add(new JLabel(icon));
			componentPanel.add(messagePanel);
			
			this.add(componentPanel, BorderLayout.CENTER);
		}
		else{
			this.add(messagePanel, BorderLayout.CENTER);
		}
		
		add(buttonPanel,BorderLayout.SOUTH);
	}
	
	private ImageIcon getIcon(MessageSeverity severity){
		if(severity == null){
			return null;
		}
		
		switch(severity){
			case ERROR:
				return IconLoader.loadIcon("Error large");
			case WARNING:
				return IconLoader.loadIcon("Warning large");
			case TIMEOUT:
				return IconLoader.loadIcon("timeout red large");
			case INFO:
				return IconLoader.loadIcon("Info large");
			default:
				return null;
		}
	}
	
	@Override
	protected void onCommand(String command){
		// Ok logs the acknowledgement and hides the popup; other commands go to the superclass.
		if(command == "Ok"){
			logAcknowledgement("OK");
			hidePopup();
		}
		else{
			super.onCommand(command);
		}
	}
	
	@Override
	public void handleClose(){
		// A window close is logged as a "Close" acknowledgement.
		logAcknowledgement("Close");
	}
	
	/**
	 * Logs the acknowledgement of the message window via user action.
	 * @param response String describing the action taken
	 */
	private void logAcknowledgement(String response) {
		try {
			// Example entry: "ERROR message window acknowledged by user action: OK" then a line "-
			// " plus the message text.
			StringBuilder sb = StringBuilderPool.borrow();
			if (severity == null) {
				sb.append("null type");
			} else {
				sb.append(severity);
			}
			sb.append(" message window acknowledged by user action: ");
			if (response == null) {
				sb.append("null");
			} else {
				sb.append(response);
			}
			sb.append("\n");
			sb.append("- ");
			sb.append(messageText);
			String logMessage = sb.toString();
			StringBuilderPool.recycle(sb);
			OeLogger.logger.log(logMessage);
		} catch (Throwable e) {
			// Logging failures are reported, not thrown, so closing continues.
			ErrorReporter.report(e, getClass(), "exception logging acknowledgement of OE message window");
		}
	}
}
