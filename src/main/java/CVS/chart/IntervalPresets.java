/*
 * Three fixed interval lists: intraday counts 1, 5, 15, 30 and 60; day, week and month at count 1;
 * and a default list holding the same entries as those two joined in that order. The names match
 * cases in Box2's formatters.
 */
package CVS.chart;

class IntervalPresets {
    final static NamedItem[] defaultIntervals = new NamedItem[]{
            new Resolution2("intraday", 1),
            new Resolution2("intraday", 5),
            new Resolution2("intraday", 15),
            new Resolution2("intraday", 30),
            new Resolution2("intraday", 60),
            new Resolution2("day", 1),
            new Resolution2("week", 1),
            new Resolution2("month", 1)
    };

    final static NamedItem[] intradayIntervals = new NamedItem[]{
            new Resolution2("intraday", 1),
            new Resolution2("intraday", 5),
            new Resolution2("intraday", 15),
            new Resolution2("intraday", 30),
            new Resolution2("intraday", 60)
    };

    final static NamedItem[] dailyIntervals = new NamedItem[]{
            new Resolution2("day", 1),
            new Resolution2("week", 1),
            new Resolution2("month", 1)
    };

}
