package CVS.contract;

/**
 * A Contract together with a weight and a rank.
 */
public class WeightedContract {

    /**
     * Fields are set once in the constructor. Weight and rank are stored without any validation.
     */
    private Contract contract;
    private double weight;
    private int    rank;

    /**
     * Constructs a WeightedContract for the given parameters.
     */
    public WeightedContract( Contract contract, double weight, int rank ) {
        this.contract = contract;
        this.weight = weight;
        this.rank = rank;
    }

    public Contract getContract() {
        return contract;
    }

    public double getWeight() {
        return weight;
    }

    public int getRank() {
        return rank;
    }
}
