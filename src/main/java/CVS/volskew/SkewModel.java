/*
 * Source of skew data: implied and defined call and put volatilities per contract code, the strike
 * count, the surface list and title text, plus observer registration so listeners hear about
 * changes through SkewModelObserver.
 */
package CVS.volskew;

import CVS.cache.ContractCode;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.ui.options.LegSource;

public interface SkewModel {

    public Contract getSkewData();

    public ObjectListView getSurface();

    public double getImpliedCallVol(ContractCode aId);

    public double getDefinedCallVol(ContractCode aId);

    public double getImpliedPutVol(ContractCode aId);

    public double getDefinedPutVol(ContractCode aId);

    public int getStrikeCount();

    public void addListener(SkewModelObserver aListener);

    public void removeListener(SkewModelObserver aListener);

    public void refresh();

    public LegSource getCalc();

    public void setSettings(VolSkewSettings aSettings);

    public void getPanelState();

    public String getTitle();

    public String getLabel();

}
