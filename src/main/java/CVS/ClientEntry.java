package CVS;

import java.util.Objects;

/**
 * An entry with a title and a description
 */
public class ClientEntry {
    private String title;
    private String description;

    /**
     * config is only checked for null and is not stored. Passing null throws NullPointerException.
     */
    public ClientEntry(ProductConfig config, String title, String description) {
        Objects.requireNonNull(config);

        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }
}
