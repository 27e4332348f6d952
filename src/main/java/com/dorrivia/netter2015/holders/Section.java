/*
 * Holds one section of a body part: id, title and image name are fixed at construction, and the
 * fiche list is attached later. isFichesSet tells whether setFiches has stored a list, so callers
 * can load the fiches once and reuse them; setFiches(null) makes it false again.
 */
package com.dorrivia.netter2015.holders;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section of a body part with its fiches, which stay null until setFiches.
 */
public class Section implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int id;
    protected String title;
    protected String image;
    /**
     * Stored and returned as the same list object, so a change made through getFiches shows in the
     * section.
     */
    protected ArrayList<Fiche> fiches;

    public Section(int id, String title, String image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Fiche> getFiches() {
        return fiches;
    }

    public void setFiches(ArrayList<Fiche> fiches) {
        this.fiches = fiches;
    }

    public boolean isFichesSet() {
        return fiches != null;
    }
}
