/*
 * Names two completion kinds, COMPLETE and PARTIAL; the constants carry no data or behavior.
 */
package CVS.r.api;

public enum CompletionType {
    COMPLETE, PARTIAL
     ;
}
