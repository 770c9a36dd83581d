/*
 * Turns strings into ErisGuiContract wrappers by looking up the IRS symbol in the server's quote
 * registry, and turns wrappers back into strings. There are two forms: "IRSF."-prefixed text and
 * the bare server symbol; parseContract, formatContract and isParsable use the bare form. Lookups
 * return null for null input, an unknown symbol or any exception, which is reported. The other
 * members mostly return fixed answers.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.quotes.ServerAPI;

/**
 * Factory and normalizer for ERIS/IRSF contracts.
 *
 */
public class ErisContractFactory extends LifecycleObject {

   private ErisContractFactory() {
   }

   /**
    * Input is upper-cased before the prefix check, so "irsf.abc" becomes "IRSF.ABC" and the lookup
    * uses "ABC"; text without the prefix gives null.
    */
   public static ErisGuiContract createIrsf(String str) {
      try {
         if (str == null)
            return null;
         str = str.toUpperCase();
         if (!str.startsWith("IRSF."))
            return null;
         String name = str.substring(5);
         ErisContract contract = ServerAPI.getInstance().getQuoteHandler().getStocks().getQuoteRegistry().getIrs(name);
         if (contract == null) {
            return null;
         }
         return new ErisGuiContract(contract);
      } catch (Throwable t) {
         ErrorReporter.report(t, ErisContractFactory.class, "create GUI ERIS contract for \"" + str + "\"");
      }
      return null;
   }

   /**
    * Inverse of createIrsf: adds the prefix to the instrument's symbol.
    */
   public static String toIrsfString(ErisGuiContract contract) {
      if (contract == null) {
         return null;
      }
      return "IRSF." + contract.getInstrument().getSymbol();
   }

   /**
    * Case-sensitive, unlike createIrsf, which upper-cases its input first.
    */
   public static boolean isIrsfString(String str) {
      return str.startsWith("IRSF.");
   }

   /**
    * Same lookup as createIrsf on the whole upper-cased string, with no prefix removed.
    */
   public static ErisGuiContract createSrv(String str) {
      try {
         if (str == null)
            return null;
         str = str.toUpperCase();
         ErisContract contract = ServerAPI.getInstance().getQuoteHandler().getStocks().getQuoteRegistry().getIrs(str);
         if (contract == null) {
            return null;
         }
         return new ErisGuiContract(contract);
      } catch (Throwable t) {
         ErrorReporter.report(t, ErisContractFactory.class, "create SRV ERIS contract for \"" + str + "\"");
      }
      return null;
   }

   public static String toSrvString(ErisGuiContract contract) {
      if (contract == null) {
         return null;
      }
      return contract.getInstrument().getSymbol();
   }

   public static boolean isValidSrvString(String str) {
      return true;
   }

   public static ErisGuiContract parseContract(String name) {
      return createSrv(name);
   }

   public static String formatContract(ErisGuiContract contract) {
      return toSrvString(contract);
   }

   public static boolean isParsable(String str) {
      return isValidSrvString(str);
   }

   public static boolean isSessionDependent(ErisGuiContract contract) {
      return false;
   }

   public static ErisGuiContract withoutSession(ErisGuiContract contract) {
      return null;
   }

   public static boolean needsRefresh(ErisGuiContract contract) {
      return false;
   }

   public static boolean isTradable(ErisGuiContract contract) {
      return true;
   }

   public static ErisGuiContract getUnderlying(ErisGuiContract contract) {
      return null;
   }

   public static ErisGuiContract identity(ErisGuiContract contract) {
      return contract;
   }

   /**
    * Checks identity, then nulls, then equals, then compares the session-0 forms; an exception is
    * reported and counts as not equal.
    */
   public static boolean equalsIgnoringSession(ErisGuiContract a, ErisGuiContract b) {
      try {
         if (a == b)
            return true;
         if (a == null || b == null)
            return false;
         if (a.equals(b))
            return true;
         Contract ca = withSession(a, (byte) 0);
         ErisGuiContract cb = withSession(b, (byte) 0);
         if (ca == null || cb == null)
            return false;
         return ca.equals(cb);
      } catch (Throwable t) {
         ErrorReporter.report(t, ErisContractFactory.class, "equals ignoring session");
         return false;
      }
   }

   /**
    * Returns the contract unchanged whatever the session.
    */
   public static ErisGuiContract withSession(ErisGuiContract contract, byte session) {
      return contract;
   }
}
