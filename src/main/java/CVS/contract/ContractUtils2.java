/*
 * Static helpers over SessionContract. Each one unwraps the Strategy, delegates to Strategies and
 * wraps any new strategy in a fresh SessionContract. It also converts between a text form that
 * uses "~" and the GUI form that uses ":". Methods with a try block return null or false on
 * failure. The others let exceptions reach the caller, including the NullPointerException from a
 * null contract.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

public class ContractUtils2 extends LifecycleObject {
   private ContractUtils2() {
   }

   // the text form uses "~" where the GUI form of a strategy uses ":"
   public static SessionContract parseContract(String text) {
      try {
         // Only the first "~" becomes ":", so "ABC~5" is parsed as "ABC:5". Text without "~"
         // yields null. A strategy that parses but is not a bundle also yields null.
         int separator = text.indexOf("~");
         if (separator < 0) {
            return null;
         } else {
            Strategy strategy = Strategies.parseGui(text.substring(0, separator) + ":" + text.substring(separator + "~".length()));
            if (strategy != null && Strategies.isBundle(strategy)) {
               return new SessionContract(strategy);
            } else {
               return null;
            }
         }
      } catch (Throwable e) {
         return null;
      }
   }

   public static String formatContract(SessionContract contract) {
      try {
         if (contract == null) {
            return null;
         } else {
            String text = Strategies.toGuiString(contract.getContract());
            // replaceAll swaps every ":" for "~". A null GUI text gives null.
            return text == null ? null : text.replaceAll(":", "~");
         }
      } catch (Throwable e) {
         return null;
      }
   }

   public static boolean isContractString(String text) {
      // Requires a "~" that is not at position 0, at least two characters after it, and a digit
      // right after it. "AB~12" passes, while "AB~1" and "~12" do not. Null text throws here,
      // because trim runs outside any try block.
      text = text.trim();
      int separator = text.indexOf("~");
      return separator > 0 && separator + "~".length() < text.length() - 1 && Character.isDigit(text.charAt(separator + "~".length()));
   }

   public static String toDisplayText(SessionContract contract) {
      return formatContract(contract);
   }

   public static String toGuiText(SessionContract contract) {
      return formatContract(contract);
   }

   public static boolean containsDerived(SessionContract contract) {
      return Strategies.containsDerived(contract.getContract());
   }

   public static SessionContract toMapped(SessionContract contract) {
      // Same pattern as toAlternate and toStandard below: the input instance comes back unchanged
      // when no conversion is needed, and otherwise a new wrapper is built.
      if (containsDerived(contract)) {
         return contract;
      } else {
         Strategy strategy = Strategies.toMapped(contract.getContract());
         return new SessionContract(strategy);
      }
   }

   public static boolean containsAdjustable(SessionContract contract) {
      return Strategies.containsAdjustable(contract.getContract());
   }

   public static boolean allAdjustable(SessionContract contract) {
      return Strategies.allAdjustable(contract.getContract());
   }

   public static SessionContract toAlternate(SessionContract contract) {
      if (containsAdjustable(contract)) {
         return contract;
      } else {
         Strategy strategy = Strategies.toAlternate(contract.getContract());
         return new SessionContract(strategy);
      }
   }

   public static SessionContract toStandard(SessionContract contract) {
      if (!containsAdjustable(contract)) {
         return contract;
      } else {
         Strategy strategy = Strategies.toStandard(contract.getContract());
         return new SessionContract(strategy);
      }
   }

   public static boolean equalsIgnoringSession(SessionContract first, SessionContract second) {
      try {
         // Checks go from cheap to costly: identity, then equals, then both sides derived with
         // mode 0 and compared. A failed derive returns null, which makes the answer false.
         if (first == second) {
            return true;
         } else if (first != null && second != null) {
            if (first.equals(second)) {
               return true;
            } else {
               Contract firstDerived = derive(first, (byte)0);
               SessionContract secondDerived = derive(second, (byte)0);
               return firstDerived != null && secondDerived != null ? firstDerived.equals(secondDerived) : false;
            }
         } else {
            return false;
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, ContractUtils2.class, "equals ignoring session");
         return false;
      }
   }

   public static SessionContract derive(SessionContract contract, byte mode) {
      try {
         Strategy original = contract.getContract();
         Strategy derived = Strategies.deriveContract(original, mode);
         // Returns the caller's own wrapper when Strategies hands back the same strategy object,
         // and builds a new wrapper only when derivation produced a different one.
         return original == derived ? contract : new SessionContract(derived);
      } catch (Throwable e) {
         ErrorReporter.report(e, ContractUtils2.class, "deriveContract");
         return null;
      }
   }

   public static SessionContract toExplicitExchange(SessionContract contract) {
      // Unlike the conversions above, both exchange conversions always build a new wrapper.
      Strategy strategy = Strategies.toExplicitExchange(contract.getContract());
      return new SessionContract(strategy);
   }

   public static SessionContract toImplicitExchange(SessionContract contract) {
      Strategy strategy = Strategies.toImplicitExchange(contract.getContract());
      return new SessionContract(strategy);
   }

   public static boolean hasExchange(SessionContract contract) {
      return Strategies.hasExchange(contract.getContract());
   }

   public static boolean hasFlaggedExchange(SessionContract contract) {
      return Strategies.hasFlaggedExchange(contract.getContract());
   }
}
