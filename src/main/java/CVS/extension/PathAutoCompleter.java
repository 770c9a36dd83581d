package CVS.extension;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.io.File;

/**
 * Worker that builds the list of suggestions for the command line
 */
class PathAutoCompleter extends LifecycleObject {

    /**
     * The source
     */
    private CompletionSource source;

    /**
     * The list that holds matching files/folders
     */
    private ObjectList suggestions;

    /**
     * The current suggestion index
     */
    private int index;

    /**
     * The directory to search
     */
    private File directory;

    /**
     * The prefix
     */
    private String prefix;

    /**
     * Constructor
     *
     * @param source the completion source
     */
    public PathAutoCompleter(final CompletionSource source) {

        // Index -1 means no suggestion list has been built yet; the next nextSuggestion call
        // builds it.
        this.source = source;
        this.suggestions = new ObjectList();
        this.index = -1;
        this.directory = null;
        this.prefix = null;
    }

    /**
     * Release resources
     */
    @Override
    public void release() {

        // Repeated release calls do nothing.
        if (isReleased2()) {
            return;
        }

        this.source = null;
        this.index = -1;
        if (this.suggestions != null) {
            this.suggestions.clear();
        }
        this.directory = null;
        this.prefix = null;
        super.release();
    }

    /**
     * Search possible files or folders suggestions and returns the next one
     *
     * @return the next suggestion
     */
    public String nextSuggestion() {

        // Directory and prefix are captured only when a new round starts. Later calls cycle
        // through the same list until resetSuggestions.
        if (this.index < 0) {

            final CompletionSource src = this.source;
            if (src != null) {

                this.directory = src.getDirectory();
                this.prefix = src.getPrefix();

                // Build the list of suggestions
                final ObjectList list = this.suggestions;
                this.buildSuggestions(this.directory, this.prefix, list);
            }
        }

        // Cycles round: with three suggestions, successive calls return entries 0, 1, 2, 0, 1, and
        // so on.
        ++this.index;
        if (this.index >= this.suggestions.size()) {
            this.index = 0;
        }
        return (String) this.suggestions.get(this.index);
    }

    /**
     * Reset the suggestions
     */
    public void resetSuggestions() {

        // Only a built list needs clearing; the next call then rebuilds it from the current
        // source.
        if (this.index >= 0) {
            this.index = -1;
            this.suggestions.clear();
        }
    }

    /**
     * Search possible files or folders and add them to the queue
     *
     * @param dir The directory to search
     * @param toComplete The command to complete
     * @param queue The suggestions queue
     */
    private void buildSuggestions(final File dir, final String toComplete,
            final ObjectList queue) {

        try {
            // First clear previous results
            queue.clear();

            // Check input
            if (dir == null || toComplete == null) {
                return;
            }
            String command = toComplete;
            // Matching is case-insensitive, but the original file name is what gets added.
            command = command.toLowerCase();

            // Check if should look for directories only
            final boolean dirsOnly = command.startsWith("cd ");
            // "cd " is detected after lowercasing, so "CD docs" also completes folders only. Its
            // results keep the "cd " prefix.
            if (dirsOnly) {
                command = command.substring(3);
            }

            if (!dir.isDirectory()) {
                return;
            }

            // List the files in the directory and fill results list with possible matches
            final File[] list = dir.listFiles();
            // listFiles returns null when the directory cannot be read.
            if (list == null) {
                // Nothing to complete
                return;
            }

            for (int i = 0; i < list.length; i++) {

                final File file = list[i];
                if (file.isHidden()) {
                    continue;
                }

                final String name = file.getName();
                final String lower = name.toLowerCase();
                // An empty prefix matches every visible entry. Example: "cd do" with folders Docs
                // and Downloads yields "cd Docs" and "cd Downloads".
                if (lower.startsWith(command)) {

                    // Take into account if looking for folders
                    if (dirsOnly) {

                        // Only folders are allowed
                        if (file.isDirectory()) {
                            queue.add("cd " + name);
                        }

                    } else {

                        // Only files are allowed
                        if (!file.isDirectory()) {
                            queue.add(name);
                        }
                    }
                }
            }

        } catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "Extension - auto-complete - build suggestions set");
        }
    }

    /**
     * @return the suggestions
     */
    public ObjectListView getSuggestions() {
        return this.suggestions.getView();
    }

    /**
     * @return the directory to search
     */
    public File getDirectory() {
        return this.directory;
    }

    /**
     * @return the prefix
     */
    public String getPrefix() {
        return this.prefix;
    }
}
