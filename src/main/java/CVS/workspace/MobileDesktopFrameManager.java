/*
 * Runs the Mobile Data workspace as a desktop whose frame placement rules differ from those of the
 * base WorkspaceDesktop. The overridden decide methods turn a frame or load request into a
 * FrameAddResult. They prompt with FrameLimitPrompt when the config flag is set, and fall back to
 * CLOSE on any exception. Each added frame gets a WorkspaceSettingsListener, so its settings are
 * loaded from and saved to MobileWorkspace by frame id. restoreSelection reopens the frames that
 * MobileWorkspace recorded, loadSettings reads MobileWorkspace's XML, and reapplyTemplate pushes
 * settings into every open frame from a worker thread.
 */
package CVS.workspace;

import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import load.descriptors.Descriptor;
import CVS.M.frame.FrameLimitPrompt;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Desktop-based frame manager for the workspace that displays "mobile content".
 */
public class MobileDesktopFrameManager extends WorkspaceDesktop {

    public MobileDesktopFrameManager(String title, String workspaceId, SettingsStore settings, FrameNameRegistry nameRegistry, FrameCloseListener closeListener,
            FrameCollection frameCollection, FrameStateChangeListener changeListener, WorkspaceView workspaceView) {

        super(title, workspaceId, settings, nameRegistry, closeListener, frameCollection, changeListener, workspaceView);
    }
    
    /**
     * In addition to base class behavior, registers a settings listener
     * on the content of the new ContentFrame.
     */
    @Override
    public void queueFrameAdd(boolean refresh, final ContentFrame frame) {

        // The base class queues the frame first; the listener is installed afterwards, and only
        // when the frame already carries content.
        super.queueFrameAdd(refresh, frame);
        
        if(frame.getContent() != null) {
            // Must be built before setStateListener replaces the content's listener, because the
            // wrapper captures the previous listener in its constructor and delegates prepare,
            // finish and cleanup to it.
            final SettingsLoadListener stateListener = new WorkspaceSettingsListener(this, frame);
            frame.getContent().setStateListener(stateListener);
        }
    }
    
    @Override
    protected FrameAddResult decideFrameAction(boolean config, ContentFrame frame) {

        FrameAddResult result;
        
        // Order of checks: no content closes; a SettingsPanel without a frame type closes; a
        // SettingsPanel with a type goes to the wew workspace, after a confirmed prompt when
        // config is true; any other pane returns CONTINUE.
        try {
            AbstractContentPane pane;
            pane = frame.getContent(); 
            if(pane == null) { 
                result = FrameAddResult.CLOSE; 
            } else if( pane instanceof SettingsPanel) {
                String type = pane.getFrameType(); 
                if(type == null) { 
                    result = FrameAddResult.CLOSE; 
                } else {
                    if(config) {
                        FrameLimitPrompt prompt = new FrameLimitPrompt(this, type, getWorkspaceName());
                        prompt.showLimitDialog();
                        boolean confirmed = prompt.isConfirmed();
                        prompt.clear(); 
                        if(confirmed) {
                            // internal frame is created on wew workspace                            
                            result = FrameAddResult.CREATE_ON_WEW_WORKSPACE;
                        } else {
                            result = FrameAddResult.CLOSE; 
                        }
                    } else {
                        result = FrameAddResult.CREATE_ON_WEW_WORKSPACE;                           
                    }               
                }
            } else { 
                result = FrameAddResult.CONTINUE;
            }            
        } catch(Exception ex) {
            // Any failure, including one from the prompt, closes the frame instead of adding it.
            ErrorReporter.report(ex, getClass());
            result = FrameAddResult.CLOSE;
        }

        return result;
    }
    
    @Override
    protected FrameAddResult decideAddAction(boolean config, String path, String type, Object descriptorized, boolean reopen) {        
        
        FrameAddResult result;
        
        try {
            if(type != "internal") {
                result = FrameAddResult.CLOSE;
            } else if(CVSModulesFactory.getInstance().isLoadBlocked(path, true)) {
                result = FrameAddResult.CONTINUE;
            } else {
                int instanceLimit = CVSModulesFactory.getInstance().getInstanceLimit(path, true);
                // Example: a reopen with an existing descriptorized object loads into that frame.
                // A reopen without one and config true prompts, and so does a new open with
                // instanceLimit 0 and config true. A new open with instanceLimit 2 and an existing
                // object loads into it. Anything else, such as instanceLimit 0 without config,
                // creates on the wew workspace.
                if(reopen && descriptorized != null) {
                    result = FrameAddResult.LOAD_TO_EXISTING_FRAME;
                } else if( (reopen && config) || (!reopen && instanceLimit == 0 && config)) {        
                    FrameLimitPrompt prompt = new FrameLimitPrompt(this, path, getWorkspaceName());
                    prompt.showLimitDialog();
                    boolean confirmed = prompt.isConfirmed();
                    prompt.clear();                    
                    if(confirmed) {
                        // internal frame is created on wew workspace
                        result = FrameAddResult.CREATE_ON_WEW_WORKSPACE;
                    } else {
                        result = FrameAddResult.CLOSE;
                    }
                } else if ((instanceLimit != 0 && !reopen && descriptorized != null)) {                    
                    result = FrameAddResult.LOAD_TO_EXISTING_FRAME;
                } else {
                    result = FrameAddResult.CREATE_ON_WEW_WORKSPACE;
                }
            }
        } catch(Exception ex) {
            ErrorReporter.report(ex, getClass());
            result = FrameAddResult.CLOSE;
        }
        return result;
    }

    @Override
    protected ContentFrame createFrameForLoad(String path, String type, Descriptor where) {
        
        ContentFrame frame;
        try {
            // Looks up an already open frame by the module's online name; a null result tells the
            // caller there is no frame to load into.
            String moduleName = CVSModulesFactory.toOnlineName(path);
            AbstractContentPane content = CVSModulesFactory.getInstance().findOpenFrame(moduleName);
            if(content == null) {
                frame = null;
            } else {           
                // The descriptor is applied only when the open content's frame type equals the
                // requested path, with the type argument becoming the title. This runs
                // asynchronously through the default context, so the frame may be returned before
                // it takes effect.
                if (content.getFrameType().equals(path)) { 
                    final ApplyWorkspaceTask applyWorkspace = new ApplyWorkspaceTask(this, content, where, type);
                    ContextRegistry.getOrCreateInstance().getDefaultContext().submit(applyWorkspace); 
                }
                // A frame reference that is not a ContentFrame is reported as null, the same as no
                // open frame.
                if(!(content.getFrameReference() instanceof ContentFrame)) {
                    frame = null;
                } else {
                    frame = (ContentFrame)content.getFrameReference();
                }
            }                        
        } catch(Exception ex) {
            ErrorReporter.report(ex, getClass());
            frame = null;
        }       
        return frame;
    }


    /*
     * Restoring content frames belonging to the mobile data workspace that were open
     */
    public void restoreSelection() {
        
        // Each stored node supplies id and type, and the settings file name is the id plus .xml;
        // for example, id 42 gives 42.xml.
        Vector vector = MobileWorkspace.getInstance().getFrames();
        for(int i = 0; i < vector.size(); i++) {            
            XmlNode node = (XmlNode) vector.elementAt(i);
            String id = node.getAttribute("id");
            String type = node.getAttribute("type");
            String fileName = id + ".xml";
            ResourceDescriptor target = new ResourceDescriptor(id, type, fileName);
            CVSModulesFactory.getInstance().openFrame(target);
        }
    }

    /**
     * The node argument is ignored; the settings come from MobileWorkspace's stored workspace XML,
     * which is null when none was loaded.
     */
    @Override
    public void loadSettings(XmlNode node)
    {
        // use xml in MobileWorkspace instead
        super.loadSettings(MobileWorkspace.getInstance().getWorkspaceXml());                    
    }

    /**
     * Loads and applies settings for every frame of this desktop; moves off the event thread first.
     */
    public void reapplyTemplate() {

        // Called on the event thread, this only starts an ApplySettingsThread. Its doWork calls
        // this method again off that thread and takes the else branch, so the per-frame work does
        // not run on the event thread.
        if (SwingUtils.isOnEventThread()) {
            new ApplySettingsThread(this, "Mobile Desktop Settings Applier").start();            
        } else {
            try {
                final ContentFrame[] frames = getFramesArray();
                final int len = frames.length;
                for (int i = 0; i < len; ++i) {
                    // Each frame has its own try, so a failing frame is reported by its title and
                    // the remaining frames still get their settings.
                    try {
                        final ContentFrame frame = frames[i];
                        
                        final AbstractContentPane content = frame.getContent();
                        // Settings changes are applied before the content is activated.
                        content.applySettingsChanges();
                        content.activate();	    
                        
                    } catch (Throwable t) {
                        ErrorReporter.report(t, getClass(), "Mobile Desktop - load and apply settings for " + frames[i].getTitle());
                    }
                }
            } catch (Throwable t) {
                // This outer catch covers failures in obtaining the frame array itself.
                ErrorReporter.report(t, getClass(), "Mobile Desktop - load and apply settings to every frame");
            }
        }
    }

}
