/*
 * Maps between CurrencyCode and ECurrencyType values, and converts a ValueCurrency into another
 * currency using an exchange rate read from the ServiceLocator. Callers reach it through the
 * lazily created getInstance singleton, which holds no state. convert translates both the source
 * and the target currency with toCurrency before asking for the rate. When any step fails, convert
 * returns the input value unchanged instead of throwing.
 */
package CVS.algo;

import CVS.contract.CurrencyCode;
import CVS.quotes.ServiceLocator;

import qst.trading.params.ECurrencyType;
import qst.trading.params.ValueCurrency;

///
/// Enables conversion between the codes and different implementation of interfaces defining currency.
///
public class CurrencyConverter
{
   /**
    * volatile makes a thread that sees a non-null instance also see it fully constructed, which
    * double-checked locking needs.
    */
   private static volatile CurrencyConverter instance = null;
   
   /// Returns the instance of this converter manager. 
   public static CurrencyConverter getInstance()
   {
      // Once the instance exists, this first check returns it without taking the lock.
      if (instance == null)
      {
         synchronized (CurrencyConverter.class)
         {
            // Checked again under the lock so that two threads that both passed the first check
            // create only one instance.
            if (instance == null)
               instance = new CurrencyConverter();
         }
      }
      return instance;
   }
   
   /// Returns the currency type representing the given currency code.
   public ECurrencyType toCurrencyType(CurrencyCode code)
   {
      // A null code gives null, the same result as an unmapped code.
      if (code == null)
         return null;
      
      // Each listed code maps to the type of the same name; a code not listed here leaves the
      // switch and gets null.
      switch (code)
      {
         case USD: return ECurrencyType.USD;
         case GBP: return ECurrencyType.GBP;
         case EUR: return ECurrencyType.EUR;
         case JPY: return ECurrencyType.JPY;
         case AED: return ECurrencyType.AED;
         case ARS: return ECurrencyType.ARS;
         case AUD: return ECurrencyType.AUD;
         case BRL: return ECurrencyType.BRL;
         case CAD: return ECurrencyType.CAD;
         case CHF: return ECurrencyType.CHF;
         case CLP: return ECurrencyType.CLP;
         case CNH: return ECurrencyType.CNH;
         case CNY: return ECurrencyType.CNY;
         case CZK: return ECurrencyType.CZK;
         case HKD: return ECurrencyType.HKD;
         case HUF: return ECurrencyType.HUF;
         case IDR: return ECurrencyType.IDR;
         case ILS: return ECurrencyType.ILS;
         case INR: return ECurrencyType.INR;
         case KRW: return ECurrencyType.KRW;
         case MXN: return ECurrencyType.MXN;
         case MYR: return ECurrencyType.MYR;
         case NOK: return ECurrencyType.NOK;
         case NZD: return ECurrencyType.NZD;
         case PLN: return ECurrencyType.PLN;
         case RUB: return ECurrencyType.RUB;
         case SDG: return ECurrencyType.SDG;
         case SEK: return ECurrencyType.SEK;
         case SGD: return ECurrencyType.SGD;
         case THB: return ECurrencyType.THB;
         case TRY: return ECurrencyType.TRY;
         case TWD: return ECurrencyType.TWD;
         case ZAR: return ECurrencyType.ZAR;
      }
      // convert treats this null as "cannot convert".
      return null;
   }

   /// Returns the currency code representing the given currency type.
   public CurrencyCode toCurrency(ECurrencyType currencyType)
   {
      if (currencyType == null)
         return null;
      
      // Mirrors toCurrencyType, so a listed currency maps back to the same name.
      switch (currencyType)
      {
         case USD: return CurrencyCode.USD;
         case GBP: return CurrencyCode.GBP;
         case EUR: return CurrencyCode.EUR;
         case JPY: return CurrencyCode.JPY;
         case AED: return CurrencyCode.AED;
         case ARS: return CurrencyCode.ARS;
         case AUD: return CurrencyCode.AUD;
         case BRL: return CurrencyCode.BRL;
         case CAD: return CurrencyCode.CAD;
         case CHF: return CurrencyCode.CHF;
         case CLP: return CurrencyCode.CLP;
         case CNH: return CurrencyCode.CNH;
         case CNY: return CurrencyCode.CNY;
         case CZK: return CurrencyCode.CZK;
         case HKD: return CurrencyCode.HKD;
         case HUF: return CurrencyCode.HUF;
         case IDR: return CurrencyCode.IDR;
         case ILS: return CurrencyCode.ILS;
         case INR: return CurrencyCode.INR;
         case KRW: return CurrencyCode.KRW;
         case MXN: return CurrencyCode.MXN;
         case MYR: return CurrencyCode.MYR;
         case NOK: return CurrencyCode.NOK;
         case NZD: return CurrencyCode.NZD;
         case PLN: return CurrencyCode.PLN;
         case RUB: return CurrencyCode.RUB;
         case SDG: return CurrencyCode.SDG;
         case SEK: return CurrencyCode.SEK;
         case SGD: return CurrencyCode.SGD;
         case THB: return CurrencyCode.THB;
         case TRY: return CurrencyCode.TRY;
         case TWD: return CurrencyCode.TWD;
         case ZAR: return CurrencyCode.ZAR;
      }
      
      return null;
   }
   
   /// Returns the value converted into the other currency
   public ValueCurrency convert(ValueCurrency rate, ECurrencyType toCurrency)
   {
      // A null target, or a target equal to the source currency, returns the very same object,
      // with no rate lookup and no new value.
      if (rate == null)
         return null;
      else if (toCurrency == null || toCurrency == rate.currency())
         return rate;
      
      CurrencyCode fromCurrencyCode = toCurrency(rate.currency());
      // Callers can spot an unconverted result by checking whether its currency differs from the
      // requested one.
      if (fromCurrencyCode == null)
         return rate;

      CurrencyCode toCurrencyCode = toCurrency(toCurrency);
      if (toCurrencyCode == null)
         return rate;

      //read out the exchange rate between the two currencies
      double referenceRate = ServiceLocator.getInstance().getPerpetualsAPI().getRate(fromCurrencyCode, toCurrencyCode); 
      // A NaN rate is treated as "no rate available", and the original value comes back
      // unconverted.
      if (Double.isNaN(referenceRate))
         return rate;
      
      // The rate is a multiplier from source to target: a value of 100 with a rate of 1.25 becomes
      // 125 in the target currency.
      double convertedValue = rate.value() * referenceRate;
      
      //create a value using our currency implementation
      return new ValueCurrency(toCurrency, convertedValue);
   }
}
