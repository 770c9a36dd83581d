/*
 * Lazily created singleton that builds a curve source from the start-date type of a descriptor and
 * releases sources that are no longer used.
 */
package CVS.forwardcurve;

class CurveSourceFactory {
    private static volatile CurveSourceFactory instance = null;

    public static CurveSourceFactory getInstance()
    {
        // Double-checked locking; the volatile field makes the fully constructed instance visible
        // to other threads.
        if (instance == null)
        {
            synchronized (CurveSourceFactory.class)
            {
                if (instance == null)
                {
                    instance = new CurveSourceFactory();
                }
            }
        }

        return instance;
    }

    private CurveSourceFactory() {
    }

    public CurveSource createSource(CurveDescriptor curveDescriptor)
    {
        CurveSource serie = null;
        ForwardCurveStartDate daysSpec = curveDescriptor.getDateSpec();

        // Returns null if the type is none of TODAY, N_DAYS_AGO or DATE.
        if (daysSpec.getType() == StartDateType.TODAY)
        {
			serie = new TodayCurve(curveDescriptor.getSecurity());
        }
        else if (daysSpec.getType() == StartDateType.N_DAYS_AGO)
        {
			serie = new DaysAgoCurve(curveDescriptor.getSecurity(),
									curveDescriptor.getDateSpec().getDaysAgo());
        }
		else if (daysSpec.getType() == StartDateType.DATE)
		{
			serie = new FixedDateCurve(curveDescriptor.getSecurity(),
									   curveDescriptor.getDateSpec().getDate());
		}

        return serie;
    }

    public void releaseSource(CurveSource source)
    {
        source.release();
    }
}
