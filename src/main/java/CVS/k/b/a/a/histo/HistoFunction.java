package CVS.k.b.a.a.histo;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.server.util.NumberParser;
import CVS.util.CalendarClock;
import CVS.util.StringBuilderPool;
import java.util.Calendar;

/**
* This class implements the histo function. It reports a specific value
* from a historical bar for a specific contract.
*/

public class HistoFunction extends AbstractFunction{

    /**
    * Creates a function object for histo.
    *
    * @param name the function name.
    * @param args the function arguments.
    * @param server the server.
    */
    public HistoFunction(String name, String[] args, QelServer server){

        super(name, args, server);
    }

    /**
    * Calculates the value for the function. The first argument is a contract
    * symbol, the second is a field constant.
    *  Valid fields are:
    *  <ul>
    *      <li><b>ts</b> timestamp</li>
    *      <li><b>hg</b> high</li>
    *      <li><b>lw</b> low</li>
    *      <li><b>op</b> open or open range</li>
    *      <li><b>op1</b> first open</li>
    *      <li><b>op2</b> second open</li>
    *      <li><b>cl</b> close or close range</li>
    *      <li><b>cl1</b> first close</li>
    *      <li><b>cl2</b> second close</li>
    *      <li><b>st</b> settlement</li>
    *      <li><b>ps</b> previous settlement</li>
    *      <li><b>vl</b> volume</li>
    *      <li><b>oi</b> open interest</li>
    *  </ul>
    *  With three arguments the third is either a date string in the form
    *  mm/dd/yyyy or a numeric value representing days before the current
    *  day. With five arguments the remaining ones are month, day and year.
    *
    * @param args the function arguments.
    */
    @Override
    public void calculate(String... args){

        // A null or empty argument list is rejected before any index is read. Only 3 or 5
        // arguments are accepted; any other count ends in the final else branch.
        if(args == null || args.length <= 0){
            reportError("Invalid Parameters");
            return;
        }
        // The arguments keep the spaces written after the commas ("histo(ES, cl, 12, 11, 2026)"),
        // and the date text below is built from them, so each is trimmed first.
        for(int i = 0; i < args.length; i++)
            args[i] = args[i].trim();
        if(args.length == 5){
            String symbol = args[0].trim();
            if(symbol == null || symbol.isEmpty()){
                reportError("Invalid symbol");
                return;
            }
            String field = args[1].trim();
            if(field == null || field.isEmpty()){
                reportError("Invalid field");
                return;
            }
            Integer month = NumberParser.parseInteger(args[2]);
            if(month == null || month.intValue() <= 0 || month.intValue() > 12){
                reportError("Invalid month: " + args[2]);
                return;
            }
            Integer day = NumberParser.parseInteger(args[3]);
            if(day == null || day.intValue() <= 0 || day.intValue() > 31){
                reportError("Invalid day: " + args[3]);
                return;
            }
            Integer year = NumberParser.parseInteger(args[4]);
            if(year == null || year.intValue() < 0){
                reportError("Invalid year: " + args[4]);
                return;
            }
            // Month and day get a leading zero from their numeric value, and the numeric value
            // is appended. Month "3", day "7", year "2020" give "2020-03-07".
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append(args[4]);
            sb.append("-");
            if(month.intValue() < 10)
                sb.append('0');
            sb.append(month.intValue());
            sb.append("-");
            if(day.intValue() < 10)
                sb.append('0');
            sb.append(day.intValue());
            String dateStr = sb.toString();
            // The builder goes back to the pool only after toString(), so it must not be touched
            // after this line.
            StringBuilderPool.recycle(sb);
            reportDate(symbol, field, month.intValue(), day.intValue(), year.intValue(), dateStr);
        }
        else if(args.length == 3){
            String symbol = args[0].trim();
            if(symbol == null || symbol.isEmpty()){
                reportError("Invalid symbol");
                return;
            }
            String field = args[1].trim();
            if(field == null || field.isEmpty()){
                reportError("Invalid field");
                return;
            }
            // A plain integer is taken as a weekday offset ("5" means five bars back). Only text
            // that fails to parse as an integer is tried as mm/dd/yyyy.
            Integer daysBack = NumberParser.parseInteger(args[2]);
            if(daysBack == null){
                String tmp[] = args[2].split("/");
                if(tmp.length != 3){
                    reportError("Invalid date format! Use: mm/dd/yyyy.");
                    return;
                }
                Integer month = NumberParser.parseInteger(tmp[0]);
                if(month == null || month.intValue() <= 0 || month.intValue() > 12){
                    reportError("Invalid month: " + tmp[0]);
                    return;
                }
                Integer day = NumberParser.parseInteger(tmp[1]);
                if(day == null || day.intValue() <= 0 || day.intValue() > 31){
                    reportError("Invalid day: " + tmp[1]);
                    return;
                }
                Integer year = NumberParser.parseInteger(tmp[2]);
                if(year == null || year.intValue() < 0){
                    reportError("Invalid year: " + tmp[2]);
                    return;
                }
                // No zero padding in this branch: "3/7/2020" becomes "2020-3-7", so the text
                // lookup key differs from the five-argument form of the same date.
                StringBuilder sb = StringBuilderPool.borrow();
                sb.append(tmp[2]);
                sb.append("-");
                sb.append(tmp[0]);
                sb.append("-");
                sb.append(tmp[1]);
                String dateStr = sb.toString();
                StringBuilderPool.recycle(sb);
                reportDate(symbol, field, month.intValue(), day.intValue(), year.intValue(), dateStr);
            }
            else
                reportDays(symbol, field, daysBack.intValue());
        }
        else
            reportError("Invalid Parameters");
    }

    /**
    * Reports the value of a field from the bar of an absolute date.
    *  Valid fields are:
    *  <ul>
    *      <li><b>ts</b> timestamp</li>
    *      <li><b>hg</b> high</li>
    *      <li><b>lw</b> low</li>
    *      <li><b>op</b> open or open range</li>
    *      <li><b>op1</b> first open</li>
    *      <li><b>op2</b> second open</li>
    *      <li><b>cl</b> close or close range</li>
    *      <li><b>cl1</b> first close</li>
    *      <li><b>cl2</b> second close</li>
    *      <li><b>st</b> settlement</li>
    *      <li><b>ps</b> previous settlement</li>
    *      <li><b>vl</b> volume</li>
    *      <li><b>oi</b> open interest</li>
    *  </ul>
    *
    * @param symbol contract symbol.
    * @param field field constant.
    * @param month month.
    * @param day day.
    * @param year year.
    * @param dateStr yyyy-mm-dd format date string.
    */
    private void reportDate(String symbol, String field, int month, int day, int year,  String dateStr){
      // The lookup by date text is tried first. Only when it yields no bar is the date turned into
      // a weekday offset by getBarByDate.
      PriceBar bar = HistoCache.getInstance().getBarByDateText(symbol, dateStr);
      if(bar != null)
        reportError(formatValue(field, bar, symbol));
      else
      {
        bar = HistoCache.getInstance().getBarByDate(symbol, month, day, year);
        reportError(formatValue(field, bar, symbol));
      }
    }

    /**
    * Reports the value of a field from the bar a number of days back.
    *  Valid fields are:
    *  <ul>
    *      <li><b>ts</b> timestamp</li>
    *      <li><b>hg</b> high</li>
    *      <li><b>lw</b> low</li>
    *      <li><b>op</b> open or open range</li>
    *      <li><b>op1</b> first open</li>
    *      <li><b>op2</b> second open</li>
    *      <li><b>cl</b> close or close range</li>
    *      <li><b>cl1</b> first close</li>
    *      <li><b>cl2</b> second close</li>
    *      <li><b>st</b> settlement</li>
    *      <li><b>ps</b> previous settlement</li>
    *      <li><b>vl</b> volume</li>
    *      <li><b>oi</b> open interest</li>
    *  </ul>
    *
    * @param symbol contract symbol.
    * @param field field constant.
    * @param offset number of days back.
    */
    private void reportDays(String symbol, String field, int offset){

      // The offset counts weekdays, not calendar days. The cache key is symbol plus offset, so the
      // same offset returns the cached bar.
      PriceBar bar = HistoCache.getInstance().getBarByOffset(symbol, offset);
      reportError(formatValue(field, bar, symbol));
    }

    /**
    * @return "histo"
    */
    @Override
    public String getName(){
        return "histo";
    }

    /**
    * Formats a value.
    * @param field the field.
    * @param bar the price bar.
    * @param symbol symbol.
    * @return the formated value.
    */
    private String formatValue(String field, PriceBar bar, String symbol)
    {
        // Any missing input gives "N/A" rather than an exception.
        if(bar == null || field == null || symbol == null)
            return "N/A";
        ContractFactory cf = ContractFactory.getInstance();
        if(cf == null)
            return "N/A";
        Contract c = cf.findContract(symbol);
        // Only "ts" is matched case-insensitively; every other field must be lower case. An
        // unknown field leaves value as NaN and comes out as "N/A".
        if(field.equalsIgnoreCase("ts"))
        {
          // A zero timestamp means the bar has no time, and it is shown as an empty string.
          if(bar.timestamp == 0L)
            return "";
          CalendarClock cal = CalendarClock.getServerCalendar();
          cal.setTimeInMillis(bar.timestamp);
          // The month field is zero-based, so 1 is added. Day and month are not padded, giving
          // e.g. "3/7/2020".
          int month = cal.getField(Calendar.MONTH) + 1;
          int day = cal.getField(Calendar.DAY_OF_MONTH);
          int year = cal.getField(Calendar.YEAR);
          // The calendar is handed back only after all three fields are read.
          CalendarClock.setServerCalendar(cal);
          return String.valueOf(month) + "/" + String.valueOf(day) + "/" + String.valueOf(year);
        }
        double value = Double.NaN;
        if(field.equals("hg"))
          value = bar.high;
        else
          if(field.equals("lw"))
            value = bar.low;
        else
          if(field.equals("st"))
            value = bar.settlement;
        else
          if(field.equals("ps"))
            value = bar.prevSettlement;
        else
          if(field.equals("op"))
          {
            // With only one of the two opens present, that one is the value. With both present, a
            // range such as "1.5 - 1.75" is returned. With neither, NaN gives "N/A".
            if(!Double.isNaN(bar.open1) && Double.isNaN(bar.open2))
              value = bar.open1;
            else
              if(Double.isNaN(bar.open1) && !Double.isNaN(bar.open2))
                value = bar.open2;
            if(!Double.isNaN(bar.open1) && !Double.isNaN(bar.open2))
              return formatPrice(c, String.valueOf(bar.open1)) + " - " + formatPrice(c, String.valueOf(bar.open2));
          }
        else
          if(field.equals("op1"))
            value = bar.open1;
        else
          if(field.equals("op2"))
            value = bar.open2;
        else
          if(field.equals("cl"))
          {
            // Close follows the same rule as open: single value, "a - b" range, or "N/A".
            if(!Double.isNaN(bar.close1) && Double.isNaN(bar.close2))
              value = bar.close1;
            else
              if(Double.isNaN(bar.close1) && !Double.isNaN(bar.close2))
                value = bar.close2;
            if(!Double.isNaN(bar.close1) && !Double.isNaN(bar.close2))
              return formatPrice(c, String.valueOf(bar.close1)) + " - " + formatPrice(c, String.valueOf(bar.close2));
          }
        else
          if(field.equals("cl1"))
            value = bar.close1;
        else
          if(field.equals("cl2"))
            value = bar.close2;
        else
          if(field.equals("vl"))
            value = bar.volume;
        else
          if(field.equals("oi"))
            value = bar.openInterest;
        // Volume and open interest are longs widened to double, so a volume of 1200 is formatted
        // from "1200.0".
        return formatPrice(c, String.valueOf(value));
      }

    /**
    * Formats a price for a contract.
    *
    * @param c the contract.
    * @param value the price to be formatted for that contract.
    * @return the formated price.
    */
    private String formatPrice(Contract c, String value)
    {
        // The input may hold a "a - b" range. Each side is cleaned on its own and the parts are
        // joined again with " - ".
        String values[] = value.split(" - ");
        String returnString = "";
        for(int i = 0; i < values.length; i++)
        {
          value = values[i];
          // The 'S' and 'F' markers are stripped only when they appear after the first character.
          if(value.indexOf(83) > 0)
            value = value.replace('S', ' ').trim();
          if(value.indexOf(70) > 0)
            value = value.replace('F', ' ').trim();
          if(value.equals("NaN"))
            value = "N/A";
          // Text with char 94 past the first position is parsed with the contract's price symbol
          // rather than passed through as is.
          if(value.indexOf(94) > 0)
            returnString = returnString + String.valueOf(PriceCodec.parseValue(c.getPriceSymbol(), value));
          else
            returnString = returnString + value;
          if(values.length != 1 && i < values.length - 1){
            returnString = returnString + " - ";
          }
        }
        return returnString;
      }
}
