/*
 * Text field where the user types contracts for a board's selected cell. It registers itself as
 * both its contract and its quote listener, and it uppercases input through its document. When
 * editing stops, it scrolls the board to the selection and then refreshes the board's editor
 * popup.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.document.UpperCaseDocument;
import CVS.FeatureGate;
import CVS.contract.ContractListener;
import CVS.contract.ContractTextField2;
import CVS.contract.ProductCategory;
import CVS.contract2.FeatureType;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ThreadSupport;

import java.awt.Font;
import java.util.Objects;

import javax.swing.text.Document;

/**
 * Contract entry field for a board; each contract list it accepts goes to a CellContractsTask for
 * the board's selected cell, queued with invokeLater.
 */
class QuoteBoardTextField extends ContractTextField2 implements StartStopListener, ContractListener {

    final QuoteBoard board;

    @Override
    public void setFont(Font font) {
        // The argument is ignored: the field always gets the plain default font, whatever a caller
        // or look-and-feel sets.
        super.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    public QuoteBoardTextField(QuoteBoard quoteboard) {
        super(2, true, true);
        board = Objects.requireNonNull(quoteboard);
        // Without market-making permission for quotes, the XL product category is disabled for
        // entry.
        if (!FeatureGate.isMarketMakingAllowed(FeatureType.QUOTE)) disableCategory(ProductCategory.XL);
        addContractListener(this);
        addQuoteListener(this);
    }

    @Override
    public void release() {
        // When the board reports that it can close, this returns without removing the listeners or
        // releasing the field.
        if (board.canClose()) {
            return;
        } else {
            removeQuoteListener(this);
            removeContractListener(this);
            super.release();
            return;
        }
    }

    @Override
    protected Document createDefaultModel() {
        return new UpperCaseDocument();
    }

    @Override
    public void setTextSilently(String value) {
        // A null parse result means nothing is queued. Row and column are read now, so the task
        // addresses the cell that was selected at entry even if the selection moves before the
        // task runs.
        final ObjectList contracts = parseContracts(value);
        if (contracts == null) {
            return;
        } else {
            ThreadSupport.invokeLater(new CellContractsTask(this, board.selectedRow, board.selectedColumn, contracts.getView()));
            contracts.release();
            return;
        }
    }

    @Override
    public void submitContracts(ObjectListView contracts) {
        ThreadSupport.invokeLater(new CellContractsTask(this, board.selectedRow, board.selectedColumn, contracts));
    }

    @Override
    public void onStart() {}

    @Override
    public void onStop() {
        board.scrollToSelected();
        board.refreshEditorPopup();
    }
}
