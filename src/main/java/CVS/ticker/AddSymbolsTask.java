/*
 * Background operation that replaces the ticker model's contract list with the given vector.
 * prepare and complete do nothing; only doWork touches the model.
 */
package CVS.ticker;

import CVS.util.LargeOperation;

import java.util.Objects;
import java.util.Vector;

class AddSymbolsTask extends LargeOperation {

    private Vector symbols;
    final TickerPanel ticker;


    public AddSymbolsTask(TickerPanel p,Vector v){
        super(true);
        Objects.requireNonNull(p);
        this.ticker=p;
        this.symbols=v;
    }

    @Override
    protected void release() {
        if(isReleased2()){
            return;
        }
        super.release();
        this.symbols=null;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void doWork() {

        // The vector becomes the whole list, so callers pass every contract the ticker should
        // keep, not only new ones.
        ticker.model.setContracts(symbols);

    }

    @Override
    public void complete() {
    }
}
