/*
 * Holds the six texts of one fiche, plus its id, as a plain bean: an empty constructor, then one
 * setter per field, with matching getters. Nothing checks or converts a value, so any field never
 * set stays null and id stays 0. Being Serializable, the whole set of texts can be put in a Bundle
 * or written out together.
 */
package com.dorrivia.netter2015.holders;

import java.io.Serializable;

/**
 * The six HTML texts of a fiche.
 */
public class FicheInfo implements Serializable {

    /**
     * A fixed id keeps serialized copies readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    protected int id;
    protected String action;
    protected String clinic;
    protected String comment;
    protected String innervation;
    protected String origin;
    protected String termination;

    public FicheInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getClinic() {
        return clinic;
    }

    public void setClinic(String clinic) {
        this.clinic = clinic;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getInnervation() {
        return innervation;
    }

    public void setInnervation(String innervation) {
        this.innervation = innervation;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getTermination() {
        return termination;
    }

    public void setTermination(String termination) {
        this.termination = termination;
    }
}
