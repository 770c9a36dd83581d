/*
 * Shows a list of order messages in a message window and logs how the user acknowledged them. The
 * constructors join the messages' texts into one newline-separated string for the superclass.
 * loadMessage splits text into rows, buildContent lays them out, and createRow renders each row as
 * a single label or as a grey key beside its value. Each button command queues an
 * AcknowledgeListener that later calls logApproval, while handleClose writes a similar line worded
 * for closing the window.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.ListenableBase;
import CVS.ComponentsV2.dialogs.MessageType;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkPane;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.order.text.OeLogger;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;
import CVS.util.TextWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class OrderMessageWindow extends MessageWindow {
	private OrderList messages;

	public OrderMessageWindow(OrderList messages) {
		this(messages, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
	}

	public OrderMessageWindow(OrderList messages, Font font) {
		super(joinMessages(messages), true, font);
		this.messages = messages;
	}

	/**
	 * 
	 * @param messages : orderList
	 * @param type : messageType(icon)
	 */
	public OrderMessageWindow(OrderList messages, MessageType type, Font font) {
		super(joinMessages(messages), true, type, font);
		this.messages = messages;
	}

	@Override
	protected void onCommand(String command) {
		// Every button command, whatever its name, schedules one approval log entry before the
		// superclass processes it.
		SwingUtils.invokeLater(new AcknowledgeListener(this, true));
		super.onCommand(command);
	}

	/**
	 * Logs the list type and one dash-prefixed line per non-null message; a null or empty list
	 * logs nothing, and failures are reported instead of thrown. For two messages the entry is the
	 * type, the approval wording, then two lines of the form "- text".
	 */
	final void logApproval() {
		if (messages != null && messages.size() > 0) {
			try {
				StringBuilder b = StringBuilderPool.borrow();
				b.append(messages.getType());
				b.append(" message acknowledged by user by window approval: ");
				for (int i = 0; i < messages.size(); i++) {
					PositionWrapper pw = messages.get(i);
					if (pw != null) {
						b.append("\n");
						b.append("- ");
						b.append(pw.getText());
					}
				}
				// The string is taken before the builder goes back to the pool, since the pooled
				// builder may then be reused.
				String message = b.toString();
				StringBuilderPool.recycle(b);
				OeLogger.logger.log(message);
			}
			catch (Throwable tht) {
				ErrorReporter.report(tht, this.getClass());
			}
		}
	}

	@Override
	public void handleClose() {
		if (messages != null && messages.size() > 0) {
			try {
				StringBuilder b = StringBuilderPool.borrow();
				b.append(messages.getType());
				b.append(" message acknowledged by user by closing the window: ");
				for (int i = 0; i < messages.size(); i++) {
					PositionWrapper pw = messages.get(i);
					if (pw != null) {
						b.append("\n");
						b.append("- ");
						b.append(pw.getText());
					}
				}
				String message = b.toString();
				StringBuilderPool.recycle(b);
				OeLogger.logger.log(message);
			}
			catch (Throwable tht) {
				ErrorReporter.report(tht, this.getClass());
			}
		}
	}

	/**
	 * Appends each non-null message's text followed by a newline, so messages a and b give a,
	 * newline, b, newline; a null or empty list gives an empty string.
	 */
	private final static String joinMessages(OrderList messages) {
		StringBuffer b = new StringBuffer();
		if (messages == null || messages.size() < 1) {
			return b.toString();
		}

		for (int i = 0; i < messages.size(); i++) {
			PositionWrapper pw = messages.get(i);
			if (pw != null) {
				b.append(pw.getText());
				b.append("\n");
			}
		}
		return b.toString();
	}

	/**
	 * @return the messages
	 */
	public OrderList getMessages() {
		return messages;
	}

	@Override
	protected void buildContent(ObjectList loadedMessage, boolean wrapping) {
		setBackground(Color.WHITE);
		try {
			final ComponentPanel box = new TransparentPanel();
			box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
			box.add(Box.createVerticalGlue());
			// Vertical glue before and after every row spreads the rows evenly over any spare
			// height.
			for (int i = 0; i < loadedMessage.size(); i++) {
				box.add(createRow(wrapping, (String) loadedMessage.get(i)));
				box.add(Box.createVerticalGlue());
			}
			box.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
			setLayout(new BorderLayout(10, 10));
			// With a message type, the icon sits left of the rows after a 10-pixel gap; without
			// one, the rows fill the centre alone.
			if (type != null) {
				final ComponentPanel topPanel = new TransparentPanel();
				topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
				topPanel.add(Box.createHorizontalStrut(10));
				topPanel.add(createIconLabel(type));
				topPanel.add(box);

				add(topPanel, BorderLayout.CENTER);
			}
			else {
				add(box, BorderLayout.CENTER);
			}
			add(buttonPanel, BorderLayout.SOUTH);
		}
		catch (Throwable tht) {
			ErrorReporter.report(tht, this.getClass(), "CVSOEMessageWindow.createContentPane() - ");
		}
	}

	private ComponentPanel createRow(boolean split, String line) {
		ComponentPanel comp = new TransparentPanel();

		comp.setLayout(new BoxLayout(comp, BoxLayout.X_AXIS));
		// When split is true, leading glue and the trailing glue centre the row; otherwise the row
		// sits at the left.
		if (split) {
			comp.add(Box.createHorizontalGlue());
		}
		String separator = ":";
		// a message of the formatter is HTML (MessageHtmlFormatter): one label, not split
		if (!line.contains(separator) || line.startsWith("<html>")) {
			JLabel label = new JLabel(line);
			label.setFont(font);
			comp.add(label);
		}
		else {
			String[] split1 = line.split(separator, 2);

			ComponentPanel secondPanel = new TransparentPanel();
			secondPanel.setLayout(new BoxLayout(secondPanel, BoxLayout.LINE_AXIS));

			final JLabel key = new JLabel(split1[0] + separator);
			final JLabel value = new JLabel(split1[1]);

			key.setForeground(Color.GRAY);
			key.setFont(FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN));
			value.setFont(font);

			secondPanel.add(key);
			secondPanel.add(value);

			comp.add(secondPanel);
		}
		comp.add(Box.createHorizontalGlue());
		return comp;
	}

	@Override
	protected ObjectList loadMessage(String text) {
		// HTML text is cut only at newlines and never wrapped; plain text first passes through
		// wrapMessage and then through TextWrapper.splitLines with a width of 1000.
		if (text != null && text.startsWith("<html>")) {
			// the formatter's HTML messages (MessageHtmlFormatter), one a line: their labels lay them out
			ObjectList rows = new ObjectList();
			for (String line : text.split("\n")) {
				rows.add(line);
			}
			return rows;
		}
		return TextWrapper.splitLines(wrapMessage(text), font, 1000);
	}

	@Override
	protected ListenableBase createButtonPanel() {
		final OkPane p = new OkPane(0, 5);
		p.addListener(this.getActionListener());
		Font height = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		// Button height and Ok width come from the bold font size through SwingUtils2.linearScale,
		// with ranges 40 to 60 and 130 to 220.
		int h = (int) SwingUtils2.linearScale(40.0, 60.0, height.getSize());
		p.setControlSize("Ok", (int) SwingUtils2.linearScale(130.0, 220.0, height.getSize()), h);
		return p;
	}

	@Override
	protected JLabel createIconLabel(MessageType type) {
		JLabel label = new JLabel("");
		// Only Notification gets its own large icon, scaled to 60; all other types use the
		// superclass label.
		switch (type) {
			case Notification:
				label.setIcon(IconLoader.loadIconScaled("Notification Large", 60.0F));
				break;
			default:
				label = super.createIconLabel(type);
		}
		return label;
	}

	/**
	 * Breaks long "key: value" lines after the separator so they fit the window width.
	 */
	private String wrapMessage(String message) {
		if (message == null) {
			return null;
		}
		String newlineMarker = "\n";
		String splitMarker = ":";
		FontMetrics metrics = FallbackFont.getMetrics(font);
		String[] lines = message.split(newlineMarker);
		List copy = new ArrayList();
		for (String line : lines) {
			// A line changes only if it has a colon and measures over 1000 pixels in the window
			// font; then a newline follows every colon, so "A: b: c" becomes "A:", " b:" and " c"
			// on separate lines.
			copy.add(line.contains(splitMarker) && metrics.stringWidth(line) > 1000 ? line.replace(splitMarker,
					splitMarker + newlineMarker) : line);
		}
		return TextUtils.joinItems(copy, newlineMarker);
	}
}
