/*
 * Holds optional attributes of an equity instrument read from an XML node: four yes/no flags, two
 * decimal values and an exercise style. initFromAttributes calls one reader per attribute, and
 * each reader catches and reports its own errors so a bad attribute does not stop the others. The
 * flags and values arrays are created on first set and line up index by index with flagNames and
 * decimalNames. Unset decimals stay NaN. Every lookup by name is a linear search over those name
 * arrays.
 */
package CVS.derivatives2;

import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.i18n.Messages;
import CVS.xml.XmlNode;

public class EquityInstrumentAttributes extends LifecycleObject {

  /**
   * flags[i] belongs to flagNames[i], and this order fixes the order of getActiveFlags results.
   */
  private static final String[] flagNames = new String[] { "SSE", "SIP", "CPF", "SHC" };
  /**
   * values[i] belongs to decimalNames[i].
   */
  private static final String[] decimalNames = new String[] { "CR", "LF" };
  /**
   * A shared empty result, so callers never get null when nothing is set.
   */
  private static final String[] emptyArray = new String[0];


  private ExerciseStyle exerciseStyle = null;
  private boolean[] flags = null;
  private double[] values = null;


  /**
   * The isReleased2 guard makes a repeated release a no-op. Local state is cleared before the
   * superclass release runs.
   */
  public void release() {
    if(isReleased2()) return;
    exerciseStyle = null;
    flags = null;
    values = null;
    super.release();
  }

  /**
   * With a null node, each reader throws and reports separately, so the outer catch is not reached
   * for that case.
   */
  public void initFromAttributes(XmlNode node) {
    try {
      initShortSell(node);
      initSip(node);
      initCpf(node);
      initCouponRate(node);
      initExerciseStyle(node);
      initNoOpA(node);
      initLeverageFactor(node);
      initNoOpB(node);
      initShariahCompliant(node);
    } catch(Throwable t) {
      ErrorReporter.report(t, this.getClass(), "EQT - init instrument attributes");
    }
  }

  /**
   * Copies into new arrays, so later changes to either object do not affect the other. When the
   * source has no flags or values, this object keeps its own existing arrays.
   */
  public void copyFrom(EquityInstrumentAttributes ia) {
    if(ia == null) return;
    if(ia.flags != null) {
      flags = new boolean[ia.flags.length];
      for(int i = 0; i < ia.flags.length; i++) {
        flags[i] = ia.flags[i];
      }
    }
    if(ia.values != null) {
      values = new double[ia.values.length];
      for(int i = 0; i < ia.values.length; i++) {
        values[i] = ia.values[i];
      }
    }
    exerciseStyle = ia.exerciseStyle;
  }

  private void initShortSell(XmlNode node) {
    try {
      String value = node.getAttribute("shortSell");
      // Any present value other than "Y" (case-insensitive) sets the flag to false. An absent
      // attribute leaves it untouched.
      if(value != null) setFlag("SSE", value.equalsIgnoreCase("Y"));
    } catch(Throwable t) {
      ErrorReporter.report(t, this.getClass(), "EQT - init instrument attributes - shortSell");
    }
  }

  private void initSip(XmlNode node) {
    try {
      String value = node.getAttribute("sip");
      if(value != null) setFlag("SIP", value.equalsIgnoreCase("Y"));
    } catch(Throwable t) {
      ErrorReporter.report(t, this.getClass(), "EQT - init instrument attributes - sip");
    }
  }

  private void initCpf(XmlNode node) {
    try {
      String value = node.getAttribute("cpf");
      if(value != null) setFlag("CPF", value.equalsIgnoreCase("Y"));
    } catch(Throwable t) {
      ErrorReporter.report(t, this.getClass(), "EQT - init instrument attributes - cpf");
    }
  }

  private void initCouponRate(XmlNode node) {
    try {
      String value = node.getAttribute("couponRate"); // Decimal
      // A malformed number is reported and leaves the previous value. A literal "NaN" parses to
      // NaN, which is indistinguishable from unset.
      if(value != null) setValue("CR", Double.parseDouble(value));
    } catch(Throwable t) {
      ErrorReporter.report(t, this.getClass(), "EQT - init instrument attributes - couponRate");
    }
  }

  private void initExerciseStyle(XmlNode node) {
    try {
      String value = node.getAttribute("exerciseStyle"); // ExerciseStyle
      if(value != null) {
        ExerciseStyle style = null;
        // The letters are case-sensitive. An unrecognised letter sets exerciseStyle to null, which
        // clears any earlier style.
        if(value.equals("A"))      style = ExerciseStyle.AMERICAN;
        else if(value.equals("E")) style = ExerciseStyle.EUROPEAN;
        else if(value.equals("B")) style = ExerciseStyle.BERMUDAN;
        else if(value.equals("C")) style = ExerciseStyle.CANARY;
        exerciseStyle = style;
      }
    } catch(Throwable t) {
      ErrorReporter.report(t, this.getClass(), "EQT - init instrument attributes - exerciseStyle");
    }
  }

  private void initNoOpA(XmlNode node) {
  }

  private void initLeverageFactor(XmlNode node) {
    try {
      String value = node.getAttribute("leverageFactor"); // Decimal
      if(value != null) setValue("LF", Double.parseDouble(value));
    } catch(Throwable t) {
      ErrorReporter.report(t, this.getClass(), "EQT - init instrument attributes - leverageFactor");
    }
  }

  private void initNoOpB(XmlNode node) {
  }

  private void initShariahCompliant(XmlNode node) {
    try {
      String value = node.getAttribute("shariahCompliant");
      if(value != null) setFlag("SHC", value.equalsIgnoreCase("Y"));
    } catch(Throwable t) {
      ErrorReporter.report(t, this.getClass(), "EQT - init instrument attributes - shariahCompliant");
    }
  }


  /**
   * Counts first so the result is sized exactly, then fills it. For example, flags
   * {true,false,true,false} give {"SSE","CPF"}.
   */
  public String[] getActiveFlags() {
    if(flags != null) {
      int count = 0;
      for(int i = 0; i < flags.length; i++) {
        if(flags[i]) ++count;
      }
      if(count > 0) {
        String[] result = new String[count];
        for(int i = 0, n = 0; i < flags.length; i++) {
          if(flags[i]) {
            result[n++] = flagNames[i];
          }
        }
        return result;
      }
    }
    return emptyArray;
  }

  /**
   * Returns false for an unknown name or when no flag was ever set.
   */
  public boolean hasFlag(String type) {
    int index = -1;
    if(type != null) {
      for(int i = 0; i < flagNames.length; i++) {
        if(flagNames[i].equals(type)) {
          index = i;
          break;
        }
      }
    }
    boolean result = false;
    if(flags != null && index >= 0) {
      result = flags[index];
    }
    return result;
  }

  /**
   * Unknown names are ignored. The first known name allocates flags for all four entries, each
   * false.
   */
  private void setFlag(String type, boolean value) {
    int index = -1;
    if(type != null) {
      for(int i = 0; i < flagNames.length; i++) {
        if(flagNames[i].equals(type)) {
          index = i;
          break;
        }
      }
    }
    if(index >= 0) {
      if(flags == null) {
        flags = new boolean[flagNames.length];
        for(int i = 0; i < flags.length; i++) {
          flags[i] = false;
        }
      }
      flags[index] = value;
    }
  }

  /**
   * The array is filled with NaN so that an unset value can be told apart from 0.0.
   */
  private void setValue(String type, double value) {
    int index = -1;
    if(type != null) {
      for(int i = 0; i < decimalNames.length; i++) {
        if(decimalNames[i].equals(type)) {
          index = i;
          break;
        }
      }
    }
    if(index >= 0) {
      if(values == null) {
        values = new double[decimalNames.length];
        for(int i = 0; i < values.length; i++) {
          values[i] = Double.NaN;
        }
      }
      values[index] = value;
    }
  }

  /**
   * For example, if only leverageFactor was read, the result is {"LF"}.
   */
  public String[] getSetValueNames() {
   if(values != null) {
     int count = 0;
     for(int i = 0; i < values.length; i++) {
       if(!Double.isNaN(values[i])) ++count;
     }
     if(count > 0) {
       String[] result = new String[count];
       for(int i = 0, n = 0; i < values.length; i++) {
         if(!Double.isNaN(values[i])) {
           result[n++] = decimalNames[i];
         }
       }
      return result;
     }
   }
   return emptyArray;
  }

  /**
   * Returns NaN for an unknown name or an unset value.
   */
  public double getValue(String type) {
    int index = -1;
    if(type != null) {
      for(int i = 0; i < decimalNames.length; i++) {
        if(decimalNames[i].equals(type)) {
          index = i;
          break;
        }
      }
    }
    double result = Double.NaN;
    if(values != null && index >= 0) {
      result = values[index];
    }
    return result;
  }

  public ExerciseStyle getExerciseStyle() {
    return exerciseStyle;
  }


  /**
   * Looks the value up in the "General" message group.
   */
  public static String localize(String value) {
    return Messages.getMessage("General", value);
  }

  /**
   * Tests the same four names as flagNames. A null argument throws.
   */
  public static boolean isFlagName(String s) {
    return s.equals("CPF") ||
           s.equals("SHC") ||
           s.equals("SSE") ||
           s.equals("SIP");
  }

}
