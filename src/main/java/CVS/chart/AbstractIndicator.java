/*
 * Base for chart indicators: it keeps a vector of components, each a SeriesOptions with a data
 * source, a renderer and a per-token value cache, plus a property group whose properties get a
 * ParameterChangeListener built on this indicator. Values are pulled through getValue and
 * computeValue, which read the component cache, compute on a miss through computeComponentValue
 * (or a ComputedComponent) and store the result. reset, refresh, updateValues, updateAll and
 * setDataSet empty those caches so the next read recomputes. updateRange turns the cached values
 * into minValue and maxValue. Subclasses build components and properties first; toXml and fromXml
 * then save and restore their flags and property kinds, and dispose, guarded by the disposed flag,
 * detaches listeners and empties every store.
 */
package CVS.chart;

import CVS.test.InstanceMonitor;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public abstract class AbstractIndicator {

  /**
   * Monitor for the property group and valueListener: dispose, addPropertyListener,
   * clearProperties, getProperty and getProperties all take it.
   */
  private Object lock = new Object();
  /**
   * Attached to each property passed to addPropertyListener. dispose sets it to null, after which
   * addPropertyListener and clearProperties skip it.
   */
  private ParameterChangeListener valueListener;
  /**
   * Registered with the current color scheme by setColorScheme; a notification runs
   * updateRenderers.
   */
  private Resettable schemeListener;
  /**
   * Colors that applyColorScheme remembers, keyed by component name and property name; fromXml and
   * dispose clear it.
   */
  private ColorCache colorStore;
  /**
   * Returned by getCache; set to null by dispose.
   */
  private IndicatorAdapter cache;

  protected String type;
  protected String description;
  /**
   * Set by setShowAll, setOverlay and setSeparatePane; getSymbol returns the chart symbol only
   * while it is true.
   */
  protected boolean showAll;
  protected boolean alternateAxis;
  protected boolean disposed;
  /**
   * Both bounds stay NaN until updateRange stores a result.
   */
  protected double minValue;
  protected double maxValue;
  /**
   * Chart that supplies the price series; while it is null getPriceSeries returns null, so
   * computeValue yields NaN and updateRange stores NaN bounds.
   */
  public AbstractChart dataSet;
  /**
   * Named values per token, written by putValue and read by getValue(token, name); kept apart from
   * the per-component caches.
   */
  protected DoubleValueCache valueStore;
  private ChartSurface colorScheme;
  /**
   * Name of the first component added; clearComponents sets it back to null so the next added
   * component takes its place.
   */
  protected String primaryComponent;
  /**
   * SeriesOptions entries, ComputedComponent ones included; a component's index here is the index
   * used by getValue, getComponentAt and the renderer and color getters.
   */
  protected Vector components; 
  protected PropertyGroup properties;
  /**
   * Property names whose values buildName lists in parentheses after the type.
   */
  protected Vector nameParts;
  private Vector extraParams;
  private String label;
  private String name;
  private boolean enabled;
  /**
   * Pausable listeners, resumed by rebuild and paused by onRemoved.
   */
  private ObjectList listeners;
  /**
   * SeriesListener observers told by onIndicatorAdded and onIndicatorRemoved.
   */
  private ObjectList observers;
  private IndicatorGroup category;

  /**
   * Reports the new instance to InstanceMonitor, which finalize balances with a release report,
   * and sets defaults: enabled, no chart, NaN bounds, empty vectors and the OTHERS group.
   */
  protected AbstractIndicator(){
    InstanceMonitor.getInstance().onInstanceCreated(getClass());
    type = "indicator";
    description = "An Abstract Indicator";
    showAll = false;
    alternateAxis = false;
    disposed = false;
    colorScheme = null;
    enabled = true;
    properties = new PropertyGroup();
    nameParts = new Vector(1);
    extraParams = new Vector(0);
    minValue = Double.NaN;
    maxValue = Double.NaN;
    dataSet = null;
    valueStore = new DoubleValueCache();
    primaryComponent = null;
    components = new Vector(1);
    // These helpers take this indicator, so they must be built after the stores above exist.
    valueListener = new ParameterChangeListener(this);
    schemeListener = this::updateRenderers;
    colorStore = new ColorCache(this);
    cache = new IndicatorAdapter(this);
    listeners = new ObjectList();
    observers = new ObjectList();
    category = IndicatorGroup.OTHERS;
  }

  /**
   * Runs once; the disposed flag makes a second call, such as the one from finalize, return at
   * once.
   */
  protected void dispose(){
    if(disposed) return;
    disposed = true;
    cache = null;
    // Detaching under lock keeps addPropertyListener from attaching the listener to a property
    // while the loop runs; nulling it afterwards stops later attachments.
    synchronized(lock) {
      PropertyContainer model = properties.getModel();
      Enumeration names = model.propertyNames();
      while(names.hasMoreElements())
        (model.getProperty((String)names.nextElement()))
          .removeChangeListener(valueListener);
      valueListener = null;
    }
    // reset clears the component caches and the named store before the component vector itself is
    // emptied.
    reset();
    valueStore.clear();
    components.clear();
    // The scheme listener is removed before the reference is dropped, so the old scheme stops
    // calling updateRenderers.
    if(colorScheme != null)
      colorScheme.removeListener(schemeListener);
    schemeListener = null;
    colorStore.clear();
    dataSet = null;
    colorScheme = null;
    listeners.release();
    observers.release();
  }

  @Override
  protected void finalize() throws Throwable {
    if(!disposed)
      dispose();
    InstanceMonitor.getInstance().onInstanceReleased(getClass());
    super.finalize();
  }

  public boolean isDisposed(){ return disposed; }

  public void setLabel(String label){
    this.label = label;
  }

  public String getLabel(){
    return label;
  }

  public IndicatorGroup getCategory(){
    return category;
  }

  protected void setCategory(IndicatorGroup category){
    this.category = category;
  }

  public void addListener(Pausable listener){
    listeners.add(listener);
  }

  public void removeListener(Pausable listener){
    listeners.removeIdentity(listener);
  }

  /**
   * Resumes every listener; an exception from one is reported and the loop goes on to the next.
   */
  protected void rebuild(){
    Iterator listens = listeners.iterator();
    while(listens.hasNext()){
      Pausable l = (Pausable)listens.next();
      try{
        l.resume();
      }catch(Exception ex){
        ErrorReporter.report(ex, getClass(), "Modules/Charts/Indicator - rebuilded");
      }
    }
  }

  /**
   * Pauses every listener, skipping null entries; failures are reported and do not stop the loop.
   */
  public void onRemoved(){
    Iterator listens = listeners.iterator();
    while(listens.hasNext()){
      Pausable l = (Pausable)listens.next();
      try{
        if(l != null) l.pause();
      }catch(Exception ex){
        ErrorReporter.report(ex, getClass(), "Modules/Charts/Indicator - removed from IB");
      }
    }
  }

  public void addObserver(SeriesListener observer){
    observers.add(observer);
  }

  public void removeObserver(SeriesListener observer){
    observers.removeIdentity(observer);
  }

  /**
   * No exception is caught here, so a throwing observer stops the remaining ones from being told.
   */
  public void onIndicatorAdded(AbstractIndicator indicator){
    Iterator obs = observers.iterator();
    while(obs.hasNext()){
      SeriesListener observer = (SeriesListener)obs.next();
      observer.onSeriesAdded(indicator);
    }
  }

  public void onIndicatorRemoved(AbstractIndicator indicator){
    Iterator obs = observers.iterator();
    while(obs.hasNext()){
      SeriesListener observer = (SeriesListener)obs.next();
      observer.onSeriesRemoved(indicator);
    }
  }

  protected void addComponent(String componentName, String rendererType){
    addComponentInternal(componentName, rendererType, false);
  }

  /**
   * Caches are cleared before the components go, and the primary name is dropped so a later
   * addComponent becomes primary.
   */
  protected void clearComponents(){
    reset();
    synchronized(components){
      components.removeAllElements();
      primaryComponent = null;
    }
  }

  protected void addDerivedComponent(String componentName, String rendererType){
    addComponentInternal(componentName, rendererType, true);
  }

  /**
   * The source gets the current vector size as its index, which equals the position the new entry
   * takes: with two components present the third is built with createSource(2). A hidden component
   * gets a ConstantSeries as its store, which setComponentValue and getComponentValue need.
   */
  private void addComponentInternal(String componentName, String rendererType, boolean hidden){
    if(primaryComponent == null) primaryComponent = componentName;
    synchronized(components){
      SeriesOptions h = new SeriesOptions(this);
      h.showMarkers = hidden;
      h.name = componentName;
      h.range = createSource(components.size());
      h.style = createComponentRenderer(componentName, rendererType, h.range);
      h.scale = createValueStore(hidden);
      components.addElement(h);
    }
  }

  /**
   * Same as addComponentInternal, but the caller supplies the source and renderer, so no
   * index-based source is made.
   */
  protected void addComponentWithSource(String componentName, DataSetProvider range, PlotItem style, boolean hidden){
    if(primaryComponent == null) primaryComponent = componentName;
    synchronized(components){
      SeriesOptions h = new SeriesOptions(this);
      h.showMarkers = hidden;
      h.name = componentName;
      h.range = range;
      h.style = style;
      h.scale = createValueStore(hidden);
      components.addElement(h);
    }
  }

  /**
   * Default ignores the name and asks ChartRendererFactory for a renderer of the given type over
   * the source.
   */
  protected PlotItem createComponentRenderer(String name, String rendererType, DataSetProvider range){
    return ChartRendererFactory.createRenderer(rendererType, range);
  }

  protected DataSetProvider createSource(int index){
    return new IndicatorValueSource(this, index);
  }

  /**
   * Constant stores hold one value set through setComponentValue; the others cache one value per
   * token.
   */
  private ValueStore createValueStore(boolean constant){
    if(constant) return new ConstantSeries(this);
    return new ValueStore();
  }

  /**
   * Works only on a component whose store is a ConstantSeries; an unknown name or a plain store
   * throws inside the try and the call does nothing.
   */
  protected void setComponentValue(String componentName, double value){
    ConstantSeries s = null;
    try{
      s = (ConstantSeries)findComponent(componentName).scale;
      s.setValue(value);
    }catch(Throwable ex){}
  }

  /**
   * NaN when the index is out of range or the component's store is not a ConstantSeries.
   */
  public double getComponentValue(int index){
    double v = Double.NaN;
    ConstantSeries s = null;
    try{
      s = (ConstantSeries)((SeriesOptions)components.elementAt(index)).scale;
      v = s.getValue();
    }catch(Throwable ex){}
    return v;
  }

  /**
   * Linear scan without a lock; the first entry with the name wins, and null means no match.
   */
  protected SeriesOptions findComponent(String componentName){
    for(int i = 0; i < components.size(); i ++){
      SeriesOptions h = (SeriesOptions)components.elementAt(i);
      if(h.name.equals(componentName)) return h;
    }
    return null;
  }

  /**
   * Null for any index out of range, including the -1 that indexOfComponent returns for an unknown
   * name.
   */
  protected SeriesOptions getComponentAt(int index){
    SeriesOptions h = null;
    try{ h = (SeriesOptions)components.elementAt(index); }catch(Throwable ex){}
    return h;
  }

  public SeriesAccessor getPriceSeries(){
    SeriesAccessor p = null;
    if(dataSet != null)
      p = dataSet.getSeries();
    return p;
  }

  public double getValue(int index, Object token){ return computeValue(index, token, true); }

  /**
   * Returns NaN when disabled, when there is no token or price series, or when the series accepts
   * the token but it is not among the style's points; those NaNs are not cached. A cached value
   * other than NEGATIVE_INFINITY is returned as is. With multi set, a miss computes every plain
   * component for the token, e.g. index 1 of three plain components fills all three caches and
   * returns the second value.
   */
  protected double computeValue(int index, Object token, boolean multi){
    double v = Double.NaN;
    double[] values = null;
    String[] names = null;
    boolean[] allSpaces = null;
    boolean validToken = true;
    boolean inView = true;
    int size = 0;
    try{
      // Checks isEnabled4, the indicator's own flag, not isEnabled.
      if(!isEnabled4()) return v;
      SeriesAccessor p = getPriceSeries();
      if(token == null || p == null) return Double.NaN;
      validToken = p.isValid(token);
      // The token is looked up in the style's points as a PriceBar; an invalid token skips this
      // lookup and leaves inView false.
      inView = validToken && (p.getStyle().getPoints().indexOf((PriceBar)token) >= 0);
      if(validToken && !inView) return v;
      SeriesOptions h = null;
      synchronized(this){
        size = components.size();
        // An index at or past the end, such as 3 with three components, gives NaN; -1 passes this
        // check and throws on elementAt, ending in the catch below.
        if(size == 0 || size <= index) return Double.NaN;
        h = (SeriesOptions)components.elementAt(index);
        if(h == null) return Double.NaN;
        ValueStore s = h.scale;
        if(s != null){
          double vv = s.get(token);
          // NEGATIVE_INFINITY marks a value that is not cached yet
          if(vv != Double.NEGATIVE_INFINITY) return vv;
        }
      }
      // Computed components take their value from the ComputedComponent and cache it, whatever the
      // multi flag.
      if(h instanceof ComputedComponent){
        ComputedComponent cc = (ComputedComponent)h;
        v = getComputedValue(cc, token);
        h.scale.put(token, v);
      }else{

        if(multi){
          // compute all plain components at once and cache their values
          synchronized(this){
            // Names and smoothed flags are copied under the lock, so the component calculations
            // below run without holding it.
            size = components.size();
            names = new String[size];
            values = new double[size];
            allSpaces = new boolean[size];
            for(int i = 0; i < size; i ++){
              h = (SeriesOptions)components.elementAt(i);
              if(!(h instanceof ComputedComponent)){
                names[i] = h.name;
                allSpaces[i] = h.smoothed;
              }
            }
          }
          // Entries left null belong to computed components and get NaN; for a token among the
          // points only components with the smoothed flag are computed, the rest get NaN.
          for(int i = 0; i < size; i ++)
            if(names[i] == null) values[i] = Double.NaN;
            else if(inView && !allSpaces[i]) values[i] = Double.NaN;
            else values[i] = computeComponentValue(names[i], token);
          synchronized(this){
            // If the component count changed while computing, nothing is cached and v stays NaN,
            // since the positions in the arrays may no longer match.
            if(size == components.size()){
              for(int i = 0; i < size; i ++){
                h = (SeriesOptions)components.elementAt(i);
                if(h instanceof ComputedComponent) continue;
                double vv = values[i];
                h.scale.put(token, vv);
                if(i == index) v = vv;
              }
            }
          }
          return v;
        }else{
          // Single-component path: the same smoothed rule as the multi path, and the result is
          // cached for this component only.
          if(inView && !h.smoothed) v = Double.NaN;
          else v = computeComponentValue(h.name, token);
          h.scale.put(token, v);
        }

      }
    }catch(Throwable ex){
      // Any failure is reported with the component index and yields NaN.
      ErrorReporter.report(ex, getClass(), "indicator get value for comp["+index+"]");
      return Double.NaN;
    }
    return v;
  }

  /**
   * An unknown name maps to -1 and so ends in computeValue's catch, with an error report and NaN.
   */
  public double getValueByName(String name, Object token){ return getValue(indexOfComponent(name), token); }

  /**
   * Same result as getValue; getRawValueAt below is the same too.
   */
  public double getValueAt(int index, Object token){
    return getValue(index, token);
  }

  public double getRawValueAt(int index, Object token){
    return getValue(index, token);
  }

  public double getRawValueByName(String name, Object token){
    return getRawValueAt(indexOfComponent(name), token);
  }

  public String getStringValueByName(String name, Object token){
    return getStringValueAt(indexOfComponent(name), token);
  }

  /**
   * Returns null here; getStringValueByName forwards to it.
   */
  public String getStringValueAt(int index, Object token){ return null; }

  /**
   * Subclasses override either this or initialize, the name the moving averages use.
   */
  protected void recalculate(){ initialize(); }

  /**
   * Empty by default; recalculate calls it, and setDataSet calls recalculate.
   */
  protected void initialize(){}

  /**
   * Subclasses override either this or calculate, the name the moving averages use.
   */
  protected double computeComponentValue(String componentName, Object token){ return calculate(componentName, token); }

  /**
   * Default yields NaN, which computeValue caches like any other value.
   */
  protected double calculate(String componentName, Object token){ return Double.NaN; }

  public double getMinValue(){ return minValue; }

  public double getMaxValue(){ return maxValue; }

  /**
   * NaN when there are no components; POSITIVE_INFINITY when the list is empty or every value is
   * NaN. Values 3, NaN, 1 give 1.
   */
  protected double getMinValueOver(int index, ObjectListView values){
    double minValue;
    if(components.size() == 0) return Double.NaN;
    minValue = Double.POSITIVE_INFINITY;
    for(int i = 0; i < values.size(); i ++){
      double v = getValue(index, values.get(i));
      if(Double.isNaN(v)) continue;
      if(v < minValue) minValue = v;
    }
    return minValue;
  }

  /**
   * Mirror of getMinValueOver: NaN with no components, NEGATIVE_INFINITY when nothing but NaN is
   * found.
   */
  protected double getMaxValueOver(int index, ObjectListView values){
    double maxValue;
    if(components.size() == 0) return Double.NaN;
    maxValue = Double.NEGATIVE_INFINITY;
    for(int i = 0; i < values.size(); i ++){
      double v = getValue(index, values.get(i));
      if(Double.isNaN(v)) continue;
      if(v > maxValue) maxValue = v;
    }
    return maxValue;
  }

  /**
   * Combines, per component, the plotted values, the values at the tokens just before the first
   * and after the last plotted one, and the renderer's own minimum and maximum. Any throwable ends
   * the scan, and the bounds reached so far are stored.
   */
  public void updateRange(){
    double newMinValue, newMaxValue;
    newMinValue = Double.NaN;
    newMaxValue = Double.NaN;
    try{
      SeriesAccessor p = getPriceSeries();
      // Without a price series both bounds become NaN.
      if(p == null){ minValue = newMinValue; maxValue = newMaxValue; return; }
      ObjectListView values = p.getPlotModel();
      if(values.size() == 0){
        // nothing plotted: use the last few bars of the storage
        ObjectList list = new ObjectList(5);
        newMinValue = Double.POSITIVE_INFINITY;
        newMaxValue = Double.NEGATIVE_INFINITY;
        SeriesCollection store = dataSet.getBarStorage().getSeries();
        int count = store.size(), ofs = 5;
        if(count < 5) ofs = count;
        for(int i = 0; i < ofs; i ++) list.add(store.get(count - i - 1));
        double min, max;
        for(int i = 0; i < components.size(); i ++){
          min = getMinValueOver(i, list.getView());
          if(min < newMinValue) newMinValue = min;
          max = getMaxValueOver(i, list.getView());
          if(max > newMaxValue) newMaxValue = max;
        }
        minValue = newMinValue; maxValue = newMaxValue;
        list.clear();
        return;
      }
      Object firstToken = values.first();
      Object lastToken = values.last();
      // Neighbours at offsets -1 and +1 from the visible ends; a null neighbour is skipped, and
      // NaN values do not widen the range.
      Object p_firstToken = p.getRawValue(firstToken, -1);
      Object p_lastToken = p.getRawValue(lastToken, 1);
      newMaxValue = Double.NEGATIVE_INFINITY;
      newMinValue = Double.POSITIVE_INFINITY;
      for(int i = 0; i < components.size(); i ++){
        double v = getMinValueOver(i, values);
        if(v < newMinValue) newMinValue = v;
        v = getMaxValueOver(i, values);
        if(v > newMaxValue) newMaxValue = v;
        if(p_firstToken != null){
          v = getValue(i, p_firstToken);
          if(!Double.isNaN(v)){
            if(newMinValue > v) newMinValue = v;
            if(newMaxValue < v) newMaxValue = v;
          }
        }
        if(p_lastToken != null){
          v = getValue(i, p_lastToken);
          if(!Double.isNaN(v)){
            if(newMinValue > v) newMinValue = v;
            if(newMaxValue < v) newMaxValue = v;
          }
        }
        // The renderer's extremes widen the range, e.g. a renderer maximum of 100 over values up
        // to 80 makes maxValue 100.
        PlotItem renderer = getComponentRendererAt(i);
        if(renderer != null){
          v = renderer.getMaximum();
          if(newMaxValue < v) newMaxValue = v;
          v = renderer.getMinimum();
          if(newMinValue > v) newMinValue = v;
        }
      }
    }catch(Throwable ex){}
    // Also reached after the catch, so a partial scan still replaces the previous bounds.
    minValue = newMinValue;
    maxValue = newMaxValue;
  }

  /**
   * Cached values belong to the previous chart, so every component cache and each
   * ComputedComponent's values are cleared before reset and recalculate run against the new chart.
   */
  public synchronized void setDataSet(AbstractChart newDataSet){
    dataSet = newDataSet;
    for(int i = 0; i < components.size(); i ++){
      SeriesOptions h = (SeriesOptions)components.elementAt(i);
      h.scale.clear();
      if(h instanceof ComputedComponent){
        ((ComputedComponent)h).resetValues();
      }
    }
    reset();
    recalculate();
  }

  public AbstractChart getDataSet(){ return dataSet; }

  public void onDataChanged(Object token){}

  /**
   * Drops one token from every component cache and from the named store, so the next getValue for
   * it recomputes.
   */
  protected void updateValues(Object token){
    for(int i = 0; i < components.size(); i ++)
      ((SeriesOptions)components.elementAt(i)).scale.remove(token);
    valueStore.remove(token);
  }

  /**
   * Also drops the style's pending points, so values depending on them are recomputed as well.
   */
  public synchronized void refresh(Object token){
    updateValues(token);
    SeriesAccessor p = getPriceSeries();
    if(p != null){
      ObjectListView pList = p.getStyle().getPendingPoints();
      if(pList.size() > 0)
        for(int i = 0; i < pList.size(); i ++)
          updateValues((PriceBar)pList.get(i));
    }
  }

  /**
   * Caches are dropped before onDataChanged runs, so the hook reads fresh values.
   */
  public void refreshAndNotify(Object token){
    refresh(token);
    onDataChanged(token);
  }

  public void onDataPoint(PriceBar priceBar){}

  public String getTypeName(){ return type; }

  /**
   * Built lazily and kept until resetName, which reset and onPropertyChanged call.
   */
  public final String getName(){
    if(name == null) name = buildName();
    return name;
  }

  private void resetName(){
    name = null;
  }

  /**
   * Type "MA" with one name part whose property value is 14 gives "MA(14)"; two parts with 14 and
   * 5 give "MA(14,5)"; no parts give "MA".
   */
  protected String buildName(){
    StringBuffer name = new StringBuffer();
    name.append(type);
    if(nameParts.size() > 0){
      name.append('(');
      for(int i = 0; i < nameParts.size(); i ++){
        if(i > 0) name.append(',');
        String namePart = (String)nameParts.elementAt(i);
        name.append(getProperty(namePart).getValue());
      }
      name.append(')');
    }
    return name.toString();
  }

  public Iterator iterateNameParts(){ return nameParts.iterator(); }

  public String getDescription(){ return description; }

  public int getComponentCount(){ return components.size(); }

  /** True when the indicator plots one value only, so that it can be compared with a chart. */
  public boolean isSimple(){ return components.size() == 1; }

  /**
   * Null for an index out of range.
   */
  public String getComponentNameAt(int index){
    String nm = null;
    SeriesOptions h = getComponentAt(index);
    if(h != null) nm = h.name;
    return nm;
  }

  public PlotItem getComponentRendererAt(int index){
    PlotItem r = null;
    SeriesOptions h = getComponentAt(index);
    if(h != null) r = h.style;
    return r;
  }

  public PlotItem getComponentRenderer(String componentName){ return getComponentRendererAt(indexOfComponent(componentName)); }

  /**
   * Returns the first Color-valued property in the renderer's enumeration order, or null when
   * there is none or the index is out of range.
   */
  public Color getComponentColor(int index){
    Color clr = null;
    SeriesOptions h = getComponentAt(index);
    if(h != null){
      PropertyContainer d = h.style.getAttributes();
      Enumeration params = d.propertyNames();
      while(params.hasMoreElements()){
        Object v = d.getProperty((String)params.nextElement()).getValue();
        if(v instanceof Color){ clr = (Color)v; break; }
      }
    }
    return clr;
  }

  /**
   * Replaces only the first Color-valued property, the same one getComponentColor returns.
   */
  public void setComponentColor(int index, Color color){
    SeriesOptions h = getComponentAt(index);
    if(h != null){
      PropertyContainer d = h.style.getAttributes();
      Enumeration params = d.propertyNames();
      while(params.hasMoreElements()){
        String name = (String)params.nextElement();
        if(d.getProperty(name).getValue() instanceof Color){ d.getProperty(name).setValue(color); break; }
      }
    }
  }

  public Color getColorAt(int index, Object token){
    Color clr = null;
    if(getComponentAt(index) != null)
      clr = getComponentRendererAt(index).getColor(token);
    return clr;
  }

  /**
   * Counts only components with showLabels and showLine set; a renderer shared by several
   * components adds its colors once, and every Color-valued property of it is added.
   */
  public Color[] getColors(){
    ObjectList colors = new ObjectList(getComponentCount());
    HashSet includedRenderers = new HashSet();
    for(int i = 0; i < getComponentCount(); i ++){
      SeriesOptions h = getComponentAt(i);
      if(h == null || !h.showLabels || !h.showLine || includedRenderers.contains(h.style)) continue;
      includedRenderers.add(h.style);
      PropertyContainer d = h.style.getAttributes();
      Enumeration params = d.propertyNames();
      while(params.hasMoreElements()){
        Object v = d.getProperty((String)params.nextElement()).getValue();
        if(v instanceof Color) colors.add(v);
      }
    }
    Color[] result = new Color[colors.size()];
    for(int i = 0; i < colors.size(); i ++) result[i] = (Color)colors.get(i);
    return result;
  }

  /**
   * Returns -1 when no component has the name; the scan holds the components lock.
   */
  public int indexOfComponent(String name){
    synchronized(components){
      for(int i = 0; i < components.size(); i ++)
        if(((SeriesOptions)components.elementAt(i)).name.equals(name)) return i;
    }
    return -1;
  }

  public boolean isShowAll(){ return showAll; }

  /**
   * Reads showMarkers, which holds the hidden flag given when the component was added.
   */
  public boolean isComponentHidden(String componentName){
    SeriesOptions h = findComponent(componentName);
    if(h != null) return h.showMarkers;
    return false;
  }

  public boolean isHiddenAt(int index){
    SeriesOptions h = getComponentAt(index);
    if(h != null) return h.showMarkers;
    return false;
  }

  /**
   * Selectable means not hidden (showMarkers false) and showGrid set.
   */
  public boolean isSelectable(String componentName){
    SeriesOptions h = findComponent(componentName);
    return h != null ? (!h.showMarkers && h.showGrid) : false;
  }

  public boolean isSelectableAt(int index){
    SeriesOptions h = getComponentAt(index);
    return h != null ? (!h.showMarkers && h.showGrid) : false;
  }

  public void setSelectable(String componentName, boolean selectable){
    SeriesOptions h = findComponent(componentName);
    if(h != null) h.showGrid = selectable;
  }

  /**
   * showLabels serves as the plotted flag, which getColors also checks.
   */
  public boolean isPlotted(String componentName){
    SeriesOptions h = findComponent(componentName);
    return h != null ? h.showLabels : false;
  }

  public void setPlotted(String componentName, boolean plotted){
    SeriesOptions h = findComponent(componentName);
    if(h != null) h.showLabels = plotted;
  }

  /**
   * showLine serves as the visible flag, written to XML as "visible".
   */
  public boolean isVisible(String componentName){
    SeriesOptions h = findComponent(componentName);
    if(h != null) return h.showLine;
    return false;
  }

  public boolean isComponentHiddenAt(int index){
    SeriesOptions h = getComponentAt(index);
    if(h != null) return h.showLine;
    return false;
  }

  public void setVisible(String componentName, boolean visible){
    SeriesOptions h = findComponent(componentName);
    if(h != null) h.showLine = visible;
  }

  /**
   * showAxis serves as the values-visible flag, written to XML as "valuesVisible".
   */
  public void setValuesVisible(String componentName, boolean visible){
    SeriesOptions h = findComponent(componentName);
    if(h != null) h.showAxis = visible;
  }

  public boolean isValuesVisibleAt(int index){
    SeriesOptions h = getComponentAt(index);
    if(h != null) return h.showAxis;
    return false;
  }

  public boolean isValuesVisible(String componentName){
    SeriesOptions h = findComponent(componentName);
    if(h != null) return h.showAxis;
    return false;
  }

  /**
   * The property is handed to the group's change listener, and valueListener is attached unless
   * dispose has already run.
   */
  protected void addPropertyListener(Property p){
    synchronized(lock) {
      properties.getChangeListener().visit(p);
      if(valueListener != null) p.addChangeListener(valueListener);
    }
  }

  /**
   * Name parts and extra params are emptied with the properties, and the old group is released and
   * replaced with a new one.
   */
  protected void clearProperties(){
    synchronized(lock) {
      extraParams.removeAllElements();
      nameParts.removeAllElements();
      PropertyContainer model = properties.getModel();
      Enumeration names = model.propertyNames();
      while(names.hasMoreElements()){
        Property p = model.getProperty((String)names.nextElement());
        if(valueListener != null) p.removeChangeListener(valueListener);
      }
      properties.release();
      properties = new PropertyGroup();
    }
  }

  /**
   * Null when the group has no property of that name.
   */
  protected Property getProperty(String name){
    Property p;
    synchronized(lock) {
      p = properties.getModel().getProperty(name);
    }
    return p;
  }

  public Property getComponentProperty(String name, String param){
    Property p = null;
    SeriesOptions h = findComponent(name);
    if(h != null){ p = h.style.getAttributes().getProperty(param); }
    return p;
  }

  /**
   * When the indicator has no such property, it falls back to the component named after the type;
   * if that has none either, nothing changes.
   */
  protected void setProperty(String name, Object value){
    Property p = getProperty(name);
    if(p != null) p.setValue(value);
    else setComponentProperty(getTypeName(), name, value);
  }

  public PropertyContainer getProperties(){
    synchronized(lock) {
      return properties.getModel();
    }
  }

  public PropertyContainer getComponentProperties(int index){
    PropertyContainer data = null;
    SeriesOptions h = getComponentAt(index);
    if(h != null) data = h.style.getAttributes();
    return data;
  }

  protected void setComponentProperty(String name, String param, Object value){
    Property p = getComponentProperty(name, param);
    if(p != null) p.setValue(value);
  }

  /**
   * Later changes of a property of the first component are copied to a property of the second;
   * the values set so far are kept. A pair that either view lacks (a multi-color line has no
   * "Line Color") is not linked.
   */
  protected void linkProperty(String componentName, String param, String linkedName, String linkedParam){
    Property source = getComponentProperty(componentName, param);
    Property target = getComponentProperty(linkedName, linkedParam);
    if(source != null && target != null) source.addChangeListener(p -> target.setValue(p.getValue()));
  }

  /**
   * Only names of existing properties are kept, so buildName can look up each one.
   */
  protected void addNamePart(String param){
    if(getProperty(param) != null)
      nameParts.addElement(param);
  }

  /**
   * Writes an indicator element whose id is the escaped type, holding the property kind tagged
   * "computing" and a components element. Each component carries its escaped name, visible and
   * valuesVisible flags, a "dataView" child, and for computed components a "computing" child.
   */
  public XmlNode toXml(){
    XmlNode n = new XmlNode("indicator");
    n.setAttribute("id", DoubleStrings.escapeUnicode(type));
    XmlNode computing = properties.getModel().getPropertyKind();
    computing.setAttribute("id", "computing");
    XmlNode comps = new XmlNode("components");
    for(int i = 0; i < components.size(); i ++){
      SeriesOptions h = (SeriesOptions)components.elementAt(i);
      XmlNode c = new XmlNode("component");
      c.setAttribute("id", DoubleStrings.escapeUnicode(h.name));
      c.setAttribute("visible", h.showLine ? "true" : "false");
      c.setAttribute("valuesVisible", h.showAxis ? "true" : "false");
      XmlNode dataView = h.style.getAttributes().getPropertyKind();
      dataView.setAttribute("id", "dataView");
      c.addChild(dataView);
      if(h instanceof ComputedComponent){
        ComputedComponent cc = (ComputedComponent)h;
        XmlNode p = cc.getProperties().getPropertyKind();
        p.setAttribute("id", "computing");
        c.addChild(p);
      }

      comps.addChild(c);
    }
    n.addChild(computing);
    n.addChild(comps);
    return n;
  }

  /**
   * Remembered colors and every computed component are dropped first, so computed components
   * listed in the XML are recreated instead of added twice.
   */
  public void fromXml(XmlNode n){
    colorStore.clear();
    removeAllComputedComponents();
    Vector v = n.getChildren();
    for(int i = 0; i < v.size(); i ++){
      XmlNode x = (XmlNode)v.elementAt(i);
      if(x.getCode().equals("components")){
        Vector xc = x.getChildren();
        for(int j = 0; j < xc.size(); j ++){
          XmlNode c = (XmlNode)xc.elementAt(j);
          String name = DoubleStrings.unescapeUnicode(c.getAttribute("id"));
          String strVisible = c.getAttribute("visible");
          // Only the text "false", in any case, hides: visible="FALSE" hides, and a missing
          // attribute leaves the component shown.
          boolean hidden = strVisible != null && strVisible.equalsIgnoreCase("false");
          strVisible = c.getAttribute("valuesVisible");
          boolean valuesHidden = strVisible != null && strVisible.equalsIgnoreCase("false");

          SeriesOptions h = findComponent(name);
          // An unknown name becomes a computed component when canAddComponents allows it,
          // restoring both its dataView and computing kinds; otherwise the entry is skipped.
          if(h == null){
             if(canAddComponents()){
               addComputedComponent(name);
               h = findComponent(name);
               if(h != null){
                 h.showLine = !hidden;
                 h.showAxis = !valuesHidden;
                 Vector v1 = c.getChildren();
                 for(int k = 0; k < v1.size(); k ++){
                   XmlNode x1 = (XmlNode)v1.elementAt(k);
                   if(x1.getAttribute("id").equals("dataView"))
                     h.style.getAttributes().setPropertyKind(x1);
                   else if(x1.getAttribute("id").equals("computing")){
                     ComputedComponent cc = (ComputedComponent)h;
                     cc.getProperties().setPropertyKind(x1);
                   }
                 }
               }
             }
          }else{
            // An existing component only takes its dataView kind and flags; any computing child is
            // not read.
            Vector v1 = c.getChildren();
              for(int k = 0; k < v1.size(); k ++){
                XmlNode x1 = (XmlNode)v1.elementAt(k);
                if(x1.getAttribute("id").equals("dataView"))
                  h.style.getAttributes().setPropertyKind(x1);
              }
            h.showLine = !hidden;
            h.showAxis = !valuesHidden;
          }
        }
      }else if(x.getAttribute("id") != null && x.getAttribute("id").equals("computing")){
        // A top-level child tagged "computing" restores the indicator's own property kind.
        properties.getModel().setPropertyKind(x);
      }
    }
  }

  protected void putValue(Object token, String name, double value){ valueStore.put(token, name, value); }

  /**
   * NaN when the store has no value or the lookup throws.
   */
  public double getValue(Object token, String name){
    double v = Double.NaN;
    try{ v = valueStore.get(token, name); }catch(Throwable ex){}
    return v;
  }

  protected Object getValueStore(){ return valueStore; }

  /**
   * Clears only the named store; reset also clears the component caches and the cached name.
   */
  public void resetValues(){ valueStore.clearAll(); }

  public void reset(){
    synchronized(components){
      for(int i = 0; i < components.size(); i ++)
        ((SeriesOptions)components.elementAt(i)).scale.clear();
    }
    valueStore.clearAll();
    resetName();
  }

  /**
   * Clears every component cache completely but only this token from the named store.
   */
  public void updateAll(Object token){
    for(int i = 0; i < components.size(); i ++)
      ((SeriesOptions)components.elementAt(i)).scale.clear();
    valueStore.remove(token);
  }

  protected void setType(String type){ this.type = type; }

  /**
   * The argument is a key into the "Indicators" messages; the looked-up text is stored.
   */
  protected void setDescription(String description) {
    this.description = Messages.getMessage("Indicators", description);
  }

  protected void setAlternateAxis(boolean alternate){ this.alternateAxis = alternate; }

  protected void setShowAll(boolean showAll){ this.showAll = showAll; }

  /**
   * An overlay is drawn on the price chart and formatted like its prices, as setShowAll does.
   */
  protected void setOverlay(boolean overlay){ setShowAll(overlay); }

  /**
   * An indicator in a separate pane is not drawn over the price chart.
   */
  protected void setSeparatePane(boolean separate){ setShowAll(!separate); }

  protected void setGroup(IndicatorGroup group){ setCategory(group); }

  protected void setShortName(String name){ setType(name); }

  protected void setLongName(String name){ setDescription(name); }

  protected void addPlot(String componentName, String rendererType){ addComponent(componentName, rendererType); }

  protected void showProperty(String param){ addNamePart(param); }

  protected void setPlotAttribute(String componentName, String param, Object value){ setComponentProperty(componentName, param, value); }

  protected void addProperty(Property p){ addPropertyListener(p); }

  public AbstractChart getChart(){ return dataSet; }

  public AbstractChart getChartRefresher(){ return dataSet; }

  protected double getCachedValue(Object token, String name){ return getValue(token, name); }

  protected void setCachedValue(Object token, String name, double value){ putValue(token, name, value); }

  public void setValue(Object token, String name, double value){ putValue(token, name, value); }

  /**
   * Sets the smoothed flag that computeValue checks before computing a component for a token among
   * the points.
   */
  protected void setIncludeWhenOutside(String componentName, boolean includeWhenOutside){
    SeriesOptions h = findComponent(componentName);
    if(h != null) h.smoothed = includeWhenOutside;
  }

  protected void addExtraParam(String defaultLabel, String alias, String type, String help){
    ExtraParam p = new ExtraParam(defaultLabel, alias, type, help);
    extraParams.addElement(p);
  }

  public Vector getExtraParams(){ return extraParams; }

  protected void onPropertyChanged(Property p){ resetName(); }

  /**
   * The same scheme does nothing; otherwise the listener moves to the new scheme and renderers are
   * restyled at once, also when the new scheme is null.
   */
  public void setColorScheme(ChartSurface scheme){
    if(colorScheme == scheme) return;
    if(colorScheme != null) colorScheme.removeListener(schemeListener);
    colorScheme = scheme;
    if(colorScheme != null) colorScheme.addListener(schemeListener);
    updateRenderers();
  }

  public ChartSurface getColorScheme(){ return colorScheme; }

  /**
   * Sums the absolute RGB differences: (250,250,250) against (255,255,255) gives 15, close;
   * (200,200,200) against it gives 165, not close.
   */
  private boolean colorsClose(Color a, Color b){
    return Math.abs(a.getRed() - b.getRed()) +
           Math.abs(a.getGreen() - b.getGreen()) +
           Math.abs(a.getBlue() - b.getBlue()) < 50;
  }

  /**
   * Does nothing without a scheme; otherwise walks each color-typed property of the renderer
   * against the scheme's fill color.
   */
  private void applyColorScheme(String componentName, PlotItem renderer){
    if(colorScheme == null) return;
    PropertyFactory pf = PropertyFactory.getInstance();
    PropertyContainer data = renderer.getAttributes();
    Enumeration names = data.propertyNames();
    while(names.hasMoreElements()){
      String name = (String)names.nextElement();
      Property p = data.getProperty(name);
      if(pf.typeName(p).equals("color")){
        // a saved color that is not close to the surface fill color is restored;
        // a current color close to the fill color is remembered if nothing was saved
        Color c = colorStore.getColor(componentName, name);
        // A remembered color that is not close to the fill is put back and forgotten.
        if(c != null && !colorsClose(c, colorScheme.getFillColor())){
          p.setValue(c);
          colorStore.removeColor(componentName, name);
        }else{
          // Otherwise a current color close to the fill is remembered, unless one is already
          // remembered, and kept as is.
          Color pc = (Color)p.getValue();
          if(colorsClose(pc, colorScheme.getFillColor())){
            if(c == null) colorStore.setColor(componentName, name, pc);
            p.setValue(pc);
          }
        }
      }
    }
  }

  /**
   * Gives each renderer the scheme, then applies the remembered colors; runs from setColorScheme
   * and from schemeListener.
   */
  private void updateRenderers(){
    for(int i = 0; i < components.size(); i ++){
      PlotItem renderer = getComponentRendererAt(i);
      if(renderer == null) continue;
      renderer.setStyle(colorScheme);
      applyColorScheme(getComponentNameAt(i), renderer);
    }
  }

  /**
   * A blank is returned when there is no chart or the indicator is not drawn over the price chart.
   */
  public char getSymbol(){
    if(dataSet != null && isShowAll()) return dataSet.getSymbol();
    return ' ';
  }

  public void setEnabled(boolean enabled){ this.enabled = enabled; }

  public boolean isEnabled(){ return enabled; }

  /**
   * The indicator's own enabled flag, as its values, the chart's indicator list and drops ask it:
   * subclasses such as a custom indicator take isEnabled for their trade signals.
   */
  public boolean isEnabled4(){ return enabled; }

  /**
   * True here; fromXml checks it before creating computed components for unknown names.
   */
  public boolean canAddComponents(){ return true; }

  /**
   * Appended at the end with no name check, so for a repeated name findComponent still returns the
   * earlier entry.
   */
  public synchronized void addComputedComponent(String name){
    ComputedComponent c = new ComputedComponent(this, name, components);
    components.addElement(c);
  }

  /**
   * Only computed components are removed; a plain component of that name stays.
   */
  public synchronized void removeComputedComponent(String name){
    SeriesOptions c = findComponent(name);
    if(c != null && c instanceof ComputedComponent)
      components.removeElement(c);
  }

  public boolean isComputedComponent(String name){
    return findComponent(name) instanceof ComputedComponent;
  }

  /**
   * Names are collected first, so the vector is not changed while it is being scanned.
   */
  public synchronized void removeAllComputedComponents(){
    ObjectListView names = getComputedComponentNames();
    for(int i = 0; i < names.size(); i ++)
      removeComputedComponent((String)names.get(i));
  }

  public ObjectListView getComputedComponentNames(){
    ObjectList names = new ObjectList(components.size() - 1);
    for(int i = 0; i < components.size(); i ++){
      SeriesOptions h = (SeriesOptions)components.elementAt(i);
      if(h instanceof ComputedComponent)
        names.add(h.name);
    }
    return names.getView();
  }

  /**
   * Null when no component has the name or it is not computed: the cast or the null access throws
   * and is caught.
   */
  public PropertyContainer getComputedComponentData(String componentName){
    SeriesOptions c = findComponent(componentName);
    try{ return ((ComputedComponent)c).getProperties(); }catch(Exception ex){}
    return null;
  }

  /**
   * Computed values come from the component itself, not from computeComponentValue.
   */
  private double getComputedValue(ComputedComponent c, Object token){
    return c.getValue(token);
  }

  public AttributeSource getCache(){ return cache; }

}
