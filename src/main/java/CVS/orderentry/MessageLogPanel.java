package CVS.orderentry;

import CVS.ComponentsV2.dialogs.TextWindow;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;

import java.awt.Font;

public class MessageLogPanel extends TextWindow
{
	private OrderList messages;
	/** The order id whose messages this log shows; the status item matches new fills on it. */
	private String detail;
	
	/**
	 * Transform the message list into a string.
	 */
	public MessageLogPanel(final OrderList messageList, final Font font)
	{
		// The initial text holds each non-null message followed by a newline. For example, "A" and
		// "B" give "A\nB\n".
		super(buildMessageText(messageList), false, font);
		messages = messageList;
	}
	
	/**
	 *	Indicate the messages were acknowledged.
	 */
	@Override
	protected void onCommand(final String command)
	{
		// acknowlegde the messages
		new MessageAcknowledgeTask(MessageLogPanel.this, "acknowledgeMessage").start();
		// Acknowledgement runs on its own worker thread, so the base command handling does not
		// wait for it.
		super.onCommand(command);
	}
	
	/**
	 * Acknowledge a list of messages from the message panel.
	 */
	final void acknowledgeMessages()
	{
		try
		{
			// check for messages
			if(messages != null)
			{
				// update the message filter for each message
				final OrderEntryAPI api = OrderEntryAPI.getInstance();
				final TradingMode trading = OrderEntryController.getInstance().getTradingMode();
				// A failing updateFilter call ends the loop, so the remaining messages are not
				// updated.
				try
				{
					// update the message filter
					for(int index = 0; index < messages.size(); ++index)
					{
						final PositionWrapper message = messages.get(index);
						if(message != null)
						{
							api.updateFilter(message, trading);
						}
					}
				}
				catch(final Throwable t)
				{
					ErrorReporter.report(t, getClass());
				}
			}
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}
	
	/**
	 * Transform the message list into a string.
	 */
	private static final String buildMessageText(final OrderList messageList)
	{
		// build the message text
		String text = "";
		// A null or empty list gives the empty string.
		if(messageList != null && messageList.size() >= 1)
		{
			for(int index = 0; index < messageList.size(); ++index)
			{
				final PositionWrapper message = messageList.get(index);
				if(message != null)
				{
					text += message.getText() + "\n";
				}
			}
		}
		return(text);
	}
	
	public void setDetail(String detail)
	{
		this.detail = detail;
	}

	public String getDetail()
	{
		return detail;
	}

	public OrderList getMessages()
	{
		return (messages);		
	}
	
	/**
	 *  Add new messages to the message log panel list
	 */
    public void appendMessages(OrderList orderList)
	{
		final boolean record = (messages != null);
		if(!record)
		{
			messages = orderList;
		}
		for(int i = 0 ; i < orderList.size() ; i++ )
		{	
			// Appended messages also join the list, so a later acknowledgement covers them too.
			if(record)
			{
				messages.add(orderList.get(i)) ;
			}
			textArea.append( orderList.get(i).getText() + "\n" ) ;
			textArea.setLineWrap(false);
		}			
	}
}
