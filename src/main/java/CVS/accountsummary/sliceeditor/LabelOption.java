package CVS.accountsummary.sliceeditor;

/**
 * Label options.
 */
public enum LabelOption {
    
    /**
     * All label options on.
     */
    ALL_OPTIONS_ON,

    /**
     * FIELD + RULE option.
     */
    FIELD_AND_RULE,
    
    /**
     * Only FIELD option.
     */
    ONLY_FIELD    
}
