/*
 * Turns a list of contracts into quote records downloaded as a two-line CSV through
 * YahooDownloader. downloadQuotes maps each contract name through SymbolMapper and calls
 * fetchQuote once per mapped symbol. fetchQuote reads a per-symbol QuoteCache entry whose state
 * decides whether this thread downloads, falls back to a stale quote when a refresh fails, or
 * waits for another thread's download. fetchQuoteFromCsv parses the header and value lines into
 * QuoteRecord tags, converting the Date field from seconds into a day and a time of day shifted by
 * the server and exchange offsets. Failures are reported through ErrorReporter rather than thrown.
 */
package CVS.A.stock;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.TimeOffsets;
import CVS.yahoo.YahooDownloader;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.LogFile;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

import java.util.StringTokenizer;

/**
 * Downloads the quotes from Yahoo
 */
class QuoteDownloader extends LifecycleObject
{
  /**
   * Shared per-symbol entries; their state lets concurrent callers of fetchQuote coordinate, so
   * one caller downloads a symbol while the others wait.
   */
  private QuoteCache cache;
  private LogFile log;
  /**
   * Console echo of the symbols being downloaded is on only when the application runs in GUI mode,
   * and it is fixed when the object is built.
   */
  private boolean debugEnabled = CVSApplication.isGuiMode();
  
  /** Constructor */
  public QuoteDownloader()
  {
    log = new LogFile("YAH_quotes");
    cache = new QuoteCache();
  }

  /** Release resources */
  @Override
  public void release()
  {
    // A second release returns here, so the cache and the log are released once.
    if(isReleased2())
      return;

    cache.release();
    log.release();
    super.release();
  }

  /** Obtain the quotes for a set of symbols */
  public ObjectList downloadQuotes(ObjectListView symbols)
  {
    // Sized for every input symbol, but it receives one entry per symbol that SymbolMapper maps.
    // Unmapped contracts are dropped, so positions need not match the input, and an entry can be
    // null when no quote was obtained.
    ObjectList results = new ObjectList(symbols.size());

    try
    {
      log.log("---------------------------------------------");
  
      StringBuilder stringBuilder = StringBuilderPool.borrow();
      stringBuilder.append("Obtain the quotes for: ");
      for(int i=0; i<symbols.size(); i++)
      {
        Contract contract = (Contract)symbols.get(i);
        if(i > 0)
          stringBuilder.append(", ");
        stringBuilder.append(contract);
      }
  
      log.log(stringBuilder.toString());
      StringBuilderPool.recycle(stringBuilder);


      // Parallel lists: index i of yahooSymbols pairs with index i of exchanges, which is how each
      // symbol reaches fetchQuote with its exchange type.
      ObjectList yahooSymbols = new ObjectList(symbols.size());
      ObjectList exchanges = new ObjectList(symbols.size());

      for(int i=0; i<symbols.size(); i++)
      {
        Contract contract = (Contract)symbols.get(i);

        String id = SymbolMapper.fromYahooSymbol(contract.getName());
        // A null id means the contract has no mapping; it gets no download and no result entry.
        if(id != null)
        {
          yahooSymbols.add(id);
          exchanges.add(contract.getExchange());
        }
      }

      if(yahooSymbols.size() > 0)
      {
        if(debugEnabled)
        {
          ConsoleLogger.print("[.........]COM-YHOO-DS - downloading from server: ");
          for(int i=0; i<yahooSymbols.size(); i++)
          {
            if(i > 0)
              ConsoleLogger.print(", ");
            ConsoleLogger.print(yahooSymbols.get(i));
          }
          ConsoleLogger.flushLog();
        }
        // Downloads run one after another on the calling thread.
        for(int i=0; i<yahooSymbols.size(); i++)
          results.add(fetchQuote((String)yahooSymbols.get(i), (AssetClass)exchanges.get(i)));
      }

      yahooSymbols.release();
      exchanges.release();
    }
    catch(Throwable ex)
    {
      // On any failure the partly filled list is still returned, not null.
      ErrorReporter.report(ex, getClass(), "YAH - download quotes for: " + symbols);
    }
    return results;
  }

  /** Obtain the quote for one symbol */
  private QuoteRecord fetchQuote(String symbol, AssetClass exchange)
  {
    QuoteRecord quote = null;
    try
    {
      QuoteEntry entry = cache.getEntry(symbol);
      boolean expired;
      boolean needToLoad;
      // State is checked and marked under the entry's lock, so only a caller that finds the entry
      // EXPIRED or NEED_TO_LOAD marks it loading and downloads. Later callers take the waiting
      // branch.
      synchronized(entry)
      {
        expired = entry.getState() == QuoteState.EXPIRED;
        needToLoad = !expired && entry.getState() == QuoteState.NEED_TO_LOAD;
        if(expired || needToLoad)
          entry.markLoading();
      }
      if(!expired && !needToLoad)
      {
        // Polls every 10 ms until the state leaves LOADING, then returns whatever quote the entry
        // holds, which may be null.
        while(entry.getState() == QuoteState.LOADING)
          Thread.sleep(10);
        quote = entry.getQuote();
      }
      else if(expired)
      {
        // Stale entry: retry with the short timeout. On failure the old quote is returned and the
        // entry goes back to EXPIRED, so a later call tries again.
        quote = fetchQuoteFromCsv(symbol, exchange, RequestTimeout.SHORT_REQUEST);
        if(quote != null)
          entry.setQuote(quote);
        else
        {
          quote = entry.getQuote();
          entry.markExpired();
        }
      }
      else
      {
        // A first load uses the long timeout and stores the result even when it is null.
        quote = fetchQuoteFromCsv(symbol, exchange, RequestTimeout.LONG_REQUEST);
        entry.setQuote(quote);
      }
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "YAH - obtain quote for: " + symbol);
    }
    return quote;
  }

  /**
   * Returns the CSV lines for a symbol: the built-in sample when isCached says so, otherwise a
   * request through the shared YahooDownloader at the given timeout level.
   */
  private ObjectList fetchQuotes(String symbol, RequestTimeout timeoutLevel)
  {
    if(isCached(symbol))
      return sampleCsv(symbol);
    else
      return YahooDownloader.getInstance().fetchQuote(symbol, timeoutLevel);
  }

  /** Fetch the quote for one id */
  private QuoteRecord fetchQuoteFromCsv(String symbol, AssetClass exchange, RequestTimeout timeoutLevel)
  {
    QuoteRecord quote = null;

    try
    {
      log.log("....download quote for: " + symbol);

      long t0 = System.currentTimeMillis();
      ObjectList csv = fetchQuotes(symbol, timeoutLevel);
      long t1 = System.currentTimeMillis();
      // The response must have exactly two lines, header then values. Any other count, or null,
      // logs "....null" and leaves the quote null.
      if(csv != null && csv.size() == 2)
      {
        quote = new QuoteRecord();
        quote.put(QuoteTag.SYMBOL, symbol);

        String headers = (String)csv.first();
        String values = (String)csv.last();

        log.log("....csv for: " + symbol + " took " + (t1 - t0) + "ms");
        log.log("...." + headers);
        log.log("...." + values);

        if(headers != null && values != null)
        {
          String[] headerTokens = splitCsvLine(headers);
          String[] valueTokens = splitCsvLine(values);

          // Computed once per quote, because every field shares the same exchange.
          long timezoneOffset = timezoneOffset(exchange);

          // Header i names value i, so both token arrays are walked by the same index. If the
          // values line has fewer fields, indexing throws, and the outer catch returns the quote
          // filled so far.
          for(int i=0; i<headerTokens.length; i++)
          {
            String key = headerTokens[i];
            String value = valueTokens[i];
            // Headers not matched below, such as "Adj Close", are ignored.
            if(key.equals("Date"))
            {
              DateTime date = new DateTime();

              try
              {
                // The value is seconds since the epoch, so "60" becomes 60000 ms. A value that
                // does not parse is swallowed, and date keeps whatever new DateTime() set.
                date.setMillis(Long.parseLong(value) * 1000);
              }
              catch(Throwable ex)
              {
              }

              long time = adjustTime(date.getMillis(), timezoneOffset);

              // Both parts of the adjusted timestamp are stored as decimal strings.
              quote.put(QuoteTag.LAST_TRADE_DATE, String.valueOf(Timestamps.truncateToDay(time)));
              quote.put(QuoteTag.LAST_TRADE_TIME, String.valueOf(Timestamps.timeOfDayMillis(time)));  
            }
            else if(key.equals("Open"))
              quote.put(QuoteTag.PRICE_OPEN, value);
            else if(key.equals("Close"))
              quote.put(QuoteTag.PRICE_LAST, value);
            else if(key.equals("High"))
              quote.put(QuoteTag.PRICE_HIGH, value);
            else if(key.equals("Low"))
              quote.put(QuoteTag.PRICE_LOW, value);
            else if(key.equals("Volume"))
              quote.put(QuoteTag.VALUE_VOLUME, value);
            else if(key.equals("NetChange"))
              quote.put(QuoteTag.PRICE_NET_CHANGE, value);
            else if(key.equals("NetChangePercent"))
              quote.put(QuoteTag.VALUE_NET_CHANGE_PERCENT, value);

          }
        }
      }
      else
      {
        log.log("....csv for: " + symbol + " took " + (t1 - t0) + "ms");
        log.log("....null");
      }
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "YAH - download quote for: " + symbol);
      log.log("....download failed for: " + symbol);
    }
    return quote;
  }

  /** Compute the timezone offset */
  private long timezoneOffset(AssetClass exchangeType)
  {
    // Any lookup failure, including an exchange that cannot be found, is reported and leaves the
    // offset at 0, so times are then shifted by the server offset alone.
    long timezoneOffset = 0;

    try
    {
      timezoneOffset = TimeOffsets.zoneOffset(ExchangesData.getInstance().findExchangeByType("YAH", exchangeType).getTimeZone());
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "YAH - compute timezone offset");
    }

    return timezoneOffset;
  }

  private long adjustTime(long timestamp, long timezoneOffset)
  {
    // For example, a server offset of 7200000 and a zone offset of -18000000 move the timestamp by
    // -25200000.
    return timestamp - CalendarClock.getServerOffset() + timezoneOffset;
  }

  /** Split a csv line into tokens */
  private String[] splitCsvLine(String csv)
  {
    try
    {
      // Empty fields are kept, so "a,,b" gives three tokens and values stay on their headers.
      String[] tokens = csv.split(",", -1);
      return tokens;
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "HIS - split csv line: " + csv);
    }
    return null;
  }

  private boolean isCached(String id)
  {
    return false;
  }

  private ObjectList sampleCsv(String id)
  {
    ObjectList list = new ObjectList();

    list.add("Date,Open,High,Low,Close,Adj Close,Volume");
    list.add("2017-12-01,1172.050049,1179.650024,1152.000000,1162.349976,1162.349976,4089600");
    list.add("2017-12-04,1173.849976,1175.199951,1128.000000,1132.219971,1132.219971,5060971");

    return list;
  }

}
