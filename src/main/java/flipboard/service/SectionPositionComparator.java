/*
 * Sorts sections by ascending getPosition. The user argument is not kept.
 */
package flipboard.service;

import java.util.Comparator;

/**
 * Orders a user's sections by position.
 */
final class SectionPositionComparator implements Comparator<Section2> {

    SectionPositionComparator(User user) {
    }

    @Override
    public int compare(Section2 a, Section2 b) {
        // Integer.compare cannot overflow the way subtracting two positions of opposite sign
        // could.
        return Integer.compare(a.getPosition(), b.getPosition());
    }
}
