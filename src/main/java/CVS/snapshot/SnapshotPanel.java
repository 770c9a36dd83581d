package CVS.snapshot;

import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.Security;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;

/**
 * UI component for snapshot quote windows.
 */
public class SnapshotPanel extends ComponentPanel implements PriceModeListener {
	/**
	 * Settings instance holding visualization properties.
	 */
	private static SnapshotSettings settings;
	/**
	 * Sets the settings instance.
	 * @param set a snapshot settings instance.
	 */
	protected static void setSettings(SnapshotSettings set) {
		// The settings are static, so every panel shares one instance: the most recent constructor
		// call or release() decides what getSettings returns.
		settings = set;
	}
	/**
	 * Gets the settings instance.
	 * @return a snapshot settings instance.
	 */
	protected static SnapshotSettings getSettings() {
		return settings;
	}
	/**
	 * List of the rows displayed in this panel.
	 */
	final ObjectList rows;
	/**
	 * Scroll Pane for the rows.
	 */
	final StyledScrollPane scrollPane;
	/**
	 * Index of the currently selected row.
	 */
	private static int selectedIndex = 0;
	
	/**
	 * Builds a Snapshot Panel.
	 * @param parent the owning snapshot window.
	 * @param s a snapshot settings instance.
	 */
	public SnapshotPanel(SnapshotPane parent, SnapshotSettings s) {
		// Set settings instance.
		setSettings(s);
		// Build panel.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// One listener instance serves every row and resolves the row's position through this
		// panel's rows list.
		SnapshotRowListener listener = new SnapshotRowListener(this);
		
		ComponentPanel p = new ComponentPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		// The property allows 1 to 20 rows, and getSnapshotsNumber falls back to 1 if it cannot
		// read the value.
		int n = SnapshotPanel.getSettings().getSnapshotsNumber();
		rows = new ObjectList();
		// The same column model instance is handed to every row.
		DefaultTableColumnModel model = new DefaultTableColumnModel();
		for (int i = 1; i <= n; i++) {
			SnapshotPanel2 row = new SnapshotPanel2(parent, s, model);
			// Tracks the selected row.
			row.addMouseListener(listener);
			p.add(row);
			rows.add(row);
			
			//This allows clicks to be delivered to parent.
			if (i != n) {
				// Spacers go only between rows, so n rows get n - 1 struts of 10 pixels.
				Component g = Box.createVerticalStrut(10);
				g.addMouseListener(parent.getMouseListener());
				p.add(g);
			}
		}
		scrollPane = new StyledScrollPane(p);
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		// Paired with removeListener in release(); a panel that is never released stays
		// registered.
		PriceConverter.getState().addListener(this);
		// The label is added before the scroll pane, so in the vertical BoxLayout it sits above
		// the rows.
		showRealtimeWarning();
		this.add(scrollPane);
	}

	/**
	 * Releases the listener, the rows and the settings instance.
	 */
	@Override
	public void dispose() {
		// Clearing the static settings affects every other open panel, not just this one.
		PriceConverter.getState().removeListener(this);
		if (rows != null)
			rows.release();
		SnapshotPanel.setSettings(null);
	}

	/**
	 * Shows a warning label about the NYMEX and COMEX real-time availability.
	 */
	private void showRealtimeWarning() {
		// A null product list counts the same as a flag cleared by a live product. The label is
		// added only when at least one of the two flags ends up false.
		ObjectList nymexPeers = ExchangesData.getInstance().getProductsByExchange("NYMEX"); //$NON-NLS-1$
		boolean nymexAvail = true;
		if (nymexPeers != null) {
			Iterator<Security> it = nymexPeers.iterator();
			while (it.hasNext()) {
				Security s = it.next();
				if (s.isLive()) {
					nymexAvail = false;
					break;
				}
			}
			// The lists are released here after the scan, on both the break path and the normal
			// exit.
			nymexPeers.release();
		} else {
			nymexAvail = false;
		}
		
		ObjectList comexPeers = ExchangesData.getInstance().getProductsByExchange("COMEX"); //$NON-NLS-1$
		boolean comexAvail = true;
		if (comexPeers != null) {
			Iterator<Security> it = comexPeers.iterator();
			while (it.hasNext()) {
				Security s = it.next();
				if (s.isLive()) {
					comexAvail = false;
					break;
				}
			}
			comexPeers.release();
		} else {
			comexAvail = false;
		}
		
		JLabel realtimeWarning = new JLabel();
		realtimeWarning.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12.0f));
		if ((!nymexAvail) && (!comexAvail)) {
			realtimeWarning.setText(Messages.getMessage("SnapshotQuotes", "nymex_comex_realtime_unavailable")); //$NON-NLS-1$ //$NON-NLS-2$
			add(realtimeWarning);
		} else if (nymexAvail && (!comexAvail)) {
			realtimeWarning.setText(Messages.getMessage("SnapshotQuotes", "comex_realtime_unavailable")); //$NON-NLS-1$ //$NON-NLS-2$
			add(realtimeWarning);
		} else if (!nymexAvail) {
			realtimeWarning.setText(Messages.getMessage("SnapshotQuotes", "nymex_realtime_unavailable")); //$NON-NLS-1$ //$NON-NLS-2$
			add(realtimeWarning);
		}
	}

	/**
	 * Gets the list of rows.
	 * @return a row list.
	 */
	public ObjectList getRows() {
		return rows;
	}
	
	/**
	 * Gets the specified row.
	 * @param index the index.
	 * @return a row, or <code>null</code> if index is invalid.
	 */
	public SnapshotPanel2 getRow(int index) {
		// Out-of-range indexes give null here, unlike setRowLabel, which does not check its index.
		if (index >= 0 && index < rows.size())
			return (SnapshotPanel2)rows.get(index);
		else 
			return null;
	}
	
	/**
	 * Searches a row to its index.
	 * @param row the row.
	 * @return the index, or a negative value if the row is not found.
	 */
	public int indexOfRow(SnapshotPanel2 row) {
		return rows.indexOf(row);
	}

	/**
	 * Sets the contracts names of a settings instance.
	 * @param s a snapshot settings instance.
	 */
	public void copyRowNames(SnapshotSettings s) {
		for (int i = 0; i < rows.size(); i++) {
			// The row index doubles as the contract slot; setContract pads shorter lists with
			// empty strings.
			s.setContract(String.valueOf(((SnapshotPanel2)rows.get(i)).getContractField().getContract()), i);
		}
	}
	
	/**
	 * Loads the contract by settings.
	 * @param s a snapshot settings instance.
	 */
	public void applyQuotes(SnapshotSettings s) {
		for (int i = 0; i < rows.size(); i++) {
			SnapshotPanel2 row = (SnapshotPanel2)rows.get(i);
			// Expects s to hold an entry for every row index.
			Contract contract = ContractFactory.getInstance().findContract(s.getContract(i));
			row.getContractField().setContract(contract);
		}
	}
	
	/**
	 * Loads a product into the specified contract row.
	 * @param name the product code.
	 * @param index the  row index.
	 */
	public void setRowLabel(String name, int index) {
		((SnapshotPanel2)rows.get(index)).setContractByName(name);
	}

	/**
	 * Loads new settings.
	 * @param s a snapshot settings instance.
	 */
	public void refreshColumns(SnapshotSettings s) {
		Iterator<SnapshotPanel2> it = rows.iterator();
		while (it.hasNext()) {
			SnapshotPanel2 snapshotPanel = it.next();
			SnapshotTableModel model = (SnapshotTableModel)snapshotPanel.getTable().getModel();
			// The model is given the new settings before the table refreshes, so the repaint uses
			// them.
			model.setSnapshot(s);
			model.fireTableDataChanged();
			snapshotPanel.getTable().repaint();
			snapshotPanel.getTable().updateUI();
		}
	}
	
	/**
	 * Gets the selected row index.
	 * @return the selected Row Index.
	 */
	public static synchronized int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Sets the selected index.
	 * @param index the selected row index.
	 */
	public static synchronized void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
	/**
	 * Sets the font size of this panel.
	 * @param f A new font size.
	 */
	public void setFontSize(int f) {
		for (int i = 0; i < rows.size(); i++) {
			((SnapshotPanel2)rows.get(i)).setFontSize(f);
		}
	}

	/**
	 * Price representation criteria changed.
	 */
	@Override
	public void modeChanged(boolean commodityQuote) {
		try {
			Iterator<SnapshotPanel2> it = rows.iterator();
			while (it.hasNext()) {
				SnapshotPanel2 row = it.next();
				// Any failure is reported instead of thrown back into the price-mode notification.
				if (row != null) {
					row.getTable().repaint();
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Snapshots - Update price representation"); //$NON-NLS-1$
		}
	}
}
