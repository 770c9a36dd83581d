/*
 * Scrolling quote-ticker workspace module. beforeLayout creates the banner model, the ScrollBanner
 * view and the style. createContentPanel uses those objects to lay out the banner beside the two
 * speed buttons and to install the drop handler, so it needs beforeLayout to have run. Settings
 * live in a named XML file reached through a TickerLoader: loadFrom replaces the loader,
 * currentSettings reads through it, and setupContent applies what it reads and then drops the
 * loader. Menu actions arrive as names in performAction. Theme, publish and font events copy
 * values between style, the model and the settings file.
 */
package CVS.ticker;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.M.linked.LinkedGroup;
import CVS.M.undo.StringKeyUndoAction;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.lookup.ContractList;
import CVS.contract.lookup.ContractList2;
import CVS.contract.lookup.ContractPickerDialog;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.workspace.LinkRole;
import CVS.workspace.ModuleTrigger;
import CVS.workspace.ObservableBase;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.workspace.WorkspaceFrame;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class TickerPanel extends ObservableBase implements TickerChangeListener {

    private IconButton scrollLeftButton;
    private IconButton scrollRightButton;
    private JPanel contentPanel;
    /**
     * Package-visible so AddSymbolsTask and TickerDropHandler can replace its contracts.
     */
    ScrollBannerModel model;
    private ScrollBanner scrollPane;

    /**
     * Non-null only between loadFrom and clearLoader. While it is null, currentSettings returns
     * null and saveSettings does nothing.
     */
    private TickerLoader loader;

    /**
     * Current look of the ticker. Preferences and font events edit it, and it is written into
     * saved and published settings.
     */
    private TickerSettings style;

    private MouseWheelScroller wheelListener;

    /**
     * Built once, on the first getDefaultSelection call, from the two scroll buttons.
     */
    private ObjectListView buttonList;

    public TickerPanel(ResourceDescriptor rd,SettingsStore settings) {
        super(rd,settings);

        this.wheelListener=new MouseWheelScroller(this);
        this.addMouseWheelListener(this.wheelListener);
        this.setDefaultSize(300,60);
    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();

        this.model =new ScrollBannerModel();
        this.scrollPane=new ScrollBanner(this.model);
        // The panel is the banner's click listener; see onChange.
        this.scrollPane.setClickListener(this);
        this.scrollPane.addMouseListener(getMouseListener());

        this.style=new TickerSettings();
    }

    @Override
    public void destroy() {
        if(canClose()){
            return;
        }
        // Failures while disposing are reported, so super.destroy still runs.
        try{
            this.model.dispose();
            this.scrollPane.dispose();

            removeMouseWheelListener(wheelListener);
            wheelListener=null;
            this.clearLoader();
        }catch (Throwable t){
            ErrorReporter.report(t,getClass());
        }
        super.destroy();
    }

    @Override
    protected JComponent createContentPanel() {
        JPanel leftPanel;

        leftPanel=new JPanel();
        leftPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));

        // A fixed 50 by 25 size keeps the speed buttons from growing with the panel.
        Dimension d=new Dimension(50,25);
        leftPanel.setMinimumSize(d);
        leftPanel.setMaximumSize(d);
        leftPanel.setPreferredSize(d);

        scrollLeftButton=this.createIconButton(null,"<<", "<<", Messages.getMessage("General","id_increase_scroll_speed_left"));
        scrollLeftButton.setFocusable(true);
        scrollRightButton=this.createIconButton(null,">>", ">>", Messages.getMessage("General","id_increase_scroll_speed_right"));
        scrollRightButton.setFocusable(true);
        leftPanel.setLayout(new GridLayout(1,2));
        leftPanel.add(scrollLeftButton);
        leftPanel.add(scrollRightButton);

        this.contentPanel=new JPanel();

        // The model gets the style before the banner redraws through updateTheme.
        this.model.setTheme(style);
        this.scrollPane.updateTheme();

        contentPanel.setLayout(new BoxLayout(this.contentPanel,BoxLayout.Y_AXIS));
        // Glue above and below centres the banner vertically in the Y-axis box.
        contentPanel.add(Box.createVerticalGlue());
        contentPanel.add(this.scrollPane);
        contentPanel.add(Box.createVerticalGlue());
        contentPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        contentPanel.setDropTarget(new TickerDropHandler(this));

        JPanel panel=new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(leftPanel,BorderLayout.WEST);
        panel.add(contentPanel,BorderLayout.CENTER);

        return panel;
    }

    @Override
    public void loadContent() {
        // Starts from the shared default file. A load failure is reported, not thrown.
        String keyName="Ticker_default.xml";
        try{
            this.loadFrom(keyName);
        }catch (Throwable t){
            ErrorReporter.report(t,getClass(),"load settings from default file");
        }
    }

    @Override
    public void saveContent() {
        ResourceDescriptor settings=getSettings();
        String keyName=settings.getFileName();

        try{
            this.loadFrom(keyName);
        }catch (Throwable t){
            ErrorReporter.report(t,getClass(),"load settings from: " + keyName);
        }
    }

    @Override
    protected void setupContent() {
        // Applies the stored config to style, then the background colour, then the symbol list.
        // The loader is cleared at the end, so a second call without a new loadFrom returns early.
        TickerSettings2 settings=currentSettings();
        if(settings==null){
            return;
        }
        style.loadState(settings.getConfig());
        scrollPane.setScrollBackground(style.getColor("Background"));
        contentPanel.setBackground(style.getColor("Background"));
        model.setContracts(settings.getSymbols());

        this.clearLoader();
    }

    public void applyStyle(TickerSettings e){
        // Copies e's property values into the existing style object instead of replacing it, then
        // themes the model and background from e.
        this.style.getProperties().getModel().copyFrom(e.getProperties().getModel());
        model.applyTheme(e);
        contentPanel.setBackground(e.getColor("Background"));
    }

    @Override
    public void updateContent() {
        // Saves the current style state and contract list to this frame's own settings file
        // without going through the loader.
        TickerSettings2 settings=new TickerSettings2(style.saveState(),model.getNames());
        ResourceDescriptor store=getSettings();

        String keyName=store.getFileName();

        TickerSettings2.saveToFile(settings,keyName);
    }

    @Override
    protected void refreshContent() {
        // Writes what the loader reads back to the frame's settings file. Nothing happens once the
        // loader is cleared.
        TickerSettings2 settings=currentSettings();
        if(settings==null){
            return;
        }

        ResourceDescriptor store=getSettings();
        String keyName=store.getFileName();
        TickerSettings2.saveToFile(settings, keyName);
    }

    @Override
    protected void performAction(String name) {
        // Opens a picker filled with the current contracts. On OK, the selection without null
        // entries becomes the full new contract list through AddSymbolsTask. The dialog and list
        // are released whether or not OK was pressed.
        if(name.equals("data selection")){
            ContractList2 list=new ContractList2();
            Vector v=this.model.getNames();
            for(int ndx=0;ndx<v.size();ndx++){
                Contract entry=(Contract)v.elementAt(ndx);
                list.add(entry);
            }

            ContractPickerDialog d=new ContractPickerDialog(null,list);
            d.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
            if(d.isOk()){
                ContractList selection=d.getContracts();
                Vector w=new Vector(selection.size());
                for(int ndx=0;ndx<selection.size();ndx++){
                    Contract entry=selection.getItem(ndx);
                    if(entry!=null){
                        w.addElement(entry);
                    }
                }
                AddSymbolsTask task=new AddSymbolsTask(this,w);
                SwingUtils.runLargeOperation(task);
            }
            d.destroy();
            list.release();
            return;
        }
        if(name.equals("Preferences")){
            PreferencesDialog d=new PreferencesDialog(style);
            HashMap properties=new HashMap(1);
            properties.put("frame",getFrameReference().getTitle());
            d.setTitle(Messages.getMessage("Properties","id_frame_properties",properties));
            d.showPopupOnTop(this, true);
            if(d.isApplied()){
                // u1 is created before the theme is applied and u2 after, and both go to the undo
                // manager as one pair.
                StringKeyUndoAction u1;
                StringKeyUndoAction u2;

                u1=new StringKeyUndoAction(getFrameName());
                TickerSettings settings=d.getSettings();
                this.model.applyTheme(settings);
                contentPanel.setBackground(settings.getColor("Background"));
                this.applyStyle(settings);
                this.updateUI();
                u2=new StringKeyUndoAction(getFrameName());
                UndoManager.ensureInstance().addUndoable(u1,u2);
            }
            d.destroy();
            return;
        }
        if(name.equals("Publish")){
            dispatchFrameEvent();
            return;
        }
        // "<<" accelerates and ">>" decelerates the banner. These are the action names the speed
        // buttons and the mouse wheel send.
        if(name.equals("<<")){
            this.scrollPane.accelerate();
            return;
        }
        if(name.equals(">>")){
            this.scrollPane.decelerate();
            return;
        }
        // copy as image
        if(name.equals("As Image")){
            ClipboardHelper.copyComponentImage(contentPanel);
            return;
        }
        // copy as text
        if(name.equals("As Text")) {
            // Builds two tab-separated rows: first each cell's [0][0] text, then each cell's
            // [1][0] text, each followed by a tab. Example: cells A and B give
            // "A0\tB0\t\nA1\tB1\t". Every item must be a QuoteTickerCell or the cast throws. The
            // pooled builder is recycled after the clipboard is set.
            StringBuilder sb = StringBuilderPool.borrow();
            Iterator iterator = this.model.getItems().iterator();

            while (iterator.hasNext()) {
                QuoteTickerCell cell = (QuoteTickerCell) (TickerItem) iterator.next();
                    sb.append( cell.getTextRows()[0][0] + "\t");
            }

            sb.append("\n");

            iterator = this.model.getItems().iterator();

            while (iterator.hasNext()) {
                QuoteTickerCell cell = (QuoteTickerCell) (TickerItem) iterator.next();
                sb.append( cell.getTextRows()[1][0] + "\t");
            }

            ClipboardHelper.setString(sb.toString());
            StringBuilderPool.recycle(sb);
        }else{
            // Action names not handled above go to the superclass.
            super.performAction(name);
        }
    }

    @Override
    public byte getTraversalMode() {
        return 1;
    }

    @Override
    public byte getFocusMode() {
        return 1;
    }

    @Override
    public ObjectListView getDefaultSelection() {
        if(buttonList==null){
            ObjectList list=new ObjectList();
            list.add(scrollLeftButton);
            list.add(scrollRightButton);
            buttonList=list.getView();
        }
        return buttonList;
    }

    @Override
    public LinkRole getStatus() {
        return LinkRole.MASTER;
    }

    @Override
    protected void onActiveEvent(ModuleConfig config) {
        // The theme is applied only when no settings are loaded; with a loader present, the stored
        // style wins. style is first replaced by the model's own theme object, then the theme
        // values are copied in.
        TickerSettings2 settings=currentSettings();
        if(settings!=null){
            return;
        }
        TickerModuleTheme theme=(TickerModuleTheme)config;
        this.style=this.model.getTheme();
        this.style.copyFromTheme(theme);
        this.model.applyTheme(style);
        contentPanel.setBackground(style.getColor("Background"));
    }

    @Override
    protected void onInactiveEvent(ModuleConfig e1) {
        TickerModuleTheme theme=(TickerModuleTheme)e1;
        // Merges the theme into the stored config. The saved state is loaded into a fresh
        // TickerSettings, the theme values are copied over it, and the result is written back
        // through the loader. Does nothing without a loader.
        TickerSettings2 settings=this.currentSettings();
        if(settings==null){
            return;
        }
        TickerSettings s2;

        s2=new TickerSettings();
        if(settings.getConfig()!=null){
            s2.loadState(settings.getConfig());
        }
        s2.copyFromTheme(theme);
        settings.setConfig(s2.saveState());
        saveSettings(settings);
        s2.release();
    }

    @Override
    public void initSize(int sizeChange) {
        // Moves the five font sizes of the cached default settings by sizeChange, each kept within
        // 9..36, and saves them; the live style is untouched. Example: 12 with +30 gives 42,
        // capped at 36; 12 with -5 gives 7, raised to 9. It returns when nothing is cached under
        // the default key.
        String keyName="Ticker_default.xml";

        ServiceLocator locator=ServiceLocator.getInstance();
        XmlNode defaultSettings= locator.getCachedResponse(keyName);
        if(defaultSettings==null){
            return;
        }

        TickerSettings2 settings=TickerSettings2.fromXml(defaultSettings);

        TickerSettings serializableTheme=new TickerSettings();
        serializableTheme.loadState(settings.getConfig());

        int oldDescription=serializableTheme.getFont("Description").getSize();
        int oldPrice=serializableTheme.getFont("Last Price").getSize();
        int oldNetChange=serializableTheme.getFont("Net Change").getSize();
        int oldNetChPerc=serializableTheme.getFont("Net Change Percent").getSize();
        int oldSymbol=serializableTheme.getFont("Symbol").getSize();

        int newDescription=oldDescription+sizeChange;
        newDescription=Math.min(newDescription,36);
        newDescription=Math.max(newDescription,9);
        int newPrice=oldPrice+sizeChange;
        newPrice=Math.min(newPrice,36);
        newPrice=Math.max(newPrice,9);
        int newNetChange=oldNetChange+sizeChange;
        newNetChange=Math.min(newNetChange,36);
        newNetChange=Math.max(newNetChange,9);
        int newNetChPerc=oldNetChPerc+sizeChange;
        newNetChPerc=Math.min(newNetChPerc,36);
        newNetChPerc=Math.max(newNetChPerc,9);
        int newSymbol=oldSymbol+sizeChange;
        newSymbol=Math.min(newSymbol,36);
        newSymbol=Math.max(newSymbol,9);

        serializableTheme.getProperties().getModel().getProperty("Description").setValue(newDescription);
        serializableTheme.getProperties().getModel().getProperty("Last Price").setValue(newPrice);
        serializableTheme.getProperties().getModel().getProperty("Net Change").setValue(newNetChange);
        serializableTheme.getProperties().getModel().getProperty("Net Change Percent").setValue(newNetChPerc);
        serializableTheme.getProperties().getModel().getProperty("Symbol").setValue(newSymbol);

        settings.setConfig(serializableTheme.saveState());
        TickerSettings2.save(settings);
    }

    @Override
    public void applyMenuFont(int oldSize, int newSize, Font f) {
        super.applyMenuFont(oldSize,newSize,f);
        Font curFont = getFont();

        // Returns only when the size is unchanged and the family matches. Otherwise each of the
        // five ticker fonts moves by newSize-oldSize and is kept within 10..30. For a menu change
        // from 12 to 16, a font of 28 becomes 32, capped at 30, and 11 becomes 15.
        if (oldSize == newSize && FontFactory.isSameFamily(f,curFont)){
            return;
        }
        setFont(f);
        int delta=newSize-oldSize;

        int oldDescription = style.getFont("Description").getSize();
        int oldPrice = style.getFont("Last Price").getSize();
        int oldNetChange = style.getFont("Net Change").getSize();
        int oldNetChPerc = style.getFont("Net Change Percent").getSize();
        int oldSymbol = style.getFont("Symbol").getSize();

        int newDescription=oldDescription+delta;
        int newPrice=oldPrice+delta;
        int newNetChange=oldNetChange+delta;
        int newNetChPerc=oldNetChPerc+delta;
        int newSymbol=oldSymbol+delta;

        int max=30;
        int min=10;
        if(newDescription>max){
            newDescription=max;
        }else if(newDescription<min){
            newDescription=min;
        }
        if(newPrice>max){
            newPrice=max;
        }else if(newPrice<min){
            newPrice=min;
        }
        if(newNetChange>max){
            newNetChange=max;
        }else if(newNetChange<min){
            newNetChange=min;
        }
        if (newNetChPerc>max){
            newNetChPerc=max;
        }else if(newNetChPerc<min){
            newNetChPerc=min;
        }
        if(newSymbol>max){
            newSymbol=max;
        }else if(newSymbol<min){
            newSymbol=min;
        }
        style.getProperties().getModel().getProperty("Description").setValue(newDescription);
        style.getProperties().getModel().getProperty("Last Price").setValue(newPrice);
        style.getProperties().getModel().getProperty("Net Change").setValue(newNetChange);
        style.getProperties().getModel().getProperty("Net Change Percent").setValue(newNetChPerc);
        style.getProperties().getModel().getProperty("Symbol").setValue(newSymbol);

        model.applyTheme(style);
        model.refresh();
    }

    @Override
    public void onChange(Contract entry) {
        // A clicked contract goes to linked frames when a group has slaves. Otherwise the Daily
        // Chart module is triggered with it.
        if(hasDailyChartOpen()){
            this.notifyContractChangedNoMessage(entry);
        }else{
            ModuleTrigger.getInstance().triggerWithDataFlag("Daily Chart", entry, true);
        }
    }

    @Override
    public ModuleConfig createContentFor(String componentID) {
        // Copies the current style into a new theme for the given component id.
        TickerModuleTheme m=new TickerModuleTheme(componentID);
        style.copyToTheme(m);
        return m;
    }

    private boolean hasDailyChartOpen(){
        // Returns false when canClose is true, when there is no frame, or when the frame has no
        // groups. Otherwise it returns true as soon as any group reports slaves.
        if(canClose()){
            return false;
        }

        WorkspaceFrame frame=getFrameReference();
        if(frame==null){
            return false;
        }
        ObjectListView lst=frame.getGroupList();
        if(lst==null || lst.size()==0){
            return false;
        }
        Iterator iter=lst.iterator();
        while(iter.hasNext()){
            LinkedGroup g=(LinkedGroup)iter.next();
            if(g.hasSlaves()){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onContractReplaced(Contract oldContract, Contract newContract) {
        this.model.replaceContract(oldContract,newContract);
    }

    @Override
    public ObjectListView getContractList() {
        return this.model.getQuotes();
    }

    @Override
    public void onVisibilityChanged(boolean isShowing) {
        this.scrollPane.setSelected(isShowing);
    }

    @Override
    public boolean isDirty() {
        return this.scrollPane.isSelected();
    }

    @Override
    public XmlNode createPublishData() {
        // Carries the same content that updateContent writes, returned as XML instead of saved.
        TickerSettings2 settings=new TickerSettings2(style.saveState(), model.getNames());
        return TickerSettings2.toXml(settings);
    }

    @Override
    protected void onActiveEvent(XmlNode root) {
        try{
            // Makes sure a loader for this frame's file exists, then stores the settings parsed
            // from root through it. Parse or save failures are reported.
            if(loader==null){
                ResourceDescriptor store=getSettings();
                String keyName=store.getFileName();
                loadFrom(keyName);
            }
            TickerSettings2 settings= TickerSettings2.fromXml(root);
            if(settings!=null) {
                this.saveSettings(settings);
            }
        }catch (Throwable t){
            ErrorReporter.report(t,getClass(),"Load settings from XML");
        }
    }

    @Override
    protected XmlNode createSubject() {
        return this.style.saveState();
    }

    @Override
    protected void onInactiveEvent(XmlNode root) {
        // Replaces the style from root and reapplies it to the model, the background and the UI.
        this.style.loadState(root);
        model.applyTheme(style);
        contentPanel.setBackground(style.getColor("Background"));
        this.applyStyle(style);
        this.updateUI();
    }

    // settings management
    private void loadFrom(String keyName){
        // The previous loader is closed first, so at most one is held.
        this.clearLoader();
        loader=new TickerLoader(this,keyName);
    }//loadFrom

    private TickerSettings2 currentSettings(){
        // Reads the file again on every call.
        if(this.loader==null){
            return null;
        }
        return loader.loadSettings();
    }//currentSettings

    private void saveSettings(TickerSettings2 s){
        // The save is dropped silently when no loader is set.
        if(this.loader!=null){
            loader.saveSettings(s);
        }
    }//saveSettings

    private void clearLoader(){
        if(this.loader!=null){
            this.loader.close();
        }
        loader=null;
    }
}
