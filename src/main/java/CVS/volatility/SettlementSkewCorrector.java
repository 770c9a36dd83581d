/*
 * Corrects skew in the settlement volatilities of a list of quotes and writes the results back
 * through each quote's setVolatility. correctSkew wraps each quote in a SkewPoint. fillUpperGaps
 * on the original slot and fillLowerGaps on the corrected slot then flag settlements that stray
 * from a line through the two previous points, keeping what they find as working values and index
 * segments. mergeSegments copies one slot's values or the other's into the settlements, segment by
 * segment, then calls smoothSegments, which shifts runs standing apart from their neighbours.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/**
 * Corrects volatility settlement skew.
 */

class SettlementSkewCorrector extends LifecycleObject {

    /**
     * Slot over each point's originalVol, used by the upper-slope pass and as mergeSegments' first
     * slot; correctSkew also reads forwards through it.
     */
    private OriginalSlot originalSlot;
    /**
     * Slot over correctedVol, used by the lower-slope pass, as mergeSegments' second slot and by
     * every smoothing pass.
     */
    private CorrectedSlot correctedSlot;

    public SettlementSkewCorrector() {
        super();
        originalSlot = new OriginalSlot(this);
        correctedSlot = new CorrectedSlot(this);
    }

    @Override
    public void release() {
        // When isReleased2 returns true the call returns before the base release runs.
        if (isReleased2())
            return;

        super.release();
    }

    /**
     * Method that detects and corrects settlement skew.
     * @param points Collection of the volatility points to correct.
     */

    public void correctSkew(ObjectListView points) {
        // Any failure is reported with the text below and not rethrown, so the caller gets no
        // exception.
        try {
            // Tolerance factor for the line tests of both gap passes; the smoothing passes later
            // use their own thresholds of 1.0 and 0.10.
            double smooth = 0.01;
            // range ends as the smallest distance from the first forward to any later one, and
            // stays NaN with fewer than two points. Example: forwards 100, 102.5 and 105 give 2.5.
            double range = Double.NaN;
            double seedF = Double.NaN;

            // Each SkewPoint starts with both working values NaN and refers to the caller's quote,
            // so settlement writes reach the caller's objects.
            ObjectList work = new ObjectList(points.size());
            for (int i = 0; i < points.size(); ++i) {
                VolatilityPoint vol = (VolatilityPoint)points.get(i);
                SkewPoint item = new SkewPoint(this);
                item.quote = vol;
                work.add(item);

                if (Double.isNaN(seedF)) {
                    seedF = originalSlot.getForward(item);
                }
                else {
                    double fdv = Math.abs(originalSlot.getForward(item) - seedF);
                    if (Double.isNaN(range))
                        range = fdv;
                    else
                        range = Math.min(range, fdv);
                }
            }

            // segmentsA gets the corrected slot's lower-slope segments and segmentsC the original
            // slot's upper-slope ones; mergeSegments takes them in swapped parameter order.
            ObjectList segmentsA = new ObjectList();
            ObjectList segmentsC = new ObjectList();

            // For the original volatilities we fill gaps
            // on the upper slope of the curve.
            // For the corrected volatilities we fill gaps
            // on the lower slope of the curve.

            fillUpperGaps(work.getView(), originalSlot, smooth, range, segmentsC);
            // Both gap passes set only working values, each in its own slot, so their order does
            // not matter; settlements change only inside mergeSegments.
            fillLowerGaps(work.getView(), correctedSlot, smooth, range, segmentsA);

            // Smooth remaining gaps if any and merge the upper and lower
            // slopes of the curve.

            mergeSegments(work.getView(), originalSlot, correctedSlot, segmentsC.getView(), segmentsA.getView());

            // Clean up

            work.release();

            segmentsA.release();
            segmentsC.release();
        } catch (Throwable exception) {
            ErrorReporter.report(exception, getClass(),"Volatilities - correct the settlements skew");
        }
    }

    /**
     * Method merges corrected volatilities of the upper and lower slopes of the curve.
     * @param points Collection of the volatility points.
     * @param slot Volatility slot to work with.
     * @param correctedSlot Volatility slot which keep settlement skew correction results.
     * @param segmentsA Segments of the settlement skew on the upper slope of the curve.
     * @param segmentsC Segments of the settlement skew on the lower slope of the curve.
     */
    

    private void mergeSegments(ObjectListView points, VolatilitySlot slot, VolatilitySlot correctedSlot,
    ObjectListView segmentsA, ObjectListView segmentsC) {
        try {

            // Split off the overlap of the two segments

            int icA = 0;
            int icC = 0;

            // Pairs the two lists by index. segmentsA entries run from a high start down to a low
            // end, and segmentsC entries from a low start up to a high end. Pairs are handled
            // until the first whose C range reaches A's low end.
            while (icA < segmentsA.size() && icC < segmentsC.size()) {
                Segment2 resultA = (Segment2)segmentsA.get(icA);
                Segment2 resultC = (Segment2)segmentsC.get(icC);
                Segment2 resultM = null;

                // Overlap case. Example: A from 10 down to 4 and C from 2 up to 8 give M = 4..8
                // and trim C to 2..4 and A to 10..8; each side writes its own part and the vote
                // below settles M.
                if (resultC.end >= resultA.end) {
                    resultM = new Segment2(this);

                    resultM.start = Math.max(resultA.end, resultC.start);
                    resultM.end = Math.min(resultA.start, resultC.end);

                    resultC.end = resultM.start;
                    resultA.end = resultM.end;
                }

                // Writes the corrected slot's non-NaN working values into the settlements across
                // C; a C range of one index or less is skipped.
                if (resultC.start < resultC.end) {
                    for (int ic = resultC.start; ic <= resultC.end; ++ic) {
                        SkewPoint item = (SkewPoint)points.get(ic);
                        double v = correctedSlot.getValue(item);

                        if (!Double.isNaN(v))
                            correctedSlot.setSettlement(item, v);
                    }
                }

                // Writes the first slot's non-NaN values from A's low end up to its start; this
                // runs after the C copy, so a shared index keeps A's value.
                if (resultA.end < resultA.start) {
                    for (int ia = resultA.end; ia <= resultA.start; ++ia) {
                        SkewPoint item = (SkewPoint)points.get(ia);
                        double v = slot.getValue(item);

                        if (!Double.isNaN(v))
                            slot.setSettlement(item, v);
                    }
                }

                if (resultM == null) {
                    icA ++;
                    icC ++;
                    continue;
                }

                if (resultM.start < resultM.end) {

                    // If we have a big segment

                    int correctsSettlementsA = 0;
                    int correctsSettlementsC = 0;

                    // Counts the points in M whose settlement exactly equals each slot's working
                    // value; M's end indices may already hold a value from the copies above and
                    // then count for that side.
                    for (int ic = resultM.start; ic <= resultM.end; ++ic) {
                        SkewPoint item = (SkewPoint)points.get(ic);
                        double s = correctedSlot.getSettlement(item);

                        if (!Double.isNaN(s)) {
                            double v = correctedSlot.getValue(item);

                            if (!Double.isNaN(v) && Double.compare(s, v) == 0)
                                correctsSettlementsC ++;

                            v = slot.getValue(item);

                            if (!Double.isNaN(v) && Double.compare(s, v) == 0)
                                correctsSettlementsA ++;
                        }
                    }

                    // Ties go to the corrected slot: two matches each, for example, write
                    // corrected values across all of M.
                    if (correctsSettlementsA > correctsSettlementsC) {

                        // If corrector A offers more matches

                        for (int ic = resultM.start; ic <= resultM.end; ++ic) {
                            SkewPoint item = (SkewPoint)points.get(ic);
                            double v = slot.getValue(item);

                            if (!Double.isNaN(v))
                                slot.setSettlement(item, v);
                        }
                    } else {

                        // Otherwise, use corrector C

                        for (int ic = resultM.start; ic <= resultM.end; ++ic) {
                            SkewPoint item = (SkewPoint)points.get(ic);
                            double v = correctedSlot.getValue(item);

                            if (!Double.isNaN(v))
                                correctedSlot.setSettlement(item, v);
                        }
                    }
                }

                // Stops after the first overlapping pair, so later pairs in either list are
                // neither copied nor voted on.
                break;
            }

            // Smooth remaining segments

            ObjectList segments = new ObjectList();

            // The 1.0 pass runs before the 0.10 pass, so larger jumps are evened out before finer
            // ones; segments is scratch space that findSegments refills.
            smoothSegments(segments, points, correctedSlot, 1.0);
            smoothSegments(segments, points, correctedSlot, 0.10);

            // Cleanup

            segments.release();
        } catch (Throwable exception) {
            ErrorReporter.report(exception, getClass(),"Volatilities - merge corrected settlement volatilities");
        }
    }

    // Works on the corrected slot field; the slot argument is not used.
    private boolean smoothSegments(ObjectList segments, ObjectListView points, VolatilitySlot slot, double smooth) {
    // Alternates findSegments with correctHigherSegments until a pass shifts nothing, then does
    // the same with correctLowerSegments; the list is rebuilt after each shift because moving
    // settlements moves the jumps. Returns true if any pass shifted settlements.
    boolean corrections = false;

    findSegments(segments, points, correctedSlot, smooth);

    boolean _correctedA = true;

    while (_correctedA) {
        _correctedA = correctHigherSegments(points, segments.getView(), correctedSlot, smooth);

        if (_correctedA) {
            findSegments(segments, points, correctedSlot, smooth);
            corrections = true;
        }
    }

    boolean _correctedD = true;

        while (_correctedD) {
            findSegments(segments, points, correctedSlot, smooth);
            _correctedD = correctLowerSegments(points, segments.getView(), correctedSlot, smooth);

            if (_correctedD) {
                findSegments(segments, points, correctedSlot, smooth);
                corrections = true;
            }
        }

        return corrections;
    }

    /**
     * Finds the first segment whose start is at least smooth above the end of the segment before
     * it, then, from there on, the first segment whose end is at least smooth above the next
     * start. All settlements between the two are lowered by the smaller jump. Returns true only
     * when that shift is made.
     */
    private boolean correctHigherSegments(ObjectListView points, ObjectListView segments, VolatilitySlot slot, double smooth) {
        boolean result = false;

        try {
            traceStep("Correct Higher Segments V2, smooth=" + smooth, segments, points, slot);

            int low = -1;
            double fdX = Double.NaN;
            Segment2 src = null;

            Segment2 prev = (Segment2) segments.first();

            // The search starts at the second segment and stops before the last, so with fewer
            // than three segments nothing is shifted.
            for (int i = 1; i < segments.size() - 1; ++i) {
                Segment2 resultM = (Segment2) segments.get(i);

                double a = slot.getSettlement((SkewPoint) points.get(resultM.start));
                double b = slot.getSettlement((SkewPoint) points.get(prev.end));

                if (Double.compare(a, b) > 0 && Double.compare(a - b, smooth) >= 0) {
                    src = resultM;
                    low = i;
                    fdX = a - b;
                    break;
                }

                prev = resultM;
            }

            // Nothing to do

            if (src == null)
                return result;

            double fdY = Double.NaN;
            Segment2 dest = null;

            Segment2 resultM = src;

            // dest is the segment just before the first drop of at least smooth; it may be src
            // itself, and it is never the last segment, since each check needs a following one.
            for (int i = low + 1; i < segments.size(); ++i) {
                Segment2 resultA = (Segment2) segments.get(i);

                double a = slot.getSettlement((SkewPoint) points.get(resultM.end));
                double b = slot.getSettlement((SkewPoint) points.get(resultA.start));

                if (Double.compare(a, b) > 0 && Double.compare(a - b, smooth) >= 0) {
                    dest = resultM;
                    fdY = a - b;
                    break;
                }

                resultM = resultA;
            }

            // Nothing to do

            if (dest == null)
                return result;

            // Merge

            double fnDfdY = Math.min(fdX, fdY);

            // Example with smooth 0.01: a block rising 0.05 above its left neighbour and falling
            // 0.04 into its right one is lowered by 0.04, closing the right step and leaving 0.01
            // on the left.
            for (int ia = src.start; ia <= dest.end; ++ia) {
                SkewPoint startP = (SkewPoint) points.get(ia);
                slot.setSettlement(startP, slot.getSettlement(startP) - fnDfdY);
            }
        } catch (Throwable exception) {
            ErrorReporter.report(exception, getClass(), "Volatilities - correct higher segments V2");

            return result; // FALSE
        }

        return true;
    }

    /**
     * Mirror of correctHigherSegments for a sunken block: it finds a drop of at least smooth into
     * a segment, then the first rise of at least smooth out of one, and raises everything between
     * by the smaller gap.
     */
    private boolean correctLowerSegments(ObjectListView points, ObjectListView segments, VolatilitySlot slot, double smooth) {
        boolean result = false;

        try {
            traceStep("Correct Lower Segments V2, smooth=" + smooth, segments, points, slot);

            int low = -1;
            double fdX = Double.NaN;
            Segment2 src = null;

            Segment2 prev = (Segment2) segments.first();

            for (int i = 1; i < segments.size() - 1; ++i) {
                Segment2 resultM = (Segment2) segments.get(i);

                double a = slot.getSettlement((SkewPoint) points.get(resultM.start));
                double b = slot.getSettlement((SkewPoint) points.get(prev.end));

                if (Double.compare(a, b) < 0 && Double.compare(b - a, smooth) >= 0) {
                    src = resultM;
                    low = i;
                    fdX = b - a;
                    break;
                }

                prev = resultM;
            }

            if (src == null)
                return result;

            double fdY = Double.NaN;
            Segment2 dest = null;

            Segment2 resultM = src;

            for (int i = low + 1; i < segments.size(); ++i) {
                Segment2 resultA = (Segment2) segments.get(i);

                double a = slot.getSettlement((SkewPoint) points.get(resultM.end));
                double b = slot.getSettlement((SkewPoint) points.get(resultA.start));

                if (Double.compare(a, b) < 0 && Double.compare(b - a, smooth) >= 0) {
                    dest = resultM;
                    fdY = b - a;
                    break;
                }

                resultM = resultA;
            }

            if (dest == null)
                return result;

            double fnDfdY = Math.min(fdX, fdY);

            // Example: a drop of 0.03 into the block and a rise of 0.05 out of it raise every
            // settlement in the block by 0.03.
            for (int ia = src.start; ia <= dest.end; ++ia) {
                SkewPoint startP = (SkewPoint) points.get(ia);
                slot.setSettlement(startP, slot.getSettlement(startP) + fnDfdY);
            }
        } catch (Throwable exception) {
            ErrorReporter.report(exception, getClass(), "Volatilities - correct lower segments V2");

            return result; // FALSE
        }

        return true;
    }

    /**
     * Each pass scans from e down toward s, testing each valued point against the line through the
     * two valued points scanned just before it. It then clears and refills working values upward
     * from the lowest flagged index and records that stretch as a segment. Settlements are not
     * changed.
     */
    private void fillUpperGaps(ObjectListView points, VolatilitySlot slot, double smooth, double range, ObjectList segments) {
    int e = points.size() - 1;
    int s = 0;

    // e becomes the last index with a settlement and s the first; with none, e is -1 and no pass
    // runs.
    for (; e >= 0; --e) {
        double v = slot.getSettlement((SkewPoint)points.get(e));

        if (!Double.isNaN(v))
            break;
    }

    for (; s <= e; ++s) {
        double v = slot.getSettlement((SkewPoint)points.get(s));

        if (!Double.isNaN(v))
            break;
    }

    // Earlier segments are dropped; each pass adds one segment whose start is e and whose end is
    // where its clearing walk stopped.
    segments.clear();
    int maxRuns = 20;

    for (; e > s;) {
        int eA = -1;

        SkewPoint p0 = null;
        SkewPoint p1 = null;

        SkewPoint point = null;
        int tries = 0;

        for (int i = e; i >= s; --i) {
            point = (SkewPoint)points.get(i);
            double v = slot.getSettlement(point);

                if (!Double.isNaN(v))
                {
                    if (p0 == null)
                        p0 = point;
                    else if (p1 == null)
                        p1 = point;
                    else {
                        // A flag stores the line value as point's working value. The line test
                        // reads a working value before a settlement, so later tests extend the
                        // line from that value instead of from the outlying settlement.
                        if (isAboveLine(p0, p1, point, slot, smooth, range)) {
                            // eA keeps the lowest flagged index so far; tries counts flags in a
                            // row, resets on a pass, and ends the scan at 20.
                            eA = i;
                            if (++tries == maxRuns)
                               break;
                        }
                        else
                            tries = 0;

                        p0 = p1;
                        p1 = point;
                    }
                }
        }

        if (eA < 0)
            eA = s;

        // Walk from the break point clearing the values. Stop at a point
        // without a value unless at least 5 points with values follow it
        // without interruption.

        for (; eA <= e; ++eA) {
            point = (SkewPoint)points.get(eA);
            double v = slot.getSettlement(point);

            if (Double.isNaN(v))
                continue;

            // A point with no working value stops the walk unless the five points after it all
            // have values. Example: if the next three have values and the fourth has none, countA
            // is 3 and the walk stops.
            if (Double.isNaN(slot.getValue(point))) {
                int countA = 0;
                int maxA = 5;

                for (int ia = eA + 1; ia <= e; ++ia) {
                    if (Double.isNaN(slot.getValue((SkewPoint)points.get(ia))))
                        break;
                    if (++countA == maxA)
                        break;
                }

                if (countA < maxA)
                    break;
            }

            // Clears the working value, whether it is a line value from a flag or a settlement
            // copied in an earlier pass.
            slot.setValue(point, Double.NaN);
        }

        // From the stop point up to e, points that have a settlement but no working value take
        // their settlement; flagged points above the stop keep their line value.
        for (int i = eA; i <= e; ++i) {
            point = (SkewPoint)points.get(i);
            double s_i = slot.getSettlement(point);

            if (!Double.isNaN(s_i)) {
                if (Double.isNaN(slot.getValue(point)))
                    slot.setValue(point, s_i);
            }
        }

        Segment2 result = new Segment2(this);

        // start is the higher index; mergeSegments walks these from end up to start.
        result.start = e;
        result.end = eA;

        segments.add(result);

        if (e == eA)
            --e;
        else
            e = eA;
    }
}

    /**
     * Mirror of fillUpperGaps going upward: it scans from s with isBelowLine, clears and refills
     * downward from the highest flagged index, and records a segment from s up to where the walk
     * stopped.
     */
    private void fillLowerGaps(ObjectListView points, VolatilitySlot slot, double smooth, double range, ObjectList segments) {
        int s = 0;
        int e = points.size() - 1;

        for (; s <= e; ++s) {
            double v = slot.getSettlement((SkewPoint)points.get(s));

            if (!Double.isNaN(v))
                break;
        }

        for (; e >= s; --e) {
            double v = slot.getSettlement((SkewPoint) points.get(e));

            if (!Double.isNaN(v))
                break;
        }

        segments.clear();

        for (int maxRuns = 20; s < e;) {
            int eA = -1;

            SkewPoint p0 = null;
            SkewPoint p1 = null;

            SkewPoint point = null;
            int tries = 0;

            for (int i = s; i <= e; ++i) {
                point = (SkewPoint) points.get(i);
                double v = slot.getSettlement(point);

                if (!Double.isNaN(v)) {
                    if (p0 == null)
                        p0 = point;
                    else if (p1 == null)
                        p1 = point;
                    else {
                        // eA keeps the highest flagged index; the 20-in-a-row limit and the reset
                        // work as in the upper pass.
                        if (isBelowLine(p0, p1, point, slot, smooth, range)) {
                            eA = i;
                            if (++tries == maxRuns)
                                break;
                        } else
                            tries = 0;

                        p0 = p1;
                        p1 = point;
                    }
                }
            }

            if (eA < 0)
                eA = e;

            // Walk from the break point clearing the values. Stop at a point
            // without a value unless at least 5 points with values precede it
            // without interruption.

            for (; eA >= s; --eA) {
                point = (SkewPoint) points.get(eA);
                double v = slot.getSettlement(point);

                if (Double.isNaN(v))
                    continue;

                if (Double.isNaN(slot.getValue(point))) {
                    int countA = 0;
                    int maxA = 5;

                    for (int ia = eA - 1; ia >= s; --ia) {
                        if (Double.isNaN(slot.getValue((SkewPoint) points.get(ia))))
                            break;
                        if (++countA == maxA)
                            break;
                    }

                    if (countA < maxA)
                        break;
                }

                slot.setValue(point, Double.NaN);
            }

            for (int i = eA; i >= s; --i) {
                point = (SkewPoint) points.get(i);
                double s_i = slot.getSettlement(point);

                if (!Double.isNaN(s_i)) {
                    if (Double.isNaN(slot.getValue(point)))
                        slot.setValue(point, s_i);
                }
            }

            Segment2 result = new Segment2(this);

            // start is the lower index; mergeSegments walks these from start up to end.
            result.start = s;
            result.end = eA;

            segments.add(result);

            if (s == eA)
                ++s;
            else
                s = eA;
        }
    }

    /**
     * Method detects whether the third point deviates from the line, which is determined by the first
     * two points on the curve.
     * @param p1 First point on the curve.
     * @param p2 Second point on the curve.
     * @param p3 Third point, which is located one point further p1 and further then p2.
     * @param slot Volatility slot to work with.
     * @param smooth multiple  for the error minumum.
     * @param range Range to control the error value. The greater the range, the less the error.
     * @return True, if the settlement of the third point lies outside the tolerated band; the value
     * of the third point is then set to the line's value.
     */

    private boolean isAboveLine(SkewPoint p1, SkewPoint p2, SkewPoint p3, VolatilitySlot slot, double smooth, double range) {
        // x4 and x3 are p1's forward and level, and x0 and x1 are p2's; a level is the working
        // value, or the settlement if that is unset. x2 and x5 are p3's forward and settlement.
        try {
            double x3 = slot.getValue(p1);

            if (Double.isNaN(x3))
                x3 = slot.getSettlement(p1);

            double x4 = slot.getForward(p1);

            double x1 = slot.getValue(p2);

            if (Double.isNaN(x1))
                x1 = slot.getSettlement(p2);

            double x0 = slot.getForward(p2);

            double x2 = slot.getForward(p3);

            double x5 = slot.getSettlement(p3);

            // f0 is the line through p1 and p2 read at p3's forward. Example: p1 (100, 0.20) and
            // p2 (102, 0.22), with p3 at 104, give f0 = 0.20 - (-4)(-0.02)/(-2) = 0.24.
            double f0 = x3 - (x4 - x2) * (x3 - x1) / (x4 - x0);
            // g0 is the distance from p2 to that extrapolated point; g1 is a tolerance that grows
            // with smooth and the forward step and shrinks as range grows.
            double g0 = Math.sqrt((x0 - x2) * (x0 - x2) + (x1 - f0) * (x1 - f0));

            double g1 = smooth * (x0 - x2) / range;
            double r = Math.sqrt(g1 * g1 + g0 * g0);
            double fn_r = r;
            double fn_p_div_g = (x0 - x2) / g0;
            double fn_s_div_g = (x1 - f0) / g0;
            double fn_p_div_r = g1 / r;
            double fn_s_div_r = g0 / r;
            // (y, z) and (h, u) lie at distance r from p2, with the extrapolation direction turned
            // either way by the angle whose tangent is g1/g0; s and d are the lines from p2
            // through them, read at p3's forward.
            double z = x1 - fn_r * (fn_s_div_g * fn_s_div_r - fn_p_div_g * fn_p_div_r);
            double y = x0 - fn_r * (fn_p_div_g * fn_s_div_r + fn_s_div_g * fn_p_div_r);
            double h = x0 - r * (fn_p_div_g * fn_s_div_r - fn_s_div_g * fn_p_div_r);
            double u = x1 - r * (fn_s_div_g * fn_s_div_r + fn_p_div_g * fn_p_div_r);
            double s = z + (x2 - y) * (x1 - z) / (x0 - y);
            double d = x1 - ((x0 - x2) * (x1 - u)) / (x0 - h);
            double m = Math.min(s, d);
            double M = Math.max(s, d);

            // Set value to indicate an error
            // Only if the settlement value is outside
            // the range. Otherwise do nothing.

            if (Double.compare(x5, m) >= 0 && Double.compare(x5, M) <= 0)
                return false;
            else {
                slot.setValue(p3, f0);
                return true;
            }
        }
        catch (Throwable exception) {
            return false;
        }
    }

    /**
     * Method detects whether the third point deviates from the line, which is determined by the first
     * two points on the curve.
     * @param p1 First point on the curve.
     * @param p2 Second point on the curve.
     * @param p3 Third point, which is located one point further p1 and further then p2.
     * @param slot Volatility slot to work with.
     * @param smooth multiple  for the error minumum.
     * @param range Range to control the error value. The greater the range, the less the error.
     * @return True, if the settlement of the third point lies outside the tolerated band; the value
     * of the third point is then set to the line's value.
     */
    private boolean isBelowLine(SkewPoint p1, SkewPoint p2, SkewPoint p3, VolatilitySlot slot, double smooth, double range) {
        try {
            double x3 = slot.getValue(p1);

            if (Double.isNaN(x3))
                x3 = slot.getSettlement(p1);

            double x4 = slot.getForward(p1);

            double x1 = slot.getValue(p2);

            if (Double.isNaN(x1))
                x1 = slot.getSettlement(p2);

            double x0 = slot.getForward(p2);

            double x2 = slot.getForward(p3);

            double x5 = slot.getSettlement(p3);

            // Same extrapolation with both differences negated; the flipped signs below only swap
            // which rotated line becomes s and which becomes d, so m, M and the outcome match
            // isAboveLine for the same points.
            double f0 = x3 + (x2 - x4) * (x1 - x3) / (x0 - x4);
            double g0 = Math.sqrt((x2 - x0) * (x2 - x0) + (x1 - f0) * (x1 - f0));

            double g1 = smooth * (x0 - x2) / range;
            double r = Math.sqrt(g1 * g1 + g0 * g0);

            double fn_r = r;
            double fn_p_div_g = (x2 - x0) / g0;
            double fn_s_div_g = (x1 - f0) / g0;
            double fn_p_div_r = g1 / r;
            double fn_s_div_r = g0 / r;

            double z = x1 - fn_r * (fn_s_div_g * fn_s_div_r - fn_p_div_g * fn_p_div_r);
            double y = x0 + fn_r * (fn_p_div_g * fn_s_div_r + fn_s_div_g * fn_p_div_r);
            double h = x0 + r * (fn_p_div_g * fn_s_div_r - fn_s_div_g * fn_p_div_r);
            double u = x1 - r * (fn_s_div_g * fn_s_div_r + fn_p_div_g * fn_p_div_r);

            double s = z + (x2 - y) * (x1 - z) / (x0 - y);
            double d = x1 - ((x0 - x2) * (x1 - u)) / (x0 - h);

            double m = Math.min(s, d);
            double M = Math.max(s, d);

            // Set value to indicate an error
            // Only if the settlement value is outside
            // the range. Otherwise do nothing.

            if (Double.compare(x5, m) >= 0 && Double.compare(x5, M) <= 0)
                return false;
            else {
                slot.setValue(p3, f0);
                return true;
            }
        }
        catch (Throwable exception) {
            return false;
        }
    }

    /**
     * Rebuilds the list as runs of valued settlements, skipping points without one, split wherever
     * consecutive values differ by at least smooth. Leading and trailing points that jump by at
     * least smooth are left out of the search, then the first run is stretched to index 0 and the
     * last to the final index. Example: 0.20, 0.205, 0.30, 0.305 with smooth 0.01 give runs 0..1
     * and 2..3.
     */
    private void findSegments(ObjectList segments, ObjectListView points, VolatilitySlot slot, double smooth) {
        segments.clear();

        // Set segment's start

        int iStart = -1;

        int i = -1;
        double vPrev = Double.NaN;

        for (int ii = 0; ii < points.size(); ++ii) {
            SkewPoint point = (SkewPoint)points.get(ii);
            double v = slot.getSettlement(point);

            if (!Double.isNaN(v)) {
                if (Double.isNaN(vPrev))
                 {
                    vPrev = v;
                    i = ii;
                }
                else {
                    if (Double.compare(Math.abs(v - vPrev), smooth) >= 0) {
                        vPrev = v;
                        i = ii;
                    } else {
                        // iStart is the earlier point of the first pair of valued neighbours that
                        // are closer than smooth.
                        iStart = i;
                        break;
                    }
                }
            }
        }

        if (iStart < 0)
            iStart = 0;

        // Set segment's end

        int iEnd = -1;

        i = -1;
        vPrev = Double.NaN;

        for (int ii = points.size() - 1; ii >= 0; --ii) {
            SkewPoint point = (SkewPoint)points.get(ii);
            double v = slot.getSettlement(point);

            if (!Double.isNaN(v)) {
                if (Double.isNaN(vPrev))
                {
                    vPrev = v;
                    i = ii;
                }
                else
                {
                    if (Double.compare(Math.abs(v - vPrev), smooth) >= 0) {
                        vPrev = v;
                        i = ii;
                    }
                    else {
                        iEnd = i;
                        break;
                    }
                }
            }
        }

        if (iEnd < 0)
            iEnd = points.size() - 1;

        int iTmp = -1;

        i = -1;
        vPrev = Double.NaN;

        for (int j = iStart; j <= iEnd; ++j) {
            SkewPoint point = (SkewPoint)points.get(j);
            double v = slot.getSettlement(point);

            if (!Double.isNaN(v)) {
                if (Double.isNaN(vPrev)) {
                    vPrev = v;

                    iTmp = j;
                    i = j;
                }
                else {
                    // A step of at least smooth closes the current run at the previous valued
                    // point iTmp and opens a new one at j.
                    if (Double.compare(Math.abs(v - vPrev), smooth) >= 0) {
                        Segment2 result = new Segment2(this);

                        result.start = i;
                        result.end = iTmp;

                        segments.add(result);

                        i = j;
                    }

                    vPrev = v;
                    iTmp = j;
                }
            }
        }

        if (i < 0)
            return;

        // Add the last segment, up to its last point with a settlement

        int iLast = -1;

        // The last run ends at the last valued point at or before iEnd; i is valued, so one is
        // always found.
        for (int j = iEnd; j >= i; --j) {
            SkewPoint point = (SkewPoint)points.get(j);
            double v = slot.getSettlement(point);

            if (!Double.isNaN(v)) {
                iLast = j;
                break;
            }
        }

        if (iLast >= i) {
            Segment2 result = new Segment2(this);

            result.start = i;
            result.end = iLast;

            segments.add(result);
        }

        ((Segment2)segments.first()).start = 0;
        ((Segment2)segments.last()).end = points.size() - 1;
    }

    // Hook for tracing correction steps; does nothing.
    private void traceStep(String message, ObjectListView segments, ObjectListView points, VolatilitySlot slot) {

    }
}
