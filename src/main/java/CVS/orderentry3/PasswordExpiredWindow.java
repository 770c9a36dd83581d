package CVS.orderentry3;

import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * This is the message that displays when a Login session's password has expired
 */
public class PasswordExpiredWindow extends CVS.ComponentsV2.PopupContent
{
	/** 
	 * Message that was received
	 */
	CVS.orderentry2.PositionWrapper message;
  
	/**
	 * Font to use for the content
	 */
	private java.awt.Font font;
  
	/**
	 * Listener to know when to close
	 */
	private PasswordExpiredListener passwordListener;

	/**
	 * constructor that takes a particular message
	 * @param mes The password expired message that needs to be acknowledged
	 * @param font The font to use for the content
	 */
	public PasswordExpiredWindow(CVS.orderentry2.PositionWrapper mes, Font font)
	{
		// The message must be non-null, carry non-empty text and have login info. Later code reads
		// getText and getLoginInfo without further checks.
		try 
		{
			// check for null messages
			if (mes == null) 
			{
				throw new Exception("PasswordExpiredMessageWindow: the message is Null");
			}

			if (mes.getText() == null || mes.getText().length() == 0) 
			{
				throw new Exception("PasswordExpiredMessageWindow: the message has an empty text");
			}

			if (mes.getLoginInfo() == null) 
			{
				throw new Exception("PasswordExpiredMessageWindow: the message has Null LoginInfo");
			}

			// initialize the local
			this.message = mes;
			this.font = font;
			// set the window type
			this.setWindowType(2);
			// build up the content 
			this.buildContent();
          
			// setting a listener to this window for when the order entry gets an
			// account update
			this.passwordListener = new PasswordExpiredListener(this);
			// The listener is registered only after the content is built. It is removed in
			// close(), so closing must go through close() to unregister it.
			CVS.orderentry.OrderEntryAPI.getInstance().addEventListener(passwordListener);
		} 
		catch (Throwable tr)
		{
			// Rethrows the original throwable unchanged without this constructor declaring checked
			// exceptions.
			throw sneakyThrow(tr);
		}
	}

	/**
	 * Build the content for this popup
	 */
	private void buildContent()
	{
		// make the label used for measuring the text
		JLabel jlabel = new JLabel();
		// set the font
		jlabel.setFont(font);
		// use the TextWrapper to wrap the text
		CVS.collections.ObjectListView linesOfText = CVS.accounts.combo.TextWrapper.wrap(message.getText(), jlabel.getFontMetrics(font), 450);
	
		// make a panel to hhold everything
		CVS.ComponentsV2.ComponentPanel p = new CVS.ComponentsV2.ComponentPanel();
		// do the  boxlayout
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		// add a "glue" to the is the beginning of the lines of text to organize them better
		p.add(Box.createVerticalGlue());

		// loop through the lines of text
		for (int i = 0; i < linesOfText.size(); i++)
		{
			// image the line of text as a label
			JLabel line = new JLabel((String) linesOfText.get(i));
			// set the font
			line.setFont(font);
			// set these as opaque
			line.setOpaque(true);
			// set the background to white
			line.setBackground(java.awt.Color.white);
			// add this line to the panel
			p.add(line);
			// add a "glue" to the end of the line to organize them better
			p.add(Box.createVerticalGlue());
		}
		// set the border 
		p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), BorderFactory.createTitledBorder("")));

		// add these to the content panel
		// border layout of course
		this.setLayout(new BorderLayout());
		// add the panel into the center
		this.add(p, BorderLayout.CENTER);
		
		// Buttons are added only when both login settings and a book state exist; otherwise the
		// popup has no buttons. A connected book gets Change Password and Disconnect, and a
		// disconnected one gets only OK.
		if (message != null) 
		{
			// get the settings for this account
			AccountSettings settings = message.getLoginInfo();
			// check for nulls
			if (settings != null) 
			{
				// get hte book state for this account 
				CVS.dom.connection.TradingSession book = CVS.orderentry.OrderEntryAPI.getInstance().getBookState(settings);
				// check for null book state
				if (book != null) 
				{
					// depending on the book state, selectively display the proper command buttons
					// (Change Password and Disconnect) - if the book is not disconnected
					// (OK) - if the book is Disconnected
					// make the command buttons
					CVS.ComponentsV2.ControlPane buttonPanel = new CVS.ComponentsV2.ControlPane(0, 0);
					// check the book state
					if (book.getConnectionState() != ConnectionState.DISCONNECTED) 
					{
						// add Change password
						buttonPanel.addTextButton("Change Password",CVS.i18n.Messages.getMessage("OrderEntry", "Change Password"));
						// add Disconnect
						buttonPanel.addTextButton("Disconnect",CVS.i18n.Messages.getMessage("OrderEntry", "Disconnect"));
					} 
					else 
					{
						// add the OK button 
						buttonPanel.addTextButton("OK","OK");
					}
					// put a border around them
					buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
					// get the items to show
					buttonPanel.onAction();
					// get an action listener
					buttonPanel.addListener(this.getActionListener());
					// add the buttons to the window 
					this.add(buttonPanel, BorderLayout.SOUTH);
				}
			}
		}
		// get the items to show
		this.onAction();
	}
  
	/**
	 * handle a close message
	 */
	@Override
	public void handleClose()
	{
		// Logs the acknowledgement before the window closes.
		this.logAcknowledgement("Close");
		// close this window
		this.close();
	}
  
	/**
	 * close this window
	 */
	public void close()
	{
		// reset the account listener
		if (this.passwordListener != null) 
		{
			// remove this listener from the order entry
			CVS.orderentry.OrderEntryAPI.getInstance().removeEventListener(this.passwordListener);
			// make it null
			this.passwordListener = null;
		}
		// close this window (super)
		super.handleClose();
	}
  
	/**
	 * Log that the dialog is displayed, then show it
	 * @param frame The component this window is shown for
	 * @param title The title of this window
	 * @param useCursorLocation whether to show the window at the cursor location
	 */
	@Override
	public void showPopupTitled(Component frame, String title, boolean useCursorLocation)
	{
		// log that this is being displayed
		StringBuilder buff = CVS.util.StringBuilderPool.borrow();
		// getLoginInfo is non-null here because the constructor rejected a missing one.
		buff.append("[Password Expired] displaying dialog: \n");
		buff.append("- ").append(this.message.getLoginInfo().toString());
		buff.append(" - ").append(message.getText()).append("\n");
		// show the message on the log
		CVS.order.text.OeLogger.logger.log(buff.toString());
		// The builder goes back to the pool after toString has copied its text and must not be
		// used afterwards.
		CVS.util.StringBuilderPool.recycle(buff);
  
		// show it
		super.showPopupTitled(frame, title, useCursorLocation);
	}
  
	/**
	 * deal with the actions
	 * @param command The command got from the buttons
	 */
	@Override
	protected void onCommand(String command)
	{
		// These command strings must match the first argument given to addTextButton in
		// buildContent.
		if ("Change Password".equals(command))
		{
			// log the acknowledgement
			this.logAcknowledgement("Change Password");
			// do the Change password thing
			// get the settings for this account
			AccountSettings settings = message.getLoginInfo();
			
			// check for nulls
			if (settings != null) 
			{
				// create it as a panel
				ChangePasswordPanel changePw = new ChangePasswordPanel(settings);
				// show it
				changePw.showPopupOnTop(this, true);
			}
			
			// make the close message for it
			this.close();
		} 
		else if ("Disconnect".equals(command))
		{
			// log the acknowledgement
			this.logAcknowledgement("Disconnect");
			// do the Disconnect thing 
			// get the settings for this account
			AccountSettings settings = message.getLoginInfo();
			
			// check for nulls
			if (settings != null) 
			{
				// The disconnect call runs on a worker thread, and the window closes right away
				// without waiting for it.
				new PasswordExpiredThread(this, "PassExpiredThread", settings).start();
			}
			// make the close message for it
			this.close();
		} 
		else if ("OK".equals(command))
		{
			// log the acknowledgement
			this.logAcknowledgement("OK");
			// make the close message for it
			this.close();
		}
	}
  
	/**
	 * Log the acknowledgement.
	 */
	private void logAcknowledgement(String action)
	{
		// build up the string to log
		StringBuilder buff = CVS.util.StringBuilderPool.borrow();
		buff.append("[Password Expired] dialog acknowledged by action: ").append(action).append("\n");
		buff.append("- ").append(this.message.getLoginInfo().toString());
		buff.append(" - ").append(message.getText()).append("\n");
		// show the message on the log
		CVS.order.text.OeLogger.logger.log(buff.toString());
		CVS.util.StringBuilderPool.recycle(buff);
	}

	/**
	 * Rethrow the given throwable unchanged, without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is erased at runtime, so the original throwable propagates. The
		// RuntimeException return type lets callers write "throw sneakyThrow(tr)".
		throw (T) thrown;
	}
}
