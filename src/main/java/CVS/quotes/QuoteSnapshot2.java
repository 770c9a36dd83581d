/*
 * Wraps an FX contract as a TdQuote; clone uses the copy constructor, and release returns early
 * once already released.
 */
package CVS.quotes;

import CVS.contract.FxContract;

class QuoteSnapshot2 extends TdQuote {

    public QuoteSnapshot2(FxContract instrument) {
	super(instrument);
    }

    public QuoteSnapshot2(QuoteSnapshot2 base) {
	super(base);
    }
    
    @Override
    public void release() {
	if(isReleased2())
	    return;
	super.release();
    }

    @Override
    public Object clone() {
	return new QuoteSnapshot2(this);
    }

}
