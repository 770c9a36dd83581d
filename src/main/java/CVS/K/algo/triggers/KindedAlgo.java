package CVS.K.algo.triggers;

import CVS.K.algo.AlgoBlock;
import CVS.K.algo.ConditionType;

/**
 * Base for trigger blocks. The ConditionType is fixed at construction and never changes.
 */
public abstract class KindedAlgo extends AlgoBlock {

    private ConditionType kind;

    protected KindedAlgo(String internalName, String publicName, ConditionType kind) {
        super(internalName, publicName);
        this.kind = kind;
    }

    public ConditionType getKind() {
        return kind;
    }

    @Override
    protected void initialize() {
    }
}
