package CVS.cardmatrix.mouse;

import CVS.ComponentsV2.ComponentPanel;
import CVS.news.look.LookSettings;
import CVS.news.look.PrintSettings;
import CVS.workspace.Undoable;
import CVS.news.print.UndoHandler;
import CVS.news2.CardOpenListener;
import CVS.news2.ColumnHeader;
import CVS.news2.NewsCard;
import CVS.news.search.common.CardsSource;
import CVS.news2.PopupListener;
import CVS.q.s.b.card.CardColumn;
import CVS.q.s.b.card.CardPlaceholder;
import CVS.q.s.b.card.NewCardButton;
import CVS.q.s.b.card.NewColumnPanel;
import CVS.q.s.b.matrix.AdaptiveMatrixLayout;
import CVS.q.s.b.matrix.FixedMatrixLayout;
import CVS.q.s.b.matrix.MatrixLayout;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;
import CVS.workspace.UndoManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * Holds the content of the news tab, i.e. the {@linkplain CardColumn}s and the cards
 * they contain.
 */
public class CardMatrix extends ComponentPanel implements Scrollable {

	/**
	 * The one mouse adapter shared by this matrix, its cards and the new-column button. It is
	 * registered in the constructor and unregistered in dispose.
	 */
	private final CardMatrixMouseHandler mouseHandler;

	private final CardMatrixController controller;

	private final NewColumnPanel newButtonColumn;

	private LookSettings theme;

	private PrintSettings printSettings;

	/**
	 * Null until setTheme first calls updateLayout. dispose, createEmptyColumn,
	 * addColumn, refreshCards and setNewColumnVisible use it without a check, so setTheme must run
	 * before them.
	 */
	private MatrixLayout layout;

	public CardMatrix(CardMatrixDescriptor cardMatrixDescriptor, CardsSource settingsPanel, CardOpenListener cardFactoryListener) 
	{
		// The order of these three lines matters. The controller constructor calls
		// getMouseHandler() to register itself, so the handler must exist first. The new-column
		// panel registers its button with both the handler and the controller, so it comes last.
		mouseHandler = new CardMatrixMouseHandler(this);
		controller = new CardMatrixController(this, cardMatrixDescriptor, settingsPanel, cardFactoryListener);
		newButtonColumn = createNewButtonColumn();

		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}

	@Override
	public void dispose() 
	{
		// When canClose() is true nothing is released, and super.dispose is skipped as
		// well.
		if (canClose()) return;

		// A failure in any step below is reported. The remaining steps in the try are skipped, but
		// super.dispose still runs.
		try 
		{
			for (CardColumn column : getColumns())
				column.cleanup();

			removeMouseListener(mouseHandler);
			removeMouseMotionListener(mouseHandler);

			mouseHandler.release();

			controller.release();

			layout.release();

			newButtonColumn.releasePanel();
		}
		catch (Throwable t) 
		{
			ErrorReporter.report(t, getClass(), "CardMatrix.release() - ");
		}

		super.dispose();
	}

	/***************************************************************************
	 * Synchronizing with the controller class
	 ***************************************************************************/

	void syncColumnsToController()
	{
		// The controller's model is rebuilt from the columns as they are on screen now, in
		// left-to-right order.
		LinkedHashSet<CardColumn> cardsSet = getColumns();
		controller.loadCardsSet(cardsSet);
	}

	public LinkedHashSet<CardColumn> getColumns()
	{
		// Only CardColumn children are collected, so the new-column panel and any placeholder are
		// left out. Insertion order keeps the left-to-right order. If a failure occurs, the
		// columns gathered so far are returned.
		LinkedHashSet<CardColumn> cardsSet = new LinkedHashSet<>();

		try 
		{
			for (int h=0; h<getComponentCount(); h++)
			{
				if (getComponent(h) instanceof CardColumn)
				{
					CardColumn column = (CardColumn) getComponent(h);
					cardsSet.add(column);
				}
			}
		}
		catch (Throwable t) 
		{
			ErrorReporter.report(t, getClass(), "CardMatrix.getColumns() - ");
		}

		return cardsSet;
	}

	/***************************************************************************
	 * Manipulating cards in a column
	 ***************************************************************************/

	/**
	 * Removes a component from its parent and adds another component to one of the
	 * columns of this CardMatrix, at the given position.
	 * 
	 * @param columnBeingReplaced	The component that is removed from its parent
	 * @param newColumn				The component that is added
	 * @param newColumnIndex        The index of the column (in this CardMatrix) that receives newColumn
	 * @param positionInColumn		The position of newColumn inside that column
	 */
	public void moveCard(Component columnBeingReplaced, Component newColumn, int newColumnIndex, int positionInColumn)
	{
		// newColumnIndex counts every child of this matrix, not just columns. A bad index or a
		// parent that is not a JComponent is reported, not thrown.
		try 
		{
			((JComponent) columnBeingReplaced.getParent()).remove(columnBeingReplaced);
			((JComponent) getComponent(newColumnIndex)).add(newColumn, positionInColumn);
			revalidate();
			repaint();
		}
		catch (Throwable t) 
		{
			ErrorReporter.report(t, getClass(), "CardMatrix.swapComponentLocation() - " +
					"to add" + newColumn + ", on line " + 
					newColumnIndex + ", column " + positionInColumn);
		}
	}

	public void deleteEmptyColumn(CardColumn column)
	{
		// A column that still holds cards is left untouched, so this is safe to call after any
		// card removal.
		try 
		{
			// check this is indeed empty
			if (column.isEmpty())
			{
				remove(column);
				column.cleanup();

				// This must follow the removal, because it re-syncs the controller model from the
				// remaining columns.
				revalidateContainer();

				refreshAdaptiveLayout();
			}
		}
		catch (Throwable t) 
		{
			ErrorReporter.report(t, getClass(), "CardMatrix.deleteEmptyColumns() - for column: " + column);
		}
	}

	/** Deletes every column that was left without cards */
	public void updateEmptyColumns()
	{
		// getColumns returns a new set, so columns can be removed while walking it.
		for (CardColumn column : getColumns())
			deleteEmptyColumn(column);
	}

	/***************************************************************************
	 * Theming and printing options
	 ***************************************************************************/

	/** 
	 * {@inheritDoc} <br>
	 * <br> We set the font size for the texts displayed inside this component and all its sub-components */
	@Override
	public void setFont(Font f) 
	{
		super.setFont(f);
		// This is null only while the constructor has not yet assigned it. A font set that early
		// reaches this panel alone.
		if (newButtonColumn == null)
			return;

		try 
		{
			for (int h=0; h<getComponentCount(); h++)
				if (getComponent(h) instanceof CardColumn)
				{
					CardColumn column = (CardColumn) getComponent(h);
					column.setFont(f);
				}

			newButtonColumn.setFont(f);
		} 
		catch (Throwable t) 
		{
			ErrorReporter.report(t, getClass(), "CardMatrix.setFont() - ");
		}
	}

	/** When moving a card from one column to another, add an outline in the columns next to
	 * the column of the card.
	 *  
	 * @param horizontalIndex		This is the index of the column in which the card that we are moving belongs
	 * @param draggedComponent		The component the outlines are made for
	 */
	void addVerticalOutlines(int horizontalIndex, Component draggedComponent) {
		// Neighbours are found by component index. Whatever child sits at index - 1 or index + 1
		// gets the placeholder, even if it is not a CardColumn.
		try {
			// Add an outline in the column to the left, if it exists
			if (horizontalIndex > 0)
				addOutline((JComponent) getComponent(horizontalIndex - 1), draggedComponent);

			// Add an outline in the column to the right, if it exists
			if (horizontalIndex < getComponentCount() - 1)
				addOutline((JComponent) getComponent(horizontalIndex + 1), draggedComponent);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.addVerticalOutlines() - " + 
					"for horizontal index: " + horizontalIndex);
		}
	}

	/** Remove the outlines in the columns next to the given column
	 *  
	 * @param horizontalIndex	The index of the column whose neighbours lose their outline
	 */
	void removeVerticalOutlines(int horizontalIndex) {
		try {
			// Remove the outline in the column to the left, if it exists
			if (horizontalIndex > 0)
				removeOutline((JComponent) getComponent(horizontalIndex - 1));

			// Remove the outline in the column to the right, if it exists
			if (horizontalIndex < getComponentCount() - 1)
				removeOutline((JComponent) getComponent(horizontalIndex + 1));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.removeVerticalOutlines() - ");
		}
	}

	/** Remove the first {@link CardPlaceholder} found in the given column 
	 * @param column */
	private void removeOutline(JComponent column) 
	{
		// Only the first placeholder is removed. A column that received two outlines needs two
		// calls.
		for (int v=0; v<column.getComponentCount(); v++)
		{
			JComponent container = (JComponent) column.getComponent(v);

			if (container instanceof CardPlaceholder)
			{
				column.remove(container);
				return;
			}
		}
	}

	private void addOutline(JComponent isFullComponent, Component draggedComponent) 
	{
		// The placeholder is put just before the last component of the column
		int verticalIndex = isFullComponent.getComponentCount() - 1;
		// Example: a column with 3 children gets the placeholder at index 2, just ahead of its
		// last child. For a column with no children the index is -1, and Container.add then
		// appends.
		isFullComponent.add(new CardPlaceholder(draggedComponent), verticalIndex);
	}

	/***************************************************************************
	 * Adding cards or columns
	 ***************************************************************************/

	/** Create an empty column for the news tab
	 * @param indexOfNewButton 
	 */
	public CardColumn createEmptyColumn(int indexOfNewButton)
	{
		try 
		{
			// The column starts empty and is inserted at indexOfNewButton, shifting that child and
			// those after it to the right. Returns null when a failure was reported.
			CardColumn newColumn = createColumn(new LinkedHashMap<>());
			add(newColumn, layout.getConstraints(), indexOfNewButton);
			return newColumn;
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.createEmptyColumn() - ");
			return null;
		}
	}
	
	/** Add a new column containing a bunch of cards.
	 * @param map The cards of the new column 
	 */
	public void addColumn(LinkedHashMap<String, NewsCard> map)
	{
		try 
		{
			CardColumn newColumn = createColumn(map);
			// With no index given, the column is appended after every existing child.
			add(newColumn, layout.getConstraints());
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.addColumn() - ");
		}
	}

	/** Create a new {@linkplain CardColumn} from a LinkedHashMap of cards. Since it is a LinkedHashMap, the order
	 * of insertion of entries is preserved and gives the order of the cards inside the column. */
	CardColumn createColumn(LinkedHashMap<String, NewsCard> map) 
	{
		// Theme, print settings and font are copied from this matrix so the new column matches the
		// others. Theme and print settings are passed as they are, even if still null.
		CardColumn newColumnPanel = new CardColumn(map, mouseHandler, controller);
		
		newColumnPanel.applyTheme(theme);
		
		// Set print settings (mute flags and print as table/chart options)
		newColumnPanel.applyOptions(printSettings);
		
		// Set font to match other columns
		newColumnPanel.setFont(getFont());

		return newColumnPanel;
	}

	/***************************************************************************
	 * Manipulating cards within a column
	 ***************************************************************************/

	public void removeCardFromColumn(NewsCard cardToBeRemoved)
	{
		try 
		{
			// The card's parent must be a CardColumn. Otherwise the cast failure is reported and
			// nothing is removed.
			CardColumn parentOfCardToBeRemoved = (CardColumn) cardToBeRemoved.getParent();

			// Block the undo manager while the undo steps are created
			UndoManager.ensureInstance().block();
			// Then create the undo steps (load card, update card)
			Undoable load = UndoHandler.createLoadAction(cardToBeRemoved, parentOfCardToBeRemoved.getComponentCount() == 2);
			Undoable update = UndoHandler.createUpdateAction(cardToBeRemoved);
			// Now unblock the undo mechanism
			UndoManager.ensureInstance().unblock();
			// Add the undo steps we have created
			UndoManager.ensureInstance().addUndoable(load, update);
			
			// Now really remove the selected card
			parentOfCardToBeRemoved.remove(cardToBeRemoved);

			// Detach the shared handler so the released card no longer feeds mouse events to this
			// matrix.
			cardToBeRemoved.removeMouseListener(mouseHandler);
			cardToBeRemoved.removeMouseMotionListener(mouseHandler);
			cardToBeRemoved.dispose();

			// Sync first, then deleteEmptyColumn. That call drops the column only if this was its
			// last card, and syncs again.
			revalidateContainer();

			deleteEmptyColumn(parentOfCardToBeRemoved);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.removeCardFromColumn() - ");
		}

	}

	/** A getter for the {@link CardMatrixController}. */
	public CardMatrixController getController() {
		return controller;
	}

	/**
	 * Every structural change in this class ends here: layout, repaint, then the controller model
	 * is rebuilt from the columns.
	 */
	public void revalidateContainer() {
		try 
		{
			revalidate();
			repaint();
			syncColumnsToController();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.revalidateContainer() - ");
		}
	}

	public void replaceCard(NewsCard cardToReplace, NewsCard replacement) {
		try 
		{
			// We block the undo manager because otherwise these steps create undoable steps that are not the
			// desired undoable steps
			UndoManager.ensureInstance().block();
			// Then create the undo steps
			Undoable cardStateToRemove = UndoHandler.createSwitchAction(cardToReplace);
			CardColumn parentOfCardToBeReplaced = (CardColumn) cardToReplace.getParent();
			// Figure out the index of the selected card in order to insert the 
			// replacing card at the same index
			int zorder  = parentOfCardToBeReplaced.getComponentZOrder(cardToReplace);
			parentOfCardToBeReplaced.remove(cardToReplace);
			cardToReplace.dispose();
			// addCard already calls revalidateContainer, so the model is synced here and again
			// below.
			addCard(parentOfCardToBeReplaced, replacement, zorder);
			// The replacement's state is captured only after it sits in the column.
			Undoable cardStateToAdd = UndoHandler.createSwitchAction(replacement);
			// Now unblock the undo mechanism
			UndoManager.ensureInstance().unblock();
			// Add the undo steps we have created
			UndoManager.ensureInstance().addUndoable(cardStateToRemove, cardStateToAdd);

			revalidateContainer();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.replaceCardWithAnother() - ");
		}
	}

	/** Return the dataset of the first {@link ColumnHeader} of this {@link CardMatrix} that has one,
	 * as given by the controller
	 * @return */
	public AbstractDataset getActiveCard() {
		// Returns the first dataset found in model order, or null when no ColumnHeader has one.
		return controller.getFirstCardModel();
	}

	/** Set the {@link PopupListener} on all the {@link ColumnHeader}s of this {@link CardMatrix},
	 * through the controller */
	public void setPopupMenuListener(PopupListener popupMenuListener) {
		controller.setPopupMenuListener(popupMenuListener);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		try 
		{
			builder.append("CardMatrix [cardMatrixController=");
			builder.append(controller);
			builder.append("]");
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.toString() - ");
		}

		return builder.toString();
	}

	/** Make this {@link CardMatrix} a focus cycle root */
	@Override
	public boolean isFocusCycleRoot() {
		// Keeps focus traversal inside the matrix.
		return true;
	}

	/***************************************************************************
	 * Layout, theming, print options
	 ***************************************************************************/

	/** Set the chosen color scheme for the columns and the cards */
	public void setTheme(LookSettings theme) {
		// Must be stored before updateLayout, which reads isLayoutAdaptive from it. A null theme
		// fails here with no handling.
		this.theme = theme;
		
		// Initialize the layout or replace it if needed
		updateLayout();

		Color bg = theme.getColor("bg");
		Color fg = theme.getColor("fg");

		setBackground(bg);
		setForeground(fg);

		// Update each existing column
		int columnCount = this.getComponentCount();
		for(int i=0; i<columnCount; i++) {
			Component comp = this.getComponent(i);
			if (comp instanceof CardColumn) {
				CardColumn column = (CardColumn) comp;
				column.applyTheme(theme);
			}
		}
		
		// Update the new button column
		if (this.newButtonColumn != null) {
			
			// Determine the header colors for the new button column
			bg = theme.getColor("header_bg");
			fg = theme.getColor("header_fg");
			
			// Set the colors for the new button column
			this.newButtonColumn.setColors(bg, fg);
		}
	}

	/** Set the {@linkplain PrintSettings} for this {@linkplain CardMatrix} and all its columns */
	public void setPrintSettings(PrintSettings printSettings) 
	{
		// A null argument is reported, and the previous print settings stay in place, because
		// requireNonNull throws before the assignment.
		try
		{
			// Keep the print options in a field (used when we add new columns)
			this.printSettings = Objects.requireNonNull(printSettings);
			
			// Loop through all the columns to apply the options to each column
			for (int i = 0; i < getComponentCount(); ++i) {
				Component comp = getComponent(i);
				if (comp instanceof CardColumn) {
					CardColumn column = (CardColumn) comp;					
					column.applyOptions(printSettings);				
				}
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.updateFromPrintSettings() - ");
		}
	}

	/** Add undo steps to the undo manager for the selected card, so that its creation can be
	 * undone and redone.
	 * @param selected */
	public void addUndoPairs(NewsCard selected) {
		try {
			// Block the undo manager while the undo steps are created
			UndoManager.ensureInstance().block();
			// Then create the undo steps (update card, load card)
			Undoable remove = UndoHandler.createUpdateAction(selected);
			// selected must already sit in a CardColumn. The flag is true when that column holds
			// exactly two children.
			Undoable load = UndoHandler.createLoadAction(selected, ((CardColumn) selected.getParent()).getComponentCount() == 2);
			// Now unblock the undo mechanism
			UndoManager.ensureInstance().unblock();
			// Add the undo steps we have created
			UndoManager.ensureInstance().addUndoable(remove, load);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.setAddUndoPairs() - ");
		}
	}

	/** Add a card to the given column at the given index
	 * @param columnPanel	  The column to add the card to
	 * @param cardToBeAdded   The card to add to columnPanel
	 * @param index           The index of cardToBeAdded in columnPanel
	 */
	public void addCard(CardColumn columnPanel, NewsCard cardToBeAdded, int index) {
		try 
		{
			// Apply theme and print settings (mute flags and print as table/chart options)
			if (cardToBeAdded instanceof ColumnHeader) {
				ColumnHeader header = (ColumnHeader) cardToBeAdded;
				header.applyTheme(this.theme);
				header.applyOptions(printSettings);				
			}
			
			// Add the card
			columnPanel.add(cardToBeAdded, index);
			
			// Apply the font of this CardMatrix
			cardToBeAdded.setFont(this.getFont());

			// Re-syncs the controller model, so a card added here is part of the model right away.
			revalidateContainer();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.addCard() - ");
		}
	}

	/** Create the layout if there is none yet, or replace it by one of the other type when the
	 * adaptive setting of the theme no longer matches the current layout. */
	void updateLayout() {

		boolean isNewLayoutAdaptive = theme.isLayoutAdaptive();
		
		// The first call creates and fills the layout from the controller model. Later calls only
		// swap the layout type when the adaptive flag changed. With the same type, nothing
		// happens.
		if (layout == null) {
			// Create the layout
			layout = MatrixLayout.create(this, isNewLayoutAdaptive);

			// Get the cards set, i.e. the column models
			LinkedHashSet<LinkedHashMap<String, NewsCard>> lahAddress = controller.getCardsSet();

			if (controller.hasCards())
				layout.setContent(lahAddress);

			else
				layout.buildContentPane(lahAddress);
		}
		
		// If we need to change an existing layout
		else {
			// If we need to switch from Adaptive to Fixed
			boolean isCurrentLayoutAdaptive = (layout instanceof AdaptiveMatrixLayout);
			boolean needFixed = isCurrentLayoutAdaptive && (! isNewLayoutAdaptive);

			// If we need to switch from Fixed to Adaptive
			boolean isCurrentLayoutFixed = (layout instanceof FixedMatrixLayout);
			boolean needAdaptive = isCurrentLayoutFixed && isNewLayoutAdaptive;
			
			// The old layout is released before being replaced. The new one transposes the
			// existing content instead of reloading it from the model.
			if (needFixed || needAdaptive) {
				// Release the existing layout
				layout.release();
				
				// Create a new layout of correct type
				layout = MatrixLayout.create(this, isNewLayoutAdaptive);
				layout.transposeMatrix();
			}
		}
	}

	/** Fill the layout again from the cards set of the controller, then apply theme, print settings
	 * and font to the columns */
	public void refreshCards() 
	{
		LinkedHashSet<LinkedHashMap<String, NewsCard>> cardsSet = controller.getCardsSet();
		
		if (controller.hasCards())
			layout.setContent(cardsSet);

		else
			layout.buildContentPane(cardsSet);
		
		// Set theme, font and print settings on the columns
		getColumns().forEach(column -> {
			// Set theme
			column.applyTheme(theme);
			
			// Set print settings (mute flags and print as table/chart options)
			column.applyOptions(printSettings);
			
			// Set font to match other columns
			column.setFont(this.getFont());
		});
	}

	public void refreshAdaptiveLayout()
	{
		// Only apply on adaptive layout
		if (layout instanceof AdaptiveMatrixLayout) {
			AdaptiveMatrixLayout adaptiveLayout = (AdaptiveMatrixLayout) layout;
			adaptiveLayout.rebuildAdaptiveLayout();
		}
	}

	/***************************************************************************
	 * The "new column" button on the right side of the CardMatrix 
	 ***************************************************************************/

	/** Create and set up the {@linkplain NewColumnPanel}, the button that creates a new column on the right
	 * of the news tab */
	private NewColumnPanel createNewButtonColumn()
	{
		NewColumnPanel columnComponent = new NewColumnPanel();

		try 
		{
			NewCardButton actualButton = columnComponent.getButton();
			mouseHandler.addCardObserver(actualButton);
			actualButton.addListener(controller);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.createNewButtonColumn() - ");
		}

		return columnComponent;
	}

	/** Add/remove the {@linkplain NewColumnPanel} button on the extreme right of this news tab */
	public void setNewColumnVisible(boolean addNewColumn)
	{
		try 
		{
			// Checking the ancestry first prevents adding the panel twice or removing it when it
			// is absent.
			boolean alreadyAdded = SwingUtilities.isDescendingFrom(newButtonColumn, this);

			if (addNewColumn && !alreadyAdded) 
			{
				GridBagConstraints constraints = layout.getConstraints();
				// Horizontal weight of this button is 1, reset to 0 afterwards
				constraints.weightx = 1;	
				add(newButtonColumn, constraints);
				constraints.weightx = 0;
			} 

			else if (newButtonColumn != null && !addNewColumn && alreadyAdded) 
				remove(newButtonColumn);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrix.setNewColumn() - ");
		}

	}

	/***************************************************************************
	 * Implémentation de l'interface {@link Scrollable}
	 ***************************************************************************/

	/** See {@link Scrollable#getScrollableTracksViewportWidth}.
	 * <br>Delegated to the layout; false when there is no layout yet. */
	@Override
	public boolean getScrollableTracksViewportWidth() {

		if (layout == null)
			return false;

		// Before setTheme has created a layout, the matrix keeps its preferred width.
		return layout.getScrollableTracksViewportWidth();
	}

	/** See {@link Scrollable#getPreferredScrollableViewportSize}. */
	@Override
	public Dimension getPreferredScrollableViewportSize() 
	{
		return getPreferredSize();
	}

	/** See {@link Scrollable#getScrollableUnitIncrement}. */
	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) 
	{
		// Scroll 20 pixels per step, in every orientation and direction.
		return 20;
	}

	/** See {@link Scrollable#getScrollableBlockIncrement}.
	 * <br>Same as the unit increment */
	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) 
	{
		// Equal to the unit increment, so a page scroll moves no further than a line scroll.
		return 20;
	}

	/** See {@link Scrollable#getScrollableTracksViewportHeight}. */
	@Override
	public boolean getScrollableTracksViewportHeight() 
	{
		// Height is never stretched to the viewport, so tall columns scroll vertically.
		return false;
	}

	/***************************************************************************
	 * Getters & Setters
	 ***************************************************************************/
	
	public CardMatrixMouseHandler getMouseHandler() {
		return mouseHandler;
	}

	public void addObserver(Observer observer) {
		// These observers are told about right clicks through the mouse handler. This panel keeps
		// no observer list of its own.
		mouseHandler.addRightClickObserver(observer);
	}

}
