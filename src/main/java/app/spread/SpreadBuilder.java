/*
 * Builds spread bars by writing each leg's bar price into the formula's leg slots and evaluating
 * the formula. buildSpreadBar makes a single bar from one record per leg. buildSpreadSeries walks
 * all legs' bar series forward in time, aligns bars that share a time, and collects the results in
 * a SpreadSeries. For minute bars, times are compared after subtracting each leg's exchange UTC
 * offset, so legs on different exchanges line up. Daily, weekly and monthly times are compared
 * after truncation to the start of their period. Failures go to ErrorReporter, and the caller
 * still gets the partly filled result instead of an exception.
 */
package app.spread;

import java.util.Calendar;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.FormulaInstrument;
import CVS.contract.LegSlot;
import CVS.contract.PriceCodec;
import CVS.contract.AssetClass;
import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.ReportBarReader;
import CVS.quotes.TradingStatus2;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

//---------------------------------------------------------------------------------------------------------------------
class SpreadBuilder extends LifecycleObject {

  /**
   * Gates printOffsets and printSpread; while false, both return before touching the string pool.
   */
  private boolean debug=false;

  //=====================================================================================================================
  public SpreadBuilder() {
  }

  //---------------------------------------------------------------------------------------
  @Override
  public void release() {
    // Returns early once isReleased2 reports true, so super.release only runs while it reports
    // false.
    if( isReleased2() )
      return;
    super.release();
  }

  //=====================================================================================================================
  private boolean isIntraday( BarType2 barType ) {
    // Only MINUTELLY counts; only then are exchange offsets applied to timestamps.
    boolean res = barType == BarType2.MINUTELLY;
    return res;
  }

  //---------------------------------------------------------------------------------------------------------------------
  public DailyBarRecord buildSpreadBar( BarType2 barType,
                                        FormulaInstrument formula,
                                        DailyBarRecord[] records ) {
    // Created before the try block, so a bar comes back even when loading the legs fails.
    SpreadBar res = new SpreadBar();
    try {
      // The leg slots pair with records by position: records[i] feeds legs.get(i).
      ObjectListView legs = formula.loadPriceRecord();
      // printOffsets divides these by 1000 and prints seconds, so they are milliseconds.
      long[] offsets = exchangeOffsets( legs );

      fillSpreadBar( barType, formula, legs, records, offsets, res );

      formula.unlockLegs( legs );
    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - build spread bar for " + formula );
    }
    return res;
  }

  //=====================================================================================================================
  private void fillSpreadBar( BarType2 barType,
                              FormulaInstrument formula,
                              ObjectListView legs,
                              DailyBarRecord[] records,
                              long[] offsets,
                              SpreadBar spreadBar ) {
    try {
      // The bar's time is the latest leg time; see computeTimestamp.
      long timestamp = computeTimestamp( barType, formula, legs, records, offsets );
      // Each computePrice call overwrites every leg's weight, so the four evaluations must run one
      // after another and cannot share the slots.
      double close = computePrice( formula, legs, records, PriceField2.PRICE_CLOSE );
      double open = computePrice( formula, legs, records, PriceField2.PRICE_OPEN );
      double high1 = computePrice( formula, legs, records, PriceField2.PRICE_HIGH );
      double low1 = computePrice( formula, legs, records, PriceField2.PRICE_LOW );

      spreadBar.setPrice( PriceField2.PRICE_CLOSE, close );
      spreadBar.setPrice( PriceField2.PRICE_OPEN, open );
      // High and low are taken over all four evaluated prices because the high of a spread need
      // not come from the legs' highs. Example: a formula that subtracts leg B from leg A, with A
      // high 10 and low 9, and B high 8 and low 5. The evaluated high is 10−8=2 and the evaluated
      // low is 9−5=4. The max and min then store 4 as high and 2 as low, assuming open and close
      // fall between them.
      spreadBar.setPrice( PriceField2.PRICE_HIGH, MathUtil.maxIgnoringNaN( high1, low1, open, close ) );
      spreadBar.setPrice( PriceField2.PRICE_LOW, MathUtil.minIgnoringNaN( high1, low1, open, close ) );

      spreadBar.setTimestamp( BarField.TIMESTAMP, timestamp );

      // Sets the status from a vote of the records; fillSeries then refines it with
      // updateSpreadStatus.
      updateSessionStatus( records, spreadBar );
    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - build spread bar for " + formula );
    }
  }

  //=====================================================================================================================
  private double computePrice( FormulaInstrument formula,
                               ObjectListView legs,
                               DailyBarRecord[] records,
                               PriceField2 priceField ) {
    double res = Double.NaN;
    try {
      // prepare price list arguments for formula
      for( int i = 0; i < legs.size(); i++ ) {
        // Legs and records share index i; if records is shorter than legs, the exception is caught
        // and NaN is returned.
        LegSlot leg = (LegSlot) legs.get( i );
        // A missing record leaves the weight NaN, so the formula sees an absent price for that leg
        // instead of a stale one from an earlier field.
        double weight = Double.NaN;

        DailyBarRecord record = records[ i ];
        if( record != null ) {
          weight = record.getPrice( priceField );
        }
        leg.setWeight( weight );
      }
      // Evaluates using the weights just written; on any exception, res stays NaN.
      res = formula.evaluate( legs );

    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - compute spread bar price for " + formula );
    }
    return res;
  }

  //---------------------------------------------------------------------------------------------------------------------
  private long computeTimestamp( BarType2 barType,
                                 FormulaInstrument formula,
                                 ObjectListView legs,
                                 DailyBarRecord[] records,
                                 long[] offsets ) {
    // Starts at 0, so null records add nothing, and the result is 0 only when every record is
    // null.
    long res = 0;
    try {
      boolean intraday = isIntraday( barType );

      for( int i = 0; i < records.length; i++ ) {
        long timestamp = 0;
        DailyBarRecord record = records[ i ];
        if( record != null ) {
          timestamp = record.getBarLong( BarField.TIMESTAMP );
          if( intraday ) {
            // Moves the time to a common UTC-based scale before comparing, so legs on different
            // exchanges compare fairly.
            timestamp = subtractOffset( timestamp, offsets[ i ] );
          }
        }
        // Example: leg 0 has an offset of +3600000 and a bar at 10:00 local, which becomes 09:00;
        // leg 1 has offset 0 and a bar at 09:01. The max is 09:01, and the step below adds leg 0's
        // offset back, giving 10:01.
        res = Math.max( res, timestamp );
      }
      if( intraday ) {
        // shift back into the first leg's exchange time
        res = subtractOffset( res, -offsets[ 0 ] );
      }

    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - compute spread bar timestamp for " + formula );
    }
    return res;
  }

  //=====================================================================================================================
  private void mergeBars( SpreadBar bar, SpreadBar mergeBar ) {
    try {
      // The later bar wins timestamp, status and close; the earlier bar keeps its open, and high
      // and low widen to cover both.
      long timestamp = mergeBar.getBarLong( BarField.TIMESTAMP );
      bar.setTimestamp( BarField.TIMESTAMP, timestamp );
      bar.setStatus( mergeBar.getTradingStatus() );

      double close = mergeBar.getPrice( PriceField2.PRICE_CLOSE );
      bar.setPrice( PriceField2.PRICE_CLOSE, close );

      // A NaN on either side is ignored, as in fillSpreadBar.
      double max = MathUtil.maxIgnoringNaN( mergeBar.getPrice( PriceField2.PRICE_HIGH ), bar.getPrice( PriceField2.PRICE_HIGH ) );
      bar.setPrice( PriceField2.PRICE_HIGH, max );

      double min = MathUtil.minIgnoringNaN( mergeBar.getPrice( PriceField2.PRICE_LOW ), bar.getPrice( PriceField2.PRICE_LOW ) );
      bar.setPrice( PriceField2.PRICE_LOW, min );
    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - build spread merge bars" );
    }
  }

  //=======================================================================================================================
  public SpreadSeries buildSpreadSeries( BarType2 barType,
                                                FormulaInstrument formula,
                                                ReportBarReader[] requests ) {
    // Returned even when filling fails, in which case it may hold no bars.
    SpreadSeries res = new SpreadSeries();
    try {
      // requests[i] pairs with legs.get(i), as records do in buildSpreadBar.
      ObjectListView legs = formula.loadPriceRecord();

      fillSeries( barType, formula, legs, requests, res );

      formula.unlockLegs( legs );

    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - build spread for " + formula );
    }
    return res;
  }

  //=======================================================================================================================
  private void fillSeries( BarType2 barType,
                           FormulaInstrument formula,
                           ObjectListView legs,
                           ReportBarReader[] series,
                           SpreadSeries res ) {
    try {
      long[] offsets = exchangeOffsets( legs );
      printOffsets( offsets );

      // indices[i] is the position of leg i's current bar in series[i]; every later step reads and
      // advances this array.
      int[] indices = new int[ legs.size() ];

      // On false the series stays empty; this happens for a null leg, a leg with no valid bar, or
      // a leg that never reaches the common start time.
      if( !initLegs( barType, indices, series, offsets ) )
        return;

      DailyBarRecord[] records = new DailyBarRecord[ legs.size() ];
      for( int i = 0; i < records.length; i++ ) {
        int index = indices[ i ];
        // Every index is now a real position, so these are the legs' first aligned bars.
        DailyBarRecord record = series[ i ].getBarRecord( index );
        records[ i ] = record;
      }

      SpreadBar spreadBar1 = new SpreadBar();
      fillSpreadBar( barType, formula, legs, records, offsets, spreadBar1 );
      
      // set status according to the leg statuses
      updateSpreadStatus( indices, series, null, spreadBar1 );

      printSpread( spreadBar1, records );
      res.addBar( spreadBar1 );

      boolean intraday = isIntraday( barType );

      // Each pass advances the leg whose next bar is earliest, catches up any leg whose next bar
      // has that same time, and then emits or merges one spread bar.
      while( true ) {
        // find the leg whose next bar comes earliest
        long minSpreadTime = Long.MAX_VALUE;
        int postponedLeg = -1;
        int postponeToIndex = 0;
        // Strict less-than keeps the lowest leg index on ties.
        for( int i = 0; i < series.length; i++ ) {
          ReportBarReader leg = series[ i ];
          if( leg == null )
            continue;

          int index = indices[ i ] + 1;
          DailyBarRecord barRecord = index < leg.getBarCount() ? leg.getBarRecord( index ) : null;
          if( barRecord == null )
            continue;

          long barTimeNorm = normalizeBarTime( barType, barRecord );
          if( intraday ) {
            barTimeNorm = subtractOffset( barTimeNorm, offsets[ i ] );
          }

          if( barTimeNorm < minSpreadTime ) {
            minSpreadTime = barTimeNorm;
            postponedLeg = i;
            postponeToIndex = 1;
          }
        }
        // postponedLeg stays -1 when every leg is at its last bar, which ends the series.
        if( postponedLeg < 0 || postponeToIndex < 1 )
          break;

        indices[ postponedLeg ] += postponeToIndex;
        DailyBarRecord barRecord = series[ postponedLeg ].getBarRecord( indices[ postponedLeg ] );
        if( barRecord == null )
          break;

        // Time of the bar just moved to, on the same offset scale that the scan used.
        minSpreadTime = normalizeBarTime( barType, barRecord );
        if( intraday ) {
          minSpreadTime = subtractOffset( minSpreadTime, offsets[ postponedLeg ] );
        }

        // bring the other legs up to the same time where their next bar matches it
        boolean finishedEarly = false;
        // A leg that is behind moves forward only when its next bar has exactly minSpreadTime.
        // Otherwise its older record is reused in the coming bar, so a leg with a gap repeats its
        // last price.
        for( int i = 0; i < series.length; i++ ) {
          if( i == postponedLeg )
            continue;

          ReportBarReader leg = series[ i ];
          DailyBarRecord barRecord1 = null;
          if( indices[ i ] < leg.getBarCount() ) {
            barRecord1 = leg.getBarRecord( indices[ i ] );
          }
          if( barRecord1 == null )
            continue;

          long time = normalizeBarTime( barType, barRecord1 );
          if( intraday ) {
            time = subtractOffset( time, offsets[ i ] );
          }

          if( time < minSpreadTime ) {
            int nextIndex = indices[ i ] + 1;
            DailyBarRecord barRecord2 = nextIndex < leg.getBarCount() ? leg.getBarRecord( nextIndex ) : null;
            // A lagging leg with no further bar ends the series. Before stopping, the chosen leg's
            // index is stepped back, and every earlier other leg's index is decremented once.
            if( barRecord2 == null ) {
              finishedEarly = true;
              indices[ postponedLeg ] -= postponeToIndex;
              for( int j = 0; j < i; j++ ) {
                if( j == postponedLeg )
                  continue;
                indices[ j ]--;
              }
              break;
            }
            long timeOfNext = normalizeBarTime( barType, barRecord2 );
            if( intraday ) {
              timeOfNext = subtractOffset( timeOfNext, offsets[ i ] );
            }
            if( minSpreadTime == timeOfNext ) {
              indices[ i ] = nextIndex;
            }
          }
        }
        if( finishedEarly )
          break;

        // Refreshes records from the current indices; an out-of-range index keeps the record from
        // the previous pass.
        for( int i = 0; i < series.length; i++ ) {
          ReportBarReader request = series[ i ];
          if( request == null )
            continue;
          int index = indices[ i ];
          if( index < 0 || index >= request.getBarCount() )
            continue;

          records[ i ] = request.getBarRecord( index );
        }
        SpreadBar sbar = new SpreadBar();
        fillSpreadBar( barType, formula, legs, records, offsets, sbar );
        // update status according to the leg statuses
        updateSpreadStatus( indices, series, (SpreadBar) res.getBarRecord( res.getBarCount() - 1 ), sbar );
        printSpread( sbar, records );

        SpreadBar lastSpreadBar = (SpreadBar) res.getBarRecord( res.getBarCount() - 1 );
        // Compares the spread bars' own timestamps without offsets. A new bar in the same minute,
        // day, week or month as the last one is folded into it instead of added.
        if( normalizeBarTime( barType, lastSpreadBar ) == normalizeBarTime( barType, sbar ) ) {
          mergeBars( lastSpreadBar, sbar );
        } else {
          res.addBar( sbar );
        }
      }
    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - build spread for " + formula );
    }
  }

  //=======================================================================================================================
  private long[] exchangeOffsets( ObjectListView legs ) {
    // A failed lookup for one leg leaves its offset 0 and is reported; the other legs are still
    // resolved.
    long[] res = new long[ legs.size() ];
    for( int i = 0; i < res.length; i++ ) {
      try {
        LegSlot leg = (LegSlot) legs.get( i );
        Contract security = leg.getSecurity();
        String symbol = security.getInstrument().getShortCode();
        AssetClass exCode = security.getExchange();
        // The offset of the exchange found by the instrument's short code and exchange code.
        res[ i ] = ExchangesData.getInstance().findExchangeByType( symbol, exCode ).getUtcOffset();
      } catch( Throwable t ) {
        ErrorReporter.report( t, getClass(), "HIS - build exchanges offset" );
      }
    }
    return res;
  }

  //=======================================================================================================================
  private boolean initLegs( BarType2 barType, int[] indices, ReportBarReader[] series, long[] offsets ) {
    try {
      boolean intraday = isIntraday( barType );

      for( int i = 0; i < indices.length; i++ ) {
        // -1 marks a leg not yet placed; on a false return some entries may remain -1.
        indices[ i ] = -1;
      }

      // latest first valid bar time over all legs
      boolean setupFailed = false;
      // Despite the name, this ends up holding the latest of the legs' first valid bar times,
      // which is the earliest time all legs have started.
      long minSpreadTime = 0;
      for( int i = 0; i < series.length; i++ ) {
        ReportBarReader leg = series[ i ];
        if( leg == null ) {
          setupFailed = true;
          break;
        }

        int legIndex = nextValidLeg( leg, 0 );
        if( legIndex < 0 ) {
          setupFailed = true;
          break;
        }

        // Example: leg 0 first has a valid bar at 09:30 and leg 1 at 09:45, so every leg starts at
        // its first bar at or after 09:45.
        long barTime = normalizeBarTime( barType, leg.getBarRecord( legIndex ) );
        if( intraday ) {
          barTime = subtractOffset( barTime, offsets[ i ] );
        }
        if( barTime > minSpreadTime ) {
          minSpreadTime = barTime;
        }
      }
      if( setupFailed )
        return false;

      for( int type = 0; type < series.length; type++ ) {
        ReportBarReader leg = series[ type ];
        // The search starts from bar 0, not from the first valid bar, and stops at the first bar
        // whose time reaches minSpreadTime.
        int index = 0;
        do {
          DailyBarRecord barRecord = leg.getBarRecord( index );
          if( barRecord == null ) {
            setupFailed = true;
            break;
          }
          long timestamp = normalizeBarTime( barType, barRecord );
          if( intraday ) {
            timestamp = subtractOffset( timestamp, offsets[ type ] );
          }

          if( timestamp >= minSpreadTime )
            break;

          index++;
        } while( index < leg.getBarCount() );

        // Reaching the end without a bar at or after the start fails setup for the whole series.
        if( index == leg.getBarCount() ) {
          setupFailed = true;
        }
        if( setupFailed )
          break;

        indices[ type ] = index;
      }
      if( setupFailed )
        return false;

    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - init legs array" );
      return false;
    }
    return true;
  }

  //=======================================================================================================================
  private int nextValidLeg( ReportBarReader request, int startIndex ) {
    // Returns -1 when no bar from startIndex on is valid.
    for( int i = startIndex; i < request.getBarCount(); i++ ) {
      if( isValidBar( request.getBarRecord( i ) ) ) {
        return i;
      }
    }
    return -1;
  }

  //=======================================================================================================================
  private boolean isValidBar( DailyBarRecord barRecord ) {
    long timestamp = barRecord.getBarLong( BarField.TIMESTAMP );
    // A zero timestamp means the bar is unusable.
    if( timestamp == 0 )
      return false;

    double val = barRecord.getPrice( PriceField2.PRICE_CLOSE );
    if( !isValidPrice( val ) )
      return false;

    return true;
  }

  //---------------------------------------------------------------------------------------
  private boolean isValidPrice( double value ) {
    // Double.compare tells +0.0 from -0.0, so only NaN and +0.0 count as invalid.
    if( Double.isNaN( value ) || Double.compare( value, 0 ) == 0 )
      return false;
    return true;
  }

  //=======================================================================================================================
  private long normalizeBarTime( BarType2 barType, DailyBarRecord barRecord ) {
    long result = normalizeTime( barType, barRecord.getBarLong( BarField.TIMESTAMP ) );
    return result;
  }

  //=======================================================================================================================
  private long normalizeTime( BarType2 barType,
                              long timestamp ) {
    // Unknown bar types, and any exception in the calendar calls, return the timestamp unchanged.
    long result = timestamp;
    try {
      if( barType == BarType2.DAILY ) {
        // Takes the shared server calendar and hands it back with setServerCalendar after reading
        // the result; each branch follows that pairing.
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis( timestamp );
        cal.setField( Calendar.HOUR_OF_DAY, 0 );
        cal.setField( Calendar.MINUTE, 0 );
        cal.setField( Calendar.SECOND, 0 );
        cal.setField( Calendar.MILLISECOND, 0 );

        // Midnight of the timestamp's day in the calendar's time zone.
        result = cal.getTimeInMillis();
        CalendarClock.setServerCalendar( cal );
      } else if( barType == BarType2.WEEKLY ) {
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis( timestamp );
        cal.setField( Calendar.HOUR_OF_DAY, 0 );
        cal.setField( Calendar.MINUTE, 0 );
        cal.setField( Calendar.SECOND, 0 );
        cal.setField( Calendar.MILLISECOND, 0 );
        // Week number of the truncated day, used to check that moving to Sunday stays in the same
        // week.
        int week = cal.getField( Calendar.WEEK_OF_YEAR );

        // If setting Sunday lands in another week, the step below shifts seven days back when the
        // original timestamp is earlier, else forward. If the week still differs, a message is
        // printed and the shifted time is kept.
        cal.setField( Calendar.DAY_OF_WEEK, Calendar.SUNDAY );
        if( week != cal.getField( Calendar.WEEK_OF_YEAR ) ) {
          if( result < cal.getTimeInMillis() ) {
            cal.addToField( Calendar.DAY_OF_MONTH, -7 );
          } else {
            cal.addToField( Calendar.DAY_OF_MONTH, 7 );
          }
          if( week != cal.getField( Calendar.WEEK_OF_YEAR ) ) {
            System.err.println( "the weekly normalization failed!" );
          }
        }

        result = cal.getTimeInMillis();
        CalendarClock.setServerCalendar( cal );
      } else if( barType == BarType2.MONTHLY ) {
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis( timestamp );
        // Truncates to midnight on the first day of the month.
        cal.setField( Calendar.DAY_OF_MONTH, 1 );
        cal.setField( Calendar.HOUR_OF_DAY, 0 );
        cal.setField( Calendar.MINUTE, 0 );
        cal.setField( Calendar.SECOND, 0 );
        cal.setField( Calendar.MILLISECOND, 0 );

        result = cal.getTimeInMillis();
        CalendarClock.setServerCalendar( cal );
      } else if( barType == BarType2.MINUTELLY ) {
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis( timestamp );
        // Drops seconds and milliseconds, so all bars within one minute compare equal.
        cal.setField( Calendar.SECOND, 0 );
        cal.setField( Calendar.MILLISECOND, 0 );

        result = cal.getTimeInMillis();
        CalendarClock.setServerCalendar( cal );
      }
    } catch( Throwable t ) {
    }
    return result;
  }

  //---------------------------------------------------------------------------------------
  private long subtractOffset( long time, long offset ) {
    // A negative offset makes this add, which computeTimestamp uses to shift back.
    return time - offset;
  }

  //=======================================================================================================================
  private void printOffsets( long[] offsets ) {
    if( !debug )
      return;

    // Borrowed from a pool and recycled after printing.
    StringBuilder buf = StringBuilderPool.borrow();
    try {
      buf.append( "Offsets: " );
      for( int i = 0; i < offsets.length; i++ ) {
        if( i > 0 ) {
          buf.append( ", " );
        }
        // Integer division truncates the milliseconds to whole seconds.
        buf.append( offsets[ i ] / 1000L );
        buf.append( "s" );
      }
    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - print offsets" );
    }
    System.err.println( buf.toString() );
    StringBuilderPool.recycle( buf );
  }

  //=======================================================================================================================
  private void printSpread( DailyBarRecord spreadBar, DailyBarRecord[] records ) {
    if( !debug )
      return;
    
    // Prints the spread's time, close and status, then one "[ time, close, status ]" or "[ null]"
    // group per leg.
    StringBuilder buf = StringBuilderPool.borrow();
    try {
      String time = formatTime( spreadBar.getBarLong( BarField.TIMESTAMP ) );
      String close = formatPrice( spreadBar.getPrice( PriceField2.PRICE_CLOSE ) );
      String status = statusName( spreadBar.getTradingStatus() );
      buf.append( time ).append( ", " );
      buf.append( close ).append( ", " );
      buf.append( status ).append( ": " );
      for( int i = 0; i < records.length; i++ ) {
        if( i > 0 ) {
          buf.append( " , " );
        }
        buf.append( "[ " );
        DailyBarRecord bar = records[ i ];
        if( bar != null ) {
          time = formatTime( bar.getBarLong( BarField.TIMESTAMP ) );
          close = formatPrice( bar.getPrice( PriceField2.PRICE_CLOSE ) );
          status = statusName( bar.getTradingStatus() );
          buf.append( time ).append( ", " );
          buf.append( close ).append( ", " );
          buf.append( status );
        } else {
          buf.append( "null" );
        }
        buf.append( "]" );
      }
    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - print spread" );
    }
    System.err.println( buf.toString() );
    StringBuilderPool.recycle( buf );
  }

  //---------------------------------------------------------------------------------------
  private String formatTime( long time ) {
    return Timestamps.timestampFor( time );
  }

  //---------------------------------------------------------------------------------------
  private String formatPrice( double price ) {
    return PriceCodec.formatPrice( '4', price );
  }

  //---------------------------------------------------------------------------------------
  private String statusName( TradingStatus2 status ) {
    // Maps SETTLED to S and SUSPENDED to P; any other value, including null, gives T.
    if( status == TradingStatus2.SETTLED )
      return "S";
    if( status == TradingStatus2.SUSPENDED )
      return "P";
    return "T";
  }

  //=======================================================================================================================
  private void updateSessionStatus( DailyBarRecord[] records, SpreadBar spreadBar ) {
    // Picks a status only when every non-null record agrees. Example: SETTLED plus TRADING clears
    // all three flags, so the fallback below gives TRADING.
    try {
      TradingStatus2 current = null;
      boolean settled = true;
      boolean suspended = true;
      boolean trading = true;
      for( int i = 0; i < records.length; i++ ) {
        DailyBarRecord leg = records[ i ];
        if( leg == null )
          continue;

        TradingStatus2 status = leg.getTradingStatus();
        if( status != TradingStatus2.SETTLED ) {
          settled = false;
        }
        if( status != TradingStatus2.SUSPENDED ) {
          suspended = false;
        }
        if( status != TradingStatus2.TRADING ) {
          trading = false;
        }
      }
      if( trading ) {
        current = TradingStatus2.TRADING;
      }
      if( suspended ) {
        current = TradingStatus2.SUSPENDED;
      }
      // Checked last, so SETTLED wins when all records are null and all three flags stay true.
      if( settled ) {
        current = TradingStatus2.SETTLED;
      }
      if( current == null ) {
        current = TradingStatus2.TRADING;
      }
      spreadBar.setStatus( current );
    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - spread sesssion status simplified update" );
    }
  }

  //=======================================================================================================================
  private void updateSpreadStatus( int[] indices,
                                   ReportBarReader[] series,
                                   SpreadBar prevSpreadBar,
                                   SpreadBar spreadBar ) {
    try {
      // Uses the same unanimity vote as updateSessionStatus, over the bars at the current indices.
      TradingStatus2 current = null;

      boolean settled = true;
      boolean suspended = true;
      boolean trading = true;
      boolean someSettled = false;
      for( int i = 0; i < series.length; i++ ) {
        DailyBarRecord leg = series[ i ].getBarRecord( indices[ i ] );
        if( leg == null )
          continue;

        TradingStatus2 status = leg.getTradingStatus();
        if( status != TradingStatus2.SETTLED ) {
          settled = false;
        }
        if( status != TradingStatus2.SUSPENDED ) {
          suspended = false;
        }
        if( status != TradingStatus2.TRADING ) {
          trading = false;
        }
        if( status == TradingStatus2.SETTLED ) {
          someSettled = true;
        }
      }

      if( trading ) {
        current = TradingStatus2.TRADING;
      }
      if( suspended ) {
        current = TradingStatus2.SUSPENDED;
      }
      if( settled ) {
        current = TradingStatus2.SETTLED;
      }

      if( current != null ) {
        spreadBar.setStatus( current );

      } else if( prevSpreadBar == null ) {
        spreadBar.setStatus( current = TradingStatus2.TRADING );

      } else if( someSettled ) {
        // a leg that just went from settled to trading settles the previous spread bar
        for( int i = 0; i < series.length; i++ ) {
          ReportBarReader series1 = series[ i ];
          DailyBarRecord leg = series1.getBarRecord( indices[ i ] );
          if( leg == null )
            continue;

          if( leg.getTradingStatus() != TradingStatus2.TRADING )
            continue;
          if( indices[ i ] <= 0 )
            continue;

          DailyBarRecord prev = series1.getBarRecord( indices[ i ] - 1 );
          if( prev == null )
            continue;

          if( prev.getTradingStatus() == TradingStatus2.SETTLED ) {
            prevSpreadBar.setStatus( TradingStatus2.SETTLED );
            spreadBar.setStatus( TradingStatus2.TRADING );
          }
        }

      }

    } catch( Throwable t ) {
      ErrorReporter.report( t, getClass(), "HIS - spread sesssion status update" );
    }
  }

  //=======================================================================================================================
}
