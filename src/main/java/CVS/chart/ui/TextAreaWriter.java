/*
 * A MessageSink that appends text to a JTextArea by rebuilding the area's whole text on each call.
 * close only sets the flag that isClosed reports.
 */
package CVS.chart.ui;

import CVS.sequence.player.MessageSink;

import javax.swing.JTextArea;

public class TextAreaWriter implements MessageSink
{
	private JTextArea textArea;
	private StringBuffer buffer;
	private boolean closed = false;
	
	public TextAreaWriter(JTextArea textArea)
	{
		this.textArea = textArea;
		this.buffer = new StringBuffer();
	}
	
	public void close()
	{
		if(isClosed() == true)return;	
		closed = true;
	}

	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public synchronized void append(String text)
	{
		// The buffer is reused between calls, so it is cleared first to avoid carrying over the
		// previous text.
		buffer.delete(0,buffer.length());
		buffer.append(textArea.getText());
		buffer.append(text);
		textArea.setText(buffer.toString());
	}
}
