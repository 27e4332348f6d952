package com.dorrivia.netter2015.holders;

import java.io.Serializable;

/**
 * One of the three body parts (1 members, 2 head and neck, 3 trunk).
 */
public class Bodypart implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int id;
    protected String name;

    public Bodypart(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
