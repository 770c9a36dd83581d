// Stand-in for the trading server, which can't be had here: price history (chart bars, hist quotes) from its data file.
package standin.server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Answers "chart" (the bars of a chart: type day, week, month or intraday, step seconds, a range
 * by from/to, daysRange, sessionsRange or barsRange), "currentPoint" (the bar of the period now
 * current, today's or the week's or month's so far, which the client merges with the quote's
 * session) and "hist" (one session's quote: sessionsAgo,
 * tradingDate year-month-day as the spreadsheet link's histo writes it, or from/to). The bars come from the data file's history block: daily bars
 * of the sessions before today's (ago = sessions back, weekdays) and minute bars of today's
 * session (ago = minutes before now), a contract without them its past sessions from the
 * settlements; each past session's minute bars are computed from its daily bar over the minutes
 * that the contract's session (the data file's trading hours) trades that day. Today's daily bar
 * and the last minute's close are the quote's own prices, so a pushed last moves them. Times are
 * server seconds, as the client's ServerTime reads them.
 */
final class HistoryHandler {
    private static final long DAY = 86400000L;
    private final StandInData data;
    /** The zone whose clock the bars' times read: that of the exchange of the contract asked for (answer sets it), as the quotes' times read. */
    private TimeZone serverZone = TimeZone.getDefault();

    HistoryHandler(StandInData data) {
        this.data = data;
    }

    /** {t: server seconds, open, high, low, close, volume, open interest} of one bar. */
    private static double[] bar(long t, double o, double h, double l, double c, double v, double oi) {
        return new double[] {t, o, h, l, c, v, oi};
    }

    void answer(Session session, Node command, Node response) {
        boolean chart = command.name.equals("chart");
        boolean current = command.name.equals("currentPoint");
        Node result = response.add(new Node(chart ? "chart" : current ? "q" : "hist"));
        synchronized (data) {
            StandInData.Quote quote = data.quotes.get(command.get("contract", ""));
            if (quote == null || "none".equals(quote.contract.get("access"))) {
                response.set("status", "error");
                return;
            }
            serverZone = data.exchangeZone(quote);
            String type = command.get("type", "day");
            List<double[]> bars = type.equals("intraday")
                    ? intraday(quote, Long.parseLong(command.get("step", "60")))
                    : daily(quote, type);
            if (current) {
                if (!bars.isEmpty()) {
                    double[] b = bars.get(bars.size() - 1);
                    result.set("t", (long) b[0]).set("o", b[1]).set("h", b[2]).set("l", b[3]).set("c", b[4]).set("v", Math.round(b[5]));
                }
            } else if (chart) {
                for (double[] b : range(bars, command, type.equals("intraday") ? quote : null)) {
                    result.add(new Node("b")).set("t", (long) b[0]).set("o", b[1]).set("h", b[2]).set("l", b[3])
                            .set("c", b[4]).set("v", Math.round(b[5]));
                }
            } else {
                double[] q = session(bars, command);
                if (q != null) {
                    result.add(new Node("q")).set("ts", (long) q[0]).set("o1", q[1]).set("hg", q[2]).set("lw", q[3])
                            .set("c1", q[4]).set("st", q[4]).set("v", Math.round(q[5])).set("oi", Math.round(q[6]));
                }
            }
        }
    }

    /** Daily bars, oldest first, ending with today's from the quote; week and month gather them. */
    List<double[]> daily(StandInData.Quote quote, String type) {
        List<double[]> days = new ArrayList<>();
        Node history = history(quote.symbol);
        if (history != null) {
            for (Node d : history.children("day")) {
                long t = sessionStart(Integer.parseInt(d.get("ago")));
                days.add(bar(t, num(d, "o"), num(d, "h"), num(d, "l"), num(d, "c"), num(d, "v"), num(d, "oi")));
            }
        } else {
            settledDays(quote, days);
        }
        days.sort((a, b) -> Double.compare(a[0], b[0]));
        Double last = quote.values.get("last");
        if (last != null) {
            double open = quote.values.getOrDefault("open", last);
            days.add(bar(sessionStart(0), open, quote.values.getOrDefault("high", Math.max(open, last)),
                    quote.values.getOrDefault("low", Math.min(open, last)), last,
                    quote.values.getOrDefault("volume", 0.0), quote.values.getOrDefault("openInterest", 0.0)));
        }
        if (type.equals("week") || type.equals("month")) {
            int field = type.equals("week") ? Calendar.WEEK_OF_YEAR : Calendar.MONTH;
            List<double[]> gathered = new ArrayList<>();
            int key = Integer.MIN_VALUE;
            for (double[] d : days) {
                Calendar c = calendar((long) d[0] * 1000);
                int k = c.get(Calendar.YEAR) * 100 + c.get(field);
                if (k != key || gathered.isEmpty()) {
                    gathered.add(d.clone());
                    key = k;
                } else {
                    merge(gathered.get(gathered.size() - 1), d);
                }
            }
            return gathered;
        }
        return days;
    }

    /**
     * The past sessions of a contract with no price rows: each day of the data file's settlements
     * before today that settles it, from the settlement before it to its own, and the last session
     * closing at the quote's prior (the last day's settlement) when no settlement of that day is given;
     * each trades the quote's volume, the only one that the data file gives the contract.
     */
    private void settledDays(StandInData.Quote quote, List<double[]> days) {
        Node settlements = data.block("settlements");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        double close = Double.NaN;
        double volume = quote.values.getOrDefault("volume", 0.0);
        for (Node d : settlements == null ? new ArrayList<Node>() : settlements.children("day")) {
            for (Node settle : d.children("settle")) {
                long t;
                try {
                    t = format.parse(d.get("date", "")).getTime() / 1000;
                } catch (java.text.ParseException e) {
                    continue;
                }
                if (quote.symbol.equals(settle.get("symbol")) && t < sessionStart(0)) {
                    double c = num(settle, "price");
                    double o = Double.isNaN(close) ? c : close;
                    days.add(bar(t, o, Math.max(o, c), Math.min(o, c), c, volume, 0));
                    close = c;
                }
            }
        }
        Double prior = quote.values.get("prior");
        if (prior != null && (days.isEmpty() || days.get(days.size() - 1)[0] < sessionStart(1))) {
            double o = Double.isNaN(close) ? prior : close;
            days.add(bar(sessionStart(1), o, Math.max(o, prior), Math.min(o, prior), prior, volume, 0));
        }
    }

    /**
     * The past sessions' and today's minute bars gathered into bars of step seconds; the last one
     * closes at the quote's last.
     */
    private List<double[]> intraday(StandInData.Quote quote, long step) {
        long now = serverMillis(System.currentTimeMillis()) / 1000;
        List<double[]> minutes = new ArrayList<>();
        for (double[] day : daily(quote, "day")) {
            if (day[0] < sessionStart(0)) {
                sessionMinutes(quote, day, minutes);
            }
        }
        Node history = history(quote.symbol);
        if (history != null) {
            for (Node m : history.children("minute")) {
                long t = (now / 60 - Integer.parseInt(m.get("ago"))) * 60;
                minutes.add(bar(t, num(m, "o"), num(m, "h"), num(m, "l"), num(m, "c"), num(m, "v"), 0));
            }
        }
        minutes.sort((a, b) -> Double.compare(a[0], b[0]));
        Double last = quote.values.get("last");
        if (last != null) {
            double open = minutes.isEmpty() ? quote.values.getOrDefault("open", last) : minutes.get(minutes.size() - 1)[4];
            minutes.add(bar(now / 60 * 60, open, Math.max(open, last), Math.min(open, last), last,
                    quote.values.getOrDefault("lastSize", 0.0), 0));
        }
        List<double[]> bars = new ArrayList<>();
        step = Math.max(step, 60);
        for (double[] m : minutes) {
            long t = (long) m[0] / step * step;
            double[] current = bars.isEmpty() ? null : bars.get(bars.size() - 1);
            if (current != null && (long) current[0] == t) {
                merge(current, m);
            } else {
                double[] b = m.clone();
                b[0] = t;
                bars.add(b);
            }
        }
        return bars;
    }

    /**
     * The minute bars of a past session from its daily bar: the price goes from the open to the
     * low and the high (the high first on a day that closes lower) and on to the close, each a
     * third of the session, and the day's volume is spread over its minutes, more near the open
     * and the close, as a session trades.
     */
    private void sessionMinutes(StandInData.Quote quote, double[] day, List<double[]> minutes) {
        List<Long> times = sessionTimes(quote, (long) day[0]);
        int n = times.size();
        double ticks = Math.round(1 / Double.parseDouble(quote.contract.get("tickSize", "0.01")));  // a point's ticks
        double[] path = day[4] < day[1] ? new double[] {day[1], day[2], day[3], day[4]} : new double[] {day[1], day[3], day[2], day[4]};
        double total = 0;
        for (int i = 0; i < n; i++) {
            total += weight(i, n);
        }
        double weights = 0;
        double open = day[1];
        for (int i = 0; i < n; i++) {
            double x = 3.0 * (i + 1) / n;
            int leg = Math.min((int) x, 2);
            double close = Math.round((path[leg] + (path[leg + 1] - path[leg]) * (x - leg)) * ticks) / ticks;
            double volume = Math.round(day[5] * (weights + weight(i, n)) / total) - Math.round(day[5] * weights / total);
            weights += weight(i, n);
            minutes.add(bar(times.get(i), open, Math.max(open, close), Math.min(open, close), close, volume, 0));
            open = close;
        }
    }

    private static double weight(int minute, int minutes) {
        double x = (minute + 0.5) / minutes * 2 - 1;
        return 1 + 3 * x * x;
    }

    /**
     * The server seconds of the minutes that the contract's session trades on the day of a daily bar
     * (its start, in server seconds): from the open, on the day before when the session opens in the
     * evening, to the close, less a suspension. None when the data file names no session.
     */
    private List<Long> sessionTimes(StandInData.Quote quote, long dayStart) {
        List<Long> times = new ArrayList<>();
        Node trading = data.block("trading");
        for (Node session : trading == null ? new ArrayList<Node>() : trading.children("session")) {
            if (!session.get("id", "").equals(quote.contract.get("hours"))) {
                continue;
            }
            ZoneId zone = ZoneId.of(session.get("zone", serverZone.getID()));
            LocalTime open = LocalTime.parse(session.get("open"));
            LocalTime close = LocalTime.parse(session.get("close"));
            LocalTime suspend = LocalTime.parse(session.get("suspend", "00:00"));
            LocalTime resume = LocalTime.parse(session.get("resume", "00:00"));
            LocalDate date = LocalDate.ofEpochDay(Math.floorDiv(dayStart, DAY / 1000));
            ZonedDateTime end = ZonedDateTime.of(date, close, zone);
            for (ZonedDateTime m = ZonedDateTime.of(open.isBefore(close) ? date : date.minusDays(1), open, zone);
                    m.isBefore(end); m = m.plusMinutes(1)) {
                LocalTime t = m.toLocalTime();
                if (t.isBefore(suspend) || !t.isBefore(resume)) {
                    times.add(serverMillis(m.toInstant().toEpochMilli()) / 1000);
                }
            }
        }
        return times;
    }

    private static void merge(double[] into, double[] bar) {
        into[2] = Math.max(into[2], bar[2]);
        into[3] = Math.min(into[3], bar[3]);
        into[4] = bar[4];
        into[5] += bar[5];
        into[6] = bar[6];
    }

    /**
     * The bars in the command's range: from/to (server seconds), daysRange, sessionsRange or barsRange;
     * the sessions of intraday bars (a quote given) from the open of the first.
     */
    private List<double[]> range(List<double[]> bars, Node command, StandInData.Quote intraday) {
        long from = Long.MIN_VALUE;
        long to = Long.MAX_VALUE;
        int count = Integer.MAX_VALUE;
        if (command.get("from") != null) {
            from = Long.parseLong(command.get("from"));
            to = Long.parseLong(command.get("to", String.valueOf(Long.MAX_VALUE)));
        } else if (command.get("daysRange") != null) {
            from = sessionStart(0) - (Long.parseLong(command.get("daysRange")) - 1) * (DAY / 1000);
        } else if (command.get("barsRange") != null) {
            count = Integer.parseInt(command.get("barsRange"));
        } else if (command.get("sessionsRange") != null) {
            from = sessionStart(Integer.parseInt(command.get("sessionsRange")) - 1);
            List<Long> first = intraday == null ? new ArrayList<>() : sessionTimes(intraday, from);
            from = first.isEmpty() ? from : Math.min(from, first.get(0));
        }
        List<double[]> out = new ArrayList<>();
        for (double[] b : bars) {
            if (b[0] >= from && b[0] <= to) {
                out.add(b);
            }
        }
        return out.subList(Math.max(0, out.size() - count), out.size());
    }

    /** The daily bar that hist asks for: sessionsAgo, tradingDate, or the bars of from/to gathered. */
    private double[] session(List<double[]> days, Node command) {
        if (command.get("sessionsAgo") != null) {
            int index = days.size() - 1 - Integer.parseInt(command.get("sessionsAgo"));
            return index >= 0 && index < days.size() ? days.get(index) : null;
        }
        if (command.get("tradingDate") != null) {
            SimpleDateFormat given = new SimpleDateFormat("yyyy-M-d");
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            given.setTimeZone(TimeZone.getTimeZone("GMT"));
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String day;
            try {
                day = format.format(given.parse(command.get("tradingDate")));
            } catch (java.text.ParseException e) {
                return null;
            }
            for (double[] d : days) {
                if (format.format(new java.util.Date((long) d[0] * 1000)).equals(day)) {
                    return d;
                }
            }
            return null;
        }
        double[] gathered = null;
        for (double[] d : range(days, command, null)) {
            if (gathered == null) {
                gathered = d.clone();
            } else {
                merge(gathered, d);
            }
        }
        return gathered;
    }

    private Node history(String symbol) {
        for (Node h : data.history == null ? new ArrayList<Node>() : data.history.children("prices")) {
            if (symbol.equals(h.get("symbol"))) {
                return h;
            }
        }
        return null;
    }

    private static double num(Node n, String attribute) {
        return Double.parseDouble(n.get(attribute, "0"));
    }

    private long serverMillis(long gmtMillis) {
        return gmtMillis + serverZone.getOffset(gmtMillis);
    }

    /** A calendar on server time, in which server seconds read as GMT. */
    private static Calendar calendar(long serverMillis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(serverMillis);
        return c;
    }

    /** Server seconds of the start of the session (a weekday) that many sessions before today's. */
    private long sessionStart(int ago) {
        Calendar c = calendar(serverMillis(System.currentTimeMillis()) / DAY * DAY);
        for (int i = 0; i < ago; ) {
            c.add(Calendar.DAY_OF_MONTH, -1);
            int day = c.get(Calendar.DAY_OF_WEEK);
            if (day != Calendar.SATURDAY && day != Calendar.SUNDAY) {
                i++;
            }
        }
        return c.getTimeInMillis() / 1000;
    }
}
