/*
 * Holds reference id, comment and note, each starting as an empty string; a null config is
 * rejected.
 */
package CVS.cqg.adapter;

import java.util.Objects;

public class OrderBase {
    public String referenceId;
    public String comment;
    public String note;

    public OrderBase(CqgOrderEntryConfig config) {
        Objects.requireNonNull(config);
        referenceId = "";
        comment = "";
        note = "";
    }
}
