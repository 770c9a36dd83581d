/*
 * LargeOperation that builds a CardModel from a descriptor and installs it in a PreviewCard.
 * doWork stores the model in preview.model. complete relies on that: it hands the model to
 * preview.table and, for a CardTableModel, sets the row count to 15.
 */
package CVS.news2;

import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardModel;
import CVS.q.s.a.cards.CardTableModel;
import CVS.util.LargeOperation;

import java.util.Objects;

class ModelInitTask extends LargeOperation {
    final CardDescriptor model;
    final PreviewCard preview;

    ModelInitTask(PreviewCard preview, CardDescriptor newsModel) {
        super();
        model = newsModel;
        Objects.requireNonNull(preview);
        this.preview = preview;
    }

    @Override
    public void prepare() {
        // nothing
    }

    @Override
    public void doWork() {
        preview.model = new CardModel(model);
    }

    @Override
    public void complete() {
        preview.table.setModel(preview.model);
        if (preview.table.getModel() instanceof CardTableModel) {
            CardTableModel newsModel = (CardTableModel) preview.table.getModel();
            newsModel.setRowCount(15);
        }
    }

}
