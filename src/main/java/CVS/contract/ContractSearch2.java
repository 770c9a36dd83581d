/*
 * Builds the popup result list for a typed text by searching five sources: commodity products, a
 * futures quote search, directory equities, FX contracts and CFDs. Each source splits its hits
 * into a strong tier (name or short name starts with the text) and a weak tier (the text occurs
 * later). buildItems strips quotes, uppercases the text, skips the search when ContractFactory
 * already knows an exact contract, and then puts every source's strong tier ahead of every weak
 * tier. Each find method reports its own failures through ErrorReporter and returns what it has
 * collected.
 */
package CVS.contract;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.Alignment2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.y.render.RenderableItemRenderer;
import CVS.quotes.MatchFilter;
import CVS.quotes.MatchPosition;
import CVS.quotes.MatchScope;
import CVS.quotes.NamedSource;
import CVS.quotes.ServerAPI;
import CVS.quotes.StockQuotesApi;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

class ContractSearch2 extends ContractPopupBase {

 public ContractSearch2(String _action, ProductCategory _category, 
                        JTextComponent _editor, PopupSelectionMode _selectionMode,
                        Alignment2 _border)
 {
  super(_action, _category, _editor, _selectionMode, _border);
 } 


 /**
  * Returns early if already released, so a second call does not run the superclass release again.
  */
 public void release()
 {
  if (isReleased2()) return;
	super.release();
 }
 

 /**
  * Returns null for null or empty text and an empty list when an exact contract exists. Otherwise
  * it returns the merged results; on any Throwable the failure is reported and the list built so
  * far is returned.
  */
 protected ObjectList buildItems(String _text)
 {  ItemLists lists;
 
    if ((_text == null) || (_text.length() == 0))
    { return null;
    }
	
	ObjectList ret = new ObjectList(0);

  try
  { 
  	// Strips one leading and one trailing double quote, so "GOLD" becomes GOLD. A lone quote
  	// leaves an empty string, which returns the empty list.
  	if ((_text.charAt(0) == '\"'))
  	 _text = _text.substring(1);
  	if (_text.length() == 0)
  	 return ret;
  	if (_text.charAt(_text.length() - 1) == '\"')
  	 _text = _text.substring(0, _text.length() - 1);	  	  		  	
  	// The short names are uppercased before comparison, so they match case-insensitively; full
  	// names are searched as stored, so only upper-case parts of a name can match.
  	_text = _text.toUpperCase();    

  	ContractFactory factory = ContractFactory.getInstance();
    // An exact contract for the text suppresses the whole search, and the result is then empty.
    Contract contract = factory.findContract(_text);  
    if (contract == null)
    { 
       lists = findCommodities(_text);
      ItemLists stockList = handleAction(_text);
      ItemLists stockList1 = findEquities(_text);
	    ItemLists stockList2 = findFx(_text);
	    ItemLists stockList3 = findCfds(_text);
      
      // Reserves room for both tiers of all five sources before the ten addAll calls.
      ret.ensureCapacity(lists.items.size() + lists.selectedItems.size()
                       + stockList.items.size() + stockList.selectedItems.size()
                       + stockList1.items.size() + stockList1.selectedItems.size()
	                     + stockList2.items.size() + stockList2.selectedItems.size()
	                     + stockList3.items.size() + stockList3.selectedItems.size());
      // Strong hits of all sources come first, in source order, followed by all weak hits, so a
      // commodity substring hit ranks below an FX prefix hit.
      ret.addAll(lists.items.getView());
      ret.addAll(stockList.items.getView());
      ret.addAll(stockList1.items.getView());
	    ret.addAll(stockList2.items.getView());
	    ret.addAll(stockList3.items.getView());
      ret.addAll(lists.selectedItems.getView());
      ret.addAll(stockList.selectedItems.getView());
      ret.addAll(stockList1.selectedItems.getView());
	    ret.addAll(stockList2.selectedItems.getView());
	    ret.addAll(stockList3.selectedItems.getView());
      // Each ItemLists is released only after its contents have been added to ret.
      lists.release();
      stockList.release();
      stockList1.release();
	    stockList2.release();
	    stockList3.release();
    } 
  } catch (Throwable e) {
     	ErrorReporter.report(e, getClass(), "Contracts - search after text: "+
       _text);
  }
  
  return ret;	
 }  


 /**
  * Scans every product from ExchangesData and sorts each into one tier list. For the text GOLD, a
  * name GOLD FUTURES goes to startsList, a short name GOLDX to upperList, and WHITE GOLD to
  * insertsList. Tier lists are created only on the first hit, so a source with no matches
  * allocates none.
  */
 private ItemLists findCommodities(String _text)
 {  ObjectList startsList   = null,               // prefix names
               upperList    = null,               // prefix upper names
               insertsList  = null;
	  ItemLists inLists = new ItemLists(this);
    Contract    contract    = null;
          
   try 
   {  ExchangesData  data    = ExchangesData.getInstance();
      Iterator       iter    = data.iterateProducts();            
		  int						nt, ut;

  	  while (iter.hasNext())
      {  Security product   = (Security)iter.next();
         String      name      = product.getName(),
                     nameShort = product.getNameShort().toUpperCase();
      
         // indexOf gives -1 for no hit, 0 for a prefix and a positive position for a later hit.
         nt = name.indexOf(_text, 0);          // position of the text
	       ut = nameShort.indexOf(_text, 0);
         if (nt == 0) 
         {  if (startsList == null)
              startsList = new ObjectList();
            startsList.add(product);
         } else if (ut == 0) { 
            if (upperList == null)
             upperList = new ObjectList();
            upperList.add(product);
         } else {
          // Reached only when neither string is a prefix. A positive position in either one puts
          // the product in the weak tier; -1 in both drops it.
          if ((nt > 0) || (ut>0))
           { if (insertsList == null)
              insertsList = new ObjectList();
             insertsList.add(product);
           }
         }
      }
		  ContractFactory factory = ContractFactory.getInstance();
      if (startsList != null)
      {  Sorter.sort(startsList, new ItemComparator(this));
         inLists.items.ensureCapacity(inLists.items.size() + startsList.size());
         for (int i = 0; i < startsList.size(); i++)
         {  
       	    contract = factory.findContract(((Security)startsList.get(i)).getName());
       	    if (contract != null)
            { inLists.items.add(contract);
       	    }
         }
         startsList.release();
      }
      // Short-name prefix hits are appended after name prefix hits in items, so a name prefix
      // always ranks first.
      if (upperList != null)
      {  Sorter.sort(upperList, new ItemComparator(this));
         inLists.items.ensureCapacity(inLists.items.size() + upperList.size());
         for (int i = 0; i < upperList.size(); i++)
         {  
       	    contract = factory.findContract(((Security)upperList.get(i)).getName());
       	    if (contract != null)
            { inLists.items.add(contract);
       	    }
         }
         upperList.release();
      }
      if (insertsList != null)
      {  Sorter.sort(insertsList, new ItemComparator(this));
         // Substring hits go to selectedItems, which buildItems places after every source's items.
         inLists.selectedItems.ensureCapacity(insertsList.size());
         for (int i = 0; i < insertsList.size(); i++)
         {  
       	    contract = factory.findContract(((Security)insertsList.get(i)).getName());
       	    if (contract != null)
            { inLists.selectedItems.add(contract);
       	    }
         }
         insertsList.release();
      }
   } catch (Throwable e) {
     	ErrorReporter.report(e, getClass(), "Contracts - search commodities after text: "+
       _text);
   }
   return (inLists);
 }


 /**
  * Asks the futures quote handler for matches and ranks the returned contracts into the same tiers
  * by name and short-name prefix.
  */
 private ItemLists handleAction(String _text)
 {  ItemLists inLists = new ItemLists(this);

  // search only if some text is set
    if (_text.length() > 0)
    {
      try {  
         StockQuotesApi stockApi = ServerAPI.getInstance().getQuoteHandler().getFutures();
  			 MatchFilter mf;   			 	
  			 // Texts longer than two characters match anywhere in the content, shorter ones only
  			 // at the start. For example, GC uses START and GOLD uses CONTENT.
  			 if (_text.length() > 2)
  			  mf = new MatchFilter(_text,MatchScope.ALL,  MatchPosition.CONTENT);
  			 else
  			  mf = new MatchFilter(_text,MatchScope.ALL,  MatchPosition.START);
  			 ObjectList stocks = stockApi.searchStocks(mf);
         ObjectList selected = new ObjectList(), inserts = new ObjectList(), unselected =new ObjectList();       
         String name, nameShort;
         for (int i=0; i<stocks.size(); i++)
         {  Contract ct = ((NamedSource)stocks.get(i)).getSource();   				
            // Results whose source contract is null are skipped.
            if (ct == null) continue; 

				    Security  product = ct.getInstrument();
            name = product.getName();
            nameShort = product.getNameShort().toUpperCase();
            // Anything that is neither a name nor a short-name prefix goes to the weak tier,
            // including results the API matched elsewhere. No substring check is made here, unlike
            // the other find methods.
            if (name.startsWith(_text))
             selected.add(ct);
            else if (nameShort.startsWith(_text))
             inserts.add(ct);
            else
              unselected.add(ct);
         }
         // Uses the single-argument Sorter.sort rather than an ItemComparator as in the other
         // sources.
         Sorter.sort(selected);   
  			 Sorter.sort(inserts);   			 	
         Sorter.sort(unselected);   			 			
         // Name prefix hits precede short-name prefix hits in items, and all remaining results go
         // to selectedItems.
         inLists.items.addAll(selected.getView());
         inLists.items.addAll(inserts.getView());       
         inLists.selectedItems.addAll(unselected.getView());       
         selected.release();
         inserts.release();
         unselected.release();       
		 } catch (final Throwable e) {
       ErrorReporter.report(e, getClass(), "Contract - search stockst for: "+_text);		 
		 }
	 }
   return (inLists); 
 }


 /**
  * Same three-tier ranking, applied to every exchange's SecurityRecords in ExchangeDirectory.
  * Records are converted with InstrumentUtils.fromSecurity, and null results are dropped.
  */
 private ItemLists findEquities(String _text)
 {  ObjectList startsList     = null,            // prefix names
               upperList     = null,            // prefix upper names
               insertsList   = null;
    ItemLists  inLists       = new ItemLists(this);
    SecurityRecord  product     = null;
  
   try 
   {  ExchangeDirectory   directory  = ExchangeDirectory.getInstance();
      Enumeration         keys      = directory.exchangeKeys();
      ObjectList          symbols;
      String              name,
                          nameShort;
		  int						      nt, ut;

      // Walks every exchange key and its symbol list, applying the same tier rules as
      // findCommodities.
      while (keys.hasMoreElements())
      {  symbols = directory.getSymbols((String)keys.nextElement());
         for (int i = 0; i < symbols.size(); i++)
         {  product   = (SecurityRecord)symbols.get(i);
	
            name = product.getName();
            nameShort = product.getNameShort().toUpperCase();
            nt = name.indexOf(_text, 0);             // position of the text
	          ut = nameShort.indexOf(_text, 0);
            if (nt == 0) 
            {  if (startsList == null)
                startsList = new ObjectList();
               startsList.add(product);
            } else if (ut == 0) { 
                   if (upperList == null)
                    upperList = new ObjectList();
  			           upperList.add(product);
			        } else {
               if ((nt > 0) || (ut > 0))
               { if (insertsList == null)
                  insertsList = new ObjectList();
                 insertsList.add(product);
               }
			      }
          }
      }
      Instrument2 instrument;
      if (startsList != null)
      {  Sorter.sort(startsList, new ItemComparator(this));
         inLists.items.ensureCapacity(inLists.items.size() + startsList.size());
         for (int i = 0; i < startsList.size(); i++)
         {  
  		      instrument = InstrumentUtils.fromSecurity((SecurityRecord)startsList.get(i));
	              
      	    if (instrument != null)
            { inLists.items.add(instrument);
       	    }
         }
         startsList.release();
      }
      if (upperList != null)
      {  Sorter.sort(upperList, new ItemComparator(this));
         inLists.items.ensureCapacity(inLists.items.size() + upperList.size());
         for (int i = 0; i < upperList.size(); i++)
         {  
       	   instrument = InstrumentUtils.fromSecurity((SecurityRecord)upperList.get(i));
       	   if (instrument != null)
            { inLists.items.add(instrument);
       	   }
         }
         upperList.release();
      }
      if (insertsList != null)
      {  Sorter.sort(insertsList, new ItemComparator(this));
         inLists.selectedItems.ensureCapacity(inLists.selectedItems.size() + insertsList.size());
         for (int i = 0; i < insertsList.size(); i++)
         {  
       	    instrument = InstrumentUtils.fromSecurity((SecurityRecord)insertsList.get(i));
       	    if (instrument != null)
            { inLists.selectedItems.add(instrument);
       	    }
         }
         insertsList.release();
	  }
   } catch (Throwable e) {
     	ErrorReporter.report(e, getClass(), "Contracts - search equities after text: "+
       _text);
   }
   return (inLists);
 }


 /**
  * Ranks the FX contracts of every exchange in ExchangeRegistry into the same three tiers. Each
  * hit is converted through FxContractFactory.fromContract, and null conversions are dropped.
  */
 private ItemLists findFx(String _text)
 {  ObjectList startsList   = null,               // prefix names
               upperList    = null,               // prefix upper names
               insertsList  = null;              // general search
    ItemLists  inLists      = new ItemLists(this);
    Security    contract    = null;

     try 
     {  ExchangeRegistry xRegistry =   ExchangeRegistry.getInstance();
        Enumeration         keys1      = xRegistry.getExchangeKeys();
	      ObjectList          symbols;
        String              name,
                            nameShort;
		    int						      nt, ut;
       while (keys1.hasMoreElements())
       {
		 	  // get available symbols, if any
		 	    symbols = xRegistry.getContractsFor((String) keys1.nextElement());
          for (int i = 0; i < symbols.size(); i++)
          {  contract = (Security)symbols.get(i);
            
			       name = contract.getName();
          	  nameShort = contract.getNameShort().toUpperCase();
			
            	nt = name.indexOf(_text, 0);             // position of the text
            	ut = nameShort.indexOf(_text, 0);
            	if (nt == 0) 
            	{  if (startsList == null)
                 startsList = new ObjectList();
               	startsList.add(contract);
                
            	} else if (ut == 0) { 
                   if (upperList == null)
                    upperList = new ObjectList();
            	     upperList.add(contract);
      
      			    } else {
                 if ((nt > 0) || (ut > 0))
                 { if (insertsList == null)
                    insertsList = new ObjectList();
                   insertsList.add(contract);
                 }
             }
           }
        }
        FxContract fxContract;
        // Tiers are sorted before conversion, so the order follows the raw securities rather than
        // the FX contracts.
        if (startsList != null)
        {  Sorter.sort(startsList, new ItemComparator(this));
           inLists.items.ensureCapacity(inLists.items.size() + startsList.size());
           for (int i = 0; i < startsList.size(); i++)
           {  fxContract = FxContractFactory.fromContract((Security)startsList.get(i));
              if (fxContract != null)
              inLists.items.add(fxContract);
           }
           startsList.release();
        }
        if (upperList != null)
        {  Sorter.sort(upperList, new ItemComparator(this));
           inLists.items.ensureCapacity(inLists.items.size() + upperList.size());
           for (int i = 0; i < upperList.size(); i++)
           {  fxContract = FxContractFactory.fromContract((Security)upperList.get(i));
       	     if (fxContract != null)
              inLists.items.add(fxContract);
           }
           upperList.release();
        }
        if (insertsList != null)
        {  Sorter.sort(insertsList, new ItemComparator(this));
           inLists.selectedItems.ensureCapacity(inLists.selectedItems.size() + insertsList.size());
           for (int i = 0; i < insertsList.size(); i++)
           {  fxContract = FxContractFactory.fromContract((Security)insertsList.get(i));
       	     if (fxContract != null)
              inLists.selectedItems.add(fxContract);
           }
           insertsList.release();
	       }
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "Contracts - search fx after text: "+
           _text);
      }
      return (inLists);
 }


 /**
  * Applies the same three-tier ranking to the CFD symbols of every exchange id in CfdRegistry.
  * Each hit is converted with CfdContracts.fromContract, and null results are dropped.
  */
 private ItemLists findCfds(String _text)
 {  ObjectList startsList     = null,            // prefix names
               upperList     = null,            // prefix upper names
               insertsList   = null;
    ItemLists  inLists       = new ItemLists(this);
    Security    product     = null;
  
   try 
   {  CfdRegistry   reg    = CfdRegistry.getInstance();
      Enumeration   keys   = reg.getExchangeIds();
      ObjectList    symbols;
      String        name, nameShort;
      int           nt, ut;

      while (keys.hasMoreElements())
      {  symbols = reg.getSymbolsOnExchange((String)keys.nextElement());
         for (int i = 0; i < symbols.size(); i++)
         {  product   = (Security)symbols.get(i);
	
            name = product.getName();
            nameShort = product.getNameShort().toUpperCase();
            nt = name.indexOf(_text, 0);             // position of the text
	          ut = nameShort.indexOf(_text, 0);
            if (nt == 0) 
            {  if (startsList == null)
                startsList = new ObjectList();
               startsList.add(product);
            } else if (ut == 0) { 
                   if (upperList == null)
                    upperList = new ObjectList();
  			           upperList.add(product);
			        } else {
               if ((nt > 0) || (ut > 0))
               { if (insertsList == null)
                  insertsList = new ObjectList();
                 insertsList.add(product);
               }
			      }
          }
      }


      CfdContract contract;     
       
      if (startsList != null)
      {  Sorter.sort(startsList, new ItemComparator(this));
         inLists.items.ensureCapacity(inLists.items.size() + startsList.size());
         for (int i = 0; i < startsList.size(); i++)
         {  
 		         contract = CfdContracts.fromContract((Security) startsList.get(i));	              
      	    if (contract != null)
            { inLists.items.add(contract);
       	    }
         }
         startsList.release();
      }
      if (upperList != null)
      {  Sorter.sort(upperList, new ItemComparator(this));
         inLists.items.ensureCapacity(inLists.items.size() + upperList.size());
         for (int i = 0; i < upperList.size(); i++)
         {  
       	   contract = CfdContracts.fromContract((Security)upperList.get(i));
       	   if (contract != null)
            { inLists.items.add(contract);
       	   }
         }
         upperList.release();
      }
      if (insertsList != null)
      {  Sorter.sort(insertsList, new ItemComparator(this));
         inLists.selectedItems.ensureCapacity(inLists.selectedItems.size() + insertsList.size());
         for (int i = 0; i < insertsList.size(); i++)
         {  
       	    contract = CfdContracts.fromContract((Security)insertsList.get(i));
       	    if (contract != null)
            { inLists.selectedItems.add(contract);
       	    }
         }
         insertsList.release();
	  }
   } catch (Throwable e) {
     	ErrorReporter.report(e, getClass(), "Contracts - search CFD after text: "+
       _text);
   }
   return (inLists);
 }


 /**
  * Always returns null, so no item in the view is reported as selected.
  */
 protected Contract findSelected(ObjectListView _viewList)
 {  Contract contract = null;
 	  
    return (contract);
 }


 /**
  * Accepts any text of length one or more.
  */
 public boolean isAccepted(String _text)
 {  boolean accepted = false;

 	  if ((_text.length() > 0))
      accepted = true;
    return (accepted);
 }


 /**
  * Selection is allowed for every text, including empty text.
  */
 public boolean canSelect(String _text)
 { 

 	  return(true);
 }

 
 /**
  * Returns null, leaving the order exactly as buildItems assembled it.
  */
 protected ObjectComparator createComparator()
 {  ObjectComparator comparator = null;

    return (comparator);
 }


 /**
  * Items are drawn by RenderableItemRenderer, which ContractSearchItem supports by implementing
  * RenderableItem.
  */
 protected ListCellRenderer createCellRenderer(ActionValueList _list)
 {  return (new RenderableItemRenderer());
 }


 /**
  * Every pair of contracts compares as equal.
  */
 protected int compareContracts(Contract _contract1, Contract _contract2)
 { return (0);
 }

 /**
  * The _selected flag is ignored; each item is built unselected by ContractSearchItem's
  * constructor.
  */
 protected ContractItem createItem(Contract _contract, boolean _selected)
 {  ContractItem item = new ContractSearchItem(this, _contract); 

    return (item);
 }

 
}
