/*
 * Decides whether a timestamp falls in the 08:30 to 15:30 session on the server calendar, but only
 * for charts it has been enabled for. updateFromChart enables it solely for a 60-resolution
 * intraday chart whose contract root code is ES, SP or RSP; every missing piece along that chain
 * disables it. While disabled, and after release, isInSession returns false for every time, so the
 * advisory's bar scan then finds no in-session bars.
 */
package CVS.indicators;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.SeriesDescriptor;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.util.CalendarClock;

import java.util.Calendar;
import java.util.Objects;

class TradingHoursFilter extends LifecycleObject
{
    private boolean enabled;

    public TradingHoursFilter(SpHourlyAdvisory advisory)
    {
        super();
        this.enabled = false;
        Objects.requireNonNull(advisory);
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        enabled = false;
        super.release();
    }

    public void updateFromChart(AbstractChart chart)
    {
        if (chart == null)
        {
            enabled = false;
            return;
        }
        SeriesDescriptor desc = chart.getSymbolInfo();
        if (desc == null)
        {
            enabled = false;
            return;
        }
        ChartDescriptor chartDesc = desc.getChartDescriptor();
        if (chartDesc == null)
        {
            enabled = false;
            return;
        }
        if (!chartDesc.getCode().equals("intraday"))
        {
            enabled = false;
            return;
        }
        if (chartDesc.resolve() != 60)
        {
            enabled = false;
            return;
        }
        String baseSymbol = desc.getChartDescriptor().getName();
        if (baseSymbol == null)
        {
            enabled = false;
            return;
        }
        ContractFactory cf = ContractFactory.getInstance();
        Contract contract = cf.findContract(baseSymbol);
        if (contract == null)
        {
            enabled = false;
            return;
        }
        Security inst = contract.getInstrument();
        if (inst == null)
        {
            enabled = false;
            return;
        }
        // Root codes are compared exactly and case-sensitively; any other code disables the
        // filter.
        if (inst.getRootCode().equals("ES") || inst.getRootCode().equals("SP") || inst.getRootCode().equals("RSP"))
            enabled = true;
        else
            enabled = false;
    }

    public boolean isInSession(long when)
    {
        if (!enabled)
            return false;
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(when);
        // Start is inclusive and end exclusive: 08:30 and 15:29 are in session, 08:29 and 15:30
        // are not, and hours 9 through 14 are in for any minute.
        int h = cal.getField(Calendar.HOUR_OF_DAY);
        int m = cal.getField(Calendar.MINUTE);

        // between 08:30 and 15:30
        boolean ret = (h == 8 && m >= 30) || (h == 15 && m < 30) || (h > 8 && h < 15);
        // Passes the calendar, now set to this time, back to setServerCalendar.
        CalendarClock.setServerCalendar(cal);
        return ret;
    }
}
