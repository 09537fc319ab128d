package welnelio.lae.util;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    /**
     * Bounds may be given in either order; isInRange accepts both.
     */
    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate value is the text as the edit leaves it: the new characters replace
            // dest's dstart..dend, so dest "1" and source "5" at the end test 15. An edit that
            // empties the field is accepted. Returning null accepts the edit, and "" rejects it.
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
            if (result.isEmpty() || isInRange(min, max, Integer.parseInt(result)))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
