/*
 * Builds a two-column grid of indicator rows for a chart tooltip. Each non-null indicator becomes
 * a ChartIndicatorRow; its name label goes in column 0 and its value rows stack in column 1, one
 * grid row per value. setItems rebuilds the whole grid after clear(), which releases the old rows
 * and the view. setValue, setColor, setSymbolMapper and setFont pass their argument on to every
 * row. getView wraps the rows in a list that hands out indicators instead of rows.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.chart.currency.CurrencyProvider;
import CVS.chart.currency.ValueFormatter;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

class TooltipBlock extends TooltipContainer {

    ObjectList items;

    final ChartTooltip tooltip;
    private AbstractChart valueFormat;
    private ValueFormatter style;

    private TooltipItemList view;

    public TooltipBlock(ChartTooltip tooltip, AbstractChart valueFormat, ObjectListView _items,
            CurrencyProvider _currencyMgr) {


        super(tooltip);

        if (tooltip == null) throw new NullPointerException();

        this.tooltip = tooltip;
        this.valueFormat = valueFormat;
        // The formatter is looked up once here, and every row built later by setItems shares it.
        style = _currencyMgr.formatterFor(valueFormat);
        // The list must exist before setItems runs, because setItems calls clear(), which walks
        // this list.
        items = new ObjectList(_items.size());
        setItems(_items);

    }

    @Override
    public void release() {

        if (isReleased2()) return;

        clear();

        items.release();
        valueFormat = null;

        super.release();

    }

    public synchronized void setItems(ObjectListView _items) {

        clear();

        char priceMode = valueFormat.restart();
        if (priceMode == ' ') priceMode = '2';    // a blank mode falls back to '2'

        Hashtable indexTable = new Hashtable(_items.size());
        ObjectList duplicates = new ObjectList(1);

        ChartIndicatorRow r;
        AbstractIndicator l;
        String typeName;

        for (int j = 0; j < _items.size(); j++) {

            l = (AbstractIndicator) _items.get(j); if (l == null) continue;

            // Indicators whose isShowAll is false get a blank mode ' ' instead of the shared price
            // mode.
            char pm = l.isShowAll() ? priceMode : ' ';

            r = new ChartIndicatorRow(tooltip, pm, l, style);

            items.add(r);

            typeName = l.getTypeName();

            // A type name seen before is recorded, so duplicates can hold the same name more than
            // once. For example, three "MA" indicators add "MA" twice.
            if (indexTable.get(typeName) != null) duplicates.add(typeName);

            indexTable.put(typeName, l);

        }

        // This second pass is needed because duplicates are only known after every indicator has
        // been seen. Every row whose type occurs more than once, including the first such row,
        // gets setValueMode(true).
        for (int j = 0; j < items.size(); j++) {
            r = (ChartIndicatorRow) items.get(j);
            r.setValueMode(duplicates.indexOfEqual(r.getIndicator().getTypeName()) >= 0);
        }

        duplicates.clear();
        indexTable.clear();

        // The row counter is not reset per indicator. It advances once per value row, so each name
        // lands on the first row of its values. For example, with A having 2 values and B having
        // 1, A's name goes at (0,0), its values at (0,1) and (1,1), B's name at (2,0) and its
        // value at (2,1). An indicator with no value rows takes no row and shows no name.
        int row = 0;
        int column = 0;

        ObjectListView vItems;
        TooltipElement item;

        for (int j = 0; j < items.size(); j++) {

            r = (ChartIndicatorRow) items.get(j);
            vItems = r.getValueRows();

            // names go to the first column, values to the second
            column = 0;

            if (vItems.size() > 0) {
                item = r.getNameLabel();
                setChild(item, row, column);
            }

            column++;
            for (int j2 = 0; j2 < vItems.size(); j2++) {
                item = (TooltipElement) vItems.get(j2);
                setChild(item, row, column); row++;
            }

        }

        layout();

    }

    /**
     * Created on first request and kept until clear() releases it.
     */
    public synchronized ObjectListView getView() {
        if (view == null)
            view = new TooltipItemList(this, items);
        return view;
    }

    @Override
    public synchronized void clear() {

        for (int j = 0; j < items.size(); j++)
            ((ChartIndicatorRow) items.get(j)).release();

        items.clear();

        // The view wraps items, so it is dropped along with the rows it exposes.
        if (view != null) {
            view.release();
            view = null;
        }

        super.clear();

    }

    public void setValue(Object data) {

        for (int j = 0; j < items.size(); j++)
            ((ChartIndicatorRow) items.get(j)).setData(data);

        // Text widths and heights can change with new data, so the grid is measured and placed
        // again.
        layout();

    }

    public void setColor(Color color) {
        for (int j = 0; j < items.size(); j++) {
            ((ChartIndicatorRow) items.get(j)).setColor(color);
        }
    }

    /**
     * Value rows of indicators that show prices take the mapper; the other rows drop theirs.
     */
    public void setSymbolMapper(CharMapper mapper) {
        for (int j = 0; j < items.size(); j++) {
            ((ChartIndicatorRow) items.get(j)).applyStyle(mapper);
        }
    }

    public void setFont(Font font) {
        for (int j = 0; j < items.size(); j++) {
            ((ChartIndicatorRow) items.get(j)).setFont(font);
        }
    }

}
