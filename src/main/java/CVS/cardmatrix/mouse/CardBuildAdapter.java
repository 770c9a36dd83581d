package CVS.cardmatrix.mouse;

import CVS.news2.CardSearchListener;
import CVS.news2.ColumnHeader;
import CVS.news2.NewsCard;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.util.ErrorReporter;

import java.util.Objects;

/** Bridge between the card searches and the {@link CardMatrixController}: the category check is
 * delegated to the controller, and a built card replaces the card it was searched from.
 */
@SuppressWarnings({"rawtypes"})
class CardBuildAdapter implements CardSearchListener
{
    final CardMatrixController controller;

    CardBuildAdapter(CardMatrixController controller)
    {
        // A null controller fails here, at construction.
        this.controller = Objects.requireNonNull(controller);
    }

    /**
     * called by the card search; the check of the descriptor against the cards is delegated to the controller
     */
    @Override
    public boolean matches(CardDescriptor cardDescriptor, NewsCard newsCard) 
    {
        // Any failure in the check is reported and answered with false.
        try {
            return controller.categoryExists(cardDescriptor, newsCard);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CardMatrixController.CardBuildAdapter.doesNewsCategoryAlreadyExist() - ");
            return false;
        }
    }

    /** we build the card from the descriptor and replace the given card with it */
    @Override
    public void applyFilter(NewsCard newsHeader, CardDescriptor cardDescriptor) 
    {
        try 
        {
            // The built card replaces the card the search came from, at the same position.
            // replaceCard records the undo pair for the swap.
            ColumnHeader builtCard = controller.createCard(cardDescriptor);
            controller.cardMatrix.replaceCard(newsHeader, builtCard);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CardMatrixController.CardBuildProcessor.cardBuilt() - ");
        }
    }

}
