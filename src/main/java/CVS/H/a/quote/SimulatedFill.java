/*
 * Price and time chosen by FillSimulator for one order's fill.
 */
package CVS.H.a.quote;

class SimulatedFill
   {
      public double  price;
      public long    time;
   }
