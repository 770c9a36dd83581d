package CVS.ui.options;

import CVS.contract.Contract;
import CVS.contract.OptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/** custom volatility points of one option series (contract, option
 * and put/call type), kept by the CustomVolatilityManager.

 * <p>the points are keyed by strike text. setting a value sends the
 * point to the PricePointVisitor instances that registered.
 */
public class ContractVolatility {

    final Contract contract;
    final String option;
    final OptionType optionType;

    /** maps strike texts to PricePoint instances: a single instance
     * for each strike.
     */
    final Hashtable points;

    private List listeners;

    final CustomVolatilityManager manager;

    public ContractVolatility(CustomVolatilityManager owner, Contract contract,
        String option, OptionType optionType, int initial){

        Objects.requireNonNull(owner);
        manager = owner;

        this.contract = contract;
        this.option = option;
        this.optionType = optionType;

        this.points = new Hashtable(initial);
        this.listeners = Collections.synchronizedList(new ArrayList(1));
    }

    /** the key under which the manager caches this series; null for
     * the default series, which has no contract.
     */
    public String getKey(){
        if (contract != null && option != null && optionType != null)
            return contract.toString() + option + optionType.toString();
        return null;
    }

    /** add a listener to the points of the series */
    public void addListener(PricePointVisitor listener){
        if(listener != null)
            listeners.add(listener);
    }

    /** remove a listener from the points of the series */
    public void removeListener(PricePointVisitor listener){
        if(listener != null)
            listeners.remove(listener);
    }

    private void notifyListeners(PricePoint point, Object source){
        for(Iterator i = new ArrayList(listeners).iterator(); i.hasNext(); ){
            ((PricePointVisitor) i.next()).visit(point, source);
        }
    }

    /** returns the point of the strike, null when none was set */
    public PricePoint getPoint(String strike){
        return (PricePoint) points.get(strike);
    }

    /** sets the value text of the strike's point, and notifies the
     * listeners
     */
    public void setValue(String strike, String text, Object source){
        // A null strike or null text is ignored and sends no notification.
        if((strike == null) || (text == null))
            return;

        PricePoint point = (PricePoint) points.get(strike);
        if(point == null){
            point = new PricePoint(manager, text, strike);
            points.put(strike, point);
        }
        else
            point.setVal(text);

        notifyListeners(point, source);
    }

    /** drops every point and listener */
    public void clear(){
        points.clear();
        listeners.clear();
    }
}
