/*
 * Builds suggestions for IRSF contracts by matching the typed key prefix against every contract in
 * the quote registry reached through the ServerAPI singleton, wrapping each match in an
 * ErisGuiContract. A leading "IRSF." is stripped before matching, so "irsf.ab" and "AB" search
 * alike. Failures are reported and give an empty list.
 */
package CVS.contract;

import CVS.ComponentsV2.Alignment2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.quotes.IrsRegistry;
import CVS.quotes.ServerAPI;

import java.util.Iterator;

import javax.swing.text.JTextComponent;

class IrsfPopupModel extends ContractPopupBase
{
  public IrsfPopupModel(String msg, ProductCategory selectedAssetClass,
    JTextComponent editor, PopupSelectionMode selectionMode, Alignment2 alignment)
  {
    super(msg,selectedAssetClass,editor,selectionMode,alignment);
  }
  public void release()
  {
    if (isReleased2())
      return;
    super.release();
  }
  protected int compareContracts(Contract obj1, Contract obj2)
  {
    return obj1.toString().compareTo(obj2.toString());
  }

  protected ObjectList buildItems(String searchString)
  {
    ObjectList items = null;

    try
    {
      searchString = searchString.toUpperCase();
      // After stripping, an empty search string matches every registry entry.
      if (searchString.startsWith("IRSF."))
        searchString = searchString.substring(5);

      ServerAPI st = ServerAPI.getInstance();
      IrsRegistry registry = st.getQuoteHandler().getStocks().getQuoteRegistry();
      // The null check on the iterator lets an iterator-less registry produce an empty list.
      for(Iterator it = registry.iterator();it != null && it.hasNext();)
      {
        ErisContract code = (ErisContract)it.next();
        String searchKey = code.getKey();
        if (searchKey.startsWith(searchString))
        {
          ErisGuiContract contract = new ErisGuiContract(code);
          if (items == null)
            items = new ObjectList();
          items.add(contract);
        }
      }

      if (items == null)
        items = new ObjectList(0);
    }
    catch(Throwable th)
    {
      ErrorReporter.report(th, getClass(),"ERIS: get contracts for popup");
      return new ObjectList(0);
    }

    return items;
  }

  protected Contract findSelected(ObjectListView items)
  {
    // Nothing special has to be done
    return null;
  }
  public boolean isAccepted(String newText)
  {
    // The prefix test is case-insensitive, since the text is upper-cased first.
    boolean isAccepted = newText.toUpperCase().startsWith("IRSF.");
    return isAccepted;
  }
  public boolean canSelect(String newText)
  {
    return newText.length() > 0;
  }
}
