package CVS.extension;

import java.io.File;

/**
 * Definition of a completion source from a file directory
 */
public interface CompletionSource {

    /**
     * @return the directory
     */
    File getDirectory();

    /**
     * @return the prefix
     */
    String getPrefix();
}
