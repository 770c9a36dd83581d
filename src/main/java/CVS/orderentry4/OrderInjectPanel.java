/*
 * Resizable popup where log lines are pasted and, on the Inject button, parsed one by one:
 * OrderEntry results go to orders and CVSOrder results to quotes. Callers check isAccepted and
 * then read both lists through their views. Cancel only hides the popup, leaving accepted false
 * and the lists as they were.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class OrderInjectPanel extends PopupContent {

	private ObjectList orders;

	private ObjectList quotes;

	private boolean accepted;

	private JTextArea inputArea;

	private OkCancelPane buttonPanel;

	public OrderInjectPanel() {
		orders = new ObjectList();
		quotes = new ObjectList();

		buildUi();
		setPopupSize(740, 480);
		setResizable(true);
	}

	@Override
	public void destroy() {
		if(isDestroyed()) {
			return;
		}
		// The guard makes a second call a no-op; both lists and the button pane are released
		// before the superclass teardown.
		orders.release();
		quotes.release();
		buttonPanel.destroy();
		super.destroy();
	}

	private void buildUi() {
		inputArea = new JTextArea();
		buttonPanel = new OkCancelPane(0, 5, Messages.getMessage("OrderEntry", "Inject"), "Cancel");
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPanel.addActionListener(getActionListener());
		setLayout(new BorderLayout());
		add(new JScrollPane(inputArea), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	protected void onCommand(String command) {
		// The Inject button reports "Ok". accepted is set before parsing, so it is true even when
		// no line parses.
		if(command.equals("Ok")) {
			accepted = true;
			parseInput();
			hidePopup();
		} else if(command.equals("Cancel")) {
			hidePopup();
		} else {
			super.onCommand(command);
		}
	}

	/**
	 * @return true if the user clicks Okay
	 */

	public boolean isAccepted() {
		return accepted;
	}

	public ObjectListView getOrders() {
		return orders.getView();
	}

	public ObjectListView getQuotes() {
		return quotes.getView();
	}

	/**
	 * Both lists are cleared first, so each injection reflects only the current text.
	 */
	private void parseInput() {
		orders.clear();
		quotes.clear();

		StringTokenizer st = new StringTokenizer(inputArea.getText(), "\n", false);

		LogLineParser logLineParser = new LogLineParser();

		while(st.hasMoreTokens()) {
			String line = st.nextToken();

			// Blank lines are skipped, and so are lines for which the parser returns null.
			if(line.trim().length() == 0) {
				continue;
			}

			Object parsedItem = logLineParser.lookup(line);

			if(parsedItem == null) {
				continue;
			}

			// The two checks are independent, so an object that is both an OrderEntry and a
			// CVSOrder lands in both lists.
			if(parsedItem instanceof OrderEntry) {
				orders.add((OrderEntry) parsedItem);
			}

			if(parsedItem instanceof CVSOrder) {
				quotes.add((CVSOrder) parsedItem);
			}
		}
	}
}
