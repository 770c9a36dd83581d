/*
 * Builds a popup that lists one row per AccountSettings in the given ObjectList, each with a label
 * and a Connect button, and lets the user pick one. During construction, each setting's toString
 * text becomes both the row label and its key in connectionsByName, and the displayed connections
 * are then logged. ConnectionChooserListener shares state with this panel through the
 * package-private fields connectionsByName, selectedConnection and approved. It writes the choice
 * there, and callers read it back through isApproved and getSelectedConnection once the popup is
 * hidden.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.r.order.AccountSettings;
import CVS.util.StringBuilderPool;

import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class ConnectionsPanel extends PopupContent {
	private ComponentButton connectButton;
	private ComponentPanel rowsPanel;
	private Font labelFont;
	private ConnectionChooserListener chooserListener;
	private ObjectList connectionsModel;
	/**
	 * Keyed by each setting's toString text. Two settings with the same text share one key, so the
	 * later one replaces the earlier and the lookup returns only that one for either row.
	 */
	HashMap connectionsByName;
	/**
	 * Written by ConnectionChooserListener when a row fires. approved becomes true only if the
	 * fired key matched an entry in connectionsByName.
	 */
	AccountSettings selectedConnection;
	boolean approved;

	public ConnectionsPanel(ObjectList model){
		connectionsModel = model;

		labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		connectionsByName = new HashMap();

		// buildLayout must run before logConnections, because it fills the map that the log walks.
		buildLayout();

		logConnections();

		setResizable(true);
	}


	@Override
	public void destroy(){
		if (canClose()) {
			return;
		}

		// Drops the name map and the current selection before tearing down the rows panel and the
		// button held in connectButton.
		connectionsByName.clear();
		connectionsModel.release();
		
		selectedConnection = null;
		rowsPanel.destroy();
		connectButton.dispose();

		super.destroy();
	}


	private void buildLayout(){
		AutoSizeLabel txt = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_cond_order_choose_connection"));
		txt.setFont(labelFont);

		ComponentPanel labelContainer = new ComponentPanel();
		labelContainer.setLayout(new BoxLayout(labelContainer, BoxLayout.X_AXIS));
		labelContainer.add(txt);
		labelContainer.add(Box.createHorizontalGlue());

		rowsPanel = new ComponentPanel();

		rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));

		// Rows are added in model order, and the map is filled alongside, so every displayed label
		// has a lookup entry.
		for (int ii = 0; ii<connectionsModel.size(); ii++){
			String conn = ((AccountSettings)connectionsModel.get(ii)).toString();

			addConnectionRow(conn);

			connectionsByName.put(conn, (AccountSettings)connectionsModel.get(ii));
		}

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(5));

		add(labelContainer);
		add(Box.createVerticalStrut(10));;
		add(rowsPanel);
		add(Box.createVerticalStrut(5));

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	private void addConnectionRow(String connKey){
		AutoSizeLabel txt = new AutoSizeLabel(connKey);
		txt.setText(connKey);
		txt.setFont(labelFont);

		ComponentPanel labelContainer = new ComponentPanel();
		labelContainer.setLayout(new BoxLayout(labelContainer, BoxLayout.X_AXIS));
		labelContainer.add(Box.createHorizontalStrut(5));
		labelContainer.add(txt);
		labelContainer.add(Box.createHorizontalGlue());


		// Preferred, maximum and minimum are all set to 125x25 so that BoxLayout keeps the button
		// at a fixed size.
		Dimension dim = new Dimension(125, 25);

		// A new listener and button are created for each row; these fields end up holding the ones
		// made for the last row.
		chooserListener = new ConnectionChooserListener(this);

		connectButton = new ComponentButton(connKey);
		connectButton.setText("Connect");
		connectButton.setPreferredSize(dim);
		connectButton.setMaximumSize(dim);
		connectButton.setMinimumSize(dim);
		connectButton.addFireListener(chooserListener);

		ComponentPanel container = new ComponentPanel();
		container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));
		container.add(labelContainer);
		container.add(Box.createHorizontalGlue());
		container.add(connectButton);
		container.add(Box.createHorizontalStrut(5));

		rowsPanel.add(container);
		rowsPanel.add(Box.createVerticalStrut(3));
	}

	public boolean isApproved(){
		return approved;
	}

	public AccountSettings getSelectedConnection(){
		return selectedConnection;
	}

	private void logConnections(){
		StringBuilder sb = StringBuilderPool.borrow();
		sb.append("Connections displayed in Connections Dialog: ");
		sb.append("\n");

		// Walks the map rather than the model, so the log follows HashMap iteration order and
		// settings with duplicate text appear once.
		for (Map.Entry ent : ((Set<Map.Entry>)connectionsByName.entrySet())){
			AccountSettings conn = (AccountSettings)ent.getValue();
			sb.append(conn.getUserName() + " - " + conn.getMode());
			sb.append("\n");
		}

		// The string is taken before recycling, because after recycle the builder belongs to the
		// pool again.
		final String result = sb.toString();
		StringBuilderPool.recycle(sb);

		ConditionalOrdersLog.writeLine(result);
	}
}
