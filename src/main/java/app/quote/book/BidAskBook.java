/*
 * Builds a bid/ask matrix from the row and column cell values of a spread matrix. It picks the
 * contracts for each axis and creates one activated ContractCell per axis slot, recording each
 * cell as a header and its contract as a feature. It then subscribes to top-of-book quotes for
 * both feature lists. buildLayout is the entry point: it resets the shared collections and then
 * chooses a single-side layout or a two-side layout. The single-side layout applies when one value
 * is missing, has type NULL, or equals the other. The headers, features, counts and observer lists
 * are inherited state from MimeVo that both layout paths fill.
 */
package app.quote.book;

import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServiceLocator;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import mimevo.loader.ContractCell;
import mimevo.loader.ContractOps;
import mimevo.loader.SpreadMatrixData;

import java.util.HashMap;

public class BidAskBook
    extends MimeVo
{

    public BidAskBook(SpreadMatrixData owner, CellValue rowValue, CellValue columnValue,
        boolean noCrossing, boolean combinedQuotes)
    {
        super(owner, rowValue, columnValue, noCrossing, combinedQuotes);
    }

    @Override
    public void buildLayout()
    {
        // New collections on every call, so rebuilding drops cells and features from an earlier
        // build instead of appending to them; they are replaced even when both values are null and
        // the method returns with nothing laid out.
        featureCells = new HashMap();
        rowHeaders = new ObjectList();
        columnHeaders = new ObjectList();
        rowFeatures = new ObjectList();
        columnFeatures = new ObjectList();

        if (rowValue == null)
        {
            if (columnValue == null)
            {
                return;
            } else
            {
                layoutOneSide(ContractOps.getCellContracts(columnValue));
            }
        } else
        if (columnValue == null)
        {
            layoutOneSide(ContractOps.getCellContracts(rowValue));
        } else
        if (rowValue.sameValueAs(columnValue))
        {
            layoutOneSide(ContractOps.getCellContracts(columnValue));
        } else
        if (rowValue.getType() == CellValueType.NULL)
        {
            layoutOneSide(ContractOps.getCellContracts(columnValue));
        } else
        if (columnValue.getType() == CellValueType.NULL)
        {
            layoutOneSide(ContractOps.getCellContracts(rowValue));
        } else
        {
            // The column value's contracts fill rowFeatures and columnHeaders, while the row
            // value's contracts fill columnFeatures and rowHeaders.
            layoutBothSides(ContractOps.getCellContracts(columnValue), ContractOps.getCellContracts(rowValue));
        }
    }

    private void layoutOneSide(ObjectListView p)
    {
        // During the loop rowFeatureCount is the position of the current contract and
        // columnFeatureCount the next free column slot; both serve as the slot passed to
        // setRowCount.
        columnFeatureCount = 0;
        rowFeatureCount = 0;
        if (p != null)
        {

            // every contract but the last goes on one axis, every one but the first on the other
            for (int i = 0; i < p.size();)
            {
                // With contracts A, B, C: A gets only a byte-1 cell at slot 0; B gets a byte-1
                // cell at slot 1 and a byte-0 cell at slot 0; C gets only a byte-0 cell at slot 1.
                // That leaves rowFeatures [A, B] and columnFeatures [B, C].
                Contract contract = (Contract)p.get(i);
                if (rowFeatureCount < p.size() - 1)
                {
                    ContractCell cell = new ContractCell(owner.getDataSource(), contract, (byte) 1);
                    cell.setRowCount(rowFeatureCount);
                    cell.activate();
                    registerCell(cell);
                    rowFeatures.add(contract);
                    columnHeaders.add(cell);
                }
                if (rowFeatureCount > 0)
                {
                    ContractCell cell = new ContractCell(owner.getDataSource(), contract, (byte) 0);
                    cell.setRowCount(columnFeatureCount);
                    cell.activate();
                    registerCell(cell);
                    columnFeatures.add(contract);
                    rowHeaders.add(cell);
                    columnFeatureCount++;
                }
                rowFeatureCount++;

                i++;

            }

        }
        // After the loop rowFeatureCount equals p.size(), so both counts become one less, matching
        // the two feature lists (2 each for three contracts); with a null list both end at -1 and
        // both feature lists stay empty.
        columnFeatureCount = rowFeatureCount - 1;
        rowFeatureCount--;

        // Each quote model returned for the row features gets this book as a listener and an
        // immediate refresh, so cells show current values before the first change event arrives.
        QuotesApi quotes = ServiceLocator.getInstance().getQuoteHandler();
        rowObservers = quotes.fetchQuotes(rowFeatures.getView(), BidAskMode.TOP_BID_ASK);
        for (int i = 0; i < rowObservers.size();)
        {
            QuoteModel quote = (QuoteModel)rowObservers.get(i);
            quote.addListener(this);
            refreshForObserver(quote);

            i++;

        }


        // Same subscription for the column features, done after the row side so row observers are
        // registered first.
        columnObservers = quotes.fetchQuotes(columnFeatures.getView(), BidAskMode.TOP_BID_ASK);
        for (int i = 0; i < columnObservers.size();i++)
        {
            QuoteModel quote = (QuoteModel)columnObservers.get(i);
            quote.addListener(this);
            refreshForObserver(quote);
        }

    }

    private void layoutBothSides(ObjectListView p, ObjectListView p1)
    {
        rowFeatureCount = 0;
        columnFeatureCount = 0;
        // Items that are not Contract instances still get a cell, with a null contract, so every
        // list position keeps its slot and each cell's rowCount equals its index.
        for (int i = 0; i < p.size();i++ )
        {
            Object item = p.get(i);
            Contract contract = null;
            if (item instanceof Contract)
                contract = (Contract)item;
            ContractCell cell = new ContractCell(owner.getDataSource(), contract, (byte) 1);
            cell.setRowCount(rowFeatureCount);
            cell.activate();
            columnHeaders.add(cell);
            rowFeatures.add(contract);
            registerCell(cell);
            rowFeatureCount++;
        }

        // The row value's contracts fill the column side the same way, with slots numbered from 0.
        for (int i = 0; i < p1.size();i++)
        {
            Object item = p1.get(i);
            Contract contract = null;
            if (item instanceof Contract)
                contract = (Contract)item;
            ContractCell cell = new ContractCell(owner.getDataSource(), contract, (byte) 0);
            cell.setRowCount(columnFeatureCount);
            cell.activate();
            rowHeaders.add(cell);
            columnFeatures.add(contract);
            registerCell(cell);
            columnFeatureCount++;
        }


        // Same subscription step as the single-side layout; here the counts equal the full list
        // sizes.
        QuotesApi quotes = ServiceLocator.getInstance().getQuoteHandler();
        rowObservers = quotes.fetchQuotes(rowFeatures.getView(), BidAskMode.TOP_BID_ASK);
        for (int i = 0; i < rowObservers.size();i++)
        {
            QuoteModel quote = (QuoteModel)rowObservers.get(i);
            quote.addListener(this);
            refreshForObserver(quote);
        }


        columnObservers = quotes.fetchQuotes(columnFeatures.getView(), BidAskMode.TOP_BID_ASK);
        for (int i = 0; i < columnObservers.size();i++)
        {
            QuoteModel quote = (QuoteModel)columnObservers.get(i);
            quote.addListener(this);
            refreshForObserver(quote);
        }

    }
}
