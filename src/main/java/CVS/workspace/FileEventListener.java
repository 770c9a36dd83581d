package CVS.workspace;

import CVS.themes.ModuleConfig;

/**
 * Listener to handle an event on an external file.
 */
interface FileEventListener {

    /**
     * @param module Module containing the event.
     */
    void onFileChanged(ModuleConfig module);
}
