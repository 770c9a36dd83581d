/*
 * Builds the worksheet formula for a QuoteEvent, choosing a layout by its FeedSource and turning
 * its QuoteField into that feed's field name. QST uses its own short codes, and ICE and FS share
 * one field table. RE and TR share another table and also pass the instrument from
 * lookupInstrument plus the registration key. ExcelConnector writes the result verbatim into a
 * cell and logs it.
 */
package CVS.excel.rtd;

import CVS.platform.log.FileLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

public class FormulaBuilder
{
   /**
    * Symbol-to-instrument map, null until the first RE or TR formula loads it. It is never
    * reloaded, even when loading failed.
    */
   private static Hashtable instrumentMap = null;

   private FormulaBuilder()
   {
   }

   /**
    * Returns "-" when src is null or its source is none of the five handled here.
    */
   public static String buildFormula(QuoteEvent src, String key)
   {
      String formula = "-";

      if (src != null)
      {
         String symbol = src.getSymbol();
         QuoteField field = src.getField();
         FeedSource source = src.getSource();

         if (source == FeedSource.QST)
         {
            formula = qstFormula(symbol, field);
         }
         else if (source == FeedSource.ICE)
         {
            formula = iceFormula(symbol, field);
         }
         else if (source == FeedSource.FS)
         {
            formula = fsFormula(symbol, field);
         }
         else if (source == FeedSource.RE)
         {
            formula = rdpFormula(symbol, field, key);
         }
         else if (source == FeedSource.TR)
         {
            formula = trFormula(symbol, field, key);
         }
      }

      return formula;
   }

   /**
    * Each field becomes a short code inside the quote(symbol, code) argument: BID with symbol ABC
    * gives quote(ABC, bd). A null field makes this switch, like the other field tables, throw
    * NullPointerException.
    */
   private static String qstFormula(String symbol, QuoteField field)
   {
      String fieldPart = "";

      switch (field)
         {
            case BID:
               fieldPart = "bd";
               break;

            case ASK:
               fieldPart = "ak";
               break;

            case LAST:
               fieldPart = "ls";
               break;

            case NET_CHANGE:
               fieldPart = "nc";
               break;

            case HIGH:
               fieldPart = "hg";
               break;

            case LOW:
               fieldPart = "lw";
               break;

            case SETTLEMENT:
               fieldPart = "st";
               break;

            case PREV_SETTLEMENT:
               fieldPart = "ps";
               break;

            case OPEN:
               fieldPart = "op";
               break;

            case BID_SIZE:
               fieldPart = "bdsz";
               break;

            case ASK_SIZE:
               fieldPart = "aksz";
               break;

            case LAST_SIZE:
               fieldPart = "lssz";
               break;

            case VOLUME:
               fieldPart = "vl";
               break;

            case OPEN_INTEREST:
               fieldPart = "oi";
               break;

            case CLOSE:
               fieldPart = "cl";
               break;

            case LAST_TS:
               fieldPart = "lsts";
               break;

            case TIMESTAMP:
               fieldPart = "ts";
               break;

            case EXP_DATE:
               fieldPart = "dtexp";
               break;
         }

      String formula = "=RTD(\"QST.RTD\", \"\", \"quote(" + symbol + ", " + fieldPart + ")\")";

      return formula;
   }

   /**
    * The symbol goes in unchanged; the field name comes from iceField, so LAST_SIZE becomes Last
    * Trade Size.
    */
   private static String iceFormula(String symbol, QuoteField field)
   {
      String fieldPart = iceField(field);

      String formula = "=RTD(\"ice.xl\",,\"*Q\",\"" + symbol + "\",\"" + fieldPart + "\")";

      return formula;
   }

   private static String fsFormula(String symbol, QuoteField field)
   {
      String fieldPart = iceField(field);

      String formula = "=RTD(\"fsxl\",, \"" + symbol + "\",@FSFldID(\"" + fieldPart + "\"))";

      return formula;
   }

   /**
    * Field names for ICE and FS. A field not listed leaves the name empty.
    */
   private static String iceField(QuoteField field)
   {
      String fieldPart = "";

      switch (field)
         {
            case BID:
               fieldPart = "Bid";
               break;

            case ASK:
               fieldPart = "Ask";
               break;

            case LAST:
               fieldPart = "Last";
               break;

            case NET_CHANGE:
               fieldPart = "Change";
               break;

            case HIGH:
               fieldPart = "High";
               break;

            case LOW:
               fieldPart = "Low";
               break;

            case SETTLEMENT:
               fieldPart = "Settle";
               break;

            case PREV_SETTLEMENT:
               fieldPart = "Previous Settle";
               break;

            case OPEN:
               fieldPart = "Open";
               break;

            case BID_SIZE:
               fieldPart = "Bid Size";
               break;

            case ASK_SIZE:
               fieldPart = "Ask Size";
               break;

            case LAST_SIZE:
               fieldPart = "Last Trade Size";
               break;

            case VOLUME:
               fieldPart = "Volume";
               break;

            case OPEN_INTEREST:
               fieldPart = "Open Interest";
               break;

            case CLOSE:
               fieldPart = "Close";
               break;

            case LAST_TS:
               fieldPart = "Last Trade Time";
               break;

            case TIMESTAMP:
               fieldPart = "Time";
               break;

            case EXP_DATE:
               fieldPart = "Expiration";
               break;
         }

      return fieldPart;
   }

   /**
    * Uses the mapped instrument and trField names and appends the key unquoted, so Excel reads it
    * as a cell address. Symbol abc with no map entry, BID and K2 give the arguments
    * "ABC","Bid","",K2.
    */
   private static String rdpFormula(String symbol, QuoteField field, String key)
   {
      String symbolPart = lookupInstrument(symbol);

      String fieldPart = trField(field);

      String formula = "=RDP.Data(\"" + symbolPart + "\",\"" + fieldPart + "\",\"\"," + key + ")";

      return formula;
   }

   /**
    * Same arguments as rdpFormula, under a different function name.
    */
   private static String trFormula(String symbol, QuoteField field, String key)
   {
      String symbolPart = lookupInstrument(symbol);

      String fieldPart = trField(field);

      String formula = "=TR(\"" + symbolPart + "\",\"" + fieldPart + "\",\"\"," + key + ")";

      return formula;
   }

   // maps symbols to instruments from an optional CSV file, loaded once
   private static String lookupInstrument(String symbol)
   {
      // The map is created before the file is read, so a missing or broken file is never retried.
      if (instrumentMap == null)
      {
         instrumentMap = new Hashtable();

         // The name is relative, so the file is looked for in the process's working directory.
         File configFile = new File("config_EKN_instruments.csv");

         if (configFile.exists())
         {
            try
            {
               FileReader configReader = new FileReader(configFile);

               BufferedReader bufReader = new BufferedReader(configReader);

               try
               {
                  // The first line is logged but not parsed, so it acts as a header.
                  String line = bufReader.readLine();
                  FileLogger.log(line);

                  for (;;)
                  {
                     line = bufReader.readLine();

                     if (line == null)
                     {
                        break;
                     }

                     FileLogger.log(line);

                     // Only the first comma splits a line: " abc , x,y " maps ABC to X,Y after
                     // trimming and upper-casing. Lines without a comma are skipped, and a later
                     // duplicate overwrites an earlier one.
                     int index = line.indexOf(',');

                     if (index < 0)
                     {
                        continue;
                     }

                     String quotePart = line.substring(0, index).trim();

                     String instrumentPart = line.substring(index + 1).trim();

                     instrumentMap.put(quotePart.toUpperCase(), instrumentPart.toUpperCase());
                  }
               }
               catch (Throwable exc)
               {
                  // A parse failure keeps the entries read so far.
                  FileLogger.logExceptionInContext(exc, FormulaBuilder.class, "load EKN instruments - parse");
               }

               bufReader.close();
               configReader.close();
            }
            catch (Throwable exc)
            {
               FileLogger.logExceptionInContext(exc, FormulaBuilder.class, "load EKN instruments - config");
            }
         }
      }

      // Lookup ignores the symbol's case, and an unmapped symbol comes back upper-cased, not as
      // given.
      symbol = symbol.toUpperCase();

      String instrument = (String) instrumentMap.get(symbol);

      if (instrument == null)
      {
         instrument = symbol;
      }

      return instrument;
   }

   /**
    * Field names for RE and TR. They differ from iceField in places: NET_CHANGE becomes Net
    * Change, not Change.
    */
   private static String trField(QuoteField field)
   {
      String fieldPart = "";

      switch (field)
         {
            case BID:
               fieldPart = "Bid";
               break;

            case ASK:
               fieldPart = "Ask";
               break;

            case LAST:
               fieldPart = "Last";
               break;

            case NET_CHANGE:
               fieldPart = "Net Change";
               break;

            case HIGH:
               fieldPart = "High";
               break;

            case LOW:
               fieldPart = "Low";
               break;

            case SETTLEMENT:
               fieldPart = "Settlement";
               break;

            case PREV_SETTLEMENT:
               fieldPart = "Previous";
               break;

            case OPEN:
               fieldPart = "Open";
               break;

            case BID_SIZE:
               fieldPart = "Bid Size";
               break;

            case ASK_SIZE:
               fieldPart = "Ask Size";
               break;

            case LAST_SIZE:
               fieldPart = "Last Size";
               break;

            case VOLUME:
               fieldPart = "Volume";
               break;

            case OPEN_INTEREST:
               fieldPart = "Open Interest";
               break;

            case CLOSE:
               fieldPart = "Close";
               break;

            case LAST_TS:
               fieldPart = "Last Time";
               break;

            case TIMESTAMP:
               fieldPart = "Timestamp";
               break;

            case EXP_DATE:
               fieldPart = "Expiration Date";
               break;
         }

      return fieldPart;
   }
}
