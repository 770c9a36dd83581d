/*
 * Ties InsFeedBase to a single exchange: init looks up the exchange whose code matches the config
 * code and caches it, and isSupportedType and isSupportedSymbol then accept only securities or
 * server symbols belonging to that exchange. Server symbol strings are converted to and from
 * instruments through InstrumentUtils, and the create and wrap hooks build DataSetPair, TradeQuote
 * or BidAskDataSet objects. The support checks answer false while the cached exchange is null,
 * which is the case before init runs or when the lookup finds nothing.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.derivatives2.ProductType;

class SymbolRepresentationAdapter extends InsFeedBase
//==================================================
{
  //===============<<instance fields>>===============

    private CVS.contract.Exchange3 symbol;

  //======================<<methods>>=======================

    public SymbolRepresentationAdapter(DataSource2 source)
    //-----------------------------------------------
    {
      super(source);
    }

    @Override
    public void init()
    //----------------
    {
      super.init();
      String shortCode = getConfig().getCode();
      // If the directory returns null here, every support check below answers false.
      symbol = CVS.contract.ExchangeDirectory.getInstance().getExchange(shortCode);
    } // init

    @Override
    boolean isSupportedType(CVS.contract.Security handle)
    //------------------------------------------
    {
      boolean result = false;

      // Only SecurityRecord handles are considered; any other handle returns false without
      // touching the directory.
      if (handle instanceof CVS.contract.SecurityRecord) {
        try {
          // Reads the field into a local once, so the null check and the comparison use the same
          // value even if init runs again meanwhile.
          CVS.contract.Exchange3 symbol = this.symbol;
          if (symbol != null) {
            CVS.contract.Exchange3 exchange = CVS.contract.ExchangeDirectory.getInstance().getExchange(handle.getShortCode());

            // Compares by identity, so an equal but distinct Exchange3 instance would not count as
            // a match.
            if (exchange == symbol)
              result = true;
          }
        } catch (Throwable t) {
          // Any error, including one from the directory lookup, is reported and the method falls
          // through to return false.
          CVS.util.ErrorReporter.report(t, getClass(), "EQT[" + getConfig() + "] - is symbol available: " + handle);
        }
      }

      return result;
    } // isSupportedType

    @Override
    boolean isSupportedSymbol(String serverSymbol)
    // check that the exchange and product codes of the server symbol belong to this exchange
    //------------------------------------------
    {
      try {
        CVS.contract.Exchange3 symbol = this.symbol;
        if (symbol == null) return false;

        // Expects a symbol shaped product.contract.rest; for example "AB.XY:1.Z" gives codeSep1 =
        // 2 and codeSep2 = 7, so the contract segment is "XY:1".
        int codeSep1 = serverSymbol.indexOf('.');
        int codeSep2 = serverSymbol.indexOf('.', codeSep1 + 1);

        // Both dots must exist and the first must not be at position 0; a leading dot or fewer
        // than two dots returns false, and when codeSep1 is -1 the second search starts at 0 but
        // this test still rejects it.
        if (codeSep1 > 0 && codeSep2 > 0) {
          boolean checkContract = false;

          //check that exchange code is matching
          String contract = serverSymbol.substring(codeSep1 + 1, codeSep2);
          // The middle segment matches either as the whole exchange code or as the part before a
          // colon, as with "XY" or "XY:1".
          if (contract.equals(symbol.getCode()))
            checkContract = true;
          else {
            int exchangeSep = contract.indexOf(':');
            // Requiring exchangeSep > 0 rejects a segment that starts with a colon, which would
            // give an empty exchange code.
            if (exchangeSep > 0) {
              String exchangeCode = contract.substring(0, exchangeSep);

              if (exchangeCode.equals(symbol.getCode()))
                checkContract = true;
            }
          }

          if (checkContract) {
            boolean checkSymbol = false;
            // The leading segment, "AB" in the example, must equal the code of one of the
            // exchange's product types; the scan stops at the first match.
            String code = serverSymbol.substring(0, codeSep1);
            ObjectListView productTypes = symbol.getProductTypes();

            for (int i = 0; i < productTypes.size(); i++) {
              if (((ProductType) productTypes.get(i)).getCode().equals(code)) {
                checkSymbol = true;
                break;
              }
            }

            if (checkSymbol)
              return true;
          }
        }
      } catch (Throwable t) {
        // Errors, such as a null serverSymbol throwing on indexOf, are reported and yield false.
        CVS.util.ErrorReporter.report(t, getClass(), "EQT - is server representation: " + serverSymbol);
      }
      return false;
    } // isSupportedSymbol

    CVS.contract.Instrument2 parseRepresentation(String serverSymbol)
    //--------------------------------------------------------------
    {
      return CVS.contract.InstrumentUtils.parseSrvInstrument(serverSymbol);
    } // parseRepresentation

    String formatRepresentation(CVS.contract.Instrument2 instrument)
    //-----------------------------------------------------------
    {
      return CVS.contract.InstrumentUtils.formatSrvInstrument(instrument);
    } // formatRepresentation

    AbstractDataSetPair createRecordReader(CVS.contract.Instrument2 instrument)
    //------------------------------------------------------------
    {
      // Each create call builds a new object for the instrument; nothing is cached in this class.
      return new DataSetPair(instrument);
    } // createRecordReader

    AbstractQuote createBarReader(CVS.contract.Instrument2 instrument)
    //--------------------------------------------------
    {
      return new TradeQuote(instrument);
    } // createBarReader

    AbstractQuoteDataSet createQuoteReader(CVS.contract.Instrument2 instrument)
    //---------------------------------------------------------
    {
      return new BidAskDataSet(instrument);
    }

    @Override
    AbstractQuote wrapTradeSink(AbstractQuote sink)
    //-----------------------------------------
    {
      // Throws ClassCastException unless the sink is a TradeQuote.
      return new TradeQuote((TradeQuote) sink);
    }

    @Override
    AbstractQuoteDataSet wrapBidAskSink(AbstractQuoteDataSet sink)
    //------------------------------------------------------
    {
      // Throws ClassCastException unless the sink is a BidAskDataSet.
      return new BidAskDataSet((BidAskDataSet) sink);
    }

    @Override
    AbstractQuoteDataSet createBidAskSink(CVS.contract.Contract instrument)
    //------------------------------------------------------
    {
      // Every Contract-taking hook casts to Instrument2, so any other Contract type throws
      // ClassCastException.
      return createQuoteReader((CVS.contract.Instrument2) instrument);
    } // createBidAskSink

    @Override
    AbstractQuote createTradeSink(CVS.contract.Contract instrument)
    //----------------------------------------------
    {
      return createBarReader((CVS.contract.Instrument2) instrument);
    } // createTradeSink

    @Override
    AbstractDataSetPair createSubscription(CVS.contract.Contract instrument)
    //----------------------------------------------------------
    {
      return createRecordReader((CVS.contract.Instrument2) instrument);
    } // createSubscription

    @Override
    String symbolKey(CVS.contract.Contract instrument)
    //--------------------------------------
    {
      // symbolKey and lookupSymbol both go through InstrumentUtils, one formatting and the other
      // parsing the server string.
      return formatRepresentation((CVS.contract.Instrument2) instrument);
    } // symbolKey

    @Override
    CVS.contract.Contract lookupSymbol(String serverrepresentation)
    //----------------------------------------------------
    {
      return parseRepresentation(serverrepresentation);
    }

} // SymbolRepresentationAdapter
