package CVS.K.algo.triggers;

import CVS.K.algo.AlgoBlock;
import CVS.engine.algo.AlgoKind;

/**
 * Base for trigger blocks. The AlgoKind is fixed at construction and never changes.
 */
public abstract class KindedAlgo extends AlgoBlock {

    private AlgoKind kind;

    protected KindedAlgo(String internalName, String publicName, AlgoKind kind) {
        super(internalName, publicName);
        this.kind = kind;
    }

    public AlgoKind getKind() {
        return kind;
    }

    @Override
    protected void initialize() {
    }
}
