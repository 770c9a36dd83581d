package CVS.ui.options;

import CVS.contract.Contract;
import CVS.contract.OptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/** container for all greeks, for a single underlying, at a
 * single model.

 * <p>this objects sends notifications to the ValueChangeListener
 * instances that registered. when a value is set for a new key,
 * a new GreeksValue instance is created.

 * <p>these greek series must be maintained by the greek registry.
 */
public class GreeksSeries {
    
    private Contract underlying;
    private String key;
    private OptionType model;
    
    /** maps strings to GreekValue instances. this way there
     * is just a single instance, for each key.
     */
    private Hashtable values;
    
    private List listeners;

    final GreeksRegistry registry;
    
    /** initialize: underlying contract to which a
     * specific set of greeks relate (i.e. collection of
     * greek values, for one separate contract).
     */
    public GreeksSeries(GreeksRegistry owner, Contract underlying,
        String key, OptionType model, int initial){
        
        Objects.requireNonNull(owner);
        registry = owner;
        
        this.underlying = underlying;
        this.key = key;
        this.model = model;
        
        this.values = new Hashtable(initial);
        // A synchronized list, so listeners may be added and removed from other threads.
        // Duplicates are kept and would be notified twice.
        this.listeners = Collections.synchronizedList(new ArrayList(1));
    }
    
    /** add new greeks listener to the series
     */
    public void addListener(ValueChangeListener listener){
        // Null listeners are ignored; remove takes out a single occurrence.
        if(listener != null)
            listeners.add(listener);
    }
    
    /** remove a greeks listener from the series
     */
    public void removeListener(ValueChangeListener listener){
        if(listener != null)
            listeners.remove(listener);
    }
    
    private void notifyListeners(GreeksValue value, Object source){
        for(Iterator i = new ArrayList(listeners).iterator(); i.hasNext(); ){
            ValueChangeListener listener;
            listener = (ValueChangeListener) i.next();

            listener.valueChanged(value,source);
        }
    }
    
    /** returns the value object (used by notifications), to access value */
    public GreeksValue getValue(String key){
        return (GreeksValue) values.get(key);
    }
    
    /** sets the text of the value with the given key, and
     * notifies the listeners
     */
    public void setValue(String key, String text, Object source){
        GreeksValue ivx;
        
        // A null key or null text is ignored and sends no notification.
        if((key == null) || (text == null))
            return;
        
        // create new value object, if not present yet
        ivx = (GreeksValue) values.get(key);
        // Exactly one GreeksValue per key, reused for later updates, so listeners holding it see
        // the newest text and value.
        if(ivx == null){
            ivx = new GreeksValue(registry,text,key);
            values.put(key,ivx);
        }
        
        // Listeners are notified on every call, even when the text did not change.
        ivx.setText(text);
        
        // notify listeners about this event
        notifyListeners(ivx,source);
        
    }
    
}
