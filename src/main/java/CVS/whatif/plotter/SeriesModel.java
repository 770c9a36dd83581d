/*
 * Holds the chart's series as two index-aligned lists, the descriptors and the InterpolatedCurve
 * built from each, plus a separate cursor curve derived from the first series. Incoming
 * descriptors are projected to the current axes (domain output measure, range input variable)
 * through the SeriesFactory before they are stored or looked up. Bulk setters rebuild every curve
 * in two passes and release the old ones, and each mutation ends with updateCursorEntry. State
 * changes and the list getters are synchronized on the model.
 */
package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

class SeriesModel extends LifecycleObject {
    private SeriesFactory projector;
    /**
     * Horizontal input variable and vertical output measure; setAxes changes them and reprojects
     * every series.
     */
    private InputVariable range;
    private OutputMeasure domain;
    private StyleLevel style;
    /**
     * descriptors.get(i) and entries.get(i) describe the same series; every mutation changes both
     * lists at the same index.
     */
    private ObjectList descriptors;
    private ObjectList entries;
    /**
     * Curve for the cursor, built from the first series; null whenever there are no entries.
     */
    private InterpolatedCurve cursorEntry;
    /**
     * Shared by every curve built here and cleared on release.
     */
    private ValueFunction painter;

    public SeriesModel(final SeriesFactory dataSelection, final OutputMeasure paramType,
                       final InputVariable valueType, final ValueFunction chartKey, final StyleLevel style) {
        this.projector = dataSelection;
        this.range = valueType;
        this.domain = paramType;
        this.painter = chartKey;
        this.style = style;

        // create lists for data descriptors and series entries
        descriptors = new ObjectList(3);
        entries = new ObjectList(3);
        cursorEntry = null;
    }

    @Override
    public synchronized void release() {
        // An already released model returns at once; otherwise the cursor and every curve are
        // released before the lists that held them.
        if (isReleased2()) return;
        // release entries and lists
        if (cursorEntry != null) {
            cursorEntry.release();
            cursorEntry = null;
        }
        for (InterpolatedCurve entry : (Iterable<InterpolatedCurve>) entries) entry.release();
        entries.release();
        descriptors.release();
        painter = null;
        super.release();
    }

    /**
     * These two getters are not synchronized, unlike the list getters.
     */
    public InputVariable getRange() { return range; }

    public OutputMeasure getDomain() { return domain; }

    public synchronized ObjectListView getEntryValues() { return entries.getView(); }

    public synchronized InterpolatedCurve getCursorEntry() { return cursorEntry; }

    public synchronized ObjectListView getDescriptorValues() { return descriptors.getView(); }

    // project the descriptor onto the current axes if its value types differ
    private ChartSeries normalize(final ChartSeries descriptor) {
        final DataDescriptor model = descriptor.getModel();
        // Types are compared by identity; a descriptor already on the current axes is returned
        // unchanged, and any other is converted via project.
        return ((model.getOutputType() != domain) || (model.getInputType() != range))
                ? project(descriptor, domain, range)
                : descriptor;
    }

    // convert series to series descriptor with specified output and input values
    private ChartSeries project(final ChartSeries descriptor, final OutputMeasure paramType, final InputVariable valueType) {
        return projector.withValueTypes(descriptor, paramType, valueType);
    }

    // convert existing series descriptor to another series with specified parameters
    private ChartSeries transformBounds(final ChartSeries series, final PayoffInputs range) {
        return projector.withParameters(series, range);
    }

    // convert existing series descriptor to another series with specified leg specification
    private ChartSeries transformScaling(final ChartSeries series, final LegSpec specification) {
        return projector.withStyle(series, specification);
    }

    public synchronized void addDescriptor(ChartSeries descriptor) {
        descriptor = normalize(descriptor);
        // The curve uses the current painter and style, and the series goes at the end, so it
        // becomes the cursor source only when the list was empty.
        final InterpolatedCurve entry = new InterpolatedCurve(descriptor, painter, style);
        entries.add(entry);
        descriptors.add(descriptor);
        updateCursorEntry();
    }

    public synchronized void removeDescriptor(ChartSeries descriptor) {
        // The descriptor is looked up in its projected form; one the model does not hold is
        // ignored.
        descriptor = normalize(descriptor);
        final int index = descriptors.indexOfEqual(descriptor);
        if (index < 0) return;

        // remove and release entry
        final InterpolatedCurve entry = (InterpolatedCurve) entries.get(index);
        // Both lists drop the same index; the curve is released only after it is out of the list.
        entries.removeRange(index, 1);
        descriptors.removeRange(index, 1);
        entry.release();
        updateCursorEntry();
    }

    public synchronized void replaceDescriptor(ChartSeries currentDescriptor, ChartSeries newDescriptor) {
        currentDescriptor = normalize(currentDescriptor);
        newDescriptor = normalize(newDescriptor);
        // If currentDescriptor is not held, the call acts like addDescriptor with newDescriptor.
        final int index = descriptors.indexOfEqual(currentDescriptor);
        if (index >= 0) {
            final DataDescriptor curveDescr = currentDescriptor.getModel();
            final DataDescriptor newDataDescr = newDescriptor.getModel();

            // replace entry
            final InterpolatedCurve currentEntry = (InterpolatedCurve) entries.get(index);
            // With equal data descriptors the existing curve data goes into the new entry instead
            // of being rebuilt with painter and style.
            InterpolatedCurve entry = (curveDescr.equals(newDataDescr))
                    ? new InterpolatedCurve(newDescriptor, currentEntry.getCurve())
                    : new InterpolatedCurve(newDescriptor, painter, style);
            entries.set(entry, index);
            descriptors.set(newDescriptor, index);
            currentEntry.release();
        } else {
            final InterpolatedCurve entry = new InterpolatedCurve(newDescriptor, painter, style);
            entries.add(entry);
            descriptors.add(newDescriptor);
        }
        updateCursorEntry();
    }

    public synchronized void setAxes(final OutputMeasure paramType, final InputVariable valueType) {
        // Identity check on both types: setting the current axes again does nothing.
        if ((range == valueType) && (domain == paramType)) return;
        range = valueType;
        domain = paramType;

        // transform series
        final ObjectList newDescriptors = new ObjectList(descriptors.size());
        for (final ChartSeries descriptor : (Iterable<ChartSeries>) descriptors) {
            final ChartSeries newDescriptor = project(descriptor, paramType, valueType);
            newDescriptors.add(newDescriptor);
        }
        for (int i = 0; i < newDescriptors.size(); i++) {
            final ChartSeries newDescriptor = (ChartSeries) newDescriptors.get(i);
            final InterpolatedCurve currentEntry = (InterpolatedCurve) entries.get(i);
            final InterpolatedCurve newEntry = new InterpolatedCurve(newDescriptor, painter, style);
            entries.set(newEntry, i);
            descriptors.set(newDescriptor, i);
            // The old curve is released only after its slot holds the new one.
            currentEntry.release();
        }
        newDescriptors.release();
        // Unlike the other bulk setters the cursor is not reset here; updateCursorEntry rebuilds
        // it only if sameDescriptor finds the new first series differs, for example in input or
        // output type.
        updateCursorEntry();
    }

    /**
     * Same two-pass rebuild as setAxes, with the payoff inputs applied to each series; the cursor
     * is then dropped and rebuilt from the new first series even where sameDescriptor would match.
     */
    public synchronized void setBounds(final PayoffInputs range) {
        // transform series
        final ObjectList newDescriptors = new ObjectList(descriptors.size());
        for (final ChartSeries descriptor : (Iterable<ChartSeries>) descriptors) {
            final ChartSeries newDescriptor = transformBounds(descriptor, range);
            newDescriptors.add(newDescriptor);
        }
        for (int i = 0; i < newDescriptors.size(); i++) {
            final ChartSeries newDescriptor = (ChartSeries) newDescriptors.get(i);
            final InterpolatedCurve currentEntry = (InterpolatedCurve) entries.get(i);
            final InterpolatedCurve newEntry = new InterpolatedCurve(newDescriptor, painter, style);
            entries.set(newEntry, i);
            descriptors.set(newDescriptor, i);
            currentEntry.release();
        }
        newDescriptors.release();
        if (cursorEntry != null) {
            cursorEntry.release();
            cursorEntry = null;
        }
        updateCursorEntry();
    }

    /**
     * Same as setBounds, but each series gets the leg specification.
     */
    public synchronized void setScaling(final LegSpec specification) {
        // transform series
        final ObjectList newDescriptors = new ObjectList(descriptors.size());
        for (final ChartSeries descriptor : (Iterable<ChartSeries>) descriptors) {
            final ChartSeries newDescriptor = transformScaling(descriptor, specification);
            newDescriptors.add(newDescriptor);
        }
        for (int i = 0; i < newDescriptors.size(); i++) {
            final ChartSeries newDescriptor = (ChartSeries) newDescriptors.get(i);
            final InterpolatedCurve currentEntry = (InterpolatedCurve) entries.get(i);
            final InterpolatedCurve newEntry = new InterpolatedCurve(newDescriptor, painter, style);
            entries.set(newEntry, i);
            descriptors.set(newDescriptor, i);
            currentEntry.release();
        }
        newDescriptors.release();
        if (cursorEntry != null) {
            cursorEntry.release();
            cursorEntry = null;
        }
        updateCursorEntry();
    }

    /**
     * Keeps every descriptor and rebuilds only its curve with the new style; the cursor is rebuilt
     * so it uses that style too.
     */
    public synchronized void setStyle(final StyleLevel style) {
        this.style = style;
        for (int i = 0; i < descriptors.size(); i++) {
            final ChartSeries currentDescriptor = (ChartSeries) descriptors.get(i);
            final InterpolatedCurve currentEntry = (InterpolatedCurve) entries.get(i);
            final InterpolatedCurve newEntry = new InterpolatedCurve(currentDescriptor, painter, style);
            entries.set(newEntry, i);
            descriptors.set(currentDescriptor, i);
            currentEntry.release();
        }
        if (cursorEntry != null) {
            cursorEntry.release();
            cursorEntry = null;
        }
        updateCursorEntry();
    }

    /**
     * Keeps the cursor in step with entry 0: none when empty, kept while sameDescriptor matches
     * the first series, otherwise released and rebuilt.
     */
    private void updateCursorEntry() {
        if (entries.size() == 0) {
            if (cursorEntry != null) {
                cursorEntry.release();
                cursorEntry = null;
            }
            return;
        }
        // get cursor descriptor from the first entry
        final ChartSeries firstDescriptor = ((InterpolatedCurve) entries.first()).getSeries();
        if (cursorEntry != null) {
            final ChartSeries cursorDescriptor = cursorEntry.getSeries();
            if (!sameDescriptor(firstDescriptor, cursorDescriptor)) {
                cursorEntry.release();
                cursorEntry = null;
            }
        }
        // update cursor entry
        if (cursorEntry == null) {
            final java.awt.Color cursorType = firstDescriptor.getStyle().getColor();
            // Built by the factory from the first series with that series' color and its getRoi
            // and getParam values.
            final ChartSeries cursorDescriptor = projector.withGeometry(firstDescriptor, cursorType, 0,
                    firstDescriptor.getModel().getRoi(), firstDescriptor.getModel().getParam());
            cursorEntry = new InterpolatedCurve(cursorDescriptor, painter, style);
        }
    }

    /**
     * Check whether two series descriptors represent the same dataset
     */
    private boolean sameDescriptor(ChartSeries series1, ChartSeries series2) {

        // The same reference is a match and a single null is not; otherwise option uses equals,
        // types and model identity, and doubles use Double.compare, so NaN matches NaN but 0.0 and
        // -0.0 differ.
        if (series1 == series2) return true;
        if ((series1 == null) || (series2 == null)) return false;

        final DataDescriptor dataModel1 = series1.getModel();
        final DataDescriptor dataModel2 = series2.getModel();

        boolean flag = false;
        try {
            flag = (dataModel1.getOption().equals(dataModel2.getOption())) &&
                    (dataModel1.getInputType() == dataModel2.getInputType()) &&
                    (dataModel1.getOutputType() == dataModel2.getOutputType()) &&
                    (Double.compare(dataModel1.getRoi(), dataModel2.getRoi()) == 0) &&
                    (dataModel1.getModel() == dataModel2.getModel()) &&
                    (dataModel1.getParamType() == dataModel2.getParamType()) &&
                    (Double.compare(dataModel1.getParam(), dataModel2.getParam()) == 0);
        } catch (final Throwable e) {
            // Any Throwable from the comparison, such as a null option on the first series, is
            // reported and counts as a mismatch, so the cursor gets rebuilt.
            ErrorReporter.report(e, getClass(), "WI - verify if data descriptor equals another");
        }
        return flag;
    }
}
