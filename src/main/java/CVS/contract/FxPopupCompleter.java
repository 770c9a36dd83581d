package CVS.contract;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.text.JTextComponent;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.Alignment2;
import CVS.util.ErrorReporter;

/** 
  Popup completer for FX contracts. Presents
  a series of FX contracts that match 
  what has been typed by the user. Presents in format
  code-name{.exchangecode}.
*/
class FxPopupCompleter extends ContractPopupBase
{
    public FxPopupCompleter(String name, ProductCategory assetClass, JTextComponent field, PopupSelectionMode listener, Alignment2 comp)
    {
        super(name, assetClass, field, listener, comp);
    }

    @Override
    public void release()
    {
        if(this.isReleased2()) return;
        super.release();
    }

    /**
     * Sorted by the contracts' string form.
     */
    @Override
    protected int compareContracts(Contract f1, Contract f2)
    {
        String s1 = f1.toString();
        String s2 = f2.toString();
        return s1.compareTo(s2);
    }

    /**
     * Input is uppercased and an optional FX. prefix is stripped, so "fx.eu" becomes "EU". The
     * first pass prefix-matches registry codes. The second pass runs only when nothing matched and
     * the text ends in a period. The result is never null: no match or any error gives an empty
     * list.
     */
    @Override
    protected ObjectList buildItems(String requireText)
    {
        ObjectList rc = null;

        try
        {
            requireText = requireText.toUpperCase();
            if(requireText.startsWith("FX."))
                requireText = requireText.substring(3);

            FxContract c = null;

            // First check pure currencies
            ExchangeRegistry reg = ExchangeRegistry.getInstance();
            Iterator iter = reg.getContractIterator();
            while(iter.hasNext())
            {
                String code1 = (String)iter.next();
                
                // Empty text matches every code.
                if(!code1.startsWith(requireText)) continue;

                c = FxContractFactory.parseGui("FX." + code1);
                if(c == null) continue;
                        
                if(rc == null) rc = new ObjectList();
                rc.add(c);
            }

            // Second pass, if nothing found, check with exchanges
            if(rc == null)
            {
                // If period, allow lookup up to the period
                if(requireText.endsWith("."))
                {
                    // "EUR." gives code "EUR". Each exchange that holds that code then adds
                    // FX.EUR.<exchange key>, provided parseGui accepts it.
                    String code = requireText.substring(0, requireText.length()-1);
                    String realCode1 = "FX." + code;
                    c = FxContractFactory.parseGui(realCode1);

                    if(c != null)
                    {
                        reg = ExchangeRegistry.getInstance();

                        // Get map of exchanges
                        Enumeration e = reg.getExchangeKeys();
                        while(e.hasMoreElements())
                        {
                            String key = (String)e.nextElement();
                            ElectronicExchange eco = reg.getExchange(key);
                            if(eco == null) continue;

                            Security second = reg.findContractIn(eco, code);
                            if(second == null) continue;

                            String realCode2 = realCode1 + "." + key;
                            c = FxContractFactory.parseGui(realCode2);
                            if(c == null) continue;

                            if(rc == null) rc = new ObjectList();
                            rc.add(c);
                        }
                    }
                }
            }

            // Allow empty if nothing found
            if(rc == null) rc = new ObjectList(0);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "FX: get contracts for popup");
            rc = new ObjectList(0);
        }

        return rc;
    }

    /**
     * No item is ever preselected.
     */
    @Override
    protected Contract findSelected(ObjectListView requestedItems)
    {
        return null;
    }

    @Override
    public boolean isAccepted(String name)
    {
        boolean rc = false;

        // Accepted only when the gate returns true and the text starts with FX., ignoring case.
        if(FeatureGate.alwaysTrueAH())
        {
            name = name.toUpperCase();
            rc = name.startsWith("FX.");
        }

        return rc;
    }

    /**
     Determine if entered value can be selected.
     @param name The entered text (without prefix).
     @return true if the entered text is not blank.
    */
    @Override
    public boolean canSelect(String name)
    {
        // Blank input is not allowed
        return name.length() > 0;
    }
}
