package CVS.chart;

import CVS.LifecycleObject;
import chart.undo.AddOverlaysUndo;
import chart.undo.RemoveOverlaysUndo;
import chart.undo.SelectOverlayUndo;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Vector;

/**
 * Group of chart overlays associated with a chart
 */
public class ChartHost2 extends LifecycleObject implements SelectionListener {
    
    /**
     * The chart this group is associated with
     */
    private ChartPanelModel source;
    
    /**
     * The context this group uses to access chart data
     */
    private ItemListener2 context;
    
    /**
     * The contract to be applied to all chart overlays in this group
     */
    private AbstractChart contract;
    
    /**
     * The trigger to be applied to all chart overlays in this group
     */
    private SeriesDescriptor trigger;
    
    /**
     * The chart overlays
     */
    private ObjectList overlays;
    
    /**
     * The chart overlay display options
     */
    private ChartSettings2 displayOptions;
    
    /**
     * The view this group is associated with
     */
    private ContractConverter view;
    
    /**
     * The mode in which chart rendering occurs
     */
    private byte mode;
    
    /**
     * The currently selected chart overlay
     */
    private ChartOverlay current;
    
    /**
     * The scaling settings for the currently selected chart overlay
     */
    private ManualRange scaling;
    
    /**
     * The scaling settings loaded for the chart overlays in this group
     */
    private ObjectList scalingSettings;
    
    /**
     * The list of all listeners on this group object
     */
    private ObjectList listeners;   
    
    
    /**
     * Continuation or roll settings of the last overlay added with checking requested; may be
     * null.
     */
    private ContinuationSettings lastEntry;
    
    /**
     * Continuation settings keyed by getEntryKey, that is contract code, a space and overlay name.
     */
    private HashMap entries;
    
    private NameComparator nameComparator;
    
    private ZOrderComparator zOrderComparator = new ZOrderComparator(this);
    
    private IndexComparator indexComparator;
    private ScalingComparator scalingComparator = new ScalingComparator(this);

    // true iff overlays are to be drawn above the owner chart
    private boolean overlayOnTop;
    
    /**
     * 
     * Constructs a new chart group for a chart
     * @param source the chart this group is associated with
     * @param context the context this group uses to access chart data
     * @param displayOptions the chart overlay display options
     * @param mode the mode in which chart rendering occurs
     */
    ChartHost2(ChartPanelModel source,ItemListener2 context,ChartSettings2 displayOptions,byte mode){
        this.source=source;
        this.context=context;
        this.mode=mode;
        entries=new HashMap();
        
        // Every construction is reported to the instance monitor; release reports the matching
        // release.
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        
        this.displayOptions=displayOptions;
        overlays=new ObjectList(5);
        scaling=new ManualRange();
        scalingSettings=new ObjectList();
        listeners=new ObjectList(1);
        nameComparator=new NameComparator(this);
        indexComparator=new IndexComparator(this);
    }
    
    /**
     * Marks all overlays as available for destruction and destroys this chart group
     */
    @Override
    public void release(){
        // A group for which isReleased2 reports true is left untouched.
        if (isReleased2())
            return;
        
        for (ChartOverlay m:(Iterable<ChartOverlay>)overlays){
            m.release();
        }
        
        overlays.clear();
        context=null;
        
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
    }
    
    public String getSourceName(){
        if (source!=null){
            return source.getName();
        }
        return null;
    }
    
    /**
     * Removes the current overlay data and plot settings
     */
    public void removeCurrent(){
        // With nothing selected there is nothing to remove and no listener is notified.
        if (current==null) return;
        
        if (current!=null){
            current.release();
            overlays.removeIdentity(current);
            scaling.reset();
        }
        
        // Listeners receive the removed overlay after it is released and out of the list.
        fireOverlayRemoved(current);
        
        // Reselection happens with the undo manager blocked, so picking the last remaining overlay
        // records no selection undo.
        UndoManager.ensureInstance().block();
        setCurrent((ChartOverlay)overlays.last());
        UndoManager.ensureInstance().unblock();
        
    }
    
    public void clearOverlays(){
        AddOverlaysUndo addUndo=null;
        RemoveOverlaysUndo removeUndo=null;
        // An empty group records no undo step and fires no events.
        if (overlays.size()>0){
            UndoManager.ensureInstance().block();            
            
            try{
                // Both undo steps are built before the overlays are released and the list is
                // cleared, from the list and selected name as they stand.
                addUndo=new AddOverlaysUndo(source.getName(),overlays,current==null?null:current.getOverlayName());
                removeUndo=new RemoveOverlaysUndo(source.getName(),overlays);
                
                for (ChartOverlay m:(Iterable<ChartOverlay>)overlays){
                    m.release();
                }
                overlays.clear();

                scaling.reset();
                // Clearing current first means setCurrent sees no previous overlay and adds no
                // selection undo; listeners get a change event and then a null selection.
                current=null;
                fireChanged();
                setCurrent(current);                

            }catch(Exception e1){
                // Errors are reported and swallowed, and the undo manager is still unblocked
                // below.
                ErrorReporter.report(e1,getClass());
            }
                        
            UndoManager.ensureInstance().unblock();
            // The add/remove pair is registered only when both steps were built.
            if ((addUndo!=null) && (removeUndo!=null)){
                UndoManager.ensureInstance().addUndoable(addUndo,removeUndo);
            }
            
        }
    }
    
    public void applyCurrent(){
        if (current!=null){
            current.refresh();
        }
    }
    
    /**
     * Creates a new chart overlay having the supplied parameters; the overlay
     * will belong to this chart group
     * @param refresher the contract
     * @param entry the trigger
     * @param index the index of the overlay
     * @return the new chart overlay
     */
    public ChartOverlay createOverlay(AbstractChart refresher,SeriesDescriptor entry,int index,TriggerMode triggerMode){
        // Creation does not add the overlay to the group; addOverlay does that.
        ChartOverlay overlay=new ChartOverlay(context,displayOptions,mode,index,triggerMode);
        overlay.getOverlayList().setPrimarySeries(refresher);
        overlay.getSources().setContract(entry);
        overlay.setHost(this);
        // A new overlay inherits whether the selected overlay's position is enabled; with nothing
        // selected the position keeps its default.
        if (current!=null){
            boolean enabled=current.getPosition().isEnabled();
            overlay.getPosition().setEnabled(enabled); 
        }                
        return overlay;
    }
    
    /**
     * Creates a new chart overlay having the supplied parameters; the overlay
     * will belong to this chart group
     * @param refresher the contract
     * @param entry the trigger
     * @return the new chart overlay
     */
    public ChartOverlay createOverlay(AbstractChart refresher,SeriesDescriptor entry,TriggerMode triggerMode){
        // The next index is one past the highest numeric name suffix: overlay_no_0 to overlay_no_3
        // give 4, and an empty group or an unparsable name gives 0.
        return createOverlay(refresher,entry,getLastOverlayIndex()+1,triggerMode);
    }

    
    /**
     * Adds the supplied overlay to this group
     * @param overlay the chart overlay to be added to this group
     */
    public void addOverlay(ChartOverlay overlay, boolean checkNewOverlay){
        
        // Checking records the new overlay's continuation settings from its regular descriptor,
        // else the spread roll settings; lastEntry becomes null when neither exists.
        if (checkNewOverlay){
            OverlayDescriptor t = overlay.getSources();
            ContinuationSettings entry = null;
            if (t.getRegularDescriptor() != null){
                entry = t.getRegularDescriptor().getContinuation();
            }
            else if (t.getSpreadDescriptor() != null){
                entry = t.getSpreadDescriptor().getRollSettings();
            }
            
            lastEntry = entry;
            
        }
        
        // The overlay is appended even when null; only a non-null one is selected with undo
        // recording blocked.
        overlays.add(overlay);
        
        if (overlay!=null){
            UndoManager.ensureInstance().block();
            setCurrent(overlay);
            UndoManager.ensureInstance().unblock();
        }else{
            setCurrent(overlay);
        }
        // Listeners hear of the addition after selection, so the new overlay is already current.
        fireOverlayAdded(overlay);
    }
    
    /**
     * Gets the currently selected chart overlay;
     * returns null if none is selected
     * @return the currently selected chart overlay;
     * returns null if none is selected
     */
    public ChartOverlay getCurrent(){
        return current;
    }
    
    public int getCurrentIndex(){
        // -1 is the no-selection value.
        return current==null?-1:current.getIndex();
    }

    public String getCurrentName(){
        return current==null?null:current.getOverlayName();
    }
    
    /**
     * Sets the trigger to be applied to all chart overlays in this group
     * @param trigger the trigger to be applied to all chart overlays in this group
     */
    public void setTrigger(SeriesDescriptor trigger){
        this.trigger=trigger;
        propagateTrigger();
    }
    
    /**
     * Sets the chart to be applied to all chart overlays in this group
     * @param chart the chart to be applied to all chart overlays in this group
     */
    public void setChart(DataSource2 chart){
        // The spec is set on each existing overlay only; it is not kept for overlays created
        // later.
        for (ChartOverlay m1:(Iterable<ChartOverlay>)overlays){
            m1.getSources().setDataSource(chart);
        }
    }
    
    /**
     * Gets the trigger and contract details of the currently
     * selected chart overlay
     * @return the trigger and contract details of the currently
     * selected chart overlay
     */
    public OverlayDescriptor getCurrentSettings(){
        return current==null?null:current.getSources();
    }
    
    public DataSource2 getCurrentChart(){
        return getCurrentSettings()==null?null:getCurrentSettings().getDataSource();
    }
    
    public void setCurrentChart(DataSource2 spec){
        if (getCurrentSettings()!=null){
            getCurrentSettings().setDataSource(spec);
        }
    }
    
    /**
     * Returns true if any overlays have been added to the current chart
     * this group is associated with
     * @return true if any overlays have been added to the current chart
     * this group is associated with
     */
    public boolean hasOverlays(){
        return overlays.size()!=0;
    }
    
    /**
     * 
     * Gets the contract details of the currently
     * selected chart overlay
     * @return the contract details of the currently
     * selected chart overlay
     */
    public ChartDescriptor getCurrentContract(){
        return getCurrentSettings()==null?null:getCurrentSettings().getRegularDescriptor();
    }
    
    
    public SpreadDescriptor getCurrentStyle(){
        return getCurrentSettings()==null?null:getCurrentSettings().getSpreadDescriptor();
    }
    
    /**
     * 
     * Returns true if the settings of the currently selected chart overlay
     * hold a descriptor
     * @return true if the settings of the currently selected chart overlay
     * hold a descriptor
     */
    boolean isCurrentVisible(){
        return getCurrentSettings()==null?false:getCurrentSettings().hasDescriptor();
    }
    
    /**
     * Adds the supplied listener to the currently selected chart overlay
     * @param listener the listener to be notified
     */
    void applyToCurrent(PropertyListener listener){
        if (current!=null){
            current.addListener(listener);
        }
    }
    
    /**
     * 
     * Sets the contract to be applied to all chart overlays in
     * this group
     * @param contract the contract to be applied to all chart overlays
     * in this group
     */
    public void setContract(AbstractChart contract){
        this.contract=contract;
        propagateContract();
    }

    /**
     * 
     * Gets the overlay data of the currently selected chart overlay
     * @return the overlay data of the currently selected chart overlay
     */
    public OverlayDataSource getCurrentPlotSettings(){
        return current==null?null:current.getOverlayList();
    }

    /**
     * 
     * Gets the contract that was most recently
     * applied to the currently selected chart overlay
     * @return the contract that was most recently
     * applied to the currently selected chart overlay
     */
    public AbstractChart getCurrentContractSource(){
        return current==null?null:current.getOverlayChart();
    }

    /**
     * Moves the currently selected chart overlay above all other overlays in
     * this group
     */
    void moveToFront(){
        
        // A non-empty group needs an overlay selected and a view set here.
        if (!hasOverlays()) return;
        
        // The selected overlay moves to position 0 and indices are renumbered to list positions:
        // [A,B,C] with C selected becomes [C,A,B] indexed 0,1,2, and B becomes current.
        overlays.removeIdentity(current);
        overlays.insert(current,0);
        
        for (int i=0;i<overlays.size();i++){
            ((ChartOverlay)overlays.get(i)).setIndex(i);
        }
        
        setCurrent((ChartOverlay)overlays.last());        
        view.onContractChanged(current.getOverlayChart());
    }
    
    /**
     * Moves the currently selected chart overlay below all other overlays in
     * this group
     */
    void moveToBack(){
        
        if (!hasOverlays()) return;
        
        // The first overlay moves to the end and is selected: [A,B,C] becomes [B,C,A] indexed
        // 0,1,2, with A current.
        ChartOverlay m=(ChartOverlay)overlays.first();
        overlays.removeIdentity(m);
        overlays.add(m);

        for (int i=0;i<overlays.size();i++){
            ((ChartOverlay)overlays.get(i)).setIndex(i);
        }
                
        setCurrent(m);        
        view.onContractChanged(current.getOverlayChart());
    }
    
    public void addListener(GroupListener listener){
        // Listeners are notified in the order added; removal is by identity.
        listeners.add(listener);
    }

    public void removeListener(GroupListener listener){
        listeners.removeIdentity(listener);
    }
    
    /**
     * Fires a group event notifying all group listeners that a new chart
     * overlay has been added to the current group; the chart overlay added
     * is supplied with the notification
     * @param overlay the chart overlay added to the current group
     */
    private void fireOverlayAdded(ChartOverlay overlay){
        GroupListener listener;
        
        for (Object element : listeners) {
            listener=(GroupListener)element;
            listener.onIndicatorAdded(overlay);
        }
    }
    
    /**
     * Fires a group event notifying all group listeners that a new chart
     * overlay has been removed from the current group; the chart overlay removed
     * is supplied with the notification
     * @param overlay the chart overlay removed from the current group
     */
    private void fireOverlayRemoved(ChartOverlay overlay){
        GroupListener listener;
        
        for (Object element : listeners) {
            listener=(GroupListener)element;
            listener.onIndicatorRemoved(overlay);
        }
    }
    
    /**
     * Fires a group event notifying all group listeners that the currently
     * selected chart overlay for the current group has changed; the new
     * currently selected chart overlay is supplied with the notification
     * @param current the new currently selected chart overlay
     */
    private void fireCurrentChanged(ChartOverlay current){
        GroupListener listener;
        
        for (Object element : listeners) {
            listener=(GroupListener)element;
            listener.onIndicatorChanged(current);
        }
    }
    
    private void fireChanged(){
        GroupListener listener;

        for (Object element : listeners) {
            listener=(GroupListener)element;
            listener.onChanged();
        }
    }

    
    /**
     * Names compare case-sensitively, and the selected overlay is checked before the list.
     */
    public ChartOverlay findOverlay(String overlayName){
        
        if (current==null) return null;

        if (current.getOverlayName().equals(overlayName)) return current;
        
        for (ChartOverlay m:(Iterable<ChartOverlay>)overlays){
            if (m.getOverlayName().equals(overlayName)) return m;
        }
        return null;
    }
    
    /**
     * Returns a separate list of overlay names, sorted ignoring case with duplicates kept; later
     * group changes do not alter it.
     */
    public ObjectListView getSortedNames(){
        ObjectList temp=new ObjectList(1);
        
        for (ChartOverlay m:(Iterable<ChartOverlay>)overlays){
            temp.add(m.getOverlayName());
        }
        Sorter.sort(temp,nameComparator);
        return temp.getView();
    }
    
    /**
     * Propagates the currently entered contract for all overlays
     */
    private void propagateContract(){
        for (ChartOverlay m:(Iterable<ChartOverlay>)overlays){
            m.getOverlayList().setPrimarySeries(contract);
        }
    }
    
    /**
     * Propagates the currently entered trigger for all overlays
     */
    private void propagateTrigger(){
        for (ChartOverlay m:(Iterable<ChartOverlay>)overlays){
            m.getSources().setContract(trigger);
        }
    }
    
    /**
     * Sets 'current' to the supplied chart overlay; if another overlay was
     * current previously, it also adds an undoable task to the undo manager,
     * in which the supplied chart overlay becomes the current one
     * @param current the new currently selected chart overlay
     */
    void setCurrent(ChartOverlay current){
        try{
            // Reselecting the same overlay, by equals, is a no-op with no event and no undo.
            if (this.current!=null){
                if (this.current.equals(current)) return;
            }
            // Undo is recorded as the previous and then the new selection, and only when something
            // was selected before.
            if (this.current!=null){                
                SelectOverlayUndo q1=new SelectOverlayUndo(source.getName(),this.current);
                SelectOverlayUndo q2=new SelectOverlayUndo(source.getName(),current);
                UndoManager.ensureInstance().addUndoable(q1,q2);                
            }
            
            this.current=current;
            // The working scaling mirrors the new selection's position, or is reset when nothing
            // is selected.
            if (this.current!=null){
                scaling.copyFrom(this.current.getPosition());
            }else{
                scaling.reset();
            }
            fireCurrentChanged(this.current);
        }catch(Exception e1){
            // Any failure is reported and swallowed; fields set before it stay set.
            ErrorReporter.report(e1,getClass());
        }
    }
    
    public void refreshScaling(){
        if (current!=null){
            scaling.copyFrom(current.getPosition());
        }else{
            scaling.reset();
        }
    }
    
    private Range computeRange(){
        
        // Only overlays with an enabled position contribute, and non-finite values are ignored;
        // null means no finite value remained, for example when no position is enabled.
        if (!hasOverlays()) return null;
        
        ObjectList maxValues=new ObjectList(1);
        ObjectList minValues=new ObjectList(1);
        for (ChartOverlay m2:(Iterable<ChartOverlay>)overlays){
            if (m2.getPosition().isEnabled()){
                maxValues.add(m2.getOverlayList().getHighestValue());
                minValues.add(m2.getOverlayList().getLowestValue());
            }
        }
        
        double min=minValue(maxValues);
        double max=maxValue(minValues);
        
        if ((Double.isInfinite(min)) || (Double.isNaN(min)) || (Double.isInfinite(max)) || (Double.isNaN(max))) return null;
        
        return new Range(this,min,max);
    }
    
    ObjectListView getOverlayItems(){
        prepare();
        return overlays.getView();
    }

    /**
     * Only this method synchronizes on the group.
     */
    public synchronized void setEnabledAll(boolean isEnabled){
        for (ChartOverlay m:(Iterable<ChartOverlay>)overlays){
            m.setRefreshing(isEnabled);
        }
    }
    
    public void setView(ContractConverter view){
        this.view=view;
    }
    
    public void clearView(){
        this.view=null;
    }
    
    /**
     * Refreshes the view this group is associated with when a chart
     * overlay has built its chart
     * @param overlay the overlay that was built
     */
    @Override
    public void onOverlayAdded(ChartOverlay overlay) {
        // A view must be set before overlays report changes.
        view.refresh();
    }

    @Override
    public void onOverlayRemoved(ChartOverlay removed) {
        
        //remove the overlay's own chart source from its overlay list
        int index;
        AbstractChart contract;
        
        if ((index=overlays.indexOf(removed))>=0){
            contract=((ChartOverlay)overlays.get(index)).getOverlayChart();
            ((ChartOverlay)overlays.get(index)).getOverlayList().setOverlaySeries(null);            
        }
        
        
        //notify the view only when every overlay has a chart source
        boolean allReady=true;
        
        for (ChartOverlay m:(Iterable<ChartOverlay>)overlays){
            if (m.getOverlayChart()==null){
                allReady=false;
            }
        }
        
        // An empty group counts as ready, so the view is notified.
        if (allReady){            
            view.onParamsChanged(removed.getParams());
        }
    }
    
    public void setDisplaySettings(ChartSettings2 displayOptions){
        // displayOptions must not be null; the on-top flag comes from its drawing setting "overlay
        // display on top".
        this.displayOptions=displayOptions;
        for (int i=0;i<overlays.size();i++){
            ((ChartOverlay)overlays.get(i)).setSettings(this.displayOptions);
        }
        overlayOnTop=displayOptions.getDrawing().getBoolean("overlay display on top");
    }
    
    public boolean isOverlayOnTop(){
        return overlayOnTop;
    }        
        
    /**
     * Makes the plot of all chart overlays belonging to this group visible/invisible
     * @param isVisible the new visibility of all chart overlays belonging to this group
     */
    public void setVisibleAll(boolean isVisible){
        for (ChartOverlay m:(Iterable<ChartOverlay>)overlays){
            // Overlays are applied before being made visible; hiding skips applying.
            if (isVisible){
                m.refresh();
            }
            m.setReady(isVisible);
        }
    }
        
    /**
     * Locks/unlocks the chart overlays belonging to this group
     * (see {@link ChartOverlay#setReadyOverride(boolean)} )
     * @param isLocked the new locked status of the chart overlays belonging
     * to this group
     */
    public void setLockedAll(boolean isLocked){
        for (ChartOverlay m:(Iterable<ChartOverlay>)overlays){
            // Locking applies first; unlocking does not.
            if (isLocked){
                m.refresh();
            }
            m.setReadyOverride(isLocked);
        }
    }
        
    void refreshCurrentPanel(){
        if (current==null) return;
        current.refresh();
    }
    
    void loadOverlays(XmlNode overlaysSettings){
        
        if (overlaysSettings==null) return;
        
        // Existing overlays are cleared first, recording an undo step, even if nothing loads
        // below.
        clearOverlays();
        
        // A "contract" attribute marks a single-overlay node; otherwise only an
        // "overlay_contracts" node with children is read.
        if (overlaysSettings.getAttribute("contract")!=null){
        	ChartOverlay newOv=createOverlay(contract,trigger,TriggerMode.INSIDE_TRIGGER);
            newOv.addSource(overlaysSettings);
            
            if (scalingSettings.size() > 0){
                newOv.getPosition().copyFrom((ScalingSettings) scalingSettings.first());
            }

            addOverlay(newOv, true);
            putEntry(newOv);
        }else if (overlaysSettings.getCode().equals("overlay_contracts")){
            Vector children=overlaysSettings.getChildren();
            if (children.size()==0) return;
            ObjectList tempSort=new ObjectList(5);
            for (int i=0;i<children.size();i++){
                XmlNode child=(XmlNode)children.elementAt(i);
                // overlay_index must be an integer; a missing or non-numeric value throws
                // NumberFormatException out of this method.
                int index=Integer.parseInt(child.getAttribute("overlay_index"));       
                ChartOverlay m=createOverlay(contract,trigger,index,TriggerMode.FROM_SETTINGS);                
                m.addSource(child);                
                tempSort.add(m);
            }
            // Sorting by index lets the i-th overlay take the i-th loaded scaling setting, those
            // being sorted by sort key; overlays past the end keep default scaling.
            Sorter.sort(tempSort,zOrderComparator);
            for (int i=0;i<tempSort.size();i++){
                ChartOverlay m=(ChartOverlay)tempSort.get(i);

                if (i < scalingSettings.size()){
                    ScalingSettings sc=(ScalingSettings)scalingSettings.get(i);
                    m.getPosition().copyFrom(sc);
                }
                // Each add selects the overlay, so the one sorted last ends up current.
                addOverlay(m, true);
                putEntry(m);
            }
        }
        
    }
    
    XmlNode saveOverlays(){        
        XmlNode overlaySettings=new XmlNode("overlay_contracts");
        ChartOverlay m;
        for (int i=0;i<overlays.size();i++){
            m=(ChartOverlay)overlays.get(i);
            XmlNode child=m.getSource();
            // overlay_index is written from getNumber and read back by loadOverlays as the overlay
            // index.
            child.setAttribute("overlay_index",m.getNumber());
            overlaySettings.addChild(child);
        }        
        return overlaySettings;
    }
    
    ManualRange getScaling(){
        return scaling;
    }
    
    double getMinScale(){
        
        // NaN means no usable range, both for an empty group and when no finite value exists.
        if (!hasOverlays()) return Double.NaN;
        
        Range range=computeRange();
        if (range==null) return Double.NaN;
        return range.min;
    }
    
    double getMaxScale(){
        
        if (!hasOverlays()) return Double.NaN;
        
        Range range=computeRange();
        if (range==null) return Double.NaN;
        return range.max;
    }
    
    public void applyScaling(){
        
        // With nothing selected the edits are discarded.
        if (current==null){
            scaling.reset();
            return;
        }
        
        current.getPosition().copyFrom(scaling);        
        
        
        //when scaling is enabled, copy it to every enabled overlay of this group
        if (scaling.isEnabled()){
            ManualRange position;
            for (int i=0;i<overlays.size();i++){
                position=((ChartOverlay)overlays.get(i)).getPosition();
                if (position.isEnabled()){
                    position.copyFrom(scaling);
                }
            }
        }
    }
    
    XmlNode saveScalingSettings(){
        
        XmlNode node;
        XmlNode overlayScalingSettings=new XmlNode("overlayScallingSettings");
        for (ChartOverlay m:(Iterable<ChartOverlay>)overlays){
            // One child per overlay in list order, read back by loadScalingSettings.
            node=m.getPosition().toSettings();
            overlayScalingSettings.addChild(node);
        }
        return overlayScalingSettings;
    }
    
    void loadScalingSettings(XmlNode node){
        
        // A null node leaves settings loaded earlier in place; any other node replaces them.
        if (node==null) return;
        
        scalingSettings.clear();
        
        // A node with attributes is itself one setting; otherwise each child is one, and no
        // children leave the list empty.
        if (node.getAttributes().size()>0){
            ManualRange range=new ManualRange();
            range.loadSettings(node);
            scalingSettings.add(range);
        }else{
            if (node.getChildren().size()==0) return;
            Vector children=node.getChildren();
            for (int i=0;i<children.size();i++){
                XmlNode child=(XmlNode)children.get(i);
                ManualRange range=new ManualRange();
                range.loadSettings(child);
                scalingSettings.add(range);
            }
        }
        // Sorted by sort key so loadOverlays can pair settings with overlays sorted by index.
        Sorter.sort(scalingSettings,scalingComparator);
    }
    
    // intentionally empty
    private void prepare(){
    }
    
    private double minValue(ObjectList values){
        double min;
        min=Double.POSITIVE_INFINITY;
        // Both helpers skip infinite and NaN values, so an empty or all-non-finite list yields
        // positive infinity here and negative infinity in maxValue.
        for (double value:(Iterable<Double>) values){
            if ((Double.isInfinite(value)) || (Double.isNaN(value))) continue;
            // Double.compare orders -0.0 below 0.0.
            if (Double.compare(value,min)<0){
                min=value;
            }
        }
        
        return min;
    }
    
    
    private double maxValue(ObjectList values){
        double max;
        max=Double.NEGATIVE_INFINITY;
        for (double value:(Iterable<Double>)values){
            if ((Double.isInfinite(value)) || (Double.isNaN(value))) continue;
            
            if (value>max){
                max=value;
            }
        }
        
        return max;
    }   
    
    
	public int getLastOverlayIndex() {		
		if (overlays.size() == 0) return -1;

        // Sorting a copy leaves the group's own order untouched.
        ObjectList tempOverlays = new ObjectList(1);
        tempOverlays.addAll(overlays.getView());
        
        Sorter.sort(tempOverlays, indexComparator);
        
        try{
        	// The highest suffix sorts last; the name must start with overlay_no_, so overlay_no_7
        	// gives 7. A failure is reported and gives -1.
        	String sIndex = ((ChartOverlay)tempOverlays.last()).getOverlayName();
        	return Integer.parseInt(sIndex.substring("overlay_no_".length()));
        }catch(Exception ex){
            ErrorReporter.report(ex, getClass(), "Reported by Dora! Id not found!");
            
            return -1;
        }
        
	}
	
	public void rescaleAll()
	{
		ChartOverlay topOverlay;
		
        for (int i=0;i<overlays.size();i++){
            topOverlay=(ChartOverlay)overlays.get(i);
            
            // Full range is on only while the extremes of all data are read, then off again, so
            // later reads see the restricted range; setLimits takes max before min.
            OverlayDataSource overlayData=topOverlay.getOverlayList();
            overlayData.setForced(true);
            double max = overlayData.getHighestValue();
            double min = overlayData.getLowestValue();
            overlayData.setForced(false);
        	topOverlay.getPosition().setLimits(max, min);
        }		
	}
	
    public ContinuationSettings getLastEntry(){
        return lastEntry;
    }
    
    public void putEntry(ChartOverlay overlay){
        if (entries==null) return;
        String key=getEntryKey(overlay);
        ContinuationSettings entry=getContractEntry(overlay);
        // Stores the regular descriptor's continuation, possibly null, replacing any entry under
        // the same key.
        entries.put(key,entry);
    }
    
    public ContinuationSettings getEntry(ChartOverlay overlay){
        if (entries==null) return null;
        
        String key=getEntryKey(overlay);
        for (int i=0;i<entries.size();i++){
            if (entries.containsKey(key)){
                return (ContinuationSettings)entries.get(key);
            }
        }
        return null;
    }

    public void removeEntry(ChartOverlay overlay){
        if (entries==null) return;
        
        entries.remove(getEntryKey(overlay));
    }
    
    
    public static String getContractName(ChartOverlay overlay){
        ChartDescriptor i=getContract(overlay);
        return i==null?null:i.getCode();
    }
    
    public static ContinuationSettings getContractEntry(ChartOverlay overlay){
        ChartDescriptor i=getContract(overlay);
        return i==null?null:i.getContinuation();
    }
    
    private static ChartDescriptor getContract(ChartOverlay overlay){
        if (overlay==null) return null;
        OverlayDescriptor settings=overlay.getSources();
        if (settings==null) return null;
        return settings.getRegularDescriptor();
    }
    
    public static String getEntryKey(ChartOverlay overlay){
        // Code ABC and name overlay_no_2 give "ABC overlay_no_2"; with no regular descriptor the
        // code part is the text "null". overlay must not be null.
        return getContractName(overlay)+" "+overlay.getOverlayName();
    }       

}
