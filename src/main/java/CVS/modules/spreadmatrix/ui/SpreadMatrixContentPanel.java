package CVS.modules.spreadmatrix.ui;

import CVS.chart.ui2.HorizontalRuler;
import CVS.chart.ui2.MatrixView;
import CVS.chart.ui2.SymbolSelectorPanel;
import CVS.chart.ui2.VerticalRulerPane;
import CVS.collections.IntList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.dnd.ContractTable;
import CVS.mimevo.SpreadMatrixManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import mimevo.loader.BufferListener;

import java.awt.BorderLayout;
import java.awt.FontMetrics;

import javax.swing.JPanel;

/**
 * Grid panel of a spread matrix: the symbol selector in the corner, the horizontal ruler above and
 * the vertical ruler beside the matrix table, all scrolled together.
 */
public class SpreadMatrixContentPanel extends JPanel implements BufferListener {

	private final SpreadMatrixManager host;
	private final SymbolSelectorPanel symbolSelector;
	private final HorizontalRuler horizontalRuler;
	private final VerticalRulerPane verticalRuler;
	private final MatrixView tablePanel;

	public SpreadMatrixContentPanel(SpreadMatrixManager host) {
		super(new BorderLayout());
		this.host = host;
		symbolSelector = new SymbolSelectorPanel(host);
		horizontalRuler = new HorizontalRuler(host);
		verticalRuler = new VerticalRulerPane(host);
		tablePanel = new MatrixView(host);

		// rulers follow the matrix table when it scrolls
		horizontalRuler.linkScrollBar(tablePanel);
		verticalRuler.attachScrollSync(tablePanel);

		JPanel top = new JPanel(new BorderLayout());
		top.add(symbolSelector, BorderLayout.WEST);
		top.add(horizontalRuler, BorderLayout.CENTER);
		JPanel center = new JPanel(new BorderLayout());
		center.add(verticalRuler, BorderLayout.WEST);
		center.add(tablePanel, BorderLayout.CENTER);
		add(top, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);

		if (host.getMatrixView() != null) {
			host.getMatrixView().addListener(this);
		}
	}

	/**
	 * Load the vertical and horizontal symbols into the matrix. With invokeLater set the load
	 * is handed to the Swing event thread; fromBook loads without an undo entry.
	 */
	public void loadContract(final String vSymbol, final String hSymbol, boolean invokeLater, final boolean fromBook) {
		if (invokeLater) {
			SwingUtils.invokeLater(new Runnable() {
				@Override
				public void run() {
					symbolSelector.setSymbols(vSymbol, hSymbol, fromBook);
				}
			});
		} else {
			symbolSelector.setSymbols(vSymbol, hSymbol, fromBook);
		}
	}

	public void setProperty(String vSymbol, String hSymbol, boolean fromBook) {
		loadContract(vSymbol, hSymbol, false, fromBook);
	}

	/**
	 * Resize and re-attach all parts to the current fonts, settings and matrix size.
	 */
	public void refresh() {
		try {
			symbolSelector.refreshFromContext();
			horizontalRuler.refresh();
			verticalRuler.refreshFromContext();
			tablePanel.refresh();
			revalidate();
			repaint();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "SM - grid panel - refresh");
		}
	}

	/**
	 * Switch the selection mode of the matrix table.
	 */
	public void refreshPanel() {
		tablePanel.cycleSelectionMode();
	}

	public boolean hasSelection() {
		ContractTable table = tablePanel.getMatrixTable();
		return table.getSelectedRowCount() > 0 && table.getSelectedColumnCount() > 0;
	}

	public MatrixView getTablePanel() {
		return tablePanel;
	}

	public SymbolSelectorPanel getSymbolSelector() {
		return symbolSelector;
	}

	public FontMetrics getMetrics() {
		return getFontMetrics(host.getBaseFont());
	}

	/**
	 * Indices of the cells in view, with a margin, for the matrix to keep subscribed.
	 */
	public IntList getIntList() {
		return tablePanel.getVisibleIndices();
	}

	public ObjectListView getRowList() {
		return symbolSelector.getSelectedPositions();
	}

	public void dispose() {
		horizontalRuler.detachListeners();
		verticalRuler.detachListeners();
		tablePanel.detachListeners();
		if (host.getMatrixView() != null) {
			host.getMatrixView().removeListener(this);
		}
	}

	/**
	 * A load finished: the symbol controls take input again and the grid is sized to the new
	 * matrix.
	 */
	@Override
	public void onCleared() {
		SwingUtils.invokeLater(new Runnable() {
			@Override
			public void run() {
				symbolSelector.setControlsEnabled(false);
				refresh();
			}
		});
	}

	/**
	 * A load started: the symbol controls are locked until it finishes (the flag is inverted).
	 */
	@Override
	public void onLoaded() {
		SwingUtils.invokeLater(new Runnable() {
			@Override
			public void run() {
				symbolSelector.setControlsEnabled(true);
			}
		});
	}
}
