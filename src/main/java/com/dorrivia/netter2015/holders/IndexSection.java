package com.dorrivia.netter2015.holders;

/**
 * A letter header of the index. Equal to another header with the same letter.
 */
public class IndexSection extends Index {

    protected String string;

    public IndexSection(String string) {
        super();
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IndexSection && string != null && string.equals(((IndexSection) o).string);
    }

    @Override
    public int hashCode() {
        return string == null ? 0 : string.hashCode();
    }
}
