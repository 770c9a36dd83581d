/*
 * Passes each card selection to the pane's panel and enables Print and Send Email only while the
 * selected dataset is non-null.
 */
package CVS.news.cards;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.news2.CardOpenListener;
import CVS.quotes.AbstractDataset;

class NewsCardsSelectionListener implements CardOpenListener
{
    NewsCardsSelectionListener(NewsCardsContentPane owner)
    {
        this.pane = owner;
    }

    @Override
    public void onCardEvent(AbstractDataset source)
    {
        this.pane.cards.setSelectedCard(source);

        ActionManager model = this.pane.getActionModel();
        model.setActionEnabled("Print", source != null);
        model.setActionEnabled("Send Email", source != null);
    }

    final NewsCardsContentPane pane;
}
