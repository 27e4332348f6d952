package com.dorrivia.netter2015.holders;

import com.dorrivia.netter2015.x_base.BaseSerializable;

import java.text.Collator;
import java.util.Locale;

/**
 * Base for items sorted by their text in French order. PRIMARY strength ignores case and accents,
 * so "é" and "E" compare equal.
 */
public abstract class Index extends BaseSerializable implements Comparable<Index> {

    protected boolean firstOfItsKind = false;

    public boolean isFirstOfItsKind() {
        return firstOfItsKind;
    }

    public void setFirstOfItsKind(boolean firstOfItsKind) {
        this.firstOfItsKind = firstOfItsKind;
    }

    public abstract String getString();

    /**
     * Both texts must be non-null and non-empty, since charAt(0) is read from each.
     */
    @Override
    public int compareTo(Index another) {
        Collator collator = Collator.getInstance(Locale.FRENCH);
        collator.setStrength(Collator.PRIMARY);

        //Treat É (uppercase) and E (uppercase) as equivalent for sorting
        if ((this.getString().charAt(0) == '\u00C9' && another.getString().charAt(0) == 'E') ||
                (this.getString().charAt(0) == 'E' && another.getString().charAt(0) == '\u00C9')) {
            // With É against E, the rest is compared by the same collator. For example, "Étude"
            // against "Etat" compares "tude" to "tat".
            return collator.compare(this.getString().substring(1), another.getString().substring(1));
        }

        //Treat OE U+0152 (uppercase) and Oe (uppercase) as equivalent for sorting
        if (this.getString().charAt(0) == '\u0152' && another.getString().charAt(0) != '\u0152') {
            // A leading Œ is spelled "Oe" before collating, so "Œil" sorts as "Oeil". When both
            // start with Œ, the final compare handles them.
            return collator.compare("Oe" + this.getString().substring(1), another.getString());
        }

        //Treat OE U+0152 (uppercase) and Oe (uppercase) as equivalent for sorting
        if (this.getString().charAt(0) != '\u0152' && another.getString().charAt(0) == '\u0152') {
            return collator.compare(this.getString(), "Oe" + another.getString().substring(1));
        }

        return collator.compare(this.getString(), another.getString());
    }

    @Override
    public String toString() {
        return getString();
    }
}
