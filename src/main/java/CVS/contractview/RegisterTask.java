/*
 * Carries one quote registration request to a task context; execute hands the stored subscription
 * id, option list and price mode to the view's registerQuotes, which drops the request if its id
 * is no longer current.
 */
package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

class RegisterTask
    extends RunnableTask
{

    private String subscriptionKey;
    private ObjectList options;
    private ColorRole priceMode;

    final OptionsView table;
    
    public RegisterTask(OptionsView table,
                        String subscriptionKey,
                        ObjectList options, ColorRole priceMode){
        super();
        
        this.table = table;
        this.subscriptionKey = subscriptionKey;
        this.options = options;
        this.priceMode = priceMode;
    }

    @Override
    public void execute(){
        table.registerQuotes(subscriptionKey, options, priceMode);
    }
    
}
