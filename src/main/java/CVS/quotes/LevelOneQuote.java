/*
 * Keeps a level one quote for one contract. It parses attributes of XML snapshot and update
 * messages into named price, size, timestamp, volume, currency and status values held by the
 * QuoteBase superclass, and notifies DepthListener objects. initialize handles a full snapshot,
 * derives values such as the option underlying code and a settlement timestamp from trading hours,
 * and tracks an offline time window across snapshots. applyUpdate, applyOriginalQuote and
 * applyDelta apply an "updated" child, or the H, W and T attributes, through updateFromMessage,
 * and publish the fields present in the message as field maps through separate listener callbacks.
 * Static descriptor tables map value names to attribute codes and drive the parsing loops, and one
 * shared price parser uses the contract's price format code.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.PlatformCenturyRule;
import CVS.contract.PriceTicks;
import CVS.contract.YearCode;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TradingHoursManager;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

/**
 * Full level one quote data set.
 */
class LevelOneQuote extends QuoteBase implements MarketDepthFeed
{

   /**
    * Constructor.
    * @param contract  the contract of the quote
    */
   public LevelOneQuote( ComContract contract )
   {
      // The data source is fixed to DataSource2.SERVER for quotes built from a contract. pfiCode
      // starts as the contract's price format code; initialize and checkFormatChanged can replace
      // it later, and every price parse passes it to the parser.
      super( contract, DataSource2.SERVER );
      pfiCode = contract.getPriceSymbol();
      tickSizeParser = new ExtendedPriceParser();
      iopParser = new BasicPriceParser();

      listeners = new ObjectList( 1 );
   }

   /**
    * Constructor takes a quote to be cloned.
    * @param quote  the quote to copy
    */
   public LevelOneQuote( LevelOneQuote quote )
   {
      // Copies the superclass data and the price format code, but creates its own parsers and
      // listener list, so the copy shares no parser state or listeners with the source.
      // offlineTimes is not copied and starts null.
      super( quote );
      this.pfiCode = quote.pfiCode;
      this.tickSizeParser = new ExtendedPriceParser();
      this.iopParser = new BasicPriceParser();

      listeners = new ObjectList( 1 );
   }

   /**
    * Releases the listeners and the quote data, unless already released.
    */
   @Override
   public void release()
   {
      // The isReleased2 check makes a second call do nothing, so the listener list and superclass
      // data are released at most once through this method.
      if( isReleased2() )
         return;

      listeners.release();

      super.release();
   }

   /**
    * Clone this quote object.
    * @return the new clone
    */
   @Override
   public Object clone()
   {
      // Goes through the copy constructor, so the clone has no listeners and no offline time
      // window.
      return new LevelOneQuote( this );
   }

   /**
    * Initializes the quote from a snapshot message. Errors are reported and the remaining
    * values are still applied. The trading day and timestamp before and after the snapshot
    * are kept as the offline time window.
    */
   public void initialize( XmlNode node )
   {
      // These hold ts and td as they were before the snapshot. They stay 0 when a field is absent,
      // and a 0 later means the offline window is not touched.
      long lastTs = 0;
      int  lastTd = 0;
      try
      {
         NamedTimestamp time = getFields().getStringField( "ts" );
         if( time != null )
            lastTs = time.getTimestamp();

         LabeledInt size = getFields().getTimeField( "td" );
         if( size != null )
            lastTd = size.getSize();
      }
      catch ( Throwable err )
      {
         // A failure here is only reported; lastTs and lastTd keep whatever was read, and the
         // snapshot is still applied.
         ErrorReporter.report( err, getClass(), "step 1 when updating the last offline descriptor for " + getContract() );
      }

      // Pending changes are dropped so that the fireUpdate at the end publishes only what this
      // snapshot changed.
      clearChanges();
      try
      {
         String pfi = node.getAttribute( "PFI" );
         if( pfi != null )
         {
            // Only the first character of PFI is kept, and it becomes the format code for every
            // later parse, including TS here and the fields in parseFields. An empty PFI throws at
            // charAt and the outer catch then skips the rest of the snapshot.
            pfiCode = pfi.charAt( 0 );
            setChar( "pfi", pfiCode );
         }

         String realtime = node.getAttribute( "R" );
         if( realtime != null )
         {
            try
            {
               // Boolean.valueOf gives false for any text other than a case-insensitive "true", so
               // only a null R leaves realtime unchanged.
               setBoolean( "realtime", Boolean.valueOf( realtime ).booleanValue() );
            }
            catch ( Throwable err )
            {
               ErrorReporter.report( err, getClass(), "parse: R" );
            }
         }

         String tickSize = node.getAttribute( "TS" );
         if( tickSize != null )
         {
            try
            {
               // TS goes through the same parser and format code as the prices, and the parsed
               // price becomes the tick size.
               tickSizeParser.parse( pfiCode, tickSize );
               setDouble( "tick_size", tickSizeParser.getPrice() );
            }
            catch ( Throwable err )
            {
               ErrorReporter.report( err, getClass(), "parse: TS" );
            }
         }

         String currencyFactor = node.getAttribute( "CF" );
         if( currencyFactor != null )
         {
            try
            {
               // CF is also listed in currencyFields, so parseFields further down sets
               // currency_factor again from the same attribute, after trimming it.
               setDouble( "currency_factor", Double.parseDouble( currencyFactor ) );
            }
            catch ( Throwable err )
            {
               ErrorReporter.report( err, getClass(), "parse: CF" );
            }
         }

         String currencyType = node.getAttribute( "CY" );
         if( currencyType != null )
            setString( "currency_type", TextUtils.intern( currencyType ) );

         // Set whenever UY is absent, even when UM is present; it enables the year rollover below.
         boolean usingTradeMonth = false;

         String year = node.getAttribute( "UY" );
         if( year == null )
         {
            year = node.getAttribute( "Y" );
            usingTradeMonth = true;
         }

         String month = node.getAttribute( "UM" );
         if( month == null )
            month = node.getAttribute( "M" );

         String underlying = node.getAttribute( "UF" );

         // All three parts are needed; with any one missing, option_underying is left unchanged.
         if( (year != null) && (month != null) && (underlying != null) )
         {
            if( usingTradeMonth )
            {
               // Y and M describe the trade month; when that month comes before the expiry
               // month of the contract the underlying is in the following year.
               FutureMonthCode periodMonthCode = new FutureMonthCode( month );
               ComContract     contract        = (ComContract)getContract();
               FutureMonthCode expiryMonthCode = contract.getMonthCode();
               // Example: a trade month numbered 3 against an expiry month numbered 12 gives 3 <
               // 12, so the year moves forward by one. An equal or later trade month keeps the
               // year as given.
               if( periodMonthCode.getMonthNumber() < expiryMonthCode.getMonthNumber() )
               {
                  // The Y code is expanded to a full year with the instrument's century rule,
                  // incremented, and turned back into its short form for the code.
                  PlatformCenturyRule rule       = new PlatformCenturyRule( contract.getInstrument() );
                  YearCode            yearCode   = new YearCode( year, rule );
                  int                 nextYear   = yearCode.getYear() + 1;
                  YearCode            nextYYCode = new YearCode( nextYear );
                  year = nextYYCode.getShortYear();
               }
            }

            // The buffer is sized to the exact total length; the result is the underlying, then
            // the month, then the year, with no separators.
            StringBuffer buffer = new StringBuffer( underlying.length() + month.length() + year.length() );
            buffer.append( underlying );
            buffer.append( month );
            buffer.append( year );
            setString( "option_underying", buffer.toString() );
         }

         String expiryText = node.getAttribute( "E" );
         if( expiryText != null )
         {
            // A date that DateParser turns into null leaves dtexp unchanged; the AD attribute and
            // dtact below work the same way.
            DateTime expiry = DateParser.parse( expiryText );
            if( expiry != null )
               setDate( "dtexp", expiry );
         }

         String actualText = node.getAttribute( "AD" );
         if( actualText != null )
         {
            DateTime actual = DateParser.parse( actualText );
            if( actual != null )
               setDate( "dtact", actual );
         }

         try
         {
            // A settlement value without its own timestamp gets one from the trading hours
            // of the contract's exchange.
            String psTsCode   = lookupCode( "psts", timestampFields );
            // lookupCode gives PT for psts. The derived timestamp is used only when the snapshot
            // has no PT but does have the settlement price attribute P.
            String psTsString = (psTsCode == null) ? null : node.getAttribute( psTsCode );
            if( psTsString == null )
            {
               String psCode   = lookupCode( "ps", primaryFields );
               String psString = (psCode == null) ? null : node.getAttribute( psCode );
               if( psString != null )
               {
                  // With no exchange code, or no session schedule for it, psts is left unset.
                  TradingHoursManager manager  = ExchangesData.getInstance().getIconFactory();
                  String              exchange = getContract().getInstrument().getExchangeCode();
                  SessionSchedule     session  = (exchange == null) ? null : manager.getSession( exchange );
                  if( session != null )
                  {
                     long elapsed = getContract().getElapsed();
                     // ms is the session close that the schedule reports as preceding the
                     // contract's elapsed time.
                     long ms      = session.previousSessionTime( elapsed, SessionEvent.CLOSE );
                     // A close later than elapsed is not used. The one-minute (60000 ms) step back
                     // from the previous open below makes the close lookup start strictly before
                     // that open.
                     if( ms > elapsed )
                     {
                        // Use the close before the open of the current session instead.
                        ms = session.previousSessionTime( session.previousSessionTime( elapsed, SessionEvent.OPEN ) - 60000L, SessionEvent.CLOSE );
                     }

                     // parseFields below does not count this value toward ts, because it only
                     // looks at attributes in the node, and the node has no PT on this path.
                     setTimestamp( "psts", ms );
                  }
               }
            }
         }
         catch ( Throwable err )
         {
            // Failures in the derivation are reported and the remaining fields are still parsed.
            ErrorReporter.report( err, getClass(), "init quote " + getContract() + " - update the PS timestamp based on trading hours" );
         }

         // Parses every descriptor-table field of the snapshot, plus the L, D and BST handling. It
         // runs after the settlement timestamp step, and PT is absent on that path, so the derived
         // psts is not overwritten.
         parseFields( node );
      }
      catch ( Throwable err )
      {
         // An exception not caught by the inner blocks stops the remaining snapshot steps, but the
         // offline window step and fireUpdate still run.
         ErrorReporter.report( err, getClass(), "init quote ds" );
      }

      // ts and td after the snapshot, read the same way as before it.
      long currentTs = 0;
      int  currentTd = 0;
      try
      {
         NamedTimestamp time = getFields().getStringField( "ts" );
         if( time != null )
            currentTs = time.getTimestamp();

         LabeledInt size = getFields().getTimeField( "td" );
         if( size != null )
            currentTd = size.getSize();
      }
      catch ( Throwable err )
      {
         ErrorReporter.report( err, getClass(), "step 2 when updating the last offline descriptor for " + getContract() );
      }

      // The window changes only when all four values are positive. Example: before ts 1000 and td
      // 5, after ts 2000 and td 6 gives count 5, start 1000, step 6, end 2000. A later snapshot
      // keeps count and start and moves only step and end, until halt clears the window.
      if( (lastTd > 0) && (lastTs > 0L) && (currentTd > 0) && (currentTs > 0L) )
      {
         if( offlineTimes == null )
         {
            offlineTimes = new TimeWindow();
            offlineTimes.setCount( lastTd );
            offlineTimes.setStartTime( lastTs );
         }

         offlineTimes.setStep( currentTd );
         offlineTimes.setEndTime( currentTs );
      }

      // Publishes everything the snapshot changed since clearChanges, or nothing if no field
      // changed.
      fireUpdate();
   }

   /**
    * Linear search of a descriptor table by value name. It returns the second element, which for
    * two-element descriptors such as {"ps","P"} and {"psts","PT"} is the attribute code, or null
    * when the name is not in the table.
    */
   private String lookupCode( String name, String[][] descriptors )
   {
      for( int i = 0;i < descriptors.length;i++ )
      {
         if( descriptors[i][0].equals( name ) )
            return( descriptors[i][1] );
      }
      return( null );
   }

   /**
    * Applies the level one values of a refresh message and publishes the fields present in
    * the message to the listeners as a refresh.
    */
   public void applyUpdate( XmlNode message )
   {
      // A null message is ignored, so no update and no refresh are published.
      if( message == null )
         return;

      // Level one values come either as an "updated" child or as attributes of the message
      XmlNode levelOne = message.getChild( "updated" );
      if( levelOne == null )
      {
         // Only H, W and T are copied into the built node, and only when H or W is present, so T
         // alone applies nothing. In primaryFields, H and W are the codes of hg and lw.
         String ask = message.getAttribute( "H" );
         String bid = message.getAttribute( "W" );

         String ts = message.getAttribute( "T" );
         if( (ask != null) || (bid != null) )
         {
            levelOne = new XmlNode( "updated" );
            if( ask != null )
               levelOne.setAttribute( "H", ask );
            if( bid != null )
               levelOne.setAttribute( "W", bid );
            if( ts != null )
               levelOne.setAttribute( "T", ts );
         }
      }

      // Only the level one node is parsed into the quote values; the other attributes of the
      // message are published to listeners below but not stored.
      if( levelOne != null )
         updateFromMessage( levelOne );

      // Collects the fields present in the message, parsed as in parseFields but without trimming
      // and without the iop, currency, L, D and BST handling. Values that fail to parse are
      // skipped silently.
      FieldMap removed = new FieldMap();

      for( int i = 0;i < primaryFields.length;i++ )
      {
         // The attribute code is the last element of a descriptor. The first element is the price
         // name and, with three elements, the second is the quantity name; for example L gives ls
         // and lssz.
         String name = primaryFields[i][primaryFields[i].length - 1];
         if( message.getAttribute( name ) != null )
         {
            try
            {
               tickSizeParser.parse( pfiCode, message.getAttribute( name ) );
               DoubleField number = new DoubleField( primaryFields[i][0] );
               number.setValue( tickSizeParser.getPrice() );
               removed.put( primaryFields[i][0], number );

               long quantity = tickSizeParser.getQuantity();
               // A quantity is added only when it is positive and the descriptor has a quantity
               // name.
               if( (quantity > 0L) && (primaryFields[i].length > 2) )
               {
                  LongField size = new LongField( primaryFields[i][1] );
                  size.setValue( quantity );
                  removed.put( primaryFields[i][1], size );
               }
            }
            catch ( Throwable err )
            {
            }
         }
      }

      ServerTime serverTime = ServerTime.getInstance();
      for( int i = 0;i < timestampFields.length;i++ )
      {
         String value = message.getAttribute( timestampFields[i][1] );
         if( value != null )
         {
            try
            {
               // Timestamps arrive as numbers in server time and are converted to GMT milliseconds
               // before use.
               long ms = serverTime.toGmtMillis( Long.parseLong( value ) );

               TimeValue2 timestamp = new TimeValue2( timestampFields[i][0] );
               timestamp.setValue( ms );
               removed.put( timestampFields[i][0], timestamp );
            }
            catch ( Throwable error )
            {
            }
         }
      }

      for( int i = 0;i < volumeFields.length;i++ )
      {
         String value = message.getAttribute( volumeFields[i][1] );
         if( value != null )
         {
            try
            {
               long     number = Long.parseLong( value );

               LongField field  = new LongField( volumeFields[i][0] );
               field.setValue( number );
               removed.put( volumeFields[i][0], field );
            }
            catch ( Throwable error )
            {
            }
         }
      }

      for( int i = 0;i < integerFields.length;i++ )
      {
         String value = message.getAttribute( integerFields[i][1] );
         if( value != null )
         {
            try
            {
               int      number = Integer.parseInt( value );

               IntField field  = new IntField( integerFields[i][0] );
               field.setValue( number );
               removed.put( integerFields[i][0], field );
            }
            catch ( Throwable error )
            {
            }
         }
      }

      for( int i = 0;i < statusFields.length;i++ )
      {
         String value = message.getAttribute( statusFields[i][1] );
         if( value != null )
         {
            value = TextUtils.intern( value );

            StringField field = new StringField( statusFields[i][0] );
            field.setValue( value );
            removed.put( statusFields[i][0], field );
         }
      }

      // onStopped is called on each listener only when at least one field was collected.
      fireRefresh( removed );

      // The map is released once the callbacks return, so listeners have it only for the duration
      // of the call.
      removed.release();
   }

   /**
    * Publishes the fields of the original quote (the "orig" child, or the message itself)
    * to the listeners, then applies the level one values of the message.
    */
   public void applyOriginalQuote( XmlNode message )
   {
      // Without an orig child, the message itself is read as the original quote.
      XmlNode originalQuote = message.getChild( "orig" );
      if( originalQuote == null )
         originalQuote = message;

      // Built the same way as in applyUpdate, but from the original quote node.
      FieldMap removed = new FieldMap();

      for( int i = 0;i < primaryFields.length;i++ )
      {
         String name = primaryFields[i][primaryFields[i].length - 1];
         if( originalQuote.getAttribute( name ) != null )
         {
            try
            {
               tickSizeParser.parse( pfiCode, originalQuote.getAttribute( name ) );
               DoubleField number = new DoubleField( primaryFields[i][0] );
               number.setValue( tickSizeParser.getPrice() );
               removed.put( primaryFields[i][0], number );

               long quantity = tickSizeParser.getQuantity();
               if( (quantity > 0L) && (primaryFields[i].length > 2) )
               {
                  LongField size = new LongField( primaryFields[i][1] );
                  size.setValue( quantity );
                  removed.put( primaryFields[i][1], size );
               }
            }
            catch ( Throwable err )
            {
            }
         }
      }

      ServerTime serverTime = ServerTime.getInstance();
      for( int i = 0;i < timestampFields.length;i++ )
      {
         String value = originalQuote.getAttribute( timestampFields[i][1] );
         if( value != null )
         {
            try
            {
               long ms = serverTime.toGmtMillis( Long.parseLong( value ) );

               TimeValue2 timestamp = new TimeValue2( timestampFields[i][0] );
               timestamp.setValue( ms );
               removed.put( timestampFields[i][0], timestamp );
            }
            catch ( Throwable error )
            {
            }
         }
      }

      for( int i = 0;i < volumeFields.length;i++ )
      {
         String value = originalQuote.getAttribute( volumeFields[i][1] );
         if( value != null )
         {
            try
            {
               long     number = Long.parseLong( value );

               LongField field  = new LongField( volumeFields[i][0] );
               field.setValue( number );
               removed.put( volumeFields[i][0], field );
            }
            catch ( Throwable error )
            {
            }
         }
      }

      for( int i = 0;i < integerFields.length;i++ )
      {
         String value = originalQuote.getAttribute( integerFields[i][1] );
         if( value != null )
         {
            try
            {
               int      number = Integer.parseInt( value );

               IntField field  = new IntField( integerFields[i][0] );
               field.setValue( number );
               removed.put( integerFields[i][0], field );
            }
            catch ( Throwable error )
            {
            }
         }
      }

      for( int i = 0;i < statusFields.length;i++ )
      {
         String value = originalQuote.getAttribute( statusFields[i][1] );
         if( value != null )
         {
            value = TextUtils.intern( value );

            StringField field = new StringField( statusFields[i][0] );
            field.setValue( value );
            removed.put( statusFields[i][0], field );
         }
      }

      // Listeners get onError with the original values, only if any were found. This happens
      // before the level one values are applied below, the reverse of the order in applyUpdate.
      fireClose( removed );

      removed.release();

      // Level one values come either as an "updated" child or as attributes of the message
      XmlNode levelOne = message.getChild( "updated" );
      // Same level one handling as in applyUpdate: the updated child, or a node built from H, W
      // and T.
      if( levelOne == null )
      {
         String ask = message.getAttribute( "H" );
         String bid = message.getAttribute( "W" );

         String ts = message.getAttribute( "T" );
         if( (ask != null) || (bid != null) )
         {
            levelOne = new XmlNode( "updated" );
            if( ask != null )
               levelOne.setAttribute( "H", ask );
            if( bid != null )
               levelOne.setAttribute( "W", bid );
            if( ts != null )
               levelOne.setAttribute( "T", ts );
         }
      }

      if( levelOne != null )
         updateFromMessage( levelOne );
   }

   /**
    * Applies the level one values of the message, then publishes the fields present in the
    * message together with their values from the original quote, where the original has them.
    */
   public void applyDelta( XmlNode message )
   {
      // Level one values are applied first, so listeners can receive onStarted before the
      // onUpdated call at the end.
      XmlNode levelOne = message.getChild( "updated" );
      if( levelOne == null )
      {
         String ask = message.getAttribute( "H" );
         String bid = message.getAttribute( "W" );

         String ts = message.getAttribute( "T" );
         if( (ask != null) || (bid != null) )
         {
            levelOne = new XmlNode( "updated" );
            if( ask != null )
               levelOne.setAttribute( "H", ask );
            if( bid != null )
               levelOne.setAttribute( "W", bid );
            if( ts != null )
               levelOne.setAttribute( "T", ts );
         }
      }

      if( levelOne != null )
         updateFromMessage( levelOne );

      // Without an "orig" child the message itself holds the original values
      XmlNode originalQuote = message.getChild( "orig" );
      if( originalQuote == null )
         originalQuote = message;

      // added holds the new values from the message; removed holds the values of the same fields
      // in the original quote. Without an orig child both are read from the message, so removed
      // mirrors added.
      FieldMap removed = new FieldMap();
      FieldMap added   = new FieldMap();

      for( int i = 0;i < primaryFields.length;i++ )
      {
         String name = primaryFields[i][primaryFields[i].length - 1];
         // A field is considered only when the message carries it, and the original quote is
         // looked up only after the new value parsed.
         if( message.getAttribute( name ) != null )
         {
            try
            {
               tickSizeParser.parse( pfiCode, message.getAttribute( name ) );
               DoubleField number = new DoubleField( primaryFields[i][0] );
               number.setValue( tickSizeParser.getPrice() );
               added.put( primaryFields[i][0], number );

               long quantity = tickSizeParser.getQuantity();
               if( (quantity > 0L) && (primaryFields[i].length > 2) )
               {
                  LongField size = new LongField( primaryFields[i][1] );
                  size.setValue( quantity );
                  added.put( primaryFields[i][1], size );
               }
            }
            catch ( Throwable err )
            {
               // A failed parse skips the original lookup, so a field's original value is
               // published only when its new value parsed.
               continue;
            }

            if( originalQuote.getAttribute( name ) != null )
            {
               try
               {
                  tickSizeParser.parse( pfiCode, originalQuote.getAttribute( name ) );
                  DoubleField number = new DoubleField( primaryFields[i][0] );
                  number.setValue( tickSizeParser.getPrice() );
                  removed.put( primaryFields[i][0], number );

                  long quantity = tickSizeParser.getQuantity();
                  if( (quantity > 0L) && (primaryFields[i].length > 2) )
                  {
                     LongField size = new LongField( primaryFields[i][1] );
                     size.setValue( quantity );
                     removed.put( primaryFields[i][1], size );
                  }
               }
               catch ( Throwable err )
               {
               }
            }
         }
      }

      ServerTime serverTime = ServerTime.getInstance();
      for( int i = 0;i < timestampFields.length;i++ )
      {
         // The attribute code is used to look up both the message and the original quote.
         String name  = timestampFields[i][1];
         String value = message.getAttribute( name );
         if( value != null )
         {
            try
            {
               long ms = serverTime.toGmtMillis( Long.parseLong( value ) );

               TimeValue2 timestamp = new TimeValue2( timestampFields[i][0] );
               timestamp.setValue( ms );
               added.put( timestampFields[i][0], timestamp );
            }
            catch ( Throwable error )
            {
               continue;
            }

            String origValue = originalQuote.getAttribute( name );
            if( origValue != null )
            {
               try
               {
                  long ms = serverTime.toGmtMillis( Long.parseLong( origValue ) );

                  TimeValue2 timestamp = new TimeValue2( timestampFields[i][0] );
                  timestamp.setValue( ms );
                  removed.put( timestampFields[i][0], timestamp );
               }
               catch ( Throwable error )
               {
               }
            }
         }
      }

      for( int i = 0;i < volumeFields.length;i++ )
      {
         String name  = volumeFields[i][1];
         String value = message.getAttribute( name );
         if( value != null )
         {
            try
            {
               long     number = Long.parseLong( value );

               LongField field  = new LongField( volumeFields[i][0] );
               field.setValue( number );
               added.put( volumeFields[i][0], field );
            }
            catch ( Throwable error )
            {
               continue;
            }

            String origValue = originalQuote.getAttribute( name );
            if( origValue != null )
            {
               try
               {
                  long     number = Long.parseLong( origValue );

                  LongField field  = new LongField( volumeFields[i][0] );
                  field.setValue( number );
                  removed.put( volumeFields[i][0], field );
               }
               catch ( Throwable error )
               {
               }
            }
         }
      }

      for( int i = 0;i < integerFields.length;i++ )
      {
         String name  = integerFields[i][1];
         String value = message.getAttribute( name );
         if( value != null )
         {
            try
            {
               int      number = Integer.parseInt( value );

               IntField field  = new IntField( integerFields[i][0] );
               field.setValue( number );
               added.put( integerFields[i][0], field );
            }
            catch ( Throwable error )
            {
               continue;
            }

            String origValue = originalQuote.getAttribute( name );
            if( origValue != null )
            {
               try
               {
                  int      number = Integer.parseInt( origValue );

                  IntField field  = new IntField( integerFields[i][0] );
                  field.setValue( number );
                  removed.put( integerFields[i][0], field );
               }
               catch ( Throwable error )
               {
               }
            }
         }
      }

      for( int i = 0;i < statusFields.length;i++ )
      {
         String name  = statusFields[i][1];
         String value = message.getAttribute( name );
         if( value != null )
         {
            value = TextUtils.intern( value );

            // Status values are paired the same way, and both the new and the original text are
            // interned before storage.
            try
            {
               StringField field = new StringField( statusFields[i][0] );
               field.setValue( value );
               added.put( statusFields[i][0], field );
            }
            catch ( Throwable error )
            {
               continue;
            }

            String origValue = originalQuote.getAttribute( name );
            if( origValue != null )
            {
               origValue = TextUtils.intern( origValue );

               try
               {
                  StringField field = new StringField( statusFields[i][0] );
                  field.setValue( origValue );
                  removed.put( statusFields[i][0], field );
               }
               catch ( Throwable error )
               {
               }
            }
         }
      }

      // Fires only when added has fields; removed may be empty when the original quote lacks them.
      fireChange( added, removed );

      // Both maps are released after the callbacks return.
      added.release();
      removed.release();
   }

   /**
    * Applies the values of the message to the quote and notifies the listeners.
    */
   public void updateFromMessage( XmlNode message )
   {
      try
      {
         // Parse failures are reported, yet fireUpdate still runs, so values set before the
         // failure are published.
         parseFields( message );
      }
      catch ( Throwable err )
      {
         ErrorReporter.report( err, getClass(), "update quote ds" );
      }

      fireUpdate();
   }

   /**
    * Parses the known attributes of the message into the quote values. A value that cannot
    * be parsed is skipped.
    */
   private void parseFields( XmlNode message )
   {
      // The price goes to the first name, and a positive quantity goes to the second name when the
      // descriptor has three elements.
      for( int i = 0;i < primaryFields.length;i++ )
      {
         String[] descriptor = primaryFields[i];
         String   value      = message.getAttribute( descriptor[descriptor.length - 1] );
         if( value != null )
         {
            try
            {
               // tickSizeParser keeps the result of this parse, and the L check further down reads
               // it later.
               tickSizeParser.parse( pfiCode, value );
               setPrice( descriptor[0], tickSizeParser.getPrice() );

               long quantity = tickSizeParser.getQuantity();
               if( (quantity > 0L) && (descriptor.length > 2) )
                  setLong( descriptor[1], quantity );
            }
            catch ( Throwable err )
            {
            }
         }
      }

      // The IOP value uses iopParser, and here the quantity is stored even when zero, unlike the
      // primary fields. iov is also filled from IOV in the volume loop, which runs later and so
      // wins when both IO and IOV are present.
      for( int i = 0;i < iopFields.length;i++ )
      {
         String[] descriptor = iopFields[i];
         String   value      = message.getAttribute( descriptor[descriptor.length - 1] );
         if( value != null )
         {
            try
            {
               iopParser.parse( pfiCode, value );
               setPrice( descriptor[0], iopParser.getPrice() );

               if( descriptor.length > 2 )
                  setLong( descriptor[1], iopParser.getQuantity() );
            }
            catch ( Throwable err )
            {
            }
         }
      }

      // Latest of the trade, settlement and timestamp fields becomes "ts"
      long       latest     = 0L;
      // Each timestamp is stored under its own name first. Example: T 1000 and LT 1500 after
      // conversion set ts to 1000 and lsts to 1500, and then ts becomes 1500.
      ServerTime serverTime = ServerTime.getInstance();
      for( int i = 0;i < timestampFields.length;i++ )
      {
         String value = message.getAttribute( timestampFields[i][1] );
         if( value != null )
         {
            try
            {
               long   ms   = serverTime.toGmtMillis( Long.parseLong( value ) );
               String name = timestampFields[i][0];
               setTimestamp( name, ms );

               // The identity comparison matches because name comes from the string literals of
               // timestampFields, which Java interns just like the literals here.
               if( (name == "ts") || (name == "lsts") || (name == "stts") || (name == "psts") )
                  latest = Math.max( latest, ms );
            }
            catch ( Throwable err )
            {
            }
         }
      }

      // With none of ts, lsts, stts or psts in the message, ts is left unchanged.
      if( latest > 0L )
         setTimestamp( "ts", latest );

      for( int i = 0;i < volumeFields.length;i++ )
      {
         String value = message.getAttribute( volumeFields[i][1] );
         if( value != null )
         {
            // Volume, integer and currency values are trimmed before parsing here; values that
            // fail to parse are skipped.
            String trimmed = value.trim();
            try
            {
               long number = Long.parseLong( trimmed );
               setLong( volumeFields[i][0], number );
            }
            catch ( Throwable err )
            {
            }
         }
      }

      for( int i = 0;i < integerFields.length;i++ )
      {
         String value = message.getAttribute( integerFields[i][1] );
         if( value != null )
         {
            String trimmed = value.trim();
            try
            {
               int number = Integer.parseInt( trimmed );
               setInt( integerFields[i][0], number );
            }
            catch ( Throwable err )
            {
            }
         }
      }

      for( int i = 0;i < currencyFields.length;i++ )
      {
         String value = message.getAttribute( currencyFields[i][1] );
         if( value != null )
         {
            String trimmed = value.trim();
            try
            {
               double number = Double.parseDouble( trimmed );
               setDouble( currencyFields[i][0], number );
            }
            catch ( Throwable err )
            {
            }
         }
      }

      for( int i = 0;i < statusFields.length;i++ )
      {
         String value = message.getAttribute( statusFields[i][1] );
         if( value != null )
         {
            String text = TextUtils.intern( value );
            setString( statusFields[i][0], text );
         }
      }

      // The market condition is read from tickSizeParser as the primary price loop left it, and
      // only when the message carries L; otherwise both flags are untouched.
      if( message.getAttribute( "L" ) != null )
      {
         setBoolean( "fast_market", tickSizeParser.getMarketCondition() == MarketCondition.FAST_MARKET );
         setBoolean( "pre_post_trading", tickSizeParser.getMarketCondition() == MarketCondition.PRE_OR_POST_TRADING );
      }

      // td gets the year of the parsed trade date. A date that DateParser turns into null leaves
      // dttd and td unchanged.
      String tradeDateText = message.getAttribute( "D" );
      if( tradeDateText != null )
      {
         DateTime tradeDate = DateParser.parse( tradeDateText );
         if( tradeDate != null )
         {
            setDate( "dttd", tradeDate );
            setInt( "td", tradeDate.getYear() );
         }
      }

      String best = message.getAttribute( "BST" );
      if( best != null )
      {
         // An empty BST sets best to NaN and leaves bst_prc_type as it was.
         if( best.length() == 0 )
         {
            setPrice( "best", Double.NaN );
         }
         else
         {
            try
            {
               tickSizeParser.parse( pfiCode, best );
               double price = tickSizeParser.getPrice();

               // The last character tells the kind of price
               switch( best.charAt( best.length() - 1 ) )
               {
                  case 'A':
                     setString( "bst_prc_type", "bst_prc_ask" );
                     break;
                  case 'B':
                     setString( "bst_prc_type", "bst_prc_bid" );
                     break;
                  case 'I':
                     setString( "bst_prc_type", "bst_prc_open" );
                     break;
                  case 'S':
                     setString( "bst_prc_type", "bst_prc_settlement" );
                     break;
                  default:
                     setString( "bst_prc_type", "bst_prc_trade" );
                     break;
               }

               setPrice( "best", price );
            }
            catch ( Throwable err )
            {
               ErrorReporter.report( err, getClass(), "parse: BST from " + best );
            }
         }
      }
   }

   /**
    * Adds a listener for depth changes.
    */
   @Override
   public void addListener( DepthListener listener )
   {
      listeners.add( listener );
   }

   /**
    * Removes a listener for depth changes.
    */
   @Override
   public void removeListener( DepthListener listener )
   {
      listeners.removeIdentity( listener );
   }

   /**
    * Moves each of the named values by one tick in the given direction, rounded to the
    * ticks of the contract, and notifies the listeners.
    */
   void simulateUpdate( String[] names, int direction )
   {
      try
      {
         Contract contract = getContract();

         for( int i = 0;i < names.length;i++ )
         {
            String         name   = names[i];

            NamedDouble2 level  = getFields().getNumberField( name );
            // Names without a number field are skipped.
            if( (level != null) )
            {
               // The tick size depends on the current value. Example: a value of 100.25 with tick
               // 0.25 and direction -1 gives 100.00 after rounding.
               double move = PriceTicks.getTickSize( contract, level.getWeight() );

               double ens_bid = level.getWeight() + (move * direction);
               ens_bid = PriceTicks.roundToTick( contract, ens_bid );

               setPrice( name, ens_bid );
            }
         }
      }
      catch ( Throwable err )
      {
         // Errors are reported and fireUpdate still publishes the values moved before the failure.
         ErrorReporter.report( err, getClass(), "simultate update" );
      }

      fireUpdate();
   }

   /**
    * Publishes the pending change set through onStarted and then clears it. With no pending
    * fields, no listener is called and nothing is cleared.
    */
   private void fireUpdate()
   {
      DataSetFields changedData = getChange();
      boolean       change      = (changedData.getFieldCount() > 0);
      if( !change )
         return;

      for( int i = 0;i < listeners.size();i++ )
      {
         DepthListener listener = (DepthListener)listeners.get( i );
         listener.onStarted( this, changedData );
      }

      clearChanges();
   }

   /**
    * Calls onStopped with the refresh map, only when the map has fields; the quote's pending
    * changes are not touched.
    */
   private void fireRefresh( DataSetFields removed )
   {
      boolean change = (removed.getFieldCount() > 0);
      if( !change )
         return;

      for( int i = 0;i < listeners.size();i++ )
      {
         DepthListener listener = (DepthListener)listeners.get( i );
         listener.onStopped( this, removed );
      }
   }

   /**
    * Calls onError with the original quote's fields, only when the map has fields.
    */
   private void fireClose( DataSetFields removed )
   {
      boolean change = (removed.getFieldCount() > 0);
      if( !change )
         return;

      for( int i = 0;i < listeners.size();i++ )
      {
         DepthListener listener = (DepthListener)listeners.get( i );
         listener.onError( this, removed );
      }
   }

   /**
    * Calls onUpdated with both maps; only added decides whether anything is sent.
    */
   private void fireChange( DataSetFields added, DataSetFields removed )
   {
      boolean change = (added.getFieldCount() > 0);
      if( !change )
         return;

      for( int i = 0;i < listeners.size();i++ )
      {
         DepthListener listener = (DepthListener)listeners.get( i );
         listener.onUpdated( this, added, removed );
      }
   }

   /**
    * @return the offline time window, or null when there is none
    */
   @Override
   public TimeWindow getThread()
   {
      // Returns the window object itself, which later snapshots keep updating in place.
      return( offlineTimes );
   }

   /**
    * Clears the offline time window.
    */
   @Override
   public void halt()
   {
      // After this, the next snapshot with all four values positive starts a new window from its
      // own before-values.
      offlineTimes = null;
   }

   /**
    * Takes the price format of the contract when it has changed.
    * @return true if the price format changed
    */
   @Override
   public boolean checkFormatChanged()
   {
      Contract contract = getContract();
      // The stored code is compared with the contract's current one; a changed code replaces
      // pfiCode and is written to the pfi value.
      if( pfiCode != contract.getPriceSymbol() )
      {
         pfiCode = contract.getPriceSymbol();
         setChar( "pfi", pfiCode );

         return( true );
      }

      return( false );
   }

   /**
    * Each descriptor is {price name, optional quantity name, attribute code}; only ls carries a
    * quantity name.
    */
   private static final String[][] primaryFields = new String[][] { { "ls", "lssz", "L" }, { "hg", "H" }, { "lw", "W" }, { "op1", "O1" }, { "op2", "O2" }, { "cl1", "C1" }, { "cl2", "C2" }, { "st", "S" }, { "ist", "IS" }, { "ps", "P" }, { "dhlmax", "DH" }, { "dhlmin", "DL" }, { "nc", "N" } };

   /**
    * Same format as primaryFields, but parsed with iopParser.
    */
   private static final String[][] iopFields     = new String[][] { { "iop", "iov", "IO" } };

   /**
    * Pairs of {timestamp name, attribute code}, shared by parseFields and the three apply methods.
    */
   private static final String[][] timestampFields = new String[][] { { "lsts", "LT" }, { "hgts", "HT" }, { "lwts", "WT" }, { "op1ts", "O1T" }, { "op2ts", "O2T" }, { "cl1ts", "C1T" }, { "cl2ts", "C2T" }, { "stts", "ST" }, { "istts", "IST" }, { "psts", "PT" }, { "opsts", "OST" }, { "clsts", "CST" }, { "iot", "IOT" }, { "ts", "T" } };

   /**
    * Pairs of {name, attribute code}; iov here overrides the quantity taken from IO.
    */
   private static final String[][] volumeFields  = new String[][] { { "vl", "V" }, { "oi", "O" }, { "iov", "IOV" }, };

   private static final String[][] integerFields = new String[][] { };

   /**
    * currency_factor, also set in initialize from the same CF attribute.
    */
   private static final String[][] currencyFields = new String[][] { { "currency_factor", "CF" }, };

   /**
    * String-valued status fields; their values are interned before storage.
    */
   private static final String[][] statusFields  = new String[][] { { "session_status", "INF" }, { "security_status", "SS" }, { "corporate_action", "CA" }, };

   /**
    * DepthListener instances, called in index order by the fire methods.
    */
   private ObjectList             listeners;

   /**
    * Null until a snapshot has positive ts and td both before and after it; halt clears it and the
    * copy constructor does not copy it.
    */
   private TimeWindow             offlineTimes;

   /**
    * Price format code passed to every parse; set from the contract, from a PFI attribute in
    * initialize, or by checkFormatChanged.
    */
   private char                   pfiCode;

   /**
    * Shared by parseFields and the apply methods; its price, quantity and market condition hold
    * only until the next parse.
    */
   private ExtendedPriceParser    tickSizeParser;
   private BasicPriceParser       iopParser;
}
