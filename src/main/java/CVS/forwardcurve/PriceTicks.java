/*
 * Builds the list of price ticks for a visible value range. update clears the list, asks
 * computeTicks for evenly spaced values, and wraps each value with a label formatted for the unit
 * character. Any failure is reported, and the list keeps whatever was added before it.
 * computeTicks divides the range by the allowed tick count, rounds that up through niceStep to a
 * value from a fixed ladder of candidates, and then up to a multiple of the unit step. Ticks are
 * placed on multiples of the result, and callers read them through the view from getTicks.
 */
package CVS.forwardcurve;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.util.Vector;

class PriceTicks extends LifecycleObject {
  // ================================ fields
  private ObjectList ticks;
  // ================================ construction
  public PriceTicks() {
    ticks = new ObjectList(2);
  }
  @Override
  public void release() {
    if (isReleased2()) return;
    ticks.release();
    super.release();
  }
  // ================================ accessing ticks
  public ObjectListView getTicks() {
    return ticks.getView();
  }
  // ================================ update
  public void update(double minValue, double maxValue, int maxTicks, char unit, double unitStep) {
    // Cleared first so that no ticks from the previous range survive a failed computation.
    ticks.clear();
    try {
      double[] values = computeTicks(minValue,maxValue,maxTicks,unitStep);
      for (int i=0; i < values.length; i++) {
        PriceTick date = new PriceTick(this,values[i],PriceConverter.formatValue(values[i],unit));
        ticks.add(date);
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t,getClass(),"FC: update prices selector");
    }
  }
  // ================================ compute ticks
  private double[] computeTicks(double minValue, double maxValue, int maxTicks, double unitStep) {
    // Returns no ticks for a missing or empty range or a zero tick budget; this also keeps the
    // division below from dividing by zero.
    if (Double.isNaN(maxValue) || Double.isNaN(minValue) || maxTicks == 0 ||
        Double.compare(minValue,maxValue) >= 0)
      return new double[0];
    double step = (maxValue-minValue)/maxTicks;
    step = niceStep(step);
    if (Double.isNaN(step) || Double.compare(step,0) <= 0) //normalement jamais
      return new double[0];
    if (!Double.isNaN(unitStep) && Double.compare(unitStep,0) > 0) {
      // rounds the step up to a multiple of the unit step
      double rounded = unitStep*(long)(step/unitStep);
      if (step > rounded)
        rounded += unitStep;
      step = rounded;
    }
    // Ticks sit on multiples of step. Take a step of 0.5 and a range of 4.1..5.9: iMin is 8, iMax
    // is 11, the first value is 4.0 and count is 3, giving ticks 4.5, 5.0 and 5.5.
    long iMinValue = (long)(minValue/step);
    long iMaxValue = (long)(maxValue/step);
    double firstValue = iMinValue*step;
    int count = (int)(iMaxValue-iMinValue);
    // When min lies exactly on a multiple, stepping back once and adding one tick includes it: min
    // 4.0 gives 4.0, 4.5, 5.0 and 5.5.
    if (Double.compare(minValue,firstValue) == 0) {
      firstValue -= step;
      count++;
    }
    if (count > maxTicks+2) {// too many ticks: returns no ticks
      return new double[0];
    }
    double values[] = new double[count];
    for (int i=0; i<values.length; i++) {
      values[i] = firstValue+(i+1)*step;
    }
    return values;
  }
  // ================================ ticks
  // Returns the first "nice" candidate (0 1 2 5 10 12 15 20 25 50 100 ..., scaled by powers of ten) not below the given step
  private double niceStep(double step) {
    int floor;
    if (step < 1) {
      int dec = MathUtil.decimalPlaces(step);
      for (floor = dec; floor != 0; floor--) {
        double[] values2 = candidatesScaled(floor);
        for (int i=0; i < values2.length; i++) {
          if (values2[i] >= step)
            return values2[i];
        }
      }
    }
    else {
      floor = MathUtil.countMultiples(10.0,step);
    }
    // --------
    while (true) {
      double[] values2 = candidates(floor+1);
      for (int i=0; i < values2.length; i++) {
        if (values2[i] >= step)
          return values2[i];
      }
      floor++;
    }
  }
  /**
   * Group 1 is 0, 1, 2, 5 and group 2 is 10..50. Group 3 and above are 100..500 with floor-3 zeros
   * appended, so group 4 is 1000..5000.
   */
  private double[] candidates(int floor) {
    String[] base;   
    if (floor == 1)
      base = baseSteps();
    else if (floor == 2)
      base = fiveSteps();
    else
      base = hundredSteps();
    String postfix = "";
    int iFloor=3;
    while (iFloor<floor) {
      postfix += "0";
      iFloor++;
    }
    for (int i=0; i < base.length; i++)
      base[i] += postfix;
    double values2[] = new double[base.length];
    for (int i=0; i < base.length; i++)
      values2[i] = Double.parseDouble(base[i]);
    return values2;
  }

  /**
   * Builds all groups up to floor as decimals in ascending order. For floor 2 they are 0.00, 0.01,
   * 0.02, 0.05, then 0.10 through 0.50.
   */
  private double[] candidatesScaled(int floor) {
    Vector candidates = new Vector(); //String
    int iFloor=1;
    while (iFloor <= floor) {
      String[] base;
      if (iFloor == 1)
        base = baseSteps();
      else if (iFloor == 2)
        base = fiveSteps();
      else
        base = hundredSteps();
      String prefix = "";
      int j=0;
      while (j < floor-iFloor) {
        prefix += "0";
        j++;
      }
      for (int i=0; i < base.length; i++) {
        base[i] = "0."+prefix+base[i];
      }
      for (int i=0; i < base.length; i++) {
        candidates.addElement(base[i]);
      }
      iFloor++;
    }
    double values2[] = new double[candidates.size()];
    for (int i=0; i < values2.length; i++) {
      values2[i] = Double.parseDouble((String)candidates.elementAt(i));
    }
    return values2;
  }

  /**
   * Each call returns a new array because callers append digits to its entries in place; a shared
   * array would keep growing.
   */
  private String[] baseSteps() {
    String[] base = new String[] {"0","1","2","5"};
    return base;
  }
  private String[] fiveSteps() {
    String[] base = new String[] {"10","12","15","20","25","50"};
    return base;
  }
  private String[] hundredSteps() {
    String[] base = new String[] {"100","120","125","150","200","250","500"};
    return base;
  }

  // ================================ END OF CLASS
}
