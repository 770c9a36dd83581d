package CVS.volskew;

import CVS.cache.ContractCode;
import CVS.contract.Contract;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Drawing interface for one skew series. Point values are keyed by ContractCode.
 */
interface SkewView {

    void paint(Graphics g);

    void setTheme(AlgoStateStore aTheme);

    void setGrid(Leg aLeg);

    void setColor(Color aColor);

    void setPointValue(ContractCode aKey, double aVal);

    void setContract(Contract aContract);

}
