package CVS.whatif;

import CVS.G.greeks.PricingModel;

import java.util.Objects;

/**
 * A pricing model choice
 */
class ModelChoice {
    private String label;
    private PricingModel model;
    
    /**
     * The owner is only checked for null and is not kept.
     */
    public ModelChoice(ModelSelectorPanel owner, String label, PricingModel model) {
        Objects.requireNonNull(owner);
        
        this.label = label;
        this.model = model;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // List widgets show this text, so a null label shows as "null" or blank.
        return label;
    }
    
    /**
     * Returns the pricing model
     * 
     * @return The model
     */
    public PricingModel getModel() {
        return model;
    }
}
