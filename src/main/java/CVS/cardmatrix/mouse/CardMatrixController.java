package CVS.cardmatrix.mouse;

import CVS.LifecycleObject;
import CVS.news.print.NewsUtils;
import CVS.news2.CardListener;
import CVS.news2.CardOpenListener;
import CVS.news2.ColumnHeader;
import CVS.news2.CardPanel;
import CVS.news2.EmptyCard;
import CVS.news2.EmptyCardHeader;
import CVS.news2.NewsCard;
import CVS.news.search.common.CardsSource;
import CVS.news2.PopupListener;
import CVS.news2.TableListener;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.b.card.ButtonClickListener;
import CVS.q.s.b.card.CardColumn;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;
import CVS.q.s.a.newsbar.NewsFieldListener;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;

/** This object serves as a controller for {@link CardMatrix}.
 * <br>
 * It listens to the cards and to the new card/new column buttons, and passes the changes on to
 * the {@link CardMatrixModel} and to the parent {@link CardMatrix}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CardMatrixController extends LifecycleObject implements CardListener, TableListener, NewsFieldListener, ButtonClickListener, Observer
{	
	// Shared by every card and search dialog this controller wires up.
	private final CardBuildAdapter cardBuildAdapter;

	private final CardOpenListener cardFactoryListener;
	
	/** the CardMatrix that uses this object */
	final CardMatrix cardMatrix;

	/** a reader and writer of the CardMatrix content */
	private CardMatrixModel cardsModel;

	/** used to number the new empty cards, starting at 1 */
	private int cardCounter;

	/** the controller transmits this reference to the cards it creates */
	private PopupListener popupMenuListener;

	/** the {@link ColumnHeader} listened to during a search most recently activated */
	private ColumnHeader selectedCard;

	/** the {@linkplain CardsSource} given to the cards of this CardMatrix */
	private CardsSource cardListener;

	/** Creation of the <CardMatrixController>. <br>
	 * It creates the adapter for card searches, registers itself on the mouse handler of the
	 * {@link CardMatrix}, then creates the {@link CardMatrixModel} and attaches its listeners to the cards. */
	CardMatrixController(CardMatrix cardMatrix, CardMatrixDescriptor descriptor, CardsSource newsSettingsPanel, CardOpenListener cardFactoryListener) 
	{
		// The constructor steps run in order. getMouseHandler() at the registration step needs the
		// CardMatrix to have assigned its handler before creating this controller.
		this.cardMatrix = cardMatrix;
		this.cardListener = newsSettingsPanel;
		this.cardFactoryListener = cardFactoryListener;
		
		// We are starting the empty cards naming from 1
		cardCounter = 1;

		// Create the adapter that handles the card searches
		cardBuildAdapter = new CardBuildAdapter(this);
		
		cardMatrix.getMouseHandler().addHeaderClickObserver(this);

		// Create the model from the descriptor
		cardsModel = new CardMatrixModel(descriptor, cardFactoryListener);
		
		attachListenersToCards();
	}

	@Override
	protected void release() 
	{
		// A second release does nothing.
		if(isReleased2()) return;
		
		try
		{
			if (cardsModel != null)
				cardsModel.release();

			cardMatrix.getMouseHandler().removeHeaderClickObserver(this);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrixController.release() - ");
		}
		
		super.release();
	}
	
	/*****************************************************************************************
	 * Actions when the New Card and New Column buttons are pressed
	 *****************************************************************************************/

	/** {@inheritDoc}
	 * The new card button of a column was clicked. <br>
	 * We create a new empty card and put it inside the column panel. <br>
	 */
	@Override
	public void onSettingsSelected(CardColumn column) 
	{
		try 
		{
			// Create the new card
			EmptyCard newCard = createEmptyCard();
			// The new card goes just before the last component of the column
			int verticalIndex = column.getComponentCount() - 1;
			// Now place the new card in the card matrix
			// at the proper place
			cardMatrix.addCard(column, newCard, verticalIndex);
			// Called after addCard, because the undo entries read the card's parent column.
			cardMatrix.addUndoPairs(newCard);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrixController.newCardButtonClicked() - ");
		}
	}

	/** Create a new numbered empty card with the listeners of this controller */
	EmptyCard createEmptyCard()
	{
		// Post-increment numbers the cards 1, 2, 3 and so on. The count only grows, so no number
		// repeats within this controller.
		EmptyCard card = new EmptyCard(cardCounter++);
		addListenersToCard(card);
		return card;
	}

	/** Create a new empty card with the given name and the listeners of this controller */
	public EmptyCard createNamedCard(String cardName)
	{
		EmptyCard card = new EmptyCard(cardName);
		addListenersToCard(card);
		return card;
	}

	private void addListenersToCard(EmptyCard newCard)
	{
		try 
		{
			// Add the CardListener
			newCard.addCardListener(this);

			// Add the CardBuild listener to the customize panel
			newCard.getCustomizePanel().addValidator(cardBuildAdapter);

			// Listen to the customize panel ourselves as well
			newCard.getCustomizePanel().addEscapeListener(this);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrixController.addListenersToEmptyCard() - ");
		}

	}

	/** {@inheritDoc}
	 * The new column button was clicked. <br>
	 * A new empty column is created and a new empty card is put inside it.
	 */
	@Override
	public void onColumnSelected()
	{
		try 
		{
			// Create the new card
			EmptyCard newCard = createEmptyCard();
			// The new column goes just before the last component of the card matrix
			int horizontalIndex = cardMatrix.getComponentCount() - 1;
			// Now create the column
			CardColumn newColumn = cardMatrix.createEmptyColumn(horizontalIndex);
			// Index of the new card in this new column
			int verticalIndex = newColumn.getComponentCount() - 1;
			// Now place the new card in the card matrix
			// at the proper place
			cardMatrix.addCard(newColumn, newCard, verticalIndex);
			cardMatrix.addUndoPairs(newCard);
			
			// Only an adaptive layout is rebuilt. A fixed layout keeps its shape.
			cardMatrix.refreshAdaptiveLayout();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrixController.newColumnButtonClicked() - ");
		}
	}

	/** {@inheritDoc}
	 * A card is opening: the card build adapter is added to its search dialog.
	 */
	@Override
	public void onCardOpened(NewsCard card) 
	{
		card.getSearchDialog().addListener(cardBuildAdapter);
	}

	/** {@inheritDoc} */
	@Override
	public void onCardRemoved(NewsCard card) 
	{
		try 
		{
			cardMatrix.removeCardFromColumn(card);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrixController.removeCard() - ");
		}
	}

	public LinkedHashSet<LinkedHashMap<String, NewsCard>> getCardsSet() {
		return cardsModel.getCards();
	}

	/** The category ids of all cards, column by column and top to bottom, each once */
	public ObjectListView<String> getSearchTerms() {
		ObjectList<String> terms = new ObjectList<>();
		for (LinkedHashMap<String, NewsCard> column : getCardsSet())
			for (String term : column.keySet())
				if (terms.indexOfEqual(term) == -1)
					terms.add(term);
		return terms.getView();
	}
	
	/*****************************************************************************************
	 * Actions during viewing
	 *****************************************************************************************/
	
	private void attachListenersToCards() 
	{
		// Only ColumnHeader cards get listeners here. Empty cards get theirs when created through
		// createEmptyCard or createNamedCard.
		for (NewsCard card : cardsModel.flattenCards().values())
			if (card instanceof ColumnHeader)
				attachCardListeners((ColumnHeader) card);
	}

	private void attachCardListeners(ColumnHeader card)
	{
		card.addCardListener(this);
		card.addTableListener(this);
		card.setSettings(cardListener);
	}
	
	/** Pass the given card panel on to every {@link ColumnHeader} of the model.
	 */
	@Override
	public void onTable(CardPanel card) 
	{
		try 
		{
			for (NewsCard component : cardsModel.flattenCards().values())
				if (component instanceof ColumnHeader)
				{
					ColumnHeader columnHeader = (ColumnHeader) component;
					columnHeader.onTable(card);
				}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrixController.stateChanged() - ");
		}
	}

	/** {@inheritDoc} 
	 * From {@linkplain Observer#update(Observable, Object)}.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Notifications without a ColumnHeader argument are ignored. Otherwise any earlier
		// selection is detached first.
		if (! (arg instanceof ColumnHeader)) return;

		try {// The object is of the desired type.
			// Clean the selected card if there was one.
			if (this.selectedCard != null) {
				this.selectedCard.detach();
				this.selectedCard = null;
			}
			// Set the selected card.
			ColumnHeader cardPanel = (ColumnHeader) arg;
			// A category card is never selected, so after this call no card is selected.
			if (! NewsUtils.isCategoryType(cardPanel.getCardName())) {
				this.selectedCard = (ColumnHeader) arg;
				// Now set the listener to the selected Card.
				EmptyCardHeader selectedCardSearch = this.selectedCard.getEmptyHeader();
				// Add the CardBuild listener to the search.
				selectedCardSearch.getCustomizePanel().addValidator(cardBuildAdapter);
				// Listen to the search ourselves as well.
				selectedCardSearch.getCustomizePanel().addEscapeListener(this);
				// Use the same font as the selected card.
				selectedCardSearch.setFont(this.selectedCard.getFont());
			}

		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrixController.update() - ");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onEscape(NewsCard card) {
		try {
			// Detach the selected card if it is the one escaped from.
			if (this.selectedCard != null && card.equals(this.selectedCard)) {
				this.selectedCard.detach();
				this.selectedCard = null;
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrixController.escapePressed() - ");
		}
	}
	
	
	/*****************************************************************************************
	 * UTILITY METHODS
	 *****************************************************************************************/
	
	/** Create a {@link ColumnHeader} from the given descriptor and attach the listeners of this
	 * controller to it */
	public ColumnHeader createCard(CardDescriptor cardDescriptor) 
	{
		// A built card gets the card and table listeners, the current popup listener and the
		// shared mouse handler, like the cards loaded from the model.
		ColumnHeader cardBuilt = new ColumnHeader(cardDescriptor, cardFactoryListener);
		
		attachCardListeners(cardBuilt);
		cardBuilt.setPopupMenuListener(popupMenuListener);
		
		// The listener is set here to control the behaviour of the mouse.
		cardBuilt.addMouseListener(cardMatrix.getMouseHandler());
		cardBuilt.addMouseMotionListener(cardMatrix.getMouseHandler());

		return cardBuilt;
	}

	/** Let the model check the given descriptor against the cards of the matrix */
	final boolean categoryExists(CardDescriptor cardDescriptor, NewsCard header2Exception) {
		return cardsModel.isCardDifferent(cardDescriptor, header2Exception);
	}

	public void setCardsModel(CardMatrixModel cardMatrixModel) {
		this.cardsModel = cardMatrixModel;

		// The listeners and the remembered popup listener are applied to the cards of the new
		// model.
		attachListenersToCards();
		
		setPopupMenuListener(this.popupMenuListener);
	}
	
	/** Rebuild the cards of the model from the given columns */
	void loadCardsSet(LinkedHashSet<CardColumn> cardsSet) 
	{
		cardsModel.recreateCards(cardsSet);
	}

	/** Asks the model whether it is in its default state */
	boolean hasCards() {
		return cardsModel.isDefault();
	}

	/** Return the {@linkplain AbstractDataset} of the first {@linkplain ColumnHeader}
	 * of the model that has one, or null
	 * @return */
	AbstractDataset getFirstCardModel() {
		for (NewsCard component : cardsModel.flattenCards().values())
			if (component instanceof ColumnHeader)
			{
				ColumnHeader cardPanel = (ColumnHeader) component;
				AbstractDataset dataset = cardPanel.getDataset();
				if (dataset != null)
					return dataset;
			}
		
		return null;
	}

	/** Set the given {@link PopupListener} on every {@link ColumnHeader} of this {@link CardMatrix}
	 * and remember the given {@link PopupListener} in order to add it to any future {@link ColumnHeader}
	 * added to this {@link CardMatrix} */
	void setPopupMenuListener(PopupListener popupMenuListener2) {
		// Remember the listener for future cards to be created
		this.popupMenuListener = popupMenuListener2;
		
		// Set the listener on every existing card
		try 
		{
			for (NewsCard component : cardsModel.flattenCards().values())
				if (component instanceof ColumnHeader)
				{
					ColumnHeader cardPanel = (ColumnHeader) component;
					cardPanel.setPopupMenuListener(popupMenuListener2);
				}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrixController.addPopupMenuListener() - ");
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		try 
		{
			builder.append("CardMatrixController [cardsModel=");
			builder.append(cardsModel);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CardMatrixController.toString() - ");
		}

		// Appended outside the try, so the text is always closed with the bracket.
		builder.append("]");
		return builder.toString();
	}

}
