/*
 * Turns the search window's current inputs into a CardDescriptor when Ok is pressed and hands it
 * to the registered CardSearchListeners. processOk picks the category path or the search path
 * depending on which radio button is selected. Each path validates the input, shows a warning
 * through the window and yields null when the input is rejected. Before a card is accepted, the
 * listener returned by listeners.first() is asked whether it matches, and the card is kept only
 * when that answer is false. The listener list is released together with this handler.
 */
package CVS.news.search.temporary;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.news.print.NewsUtils;
import CVS.news.ui.NewsGroup;
import CVS.news2.CardSearchListener;
import CVS.news2.EmptyCard;
import CVS.news2.NewsCard;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardDescriptorBuilder;
import CVS.util.ErrorReporter;

import java.awt.Color;

import javax.swing.JTextField;

class SearchNewsOkHandler extends LifecycleObject
{
    private final ObjectList listeners;

    private final SearchNewsWindow owner;

    SearchNewsOkHandler(SearchNewsWindow owner)
    {
        this.owner = owner;
        listeners = new ObjectList(1);
    }

    @Override
    protected void release()
    {
        // Guards against releasing twice. The listener list is released only on the first call.
        if (isReleased2()) {
            return;
        }
        listeners.release();
        super.release();
    }

    /**
     * Returns true only when a card was built and listeners were notified. The window closes on
     * true. False covers: no radio selected, input rejected with a warning, or an exception.
     */
    boolean processOk() {
        boolean retValue = false;
        CardDescriptor card = null;
        try
        {
            if (owner.getCategoryRadioButton().isSelected())
            {
                card = buildCategoryCard();
            }
            else if (owner.getSearchRadioButton().isSelected())
            {
                card = buildSearchCardFromCombo();
            }
            if (card != null)
            {
                retValue = true;
                // The owner's component is cast to NewsCard. The source passed to listeners is the
                // card the window was opened for.
                notifyCardCreated((NewsCard) owner.getComponent(), card);
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "SearchNewsWindow.okButtonPressed() - ");
        }
        return retValue;
    }

    private CardDescriptor buildSearchCardFromCombo() {
        JTextField editor = (JTextField) owner.getSearchCombo()
                .getEditor()
                .getEditorComponent();
        String term = editor.getText().trim();
        // Checks are ordered. A missing search location is reported before a short term, so only
        // one warning appears per attempt.
        if (!owner.getBodyCheckBox().isSelected() && !owner.getHeadlineCheckBox().isSelected())
        {
            owner.showWarning("Please select where to search in before proceeding.");
        }
        else if (term.length() < 3)
        {
            owner.showWarning(
                "Please specify a search term that contains at least 3 characters before proceeding.");
        }
        else
        {
            CardDescriptor card = buildSearchCard(term);
            // isCardAllowed returns the matches result, so a false answer means no existing card
            // matches and the new card is returned. A true answer leads to the warning below.
            if (!isCardAllowed(card, (NewsCard) owner.getComponent()))
            {
                return card;
            }
            owner.showWarning("This category already exists in the current tab.");
        }
        return null;
    }

    private CardDescriptor buildCategoryCard() {
        JTextField editor = (JTextField) owner.getCategoryCombo()
                .getEditor()
                .getEditorComponent();
        String term = editor.getText().trim();
        // Only terms that NewsUtils recognises as a category type produce a card. Anything else is
        // rejected with a warning.
        if (NewsUtils.isCategoryType(term))
        {
            return buildCustomCategoryCard(term);
        }
        owner.showWarning("The category is not valid. Please choose a category from the predefined list." );
        return null;

    }

    private CardDescriptor buildCustomCategoryCard(String term) {
        // A category card is built only when the window belongs to an EmptyCard. Otherwise null is
        // returned silently, with no warning.
        if (owner.getComponent() instanceof EmptyCard)
        {
            // The card name is the upper-cased term, for example "energy" becomes "ENERGY".
            String categoryName = term.toUpperCase();
            CardDescriptor card = new CardDescriptorBuilder(categoryName, NewsGroup.Category).build();
            // Passes a null source, so the match check is not tied to a particular card.
            if (!isCardAllowed(card, null))
            {
                return card;
            }
            owner.showWarning("This category already exists in the current tab.");
        }

        return null;
    }

    private CardDescriptor buildSearchCard(String value)
    {
        CardDescriptor card = null;
        try
        {
            String categoryName = owner.getTagTextField().getText().trim();
            // A search term that is itself a category type becomes a plain category card. Scope,
            // time limit, mode and color are ignored for it.
            if (NewsUtils.isCategoryType(value))
            {
                String categoryName0 = value.toUpperCase();
                card = new CardDescriptorBuilder(categoryName0, NewsGroup.Category).build();
            }
            else
            {
                // An empty header title falls back to the search term. For example, term "oil"
                // with an empty title gives category name "oil".
                if (owner.getTagTextField().getText().trim().isEmpty())
                {
                    categoryName = value;
                }
                // Stays 0 unless the time-limit box is checked. In that case the days field's
                // value is used.
                int timeLimit = 0;
                if (owner.getTimeLimitCheckBox().isSelected())
                {
                    timeLimit = owner.getTimeLimitField().getValue();
                }
                int searchScope = 0;
                // Scope is a bit mask: 2 from getBodyCheckBox and 1 from getHeadlineCheckBox. Both
                // checked gives 3, one alone gives 2 or 1.
                if (owner.getBodyCheckBox().isSelected())
                {
                    searchScope |= 2;
                }
                if (owner.getHeadlineCheckBox().isSelected())
                {
                    searchScope |= 1;
                }
                int searchMode = 0;
                // The radios are checked in this order: getSortOption1Radio gives mode 1,
                // getSortOption0Radio gives 0, getSortOption2Radio gives 2, and 3 when none is
                // selected.
                if (owner.getSortOption1Radio().isSelected())
                {
                    searchMode = 1;
                }
                else if (owner.getSortOption0Radio().isSelected())
                {
                    searchMode = 0;
                }
                else if (owner.getSortOption2Radio().isSelected())
                {
                    searchMode = 2;
                }
                else
                {
                    searchMode = 3;
                }
                Color headerColor = owner.getColorChooser().getColor();
                card = new CardDescriptorBuilder(value, NewsGroup.Search)
                        .setCategoryName(categoryName)
                        .setSearchScope(searchScope)
                        .setTimeLimit(timeLimit)
                        .setSearchMode(searchMode)
                        .setHeaderColor(headerColor)
                        .build();
            }
        }
        catch (Throwable e)
        {
            // On any exception the card stays null, so processOk treats it as a rejected input.
            ErrorReporter.report(e, getClass(),
                				 "SearchNewsWindow.updateCardWithSearchTerm() - ");
        }

        return card;
    }

    private void notifyCardCreated(NewsCard source, CardDescriptor card)
    {
        try
        {
            // The ObjectList is cast to an Iterable of listeners. An exception from one listener
            // stops the loop and is reported once.
            for (CardSearchListener listener : (Iterable<CardSearchListener>) listeners)
            {
                listener.applyFilter(source, card);
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(),
                "SearchNewsWindow.notifyCardCreated() - ");
        }
    }

    private boolean isCardAllowed(CardDescriptor card, NewsCard source)
    {
        return checkCardAllowed(card, source);
    }


    private boolean checkCardAllowed(CardDescriptor card, NewsCard source) {
        // Only the listener returned by listeners.first() is consulted, even if several are
        // registered.
        return ((CardSearchListener)listeners.first()).matches(card, source);
    }

	void addListener(CardSearchListener l)
	{
		listeners.add(l);
	}

}
