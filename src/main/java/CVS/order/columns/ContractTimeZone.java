/*
 * Keeps static, process-wide state for order columns: a lazily built shared OrderFieldFormatter, a
 * time basis seeded from GeneralSettings when the class initializes, and a running id counter.
 * timeZoneIdFor turns a contract into a time zone ID. In LOCAL mode that is the default zone name;
 * otherwise it is the exchange's zone, looked up through ExchangesData.
 */
package CVS.order.columns;

import CVS.GeneralSettings;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.util.ErrorReporter;

public class ContractTimeZone
  {
    /**
     * Volatile so that the unlocked read in getInstance sees a fully built formatter once another
     * thread has published it.
     */
    private static volatile OrderFieldFormatter instance = null;
    private static volatile TextStyle defaultStyle = null;
    /**
     * Starts at -1 so the first nextId call returns 0, then 1, 2 and so on.
     */
    private static int idCounter = -1;
    private static TimeBasis timeZoneMode = GeneralSettings.getInstance().getTimestampMode();


    public static OrderFieldFormatter getInstance() 
      {
        if (instance == null)
          {
            synchronized(ContractTimeZone.class) 
              {
                // Checked again under the class lock, so two threads that both saw null still
                // build only one formatter.
                if (instance == null) 
                  {
                    instance = new OrderFieldFormatter(isSupported());
                  }
              }
          }
        return instance;            
      }


    public static boolean isSupported()
      {
        return true;
      }
      
     
    public static void setTimeZoneMode(TimeBasis local)
      {
        timeZoneMode = local;
      }

    
    public static TimeBasis getTimeZoneMode()
      {
        return timeZoneMode;
      }


    /**
     * Synchronized so that concurrent callers never get the same number from the increment and
     * read below.
     */
    public static synchronized int nextId()
      {
        idCounter++;
        return idCounter;
      }

    
    /**
     * @param   c the contract
     * @return  the time zone ID that corresponds to the contract; an empty string if none could be determined
     */
     public static String timeZoneIdFor(Contract c)
        {
          try 
            {
              String result = null;

              //if TimeBasis are Local we don't use exchangeCode
              if(getTimeZoneMode() == TimeBasis.LOCAL)
                {
                  result = TimeOffsets.defaultZoneName();
                }
              else                     
                {
                  if (c != null && c.getInstrument() != null)
                    {
                      String timezoneKey = c.getInstrument().getExchangeCode();
                      AssetClass ac = c.getExchange();
                      result = ExchangesData.getInstance().getTimeZoneId(timezoneKey, ac);
                    }
                }

              // A null from either lookup becomes the empty string, as does a null contract or
              // instrument outside LOCAL mode.
              if (result != null)
                return result; 
              else
                return "";
            }
          catch (Throwable t)
            {
              // Any Throwable, errors included, is reported and turned into the empty string, so
              // callers never get an exception from this method.
              ErrorReporter.report(t, ContractTimeZone.class, "exception determining the timezone for contract " + c);
              return "";
            }
        }
  }
