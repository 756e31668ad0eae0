/*
 * Comparator that sorts related goods by their price text parsed as a double.
 */
package app.calendar;

import com.cysavik.model.RelatedGoods;

import java.util.Comparator;

/** Orders goods by price: mode 1 highest first, mode 2 lowest first. */
public class PriceComparator implements Comparator<RelatedGoods> {

    private final int mode;

    public PriceComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(RelatedGoods a, RelatedGoods b) {
        int result = Double.compare(price(a), price(b));
        // Any mode other than 1 sorts ascending; with prices "10" and "25.5", mode 1 puts 25.5
        // first.
        return mode == 1 ? -result : result;
    }

    private static double price(RelatedGoods goods) {
        try {
            return Double.parseDouble(goods.price);
        } catch (Exception e) {
            // Unparsable or null prices count as 0.
            return 0;
        }
    }
}
