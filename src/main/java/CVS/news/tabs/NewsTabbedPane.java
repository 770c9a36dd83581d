package CVS.news.tabs;

import CVS.quotes.AbstractDataset;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.UndoManager;
import CVS.news2.CardOpenListener;
import CVS.cardmatrix.mouse.CardMatrix;
import CVS.cardmatrix.mouse.CardMatrixDescriptor;
import CVS.news.look.LookSettings;
import CVS.news.look.PrintSettings;
import CVS.news.search.temporary.SearchCardsModel;
import CVS.news.print.UndoHandler;
import CVS.news.print.UndoSelectAction;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * News tab pane in which each named tab shows a CardMatrix in a scroll pane. The cards map is
 * keyed by tab name in tab order, and the plus tab has no entry.
 */
public class NewsTabbedPane extends AddTabbedPane {

	private final IndexCallback tabListener;

	/**
	 * category name to <code>CardMatrix</code>.
	 */
	private LinkedHashMap cards;
	private boolean released;             // Whether the pane's resources have been released.
	private boolean restoring;            // Whether tabs are being built from a configuration.
	private TabActionsHandler menuHandler;

	/**
	 * Content pane hosting this tabbed pane.
	 */
	private AbstractContentPane host;

	/**
	 * Look settings applied to the tabs.
	 */
	private LookSettings lookSettings;

	/**
	 * Model shared by all card matrices of the tabs.
	 */
	private SearchCardsModel sharedCache;
	private final CardOpenListener context;


	/**
	 * Create a tabbed pane for news panes.
	 *
	 * @param host the parent which provides current state information.
	 * @param context the listener for open card requests.
	 * @param tabListener the listener for tab selection events.
	 */
	public NewsTabbedPane(AbstractContentPane host, CardOpenListener context,
	                      IndexCallback tabListener) {
		super(SwingConstants.TOP);
		this.context = context;
		this.tabListener = tabListener;
		setTabPlacement(SwingConstants.TOP);
		setScrollButtonsVisible(false);
		setTabLayoutVisible(false);

		initialize(host);
	}

	/**
	 * Deallocate all internal resources of the tabbed pane.
	 */
	public void release() {
		if (released) return;

		// A repeat call returns at the guard above, so matrices are disposed only once.
		for (CardMatrix matrix : (Collection<CardMatrix>) cards.values()) {
			if (matrix != null) matrix.dispose();
		}

		TabActionsHandler taskPane = getAddAction();
		// The handler is detached before it is released.
		removeDoubleClickListener(taskPane);
		taskPane.release();
		sharedCache.release();
		released = true;
	}

	/**
	 * Initialize the tabbed pane.
	 *
	 * @param host the parent which provides current state information.
	 */
	private void initialize(AbstractContentPane host) {
		cards = new LinkedHashMap();
		released = false;
		this.host = host;
		// getAddAction() creates the handler from host and context, so both must be assigned
		// before this call.
		// A double click on a tab renames it through the handler.
		addDoubleClickListener(getAddAction());
		sharedCache = new SearchCardsModel();
	}

	/**
	 * Create tab(s) for the news panes.
	 *
	 * @param categories a list of configurations for the tabs that are created.
	 */
	void buildTabs(LinkedHashSet categories) {
		restoring = true;
		try {
			for (Object category : categories) {
				CardMatrixDescriptor tabSettings = (CardMatrixDescriptor) category;
				String name = tabSettings.getName();

				// Names already present are skipped, so rebuilding or duplicate names keep the
				// existing tab.
				if (!cards.containsKey(name)) {
					addTab(tabSettings);
				}
			}

			// Remove Tab is disabled while fewer than two tabs exist. It is never re-enabled here.
			if (getTabCount() < 2 && host != null) {
				host.getActionModel().setActionEnabled("Remove Tab", false);
			}
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "NewsTabbedPane.buildContent() - ");
		} finally {
			restoring = false;
		}
	}

	/**
	 * Create tab for the news pane.
	 *
	 * @param category the configuration for the tab created.
	 */
	void addTab(CardMatrixDescriptor category) {
		CardMatrix matrix = new CardMatrix(category, sharedCache, context);
		String name = category.getName();
		// The map gets entries in the same order the tabs are added before the plus tab, so map
		// order equals tab order.
		cards.put(name, matrix);
		addTab(name, createScrollPane(matrix));
	}

	/**
	 * Get scroll pane (and scroll bar) to put the matrix component in.
	 */
	private StyledScrollPane createScrollPane(CardMatrix matrix) {
		StyledScrollPane scrollPane = new StyledScrollPane(matrix);

		try {
			InputMap scrollMap = scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			// Overrides the scroll pane's own UP and DOWN bindings, so the arrow keys do not
			// scroll the view while a child has focus.
			scrollMap.put(KeyStroke.getKeyStroke("UP"), "do-nothing");
			scrollMap.put(KeyStroke.getKeyStroke("DOWN"), "do-nothing");
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "NewsTabbedPane.getMatrixScrollPane() - ");
		}

		return scrollPane;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);

		setTabFont(font);

		// cards is null until initialize runs.
		if (cards != null) {
			for (CardMatrix matrix : (Collection<CardMatrix>) cards.values()) {
				matrix.setFont(font);
			}
		}

		// Without a host, the menu fonts are not updated.
		if (host == null) return;

		//Update the menu items.
		getAddAction().updateMenuFonts();
	}

	/**
	 * Get the tab pane's cards structure.
	 *
	 * @return the pane's cards structure.
	 */
	LinkedHashMap getCards() {
		return cards;
	}

	/**
	 * Build the tabs for the given configurations on the Swing thread.
	 *
	 * @param categories categories to pass to the tab pane.
	 */
	public void buildContentLater(LinkedHashSet categories) {
		// Blocks the calling thread until the runnable has run on the Swing thread.
		SwingUtils.invokeAndWait(new SourceContingency(this, categories));
	}

	/**
	 * Get the content configuration currently being used by the tabbed pane.
	 *
	 * @return the currently configured tabs.
	 */
	public LinkedHashSet getCurrentCardConfiguration() {
		LinkedHashSet categories = new LinkedHashSet();

		try {
			Iterator iter = cards.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				// createTabConfiguration returns null on error, so the set may contain null.
				CardMatrixDescriptor category = createTabConfiguration((String) entry.getKey(), (CardMatrix) entry.getValue());
				categories.add(category);
			}
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "NewsTabbedPane.getCurrentCardConfiguration() - ");
		}

		return categories;
	}

	/**
	 * Creates the configuration for a tab pane.
	 *
	 * @param key   name of the tab that is created.
	 * @param matrix the component to place in the tab.
	 * @return configuration for the tab being added.
	 */
	CardMatrixDescriptor createTabConfiguration(String key, CardMatrix matrix) {
		try {
			return CardMatrixDescriptor.fromSearchTerms(key, matrix.getController().getSearchTerms());
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "NewsTabbedPane.createTabConfiguration() - ");
			return null;
		}
	}

	/**
	 * Get the currently selected card in this tab.
	 *
	 * @return the card selected in the active tab.
	 */
	public AbstractDataset getCurrentlySelectedNews() {
		try {
			// The lookup uses the selected tab's name. The plus tab has no entry, so selecting it
			// yields null.
			String key = getTabName(getSelectedIndex());
			Iterator iter = cards.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				if (((String) entry.getKey()).equals(key)) {
					CardMatrix matrix = (CardMatrix) entry.getValue();
					return matrix.getActiveCard();
				}
			}
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "NewsTabbedPane.getCurrentlySelectedNews() - ");
		}

		return null;
	}

	/**
	 * Set the look settings for this component. This method can be used to update the settings as well.
	 *
	 * @param lookSettings the look settings to set.
	 */
	public void updateFromLookSettings(LookSettings lookSettings) {
		this.lookSettings = lookSettings;

		try {
			Color headerBackgroundColor = lookSettings.getColor("header_bg");
			Color headerBackground;
			Color contrastColor = ColorUtil.getContrastColor(headerBackgroundColor);
			boolean darkBG = ColorUtil.isDark(headerBackgroundColor);
			Color headerTextColor = lookSettings.getColor("header_fg");
			Color bodyBackgroundColor = lookSettings.getColor("bg");

			Iterator iter = cards.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				CardMatrix matrix = (CardMatrix) entry.getValue();
				matrix.setTheme(lookSettings);
				StyledScrollPane scrollPane = (StyledScrollPane) SwingUtilities.getAncestorOfClass(StyledScrollPane.class, matrix);
				scrollPane.getViewport().setBackground(bodyBackgroundColor);

				// -1 if no tab has this name.
				int i = NewsTabbedPane.this.indexOfTab((String) entry.getKey());

				// A dark header colour is used directly as the tab background. A light one is
				// replaced by its contrast colour.
				if (darkBG) {
					headerBackground = headerBackgroundColor;
					setTabColors(i, headerBackground, null);
				} else {
					headerBackground = contrastColor;
					setTabColors(i, headerBackground, null);
				}
			}

			// Unselected tab text keeps 90% of the header text alpha. For example, 255 becomes 229
			// after integer division.
			int ithAlpha = headerTextColor.getAlpha() * 90 / 100;

			setTabBorderColor(headerTextColor);

			setUnselectedTabColor(new Color(headerTextColor.getRed(), headerTextColor.getGreen(), headerTextColor.getBlue(), ithAlpha));

			setSelectedTabColor(bodyBackgroundColor);

			repaint();
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "NewsTabbedPane.updateFromLookSettings() - ");
		}
	}

	/**
	 * Apply the print settings to all card matrices.
	 */
	public void addCloseListener(PrintSettings settings) {
		try {
			for (CardMatrix cardMatrix : (Collection<CardMatrix>) cards.values()) {
				cardMatrix.setPrintSettings(settings);
			}
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "NewsTabbedPane.updateFromPrintSettings() - ");
		}
	}

	@Override
	protected void mousePressed2(MouseEvent event) {
		if (SwingUtilities.isRightMouseButton(event)) {
			getAddAction().showPopup(getTabViewport(), event);
		} else {
			super.mousePressed2(event);
		}
	}

	/**
	 * Called when an action has been performed by the popup menu handler.
	 *
	 * @param command the action that was performed.
	 */
	public void handleMenuAction(String command) {
		int currIdx = getSelectedIndex();

		// Menu commands are ignored while no tab is selected.
		if (currIdx < 0) return;

		TabActionsHandler actionHandler = getAddAction();

		if (command.equals("Add Tab")) {
			actionHandler.onAdd();
		} else if (command.equals("Rename Tab")) {
			actionHandler.renameTab(currIdx);
		} else if (command.equals("Remove Tab")) {
			actionHandler.removeTab(currIdx);
		}
	}

	/**
	 * Returns the index of a tab. If a match cannot be found, the return value is -1.
	 *
	 * @param tabName the name of the tab for which to find an index.
	 * @return the index of the tab.
	 */
	public int indexOfTab(String tabName) {
		for (int i = 0; i < getTabCount(); i++) {
			String tabTitle = getTabName(i);
			if (tabTitle.equals(tabName)) return i;
		}
		return -1;
	}

	/**
	 * Get a card in a tab.
	 *
	 * @param tabName name of the tab to retrieve.
	 * @return the card in a tab.
	 */
	public CardMatrix getCard(String tabName) {
		return (CardMatrix) cards.get(tabName);
	}

	/**
	 * Select a tab and record the selection change for undo.
	 *
	 * @param index the index of the selected tab pane.
	 */
	@Override
	public void setSelectedIndex(int index) {
		try {
			int oldSelIdx = getSelectedIndex();
			// With no previous selection, or while restoring, the selection changes without an
			// undo record or listener call.
			if (oldSelIdx < 0 || restoring) {
				super.setSelectedIndex(index);
				return;
			}

			TabActionsHandler taskPane = getAddAction();

			UndoSelectAction undoAction = UndoHandler.createSelectAction(taskPane, getTabName(oldSelIdx));
			// The selection change runs between block() and unblock(). One undo/redo pair is then
			// added for the whole switch.
			UndoManager.ensureInstance().block();
			super.setSelectedIndex(index);
			UndoSelectAction redoThis = UndoHandler.createSelectAction(taskPane, getTabName(index));
			UndoManager.ensureInstance().unblock();
			UndoManager.ensureInstance().addUndoable(undoAction, redoThis);
			// The listener is called only on the recorded path.
			tabListener.accept(index);
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "NewsTabbedPane.setSelectedIndex() - ");
		}
	}

	/**
	 * Rebuild the cards in their order so that newKey with the given matrix replaces oldKey.
	 *
	 * @param cards the card collection.
	 */
	void replaceCardKey(String newKey, String oldKey, LinkedHashMap cards, CardMatrix matrix) {
		try {
			// The map is copied and the same map is refilled, so the renamed entry keeps its
			// position. For example, A, B, C renamed B to X gives A, X, C. If oldKey is absent,
			// the order is unchanged.
			LinkedHashMap cacheMap = new LinkedHashMap(cards);
			String key;


			cards.clear();
			Iterator iter = cacheMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				key = (String) entry.getKey();

				if (key.equals(oldKey)) {
					cards.put(newKey, matrix);
				} else {
					cards.put(key, (CardMatrix) entry.getValue());
				}
			}
			this.cards = cards;
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "NewsTabbedPane.ensureOrderedMap() - ");
		}
	}

	/**
	 * Gets the name of the tab that contains the specified card. If a match cannot be found, the return value is null.
	 *
	 * @param matrix the card matrix to find in the tab pane.
	 * @return the name of the tab that contains the card matrix or null if the tab contains no matrix matching a non null matrix
	 * input.
	 */
	public String getNameFromCard(CardMatrix matrix) {
		try {
			Iterator it = cards.entrySet().iterator();
			Map.Entry entry;

			while (it.hasNext()) {
				entry = (Map.Entry) it.next();
				// Matches by identity, not equals.
				if (matrix == entry.getValue()) return (String) entry.getKey();
			}
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "NewsTabbedPane.getNameFromCardMatrix() - ");
		}
		return null;
	}

	/**
	 * Get the font color for a tab.
	 *
	 * @param index the index (tab number) for the color to retrieve.
	 * @return the font color for the tab represented by the index argument.
	 */
	@Override
	public Color getTabForeground(int index) {
		if (lookSettings == null) return super.getTabForeground(index);

		return lookSettings.getColor("header_bg");
	}

	/**
	 * Get the background color for a tab.
	 *
	 * @param index the index (tab number) for the color to retrieve.
	 * @return the background color for the tab represented by the index argument.
	 */
	@Override
	public Color getTabBackground(int index) {
		return Color.WHITE;
	}

	/**
	 * Get the action handler for the tab pane.
	 *
	 * @return the tab pane's action handler.
	 */
	@Override
	public TabActionsHandler getAddAction() {
		// Created on first call from host and context, then reused.
		if (menuHandler == null)
			menuHandler = new TabActionsHandler(host, this, context);
		return menuHandler;
	}
}
