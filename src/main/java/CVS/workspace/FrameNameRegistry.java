package CVS.workspace;

import CVS.contentpanes.CVSModulesFactory;

import java.util.HashSet;

///////////////////////////////////////////////////////////////////////////
//////        Routines for manipulating frame names                    ////
///////////////////////////////////////////////////////////////////////////
class FrameNameRegistry {
    private HashSet names;
    
    public FrameNameRegistry() {
        /** InstanceMonitor **/
        CVS.test.InstanceMonitor.getInstance().onInstanceCreated(getClass());
        /*********************/

        names = new HashSet();
    }
    
    /** InstanceMonitor **/
    @Override
    protected void finalize()
        throws Throwable
    {
        CVS.test.InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }
    /*********************/
    
    public boolean isTaken(String name) {
        // Locks the set itself. uniqueName and uniqueNameFor call this while already holding the
        // lock, which Java monitors allow.
        synchronized(names) {
            return names.contains(name);
        }
    }
    
    /**
     * Returns "base 1", "base 2" and so on, the first one not taken, trimmed of surrounding
     * spaces. Nothing is reserved, so the caller must add the result.
     */
    public String uniqueName(String baseName) {
        String proposalName;
        int nameIndex = 1;
        synchronized(names) {
            do {
                proposalName = baseName+" "+String.valueOf(nameIndex++);
                proposalName = proposalName.trim();
            }
            while(isTaken(proposalName));
        }
        return proposalName;
    }
    
    
    // strip the suffix number, if any
    public String stripNumericSuffix(String arg) {
        String baseName = arg;
        int lastSpace = arg.lastIndexOf(' ');
        if(lastSpace > 0) { // skip over leading space, if any
            String suffix = arg.substring(lastSpace+1);
            try {
                // will throw error if this is not an integer
                Integer.parseInt(suffix); 
                // since we got here, there is a numeric suffix; strip it off
                baseName = arg.substring(0, lastSpace);
            }
            catch(Throwable nfe) { // not an integer
                // do nothing; just keep default baseName
            }
        }
        return baseName;
    }
    
    public String uniqueNameFor(String frameTypeName, String baseName) {
        String proposalName;
        // Simple content types keep the base name without a number, even when it is already taken.
        if(CVSModulesFactory.getInstance().isSimpleContent(frameTypeName)) {
            proposalName = baseName;
        }
        else { // compute a unique name in sequence
            int nameIndex = 1;
            synchronized(names) {
                do {
                    proposalName = baseName+" "+String.valueOf(nameIndex++);
                    proposalName = proposalName.trim();
                }
                while(isTaken(proposalName));
            }
        }
        return proposalName;
    }
    
    /**
     * Blindly adds a name to the registry (assumes it will be unique)
     */
    public void add(String name) {
        synchronized(names) {
            names.add(name);
        }
    }
    
    public void remove(String name) {
        synchronized(names) {
            names.remove(name);
        }
    }
    
    public void clear() {
        synchronized(names) {
            names.clear();
        }
    }
}
