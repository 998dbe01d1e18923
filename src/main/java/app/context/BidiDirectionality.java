/*
 * Key object that also finds text direction: checkDirection scans from a start index and stops at
 * the first character whose directionality settles it. FIRST_INSTANCE is the key FoldOperations
 * uses to find and reorder one element.
 */
package app.context;

import androidx.recyclerview.widget.RecyclerView;

import text.DirectionAlgorithm;
import text.DirectionHeuristic;
import text.DirectionHeuristics;

public final class BidiDirectionality implements ContextKey, DirectionAlgorithm {
    public static final BidiDirectionality FIRST_INSTANCE = new BidiDirectionality();
    public static final BidiDirectionality SECOND_INSTANCE = new BidiDirectionality();
    public static final BidiDirectionality THIRD_INSTANCE = new BidiDirectionality();
    public static final BidiDirectionality FOURTH_INSTANCE = new BidiDirectionality();

    public BidiDirectionality() {}

    // Returns 0 for right-to-left, 1 for left-to-right, 2 if no strong character decides it,
    // scanning from start to the end of the text.
    @Override
    public int checkDirection(CharSequence cs, int start) {
        int count = 2;
        int end = cs.length();
        // The loop runs only while the result is 2; for "12ab" from 0 the two digits
        // (European-number class) fall to the default branch, then 'a' (class 0) sets 1 and ends
        // the scan.
        for (int i = start; i < end && count == 2; i++) {
            byte dir = Character.getDirectionality(cs.charAt(i));
            DirectionHeuristic heuristic = DirectionHeuristics.DEFAULT;
            if (dir != 0) {
                if (dir == 1 || dir == 2) {
                    count = 0;
                } else {
                    switch (dir) {
                        // 14 and 15 are the left-to-right embedding and override marks; 16 and 17
                        // below are the right-to-left ones.
                        case 14:
                        case 15:
                            count = 1;
                            break;
                        case 16:
                        case 17:
                            count = 0;
                            break;
                        default:
                            count = 2;
                            break;
                    }
                }
            } else {
                count = 1;
            }
        }
        return count;
    }

    public BidiDirectionality(RecyclerView view) {}
}
