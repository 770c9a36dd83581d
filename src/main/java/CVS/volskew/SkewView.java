/*
 * Drawing contract for a skew curve: it is given a theme, grid scale, color, underlying and
 * per-contract values, then painted with paint.
 */
package CVS.volskew;

import CVS.cache.ContractCode;
import CVS.contract.Contract;

import java.awt.Color;
import java.awt.Graphics;

interface SkewView {

    void paint(Graphics g);

    void setTheme(SkewSeries aTheme);

    void setGrid(ChartScale aLeg);

    void setColor(Color aColor);

    void setPointValue(ContractCode aKey, double aVal);

    void setUnderlying(Contract aContract);

}
