package app.pricing.book;

import java.util.Objects;

/** 
 * helper class to hold data about the calculated levels:
 * book level's index, price and size 
 **/
class PriceLevel { 
    int index; 
    double price; 
    long size; 

    /**
     * The ladder is only checked for null. It is not stored.
     */
    PriceLevel (PriceLadder useLadder) { 
        Objects.requireNonNull(useLadder); 
    }
}
