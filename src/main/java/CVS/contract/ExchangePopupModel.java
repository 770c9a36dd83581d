/*
 * Builds exchange suggestions for text of the form SYMBOL.EXCHANGE, where SYMBOL must name a
 * contract the ContractFactory finds. The exchanges come from ExchangesData products for the
 * contract's base name (for a strategy, its first leg's), filtered by the typed exchange prefix,
 * plus an OTC entry when the OtcManager enables one for the contract; equities get no exchanges
 * and thus an empty list. createComparator supplies an ExchangeItemComparator bound to this model
 * for ordering the items.
 */
package CVS.contract;

import CVS.ComponentsV2.Alignment2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import javax.swing.text.JTextComponent;

class ExchangePopupModel extends ContractPopupBase
{
  public ExchangePopupModel(String msg, ProductCategory selectedAssetClass,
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
  /**
   * Both arguments must be non-null, since toString is called on each.
   */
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

      // The last dot separates symbol from exchange, so "AB.CD.E" looks up symbol "AB.CD" with
      // exchange prefix "E". Text with no dot yields an empty list.
      int idxDot = searchString.lastIndexOf('.');
      if (idxDot < 0)
        return new ObjectList(0);

      String symbol = searchString.substring(0,idxDot);

      ContractFactory factory = ContractFactory.getInstance();

      Contract baseContract = factory.findContract(symbol);
      if (baseContract == null)
        return new ObjectList(0);

      // A trailing dot, as in "ABC.", leaves the prefix null so every exchange is listed.
      String exchangeStr = idxDot == searchString.length() - 1 ? null : searchString.substring(idxDot + 1);
      ObjectList array = null;
      // The equity branch leaves array null, which returns an empty list just below.
      if (factory.isEquity(baseContract))
      {
        // Nothing is done here
      }
      else if (factory.isStrategy(baseContract))
      {
        // The products are looked up for the first leg
        Contract leg = (Contract)factory.asStrategy(baseContract).getLegs().first();
        array = ExchangesData.getInstance().getProductsForCode(leg.getInstrument().getBaseName());
      }
      else
      {
        array = ExchangesData.getInstance().getProductsForCode(baseContract.getInstrument().getBaseName());
      }

      if (array == null)
        return new ObjectList(0);
      // The extra slot leaves room for the OTC entry added below.
      items = new ObjectList(array.size() + 1);
      for(int i=0; i<array.size(); i++)
      {
        Exchange exchange = (Exchange)array.get(i);
        String key = exchange.getName();
        if(exchangeStr == null || key.startsWith(exchangeStr))
        {
          Contract contract = factory.findContract(symbol + "." + key);
          items.add(contract);
        }
      }

      // The OTC exchange is added when enabled for the contract
      OtcManager registry = OtcManager.getInstance();
      // Both the registry-wide switch and the per-contract switch must be on before OTC is
      // offered.
      if (registry.isEnabled())
      {
        if (registry.isEnabledFor(baseContract))
        {
          // Stripping the dot gives "OTC", which is compared against the typed prefix like any
          // other exchange name.
          String otcName = ".OTC";
          otcName = otcName.substring(1);
          if (exchangeStr == null || otcName.startsWith(exchangeStr))
            items.add(factory.findContract(symbol + ".OTC"));
        }
      }
    }
    catch(Throwable th)
    {
      ErrorReporter.report(th, getClass(),"Exchanges: get contracts for popup");
      return new ObjectList(0);
    }

    return items;
  }

  protected Contract findSelected(ObjectListView items)
  {
    // Nothing special has to be done
    return null;
  }
  protected ObjectComparator createComparator()
  {
    return new ExchangeItemComparator(this);
  }
  /**
   * Accepts "SYMBOL." when the symbol is a known contract, and "SYMBOL.X" only when
   * findExchangeByType finds no exchange X for the contract's asset class. A null text throws
   * inside the try and is reported, leaving the result false.
   */
  public boolean isAccepted(String newText)
  {
    boolean isAccepted = false;

    try
    {
      // Check for exchange
      int idxDot = newText.lastIndexOf('.');
      if (idxDot > 0)
      {
        String symbol = newText.substring(0,idxDot);

        Contract baseContract = ContractFactory.getInstance().findContract(symbol);
        if (baseContract != null)
        {
          if (idxDot < newText.length() - 1)
          {
            // Something behind the dot, so we probably have to look
            // for a valid exchange
            String exchangeStr = newText.substring(idxDot + 1);
            AssetClass assetClass = baseContract.getExchange();
            ExchangesData data = ExchangesData.getInstance();
            // The exchange does not exist, so we can accept the text!
            if (data.findExchangeByType(exchangeStr, assetClass) == null)
              isAccepted = true;
          }
          else
          {
            // The underlying is correct
            // Nothing is behind the dot, so we know the exchange
            // is correct, because we check the underlying
            isAccepted = true;
          }
        }
      }
    }
    catch (Throwable th)
    {
      ErrorReporter.report(th, getClass(),"Exchanges Popup - should handle text: " + newText);
    }

    return isAccepted;
  }
  public boolean canSelect(String newText)
  {
    // Selection needs at least one character.
    return newText.length() > 0;
  }
}
