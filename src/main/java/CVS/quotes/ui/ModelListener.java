/*
 * Visitor that hands each visited Contract to the owning pane, which records it as its current
 * model.
 */
package CVS.quotes.ui;

import CVS.contract.Contract;

class ModelListener implements Visitor {
	
    final QuotesPagesPane host;
    
    ModelListener(QuotesPagesPane host) {
		super();		
		if (host==null) {
			throw new NullPointerException();
		}
		this.host = host;
	}
    
    @Override
    public void visit(Contract model) {
        this.host.setCurrentModel(model);
	}
}
