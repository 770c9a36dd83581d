/*
 * A price bar that carries one PriceBar per leg, with null entries until they are filled.
 */
package CVS.chart;

public class SpreadPoint extends PriceBar{	
		public PriceBar[] legs = null;		

		public SpreadPoint(int legCount){
			super();
			legs = new PriceBar[legCount]; 
		}
}
