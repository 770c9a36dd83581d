package CVS.q.v.table;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.OptionType;
import CVS.contract.ContractDetails;
import CVS.q.v.positions.Position2;
import CVS.util.StringBuilderPool;

/**
 * Builds one Row2 per position in a PositionModel and rebuilds all rows whenever the source
 * reports a refresh.
 */
class RowModel extends LifecycleObject {

    private TableModel2 model;
    private PositionModel source;
    private RowModelListener sourceListener;
    private Row2[] rows;

    /**
     * creates a new row model from the given data
     */
    public RowModel(TableModel2 model, PositionModel source) {
        this.model = model;
        this.source = source;

        sourceListener = new RowModelListener(this);
        // The listener is added before the first build, so any later refresh leads to another
        // build.
        this.source.addListener(sourceListener);

        buildRows(source);
    }

    @Override
    public void release() {
        if(isReleased2()){
            return;
        }

        // Unregisters from the source exactly once; the built rows stay readable after release.
        if(source != null){
            source.removeListener(sourceListener);
            source = null;
        }

        model = null;
        super.release();
    }

    /**
     * gets the underlying table model
     */
    public TableModel2 getModel(){
        return model;
    }

    /**
     * gets the number of rows in this row model
     */
    public int getRowCount() {
        return rows.length;
    }

    /**
     * gets the row text for the given index
     */
    public String getRowText(int n) {
        Row2[] rows = this.rows;
        // An index outside the current array gives null rather than an exception.
        Row2 row = (n >= 0 && n < rows.length) ? rows[n]: null;
        return (row != null) ? row.label: null;
    }

    /**
     * builds the rows used by this row model from the given source
     */
    private void buildRows(PositionModel source){
        // The source is locked while its size and positions are read; the new array is assigned to
        // rows only after every entry is filled.
        synchronized(source){
            Row2[] r = new Row2[source.size()];

            for(int i = 0; i < source.size(); i++){
                Position2 position = source.positionAt(i);
                Contract instrument = position.getInstrument();
                r[i] = new Row2(this);
                r[i].info = source.categoryOf(position);
                r[i].instrument = instrument;
                r[i].label = formatLabel(instrument);
            }

            rows = r;
        }
    }

    /**
     * called by the position model listener when the underlying position model changes contents
     */
    final void onSourceChanged(){
        // Does nothing after release has cleared the source.
        PositionModel source = this.source;
        if(source != null){
            buildRows(source);
        }
    }

    /**
     * given an instrument, formats a short label with its two digit year and, for options, the option type
     */
    private String formatLabel(Contract instrument) {
        String text;

        // Falls back to the instrument name unless both pricing and settings are present.
        if(instrument.getPricing() != null && instrument.getSettings() != null){
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append(instrument.getPricing().getLabel(true));

            sb.append("-");
            // Year 2007 gives 7 and is padded to "07"; year 2025 gives "25".
            int year = instrument.getSettings().getYear()%2000;
            if(year < 10){
                sb.append(0);
            }
            sb.append(year);
            if(instrument instanceof ContractDetails){
                ContractDetails oc = (ContractDetails)instrument;
                sb.append(" ");
                // Any option type other than C is written as P.
                if(oc.getOptionType() == OptionType.C){
                    sb.append("C");
                }else{
                    sb.append("P");
                }
                sb.append(oc.getTimestamp());
            }

            text = sb.toString();

            // The builder goes back to the pool only after toString, and must not be used after
            // this.
            StringBuilderPool.recycle(sb);
        }else{
            text = instrument.getName();
        }

        return text;
    }

}
