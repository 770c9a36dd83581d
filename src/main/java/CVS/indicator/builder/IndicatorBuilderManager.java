/*
 * Holds one lazily created manager that keeps user and sample functions and indicators in a
 * registry, loads them from list files that name one XML file per entry, saves the user entries to
 * up to three destinations, and runs validation over them. The primary registry lists hold user
 * entries and the secondary lists hold samples; only loadAll fills the secondary lists. A rebuild
 * or a load clears the static descriptor cache and then calls onIndicatorsChanged on every
 * listener, while removing an indicator calls onEntryRemoved. Static helpers turn a user
 * function's name into a cached SeriesDescriptor2 or a PlotListener.
 */
package CVS.indicator.builder;

import CVS.quotes.ServiceLocator;
import CVS.quotes.FileAccess;
import CVS.CVSApplication;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import CVS.chart.AbstractIndicator;
import CVS.chart.PlotListener;
import CVS.chart.SeriesAccessor;
import CVS.chart.SeriesDescriptor2;
import CVS.formula.validation.Diagnostic;
import CVS.formula.validation.FormulaValidator;
import CVS.formula.validation.IndicatorOptions;
import CVS.formula.validation.Severity;
import CVS.ComponentsV2.listener.ProgressListener;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class IndicatorBuilderManager {
    private ObjectList listeners;
    /**
     * Indicators go into the Y lists and functions into the W lists, each read through primary,
     * secondary and all views.
     */
    private ItemRegistry registry;

    private IndicatorBuilderManager() {
        listeners = new ObjectList();
        registry = new ItemRegistry();
    }

    private static IndicatorBuilderManager instance = null;

    /**
     * Synchronized so threads racing on the first call share one instance; every later call
     * returns that same object.
     */
    public synchronized static IndicatorBuilderManager getInstance() {
        if (instance == null)
            instance = new IndicatorBuilderManager();
        return instance;
    }

    public ObjectListView getIndicators() {
        return registry.getPrimaryYView();
    }

    ObjectListView getSampleFunctions() {
        return registry.getSecondaryWView();
    }

    ObjectListView getFunctions() {
        return registry.getPrimaryWView();
    }

    ObjectListView getSampleIndicators() {
        return registry.getSecondaryYView();
    }

    public ObjectListView getAllIndicators() {
        return registry.getAllYView();
    }

    void addIndicator(Indicator indicator) {
        // New indicators join the primary list only; unlike removal, adding sends no listener
        // notification.
        registry.addPrimaryY(indicator);
    }

    void removeIndicator(Indicator indicator) {
        registry.removeY(indicator);
        // Listeners receive the name after the registry has already dropped the entry.
        notifyIndicatorRemoved(indicator.getName());
    }

    Indicator findIndicatorByName(String name) {
        return registry.findY(name);
    }

    Indicator findIndicatorByTitle(String name) {
        return registry.findSecondaryY(name);
    }

    Indicator findIndicatorById(String id) {
        return registry.findPrimaryY(id);
    }

    //functions
    void addFunction(IndicatorFormula formula) {
        registry.addPrimaryW(formula);
    }

    void removeFunction(IndicatorFormula formula) {
        registry.removeW(formula);
    }

    public IndicatorFormula getFunction(String indicatorName) {
        return registry.findW(indicatorName);
    }

    public IndicatorFormula getFunctionByTitle(String indicatorName) {
        return registry.findSecondaryW(indicatorName);
    }

    public IndicatorFormula findFunction(String name) {
        return registry.findPrimaryW(name);
    }

    //listeners
    public void addListener(BuilderListener entitlements) {
        listeners.add(entitlements);
    }

    public void removeListener(BuilderListener entitlement) {
        listeners.remove(entitlement);
    }

    /**
     * The cache is cleared before any listener runs, so a listener calling getSeriesByName gets an
     * adapter for the current formula rather than one cached before the rebuild.
     */
    private void notifyRebuild(ObjectListView newFunctions, ObjectListView newIndicators) {
        adapterCache.clear();
        // Each listener runs in its own try block, so an exception is reported and the remaining
        // listeners are still called.
        for (int i = 0; i < listeners.size(); i++) {
            BuilderListener entitlements = (BuilderListener) listeners.get(i);
            try {
                entitlements.onIndicatorsChanged(newFunctions, newIndicators);
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(), "Modules/Charts/IndicatorBuilder/CVSIndicatorBuilder - rebuild");
            }
        }
    }

    private void notifyIndicatorRemoved(String name) {
        for (int i = 0; i < listeners.size(); i++) {
            BuilderListener entitlements = (BuilderListener) listeners.get(i);
            try {
                entitlements.onEntryRemoved(name);
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(), "Modules/Charts/IndicatorBuilder/CVSIndicatorBuilder - removed");
            }
        }
    }

    /**
     * Writes every user function file, then functions_list.xml, then every user indicator file,
     * then indicators_list.xml; samples are never saved. Progress treats functions and indicators
     * as one sequence: with 3 functions and 2 indicators the third function reports 2/5 = 0.4 and
     * the first indicator 3/5 = 0.6, and 1.0 comes only after both list files. With no entries the
     * loops don't run and both list files are still saved with no children.
     */
    public void saveAll(FileAccess fileAccess, ProgressListener progressListener) {
        if (progressListener != null)
            progressListener.onStart();
        XmlNode xmlFunctions = new XmlNode("functions");
        int funCount, indCount;
        funCount = registry.getPrimaryWView().size();
        indCount = registry.getPrimaryYView().size();
        for (int i = 0; i < funCount; i++) {
            double progressCurrent = ((double) i) / (funCount + indCount);
            IndicatorFormula formula = (IndicatorFormula) registry.getPrimaryWView().get(i);
            String fileName = formula.getName().toLowerCase() + ".xml";
            if (progressListener != null) {
                progressListener.onProgress(progressCurrent, "Saving " + fileName);
            }
            //save function to file
            saveFile(fileName, ComputationXml.writeFunction(formula), fileAccess, false);
            //add to xml markers
            XmlNode node = new XmlNode("function");
            // The id holds the upper-cased name and the file attribute the lower-cased file name;
            // loadAll reads back only the file attribute, after unescaping it.
            node.setAttribute("id", DoubleStrings.escapePseudoAscii(formula.getName().toUpperCase()));
            node.setAttribute("file", DoubleStrings.escapePseudoAscii(formula.getName().toLowerCase() + ".xml"));
            xmlFunctions.addChild(node);
        }
        //save xml markers
        saveFile("functions_list.xml", xmlFunctions, fileAccess, false);

        XmlNode xmlIndicators = new XmlNode("indicators");
        for (int i = 0; i < indCount; i++) {
            double progressCurrent = ((double) (funCount + i)) / (funCount + indCount);
            Indicator indicator = (Indicator) registry.getPrimaryYView().get(i);
            String fileName = indicator.getName().toLowerCase() + ".xml";
            if (progressListener != null) {
                progressListener.onProgress(progressCurrent, "Saving " + fileName);
            }
            //save indicator to file
            saveFile(fileName, ComputationXml.writeIndicator(indicator), fileAccess, true);
            //add to xml markers
            XmlNode node = new XmlNode("indicator");
            node.setAttribute("id", DoubleStrings.escapePseudoAscii(indicator.getName().toUpperCase()));
            node.setAttribute("file", DoubleStrings.escapePseudoAscii(indicator.getName().toLowerCase() + ".xml"));
            xmlIndicators.addChild(node);
        }
        //save xml markers
        saveFile("indicators_list.xml", xmlIndicators, fileAccess, true);
        if (progressListener != null) {
            progressListener.onProgress(1.0, null);
            progressListener.onFinish();
        }
    }

    /**
     * One validator instance serves all three rebuild methods.
     */
    private FormulaValidator functionFileSaver = new FormulaValidator();

    /**
     * Validates a single function and returns its diagnostics; when the validator reports nothing,
     * one INFO message from the Charts resources is added, so the returned list always holds at
     * least one entry. Listeners then get this function's name and an empty indicator list.
     */
    public ObjectListView rebuildFunction(IndicatorFormula formula, ProgressListener progressListener) {
        ObjectList removedNamesRef = new ObjectList();
        ObjectList removedIndicatorsRef = new ObjectList();
        removedNamesRef.add(formula.getName());
        ObjectList workFunctionsRef = new ObjectList();
        workFunctionsRef.add(formula);
        ObjectList results = new ObjectList();
        results.addAll(functionFileSaver.analyzeFunctions(workFunctionsRef.getView(), progressListener));
        if (results.size() == 0) {
            StringBuffer stb = new StringBuffer();
            stb.append(Messages.getMessage("Charts", "id_successfully_rebuilded"));
            results.add(new Diagnostic(Severity.INFO, null, stb.toString()));
        }
        notifyRebuild(removedNamesRef.getView(), removedIndicatorsRef.getView());
        return results.getView();
    }

    /**
     * Same flow as rebuildFunction, but the indicator's name goes into the second list passed to
     * listeners and the first list stays empty.
     */
    public ObjectListView rebuildIndicator(Indicator indicator, ProgressListener progressListener) {
        ObjectList removedNamesRef = new ObjectList();
        ObjectList removedIndicatorsRef = new ObjectList();
        removedIndicatorsRef.add(indicator.getName());
        ObjectList workIndicatorsRef = new ObjectList();
        workIndicatorsRef.add(indicator);
        ObjectList results = new ObjectList();
        results.addAll(functionFileSaver.analyzeIndicators(workIndicatorsRef.getView(), progressListener));
        if (results.size() == 0) {
            StringBuffer stb = new StringBuffer();
            stb.append(Messages.getMessage("Charts", "id_successfully_rebuilded"));
            results.add(new Diagnostic(Severity.INFO, null, stb.toString()));
        }
        notifyRebuild(removedNamesRef.getView(), removedIndicatorsRef.getView());
        return results.getView();
    }

    /**
     * Snapshots the user functions and indicators with their names, validates functions before
     * indicators so their diagnostics come first, and hands both name lists to listeners; samples
     * are neither validated nor reported.
     */
    public ObjectListView rebuildAll(ProgressListener progress) {
        ObjectList functionNames = new ObjectList();
        ObjectList indicatorNames = new ObjectList();
        ObjectList functions = new ObjectList();
        ObjectList indicators = new ObjectList();
        for (IndicatorFormula formula : (Iterable<IndicatorFormula>) registry.getPrimaryWView()) {
            functionNames.add(formula.getName());
            functions.add(formula);
        }
        for (Indicator indicator : (Iterable<Indicator>) registry.getPrimaryYView()) {
            indicatorNames.add(indicator.getName());
            indicators.add(indicator);
        }

        ObjectList resultsRef = new ObjectList();
        resultsRef.addAll(functionFileSaver.analyzeFunctions(functions.getView(), progress));
        resultsRef.addAll(functionFileSaver.analyzeIndicators(indicators.getView(), progress));

        if (resultsRef.size() == 0) {
            StringBuffer stb = new StringBuffer();
            stb.append(Messages.getMessage("Charts", "id_successfully_rebuilded"));
            resultsRef.add(new Diagnostic(Severity.INFO, null, stb.toString()));
        }
        notifyRebuild(functionNames.getView(), indicatorNames.getView());
        return resultsRef.getView();
    }

    /**
     * Returns null when no user indicator has this id, when it has no settings, or when its
     * settings report no change; otherwise each call builds a new CustomIndicator. Any Throwable,
     * including one from that constructor, is reported and turned into null.
     */
    public AbstractIndicator getIndicatorSeries(String name) {
        try {
            Indicator indicator = findIndicatorById(name);
            if (indicator == null)
                return null;
            IndicatorOptions options = indicator.getSettings();
            if (options == null || !options.isChanged())
                return null;
            return new CustomIndicator(indicator);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
            return null;
        }
    }

    /**
     * Names come from the all view, so samples are included; getFunctionNames below does the same
     * for functions.
     */
    public ObjectListView getIndicatorNames() {
        ObjectList indNames = new ObjectList();
        ObjectListView indicators = registry.getAllYView();
        for (int i = 0; i < indicators.size(); i++) {
            indNames.add(((Indicator) indicators.get(i)).getName());
        }
        return indNames.getView();
    }

    public ObjectListView getFunctionNames() {
        ObjectList objectList = new ObjectList();
        ObjectListView functions = registry.getAllWView();
        for (int i = 0; i < functions.size(); i++) {
            objectList.add(((IndicatorFormula) functions.get(i)).getName());
        }
        return objectList.getView();
    }

    /**
     * Uses the primary lookup only, the same one getIndicatorSeries uses, so a sample alone
     * returns false.
     */
    public boolean hasIndicator(String name) {
        return findIndicatorById(name) != null;
    }

    /**
     * Clears the registry, then reads four sets in order: user functions, sample functions, user
     * indicators, sample indicators. Each list file's children name entry files through their
     * escaped file attribute; a missing list or entry file is skipped, and an entry that fails to
     * parse is printed and skipped, so one bad file does not stop the load. Listeners are notified
     * once at the end.
     */
    public void loadAll(boolean preferServer) {
        //clear
        registry.clearAll();

        XmlNode xmlFunctions = loadXml("functions_list.xml", preferServer, false, false);
        if (xmlFunctions != null) {
            Vector children = xmlFunctions.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode functionNode = (XmlNode) children.elementAt(i);
                String functionFile = DoubleStrings.unescapePseudoAscii(functionNode.getAttribute("file"));
                // The list node variable is reused for the entry node; iteration is unaffected
                // because children was taken from the list node before the loop.
                xmlFunctions = loadXml(functionFile, preferServer, false, false);
                if (xmlFunctions != null) {
                    try {
                        IndicatorFormula formula = ComputationXml.parseFunction(xmlFunctions);
                        registry.addPrimaryW(formula);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Passing true for the sample flag makes loadXml ignore preferServer and read from disk.
        xmlFunctions = loadXml("functions_list.xml", preferServer, false, true);
        if (xmlFunctions != null) {
            Vector children = xmlFunctions.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode functionNode = (XmlNode) children.elementAt(i);
                String functionFile = DoubleStrings.unescapePseudoAscii(functionNode.getAttribute("file"));
                xmlFunctions = loadXml(functionFile, preferServer, false, true);
                if (xmlFunctions != null) {
                    try {
                        IndicatorFormula formula = ComputationXml.parseFunction(xmlFunctions);
                        registry.addSecondaryW(formula);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // The indicator flag switches both the cache keys and the folders from functions to
        // indicators.
        XmlNode xmlIndicators = loadXml("indicators_list.xml", preferServer, true, false);
        if (xmlIndicators != null) {
            Vector children = xmlIndicators.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode indicatorNode = (XmlNode) children.elementAt(i);
                String indicatorFile = DoubleStrings.unescapePseudoAscii(indicatorNode.getAttribute("file"));
                xmlIndicators = loadXml(indicatorFile, preferServer, true, false);
                if (xmlIndicators != null) {
                    try {
                        Indicator indicator = ComputationXml.parseIndicator(xmlIndicators);
                        registry.addPrimaryY(indicator);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        xmlIndicators = loadXml("indicators_list.xml", preferServer, true, true);
        if (xmlIndicators != null) {
            Vector children = xmlIndicators.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode indicatorNode = (XmlNode) children.elementAt(i);
                String indicatorFile = DoubleStrings.unescapePseudoAscii(indicatorNode.getAttribute("file"));
                xmlIndicators = loadXml(indicatorFile, preferServer, true, true);
                if (xmlIndicators != null) {
                    try {
                        Indicator indicator = ComputationXml.parseIndicator(xmlIndicators);
                        registry.addSecondaryY(indicator);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Both lists are null here, whereas the rebuild methods pass name lists.
        notifyRebuild(null, null);
    }

    /**
     * Each enabled destination gets the same node: a readable access sends it asynchronously under
     * the custom cache key, a writable one saves under the working folder's
     * settings/indicator_builder/custom tree, and an access with a file saves under that folder's
     * indicator_builder/custom tree. Null contents or a null access writes nothing.
     */
    private void saveFile(String remoteFile, XmlNode fileContents, FileAccess fileAccess, boolean indicator) {
        if (fileContents == null)
            return;
        if (fileAccess == null)
            return;
        if (fileAccess.isReadable()) {
            // For a function file abc.xml the key is indicator_builder_custom_functions_abc.xml;
            // the list file functions_list.xml becomes
            // indicator_builder_custom_functions_list.xml.
            String filePath = buildCustomFilePath(remoteFile, true, indicator, false);
            ServiceLocator.getInstance().sendRequestAsync(filePath, fileContents);
        }
        if (fileAccess.isWritable()) {
            String filePath = buildCustomFilePath(remoteFile, false, indicator, false);
            // Parent folders are created before the write.
            ensureParentDirectory(filePath);
            XmlFile xmlFile = new XmlFile(filePath);
            xmlFile.saveWithRetry(fileContents, true);
        }
        if (fileAccess.hasFile()) {
            String filePath = buildFilePath(fileAccess.getFile(), remoteFile, indicator, false);
            ensureParentDirectory(filePath);
            XmlFile xmlFile = new XmlFile(filePath);
            xmlFile.saveWithRetry(fileContents, true);
        }
    }

    /**
     * Tries sources in order and returns the first node found, or null when none is found. A
     * sample request always takes the disk branch, whatever the caller's preference, so the cache
     * branch only ever sees non-sample files.
     */
    private XmlNode loadXml(String fileName, boolean local, boolean indicator, boolean sampleIndicator) {
        if (sampleIndicator)
            local = false;
        if (local) {
            XmlNode xmlFile = null;
            String filePath = buildCustomFilePath(fileName, true, indicator, sampleIndicator);
            xmlFile = ServiceLocator.getInstance().getCachedResponse(filePath);
            if (xmlFile == null) {
                // Falls back to the key without the custom segment, such as
                // indicator_builder_functions_abc.xml, or indicator_builder_functions_list.xml for
                // a list file.
                filePath = buildLocalFilePath(fileName, true, indicator, sampleIndicator);
                xmlFile = ServiceLocator.getInstance().getCachedResponse(filePath);
            }
            // This last key always includes the type segment, so for a list file it reads
            // indicator_builder_functions_functions_list.xml.
            if (xmlFile == null) {
                StringBuffer stb = new StringBuffer();
                stb.append("indicator_builder");
                stb.append(sampleIndicator ? "_default" : "");
                stb.append("_");
                stb.append(indicator ? "indicators" : "functions");
                stb.append("_");
                stb.append(fileName);
                xmlFile = ServiceLocator.getInstance().getCachedResponse(stb.toString());
            }
            if (xmlFile != null) {
                return xmlFile;
            }
            return null;

        }
        // Disk branch: first the custom or samples tree, e.g. working folder +
        // settings/indicator_builder/samples/functions/abc.xml for a sample function, then the
        // flat layout under settings/indicator_builder_default/functions/ for samples or
        // settings/indicator_builder/functions/ for user files.
        XmlNode xmlFile = null;
        String filePath = buildCustomFilePath(fileName, false, indicator, sampleIndicator);
        xmlFile = new XmlFile(filePath).load();
        if (xmlFile == null) {
            filePath = buildLocalFilePath(fileName, false, indicator, sampleIndicator);
            xmlFile = new XmlFile(filePath).load();
        }
        if (xmlFile != null) {
            return xmlFile;
        }
        return null;

    }

    /**
     * Static and keyed by function name, it is shared by every caller of getSeriesByName and
     * emptied by each notifyRebuild.
     */
    private static NullSafeHashtable adapterCache = new NullSafeHashtable();

    /**
     * Returns the cached adapter when present; otherwise looks the name up among user functions
     * and caches a new adapter. An unknown name returns null and is not cached, so a later call
     * after the function is added can still succeed.
     */
    public static SeriesDescriptor2 getSeriesByName(String name) {
        SeriesDescriptor2 adapted = (SeriesDescriptor2) adapterCache.get(name);
        if (adapted != null) {
            return adapted;
        }
        IndicatorFormula formula = getInstance().findFunction(name);
        if (formula == null) {
            return null;
        }
        adapted = new FunctionDescriptorAdapter(formula);
        adapterCache.put(name, adapted);
        return adapted;
    }

    /**
     * Finds the user function whose name equals the series display text, which for a
     * FunctionDescriptorAdapter is the formula name, and returns null if none matches. The
     * listener is built from the series, the source, the function's settings, which may be null,
     * and its formula text.
     */
    public static PlotListener createPlotListener(SeriesDescriptor2 series, SeriesAccessor source) {
        String seriesName = series.getDisplayText();
        IndicatorFormula formula = getInstance().findFunction(seriesName);
        if (formula == null) {
            return null;
        }
        ObjectList mappedParams = new ObjectList();
        IndicatorOptions options = formula.getSettings();
        if (options != null) {
            Enumeration enu = options.flagNames();
            while (enu.hasMoreElements()) {
                String p = (String) enu.nextElement();
                if (options.getFlag(p)) {
                    mappedParams.add(p.toUpperCase());
                }
            }
        }
        return new CustomFunctionAdapter(series, source, options, formula.getFormulaText());
    }

    //file paths
    private String buildLocalFilePath(String fileName, boolean load, boolean indicator, boolean sample) {
        // With load set, builds a flat cache key such as
        // indicator_builder_default_functions_list.xml for the sample list; without it, a disk
        // path under the working folder's settings directory.
        if (load) {
            StringBuffer stb = new StringBuffer();
            stb.append("indicator_builder");
            stb.append(sample ? "_default" : "");
            stb.append("_");
            // List file names already carry their type, so the type segment is added only for
            // entry files: a sample function abc.xml gives
            // indicator_builder_default_functions_abc.xml.
            boolean isList = fileName.startsWith("indicators_list.xml") || fileName.startsWith("functions_list.xml");
            if (!isList) {
                stb.append(indicator ? "indicators" : "functions");
                stb.append("_");
            }
            stb.append(fileName);
            return stb.toString();
        }
        StringBuffer stb = new StringBuffer();
        // The working folder string is followed directly by settings, with no separator added
        // between them.
        stb.append(CVSApplication.getWorkingFolder());
        stb.append("settings");
        stb.append(File.separatorChar);
        stb.append("indicator_builder");
        stb.append(sample ? "_default" : "");
        stb.append(File.separatorChar);
        stb.append(indicator ? "indicators" : "functions");
        stb.append(File.separatorChar);
        stb.append(fileName);
        return stb.toString();
    }

    private String buildCustomFilePath(String fileName, boolean load, boolean indicator, boolean sample) {
        // Same key shape as buildLocalFilePath but with _samples or _custom in place of the
        // optional _default; without load it defers to buildFilePath under the working folder.
        if (load) {
            StringBuffer stb = new StringBuffer();
            stb.append("indicator_builder");
            stb.append(sample ? "_samples" : "_custom");
            stb.append("_");
            boolean isList = fileName.startsWith("indicators_list.xml") || fileName.startsWith("functions_list.xml");
            if (!isList) {
                stb.append(indicator ? "indicators" : "functions");
                stb.append("_");
            }
            stb.append(fileName);
            return stb.toString();
        }
        return buildFilePath(null, fileName, indicator, sample);
    }

    private String buildFilePath(File folder, String fileName, boolean indicator, boolean sample) {
        // The builder comes from a shared pool and goes back after toString; if an append throws,
        // the error is reported and whatever was appended so far is returned.
        StringBuilder stb = StringBuilderPool.borrow();
        try {
            // Without a folder the tree sits under the working folder's settings directory; with
            // one, directly under that folder, e.g.
            // folder/indicator_builder/custom/indicators/abc.xml.
            if (folder == null) {
                stb.append(CVSApplication.getWorkingFolder());
                stb.append("settings");
            } else {
                stb.append(folder.getAbsolutePath());
            }
            stb.append(File.separatorChar);
            stb.append("indicator_builder");
            stb.append(File.separatorChar);
            stb.append(sample ? "samples" : "custom");
            stb.append(File.separatorChar);
            stb.append(indicator ? "indicators" : "functions");
            stb.append(File.separatorChar);
            stb.append(fileName);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "IB - build local path");
        }
        String result = stb.toString();
        StringBuilderPool.recycle(stb);
        return result;
    }

    /**
     * Creates any missing parent folders of the path; failures are reported, not thrown, and the
     * caller goes on to save regardless.
     */
    private void ensureParentDirectory(String filePath) {
        try {
            File file = new File(filePath);
            file = file.getParentFile();
            if (file != null)
                if (!file.exists())
                    file.mkdirs();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }
}
