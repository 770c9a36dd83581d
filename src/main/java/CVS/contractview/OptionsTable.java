/*
 * Renders the option chain grid, where calls sit in the columns left of the strike column and puts
 * in the columns right of it. Each cell picks its renderer by column: the bid and ask price and
 * size columns share one bid and one ask renderer, and the strike column uses the order-entry
 * renderer only while the owner's order entry is active. isOccupied and getChar read live quote
 * data through owner.model5, so they report empty cells and default symbols until that model
 * exists.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

import javax.swing.table.TableCellRenderer;

class OptionsTable
    extends CustomTable
{

    // cell renderers
    private BidRenderer bidRenderer;
    private AskCellRenderer askRenderer;
    private ColumnCellRenderer plainStrikeRenderer;
    private StrikeCellRenderer strikeRenderer;

    // owner
    final OptionChainPanel owner;
    
    public OptionsTable(OptionChainPanel owner,
                        OptionsView model,
                        LookSettings theme){
        super(model, theme);
        
        this.owner = owner;

        // Each renderer is created once per table and returned for every matching cell, so one
        // instance serves all rows and is released only in dispose.
        this.bidRenderer = new BidRenderer(theme, this);
        this.askRenderer = new AskCellRenderer(theme, this);
        this.plainStrikeRenderer = new ColumnCellRenderer(theme);
        this.strikeRenderer = new StrikeCellRenderer(owner, theme);
        
    }
    
    @Override
    public void dispose(){
        // A second dispose call returns here, so each renderer is disposed at most once.
        if (isDisposed()) return;

        // dispose renderers
        bidRenderer.dispose();
        askRenderer.dispose();
        plainStrikeRenderer.dispose();
        strikeRenderer.dispose();

        super.dispose();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column){
        if (column == ChainColumn.CALL_BID_PRICE.getIndex() ||
            column == ChainColumn.CALL_BID_SIZE.getIndex() ||
            column == ChainColumn.PUT_BID_PRICE.getIndex() ||
            column == ChainColumn.PUT_BID_SIZE.getIndex()){
            return bidRenderer;
        }
        else if (column == ChainColumn.CALL_ASK_PRICE.getIndex() ||
                 column == ChainColumn.CALL_ASK_SIZE.getIndex() ||
                 column == ChainColumn.PUT_ASK_PRICE.getIndex() ||
                 column == ChainColumn.PUT_ASK_SIZE.getIndex()){
            return askRenderer;
        }
        else if (column == ChainColumn.STRIKE.getIndex()){
            // Checked on every render call, so switching order entry on or off changes the strike
            // cells without rebuilding the table.
            if (owner.getOrderEntry().isActive())
                return strikeRenderer;
            else
                return plainStrikeRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    public boolean isOccupied(int row, int column){
        // A missing model or a cell outside the model's bounds counts as empty instead of
        // throwing.
        if (owner.model5 == null) return false;
        if (row < 0 || column < 0) return false;
        if (row >= owner.model5.getRowCount() || column >= owner.model5.getColumnCount())
            return false;

        boolean occupied = false;
        // Columns right of the strike are put data and columns left of it are call data; the
        // strike column itself matches neither branch and is never occupied.
        int strikeColumn = ChainColumn.STRIKE.getIndex();
        if (column > strikeColumn){
            QuoteModel model = owner.model5.getPutQuote(row);
            if (model != null){
                // Columns with no branch below, such as sizes and volume, pass NaN to isNumber.
                double value = Double.NaN;
                if (column == ChainColumn.PUT_ASK_PRICE.getIndex()){
                    value = model.getValueFor("ak");
                }
                else if (column == ChainColumn.PUT_BID_PRICE.getIndex()){
                    value = model.getValueFor("bd");
                }
                else if (column == ChainColumn.PUT_HIGH.getIndex()){
                    value = model.getValueFor("hg");
                }
                else if (column == ChainColumn.PUT_LOW.getIndex()){
                    value = model.getValueFor("lw");
                }
                else if (column == ChainColumn.PUT_LAST.getIndex()){
                    // Last is read from model5 rather than from one quote field, unlike the other
                    // columns.
                    value = owner.model5.getPutLast(row);
                }
                occupied = model.isNumber(value);
            }
        }
        else if (column < strikeColumn){
            QuoteModel model = owner.model5.getCallQuote(row);
            if (model != null){
                double value = Double.NaN;
                if (column == ChainColumn.CALL_ASK_PRICE.getIndex()){
                    value = model.getValueFor("ak");
                }
                else if (column == ChainColumn.CALL_BID_PRICE.getIndex()){
                    value = model.getValueFor("bd");
                }
                else if (column == ChainColumn.CALL_HIGH.getIndex()){
                    value = model.getValueFor("hg");
                }
                else if (column == ChainColumn.CALL_LOW.getIndex()){
                    value = model.getValueFor("lw");
                }
                else if (column == ChainColumn.CALL_LAST.getIndex()){
                    value = owner.model5.getCallLast(row);
                }
                occupied = model.isNumber(value);
            }
        }
        return occupied;
    }

    /**
     * Call and put cells take the symbol of the contract shown in them; strike cells, a missing
     * model and cells without a contract keep the inherited symbol.
     */
    @Override
    public char getChar(int row, int column){
        
        // default symbol
        char symbol = super.getChar(row, column);
        
        // strike column keeps the default
        if (column == ChainColumn.STRIKE.getIndex()) return symbol;

        // check model
        if (owner.model5 == null) return symbol;

        // determine contract
        Contract key = owner.model5.getKeyAt(row, column);
        if (key != null)
            symbol = key.getPriceSymbol();
        return symbol;
    }
    
}
