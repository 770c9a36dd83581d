/*
 * Exit made of several leg exits: a subclass supplies a template of leg order types, and each type
 * becomes a default exit rule through RuleFactory.
 */
package CVS.E.c.rule;

import CVS.collections.ObjectList;
import CVS.contingency.OrderType;

public abstract class BracketExit extends Exit {
    private ObjectList legs;
    private ObjectList template;

    public abstract int getLegCount();

    public abstract ObjectList createLegTemplate();

    /**
     * The template must exist before buildLegs iterates it, and both run before the subclass
     * constructor body, so overrides may use only static state.
     */
    public BracketExit(int startPrice, int endPrice, int quantity) {
        super(startPrice, endPrice, quantity);
        this.template = createLegTemplate();
        this.legs = buildLegs();
    }

    public ObjectList getTemplate() {
        return this.template;
    }

    // Creates one exit rule for every leg type in the template.
    public ObjectList buildLegs() {
        ObjectList result = new ObjectList(this.getLegCount());
        RuleFactory factory = new RuleFactory();
        for(OrderType legType : (Iterable<OrderType>) this.getTemplate()) {
            // Each template type must map to an Exit subclass in RuleFactory.createRule, or this
            // cast throws ClassCastException.
            result.add((Exit)factory.createRule(legType));
        }
        return result;
    }

    public ObjectList getLegs() {
        return this.legs;
    }
}
