/*
 * Turns text chart descriptions of the form contract~resolution[,options] into chart descriptors,
 * spread descriptors, point-and-figure specs and indicator series. The public parse methods split
 * off the contract name, look it up in ContractFactory and resolve the resolution through
 * ChartPeriod. They then route the options either to a time filter for non-calendar periods or to
 * continuation settings for day through yearly, where a month code can swap the contract for a
 * derived one. The parser holds no state, so one lazily created instance is shared. Each parse and
 * derive method catches any Throwable, reports it through ErrorReporter and returns null, so
 * callers see null for both unmatched and malformed text.
 */
package CVS.chartmonitor;

import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ContinuationSettings;
import CVS.chart.DaysType;
import CVS.chart.HoursType;
import CVS.chart.LookbackLimit;
import CVS.chart.PFChartSpec;
import CVS.chart.SpreadDescriptor;
import CVS.chart.TimeBasedFilterDescriptor;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.PriceCodec;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServerAPI;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Calendar;
import java.util.Hashtable;

class DescriptionParser {
   /**
    * Volatile so the double-checked locking in getInstance publishes a fully built instance to
    * other threads.
    */
   private static volatile DescriptionParser instance = null;

   public static DescriptionParser getInstance() {
      if (instance == null) {
         synchronized(DescriptionParser.class) {
            if (instance == null) {
               instance = new DescriptionParser();
            }
         }
      }

      return instance;
   }

   private DescriptionParser() {
   }

   /**
    * Accepts only non-formula contracts; parseSpreadChart mirrors it for formulas. A separator at
    * index 0 of the resolution part does not split off options. Example: "ABC ~ 5 minutes,
    * 9:30-16:00" gives resolution intraday with count 5 and, if ABC is found, a custom-hours
    * filter.
    */
   public ChartDescriptor parseRegularChart(String description) {
      try {
         int tildeIndex = description.indexOf('~');
         if (tildeIndex < 0) {
            return null;
         } else {
            String contractName = description.substring(0, tildeIndex).trim();
            ContractFactory factory = ContractFactory.getInstance();
            Contract contract = factory.findContract(contractName);
            if (contract == null) {
               return null;
            } else if (factory.isFormula(contract)) {
               return null;
            } else {
               String options = null;
               String resolutionText = description.substring(tildeIndex + 1).trim();
               int commaIndex = resolutionText.indexOf(',');
               if (commaIndex > 0) {
                  options = resolutionText.substring(commaIndex + 1).trim();
                  resolutionText = resolutionText.substring(0, commaIndex).trim();
               }

               SymbolInfo resolution = this.parseResolution(resolutionText);
               if (resolution == null) {
                  return null;
               } else {
                  ContinuationSpec continuationSpec = null;
                  ContinuationSettings continuation = null;
                  TimeBasedFilterDescriptor filter = null;
                  // A trailing "Wrk" option on daily charts restricts them to working days
                  if (options != null && resolution.symbol == "day" && options.endsWith("Wrk")) {
                     // Removes the last separated segment so only the remaining options reach the
                     // parsing below; with no separator the options were Wrk alone and are
                     // dropped.
                     commaIndex = options.lastIndexOf(44);
                     if (commaIndex < 0) {
                        options = null;
                     } else {
                        options = options.substring(0, commaIndex).trim();
                     }

                     filter = new TimeBasedFilterDescriptor();
                     filter.getDailyFilter().setDaysType(DaysType.WORKING_DAYS);
                  }

                  if (options != null) {
                     // Calendar resolutions take continuation options, while every other symbol
                     // (intraday, tick, volume, pchange, prange) takes time-of-day filter options.
                     // For daily charts the Wrk filter and a continuation can therefore both
                     // apply.
                     if (resolution.symbol != "day" && resolution.symbol != "week" && resolution.symbol != "month" && resolution.symbol != "quarterly" && resolution.symbol != "yearly") {
                        filter = this.parseTimeFilter(options);
                     } else {
                        continuationSpec = this.parseContinuation(options);
                        if (continuationSpec != null) {
                           continuation = continuationSpec.continuation;
                           // A month code re-targets the chart at a derived contract; when
                           // derivation yields null the original name is kept.
                           if (continuationSpec.monthCode != null) {
                              Contract derived = this.deriveContract(contract, continuationSpec.monthCode);
                              if (derived != null) {
                                 contractName = derived.getName();
                              }
                           }
                        }
                     }
                  }

                  // The count from the resolution, 1 when none was given, feeds both the
                  // descriptor and the lookback limit built by ChartFactory.
                  LookbackLimit period = ChartFactory.buildPeriod(resolution.symbol, resolution.index);
                  return new ChartDescriptor(contractName, resolution.symbol, resolution.index, period, continuation, null, filter);
               }
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "parse the regular chart description: " + description);
         return null;
      }
   }

   /**
    * Same flow as parseRegularChart but only for formula contracts, whose legs deriveContract
    * rebinds to their month-derived contracts.
    */
   public SpreadDescriptor parseSpreadChart(String description) {
      try {
         int tildeIndex = description.indexOf('~');
         if (tildeIndex < 0) {
            return null;
         } else {
            String contractName = description.substring(0, tildeIndex).trim();
            ContractFactory factory = ContractFactory.getInstance();
            Contract contract = factory.findContract(contractName);
            if (contract == null) {
               return null;
            } else if (!factory.isFormula(contract)) {
               return null;
            } else {
               String options = null;
               String resolutionText = description.substring(tildeIndex + 1).trim();
               int commaIndex = resolutionText.indexOf(',');
               if (commaIndex > 0) {
                  options = resolutionText.substring(commaIndex + 1).trim();
                  resolutionText = resolutionText.substring(0, commaIndex).trim();
               }

               SymbolInfo resolution = this.parseResolution(resolutionText);
               if (resolution == null) {
                  return null;
               } else {
                  ContinuationSpec continuationSpec = null;
                  ContinuationSettings continuation = null;
                  TimeBasedFilterDescriptor filter = null;
                  if (options != null && resolution.symbol == "day" && options.endsWith("Wrk")) {
                     // Example: options "5 cont,Wrk" become "5 cont"; options of just "Wrk" have
                     // no comma and become null, leaving only the working-days filter.
                     commaIndex = options.lastIndexOf(',');
                     if (commaIndex < 0) {
                        options = null;
                     } else {
                        options = options.substring(0, commaIndex).trim();
                     }

                     filter = new TimeBasedFilterDescriptor();
                     filter.getDailyFilter().setDaysType(DaysType.WORKING_DAYS);
                  }

                  if (options != null) {
                     if (resolution.symbol != "day" && resolution.symbol != "week" && resolution.symbol != "month" && resolution.symbol != "quarterly" && resolution.symbol != "yearly") {
                        filter = this.parseTimeFilter(options);
                     } else {
                        continuationSpec = this.parseContinuation(options);
                        if (continuationSpec != null) {
                           continuation = continuationSpec.continuation;
                           if (continuationSpec.monthCode != null) {
                              Contract derived = this.deriveContract(contract, continuationSpec.monthCode);
                              if (derived != null) {
                                 contractName = derived.getName();
                              }
                           }
                        }
                     }
                  }

                  LookbackLimit period = ChartFactory.buildPeriod(resolution.symbol, resolution.index);
                  return new SpreadDescriptor(contractName, resolution.symbol, resolution.index, period, continuation, null, filter);
               }
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "parse the spread chart description: " + description);
         return null;
      }
   }

   /**
    * Example: "ABC~[0.25, 3]" parses 0.25 with the contract's price symbol and 3 as the reversal.
    * Unbracketed text, a missing comma or a NaN box size return null; a non-integer reversal or an
    * empty spec throws and also ends as null.
    */
   public PFChartSpec parsePfChart(String description) {
      try {
         int tildeIndex = description.indexOf('~');
         if (tildeIndex < 0) {
            return null;
         } else {
            String contractName = description.substring(0, tildeIndex).trim();
            Contract contract = ContractFactory.getInstance().findContract(contractName);
            if (contract == null) {
               return null;
            } else {
               // Expected form: [boxSize, reversal]
               String spec = description.substring(tildeIndex + 1).trim();
               if (spec.charAt(0) == '[' && spec.charAt(spec.length() - 1) == ']') {
                  int commaIndex = spec.indexOf(44);
                  if (commaIndex < 0) {
                     return null;
                  } else {
                     String boxSizeText = spec.substring(1, commaIndex).trim();
                     double boxSize = PriceCodec.parseValue(contract.getPriceSymbol(), boxSizeText);
                     if (Double.isNaN(boxSize)) {
                        return null;
                     } else {
                        int reversal = Integer.parseInt(spec.substring(commaIndex + 1, spec.length() - 1).trim());
                        return new PFChartSpec(contractName, boxSize, reversal);
                     }
                  }
               } else {
                  return null;
               }
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "parse the PF chart description: " + description);
         return null;
      }
   }

   /**
    * Reads an optional count from either end: "5 minutes" and "minutes 5" both give count 5 with
    * keyword intraday, and "daily" gives count 1 with keyword day. An unknown code throws on the
    * null period, and text made only of digits runs the scan past its end; both end in the catch
    * with null.
    */
   private SymbolInfo parseResolution(String text) {
      try {
         int count = 1;
         ChartPeriod period;
         // The period count may lead or trail the period code
         if (Character.isDigit(text.charAt(0))) {
            int end;
            for(end = 0; Character.isDigit(text.charAt(end)); ++end) {
            }

            count = Integer.parseInt(text.substring(0, end));
            text = text.substring(end).trim();
         } else if (Character.isDigit(text.charAt(text.length() - 1))) {
            int start;
            // Scans back from the last character to the first non-digit, so start + 1 is where the
            // count begins.
            for(start = text.length() - 1; Character.isDigit(text.charAt(start)); --start) {
            }

            count = Integer.parseInt(text.substring(start + 1));
            text = text.substring(0, start + 1).trim();
         }

         period = ChartPeriod.fromCode(text);
         String keyword = period.getKeyword();
         if (keyword == null) {
            return null;
         } else {
            SymbolInfo info = new SymbolInfo(this);
            info.index = count;
            info.symbol = keyword;
            return info;
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "parse resolution from: " + text);
         return null;
      }
   }

   /**
    * "no cont" gives disabled settings with count 0. Otherwise the text must begin with digits
    * followed by a non-digit: "5 cont" gives enabled settings with count 5. Text such as "5" alone
    * runs the digit scan past its end and returns null, and text not starting with a digit returns
    * null without a report.
    */
   private ContinuationSpec parseContinuation(String text) {
      try {
         text = text.toLowerCase();
         boolean enabled = false;
         int count = 0;
         FutureMonthCode monthCode = null;
         if (text.equals("no cont")) {
            enabled = false;
         } else {
            int commaIndex = text.indexOf(44);
            // With a separator, the final character is taken as the month letter: "5 cont,z" gives
            // month code Z and leaves "5 cont" for the count.
            if (commaIndex > 0) {
               String monthText = text.substring(text.length() - 1);
               monthCode = new FutureMonthCode(monthText.toUpperCase());
               text = text.substring(0, commaIndex).trim();
            }

            if (!Character.isDigit(text.charAt(0))) {
               return null;
            }

            int end;
            for(end = 0; Character.isDigit(text.charAt(end)); ++end) {
            }

            count = Integer.parseInt(text.substring(0, end).trim());
            enabled = true;
         }

         ContinuationSpec spec = new ContinuationSpec(this);
         // The third flag is true exactly when a month code was supplied.
         spec.continuation = new ContinuationSettings(enabled, count, monthCode != null, false);
         spec.monthCode = monthCode;
         return spec;
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "parse continuation from: " + text);
         return null;
      }
   }

   /**
    * Formula contracts are derived leg by leg through recursion and rebuilt with bindFormula from
    * only the legs whose derivation differs; a leg deriving to null stays as it is. Non-formula
    * contracts are derived only when isZeroQuantity holds; otherwise the result is null, and
    * parseRegularChart then keeps the original name.
    */
   private Contract deriveContract(Contract contract, FutureMonthCode monthCode) {
      try {
         ContractFactory factory = ContractFactory.getInstance();
         if (factory.isFormula(contract)) {
            // Derive each leg of the formula and rebind the changed ones
            FormulaInstrument formula = factory.asFormula(contract);
            ObjectListView legs = formula.getOrderedLegs();
            Hashtable replacements = new Hashtable(legs.size());

            for(int i = 0; i < legs.size(); ++i) {
               Contract leg = (Contract)legs.get(i);
               Contract derivedLeg = this.deriveContract(leg, monthCode);
               if (derivedLeg != null && !derivedLeg.equals(leg)) {
                  replacements.put(leg, derivedLeg);
               }
            }

            return factory.bindFormula(formula, replacements);
         } else if (!factory.isZeroQuantity(contract)) {
            return null;
         } else {
            // Name is base name + month code + two-digit year; rolls to next year when there is no quote
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append(contract.getName());
            builder.append(monthCode.getCode());
            CalendarClock calendar = CalendarClock.getServerCalendar();
            int year = calendar.getField(Calendar.YEAR);
            String yearText = String.valueOf(year);
            // Last two digits of the server calendar year: with base name ABC, month code text Z
            // and a year ending in 24, the lookup name is ABCZ24.
            String yearSuffix = yearText.substring(yearText.length() - 2);
            builder.append(yearSuffix);
            CalendarClock.setServerCalendar(calendar);
            Contract derived = factory.findContract(builder.toString());
            ServerAPI server = ServerAPI.getInstance();
            if (OrderEntryUtilities.isQuoteEmpty(server.getQuoteHandler().findQuote(derived, BidAskMode.NO_BID_ASK))) {
               String nextYearText = String.valueOf(++year);
               String nextYearSuffix = nextYearText.substring(nextYearText.length() - 2);
               // Replaces the last occurrence of the year digits, which is the suffix just
               // appended, so matching digits inside the base name stay untouched; a year ending
               // in 24 retries as ABCZ25.
               int suffixIndex = builder.lastIndexOf(yearSuffix);
               if (suffixIndex > -1) {
                  builder.replace(suffixIndex, suffixIndex + yearSuffix.length(), nextYearSuffix);
               }

               derived = factory.findContract(builder.toString());
            }

            // The pooled builder goes back only after its text has served both lookups.
            StringBuilderPool.recycle(builder);
            return derived;
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "Parser -> deriveContract()");
         return null;
      }
   }

   /**
    * "rth" selects regular hours with no ranges. Any other text selects custom hours built from
    * the ranges that parse. A range missing its dash or either colon is skipped rather than
    * failing the whole filter, while a non-numeric hour or minute throws and returns null.
    */
   private TimeBasedFilterDescriptor parseTimeFilter(String text) {
      try {
         text = text.toLowerCase();
         HoursType hoursType = HoursType.ALL_HOURS;
         ObjectList ranges = new ObjectList(0);
         TimeBasedFilterDescriptor filter = new TimeBasedFilterDescriptor();
         if (text.equals("rth")) {
            hoursType = HoursType.REGULAR_HOURS;
         } else {
            hoursType = HoursType.CUSTOM_HOURS;

            // Comma-separated ranges of the form "h:mm-h:mm", optionally ending in "wrk"
            while(text.length() > 0) {
               String range = null;
               int commaIndex = text.indexOf(44);
               if (commaIndex > 0) {
                  range = text.substring(0, commaIndex).trim();
                  text = text.substring(commaIndex + 1).trim();
               } else {
                  range = text;
                  text = "";
               }

               DaysType daysType = DaysType.ALL_DAYS;
               // Per-range working-days marker: "9:30-16:00wrk" gives 9:30 to 16:00 on working
               // days only.
               if (range.endsWith("wrk")) {
                  daysType = DaysType.WORKING_DAYS;
                  range = range.substring(0, range.length() - 3).trim();
               }

               int dashIndex = range.indexOf(45);
               if (dashIndex < 0) {
                  continue;
               }

               String startText = range.substring(0, dashIndex).trim();
               String endText = range.substring(dashIndex + 1).trim();
               int colonIndex = startText.indexOf(58);
               if (colonIndex < 0) {
                  continue;
               }

               int startHour = Integer.parseInt(startText.substring(0, colonIndex).trim());
               startText = startText.substring(colonIndex + 1).trim();
               // One leading zero is removed from the minutes, so "00" becomes "0" and "05"
               // becomes "5"; empty minutes make charAt throw, ending in null.
               if (startText.charAt(0) == '0') {
                  startText = startText.substring(1);
               }

               int startMinute = Integer.parseInt(startText);
               colonIndex = endText.indexOf(58);
               if (colonIndex < 0) {
                  continue;
               }

               int endHour = Integer.parseInt(endText.substring(0, colonIndex).trim());
               endText = endText.substring(colonIndex + 1).trim();
               if (endText.charAt(0) == '0') {
                  endText = endText.substring(1);
               }

               int endMinute = Integer.parseInt(endText);
               ranges.add(filter.getIntradayFilter().createFilter(startHour, startMinute, endHour, endMinute, daysType));
            }
         }

         // Ranges are handed over as a view before the list is released; for "rth" the view is
         // empty.
         filter.getIntradayFilter().setFilters(hoursType, ranges.getView());
         ranges.release();
         return filter;
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "parse time based filter from: " + text);
         return null;
      }
   }

   /**
    * Text holding both an opening and a closing delimiter is split into a series name, taken
    * before the first opening one, and arguments, taken up to the last closing one. Each argument
    * is trimmed and passed to setSymbol in order. Text lacking either delimiter becomes a series
    * named by the whole text.
    */
   public DataSeries parseIndicator(String text) {
      try {
         int openIndex = text.indexOf(40);
         int closeIndex = text.lastIndexOf(41);
         DataSeries series = null;
         if (openIndex >= 0 && closeIndex >= 0) {
            String arguments = text.substring(openIndex + 1, closeIndex);
            text = text.substring(0, openIndex);
            series = new DataSeries(this, text);

            // A trailing separator leaves an empty remainder and ends the loop, while two adjacent
            // separators pass an empty symbol.
            while(arguments.length() > 0) {
               int commaIndex = arguments.indexOf(44);
               if (commaIndex < 0) {
                  series.setSymbol(arguments.trim());
                  arguments = "";
               } else {
                  series.setSymbol(arguments.substring(0, commaIndex).trim());
                  arguments = arguments.substring(commaIndex + 1);
               }
            }
         } else {
            series = new DataSeries(this, text);
         }

         return series;
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "parse indicator descriptor from: " + text);
         return null;
      }
   }
}
