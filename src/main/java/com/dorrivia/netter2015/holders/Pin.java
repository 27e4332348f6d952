/*
 * Holds a named point with x and y coordinates, the id of its fiche, its own id and a flag for
 * pins added by the user. Sorting goes through Index.compareTo on the name returned by getString,
 * while toString is replaced here to show every field.
 */
package com.dorrivia.netter2015.holders;

import java.util.ArrayList;

public class Pin extends Index {

    protected double posX;
    protected double posY;
    protected String name;
    /**
     * Starts at -1 and changes only through setId, so a pin never given an id reports -1.
     */
    protected long id = -1;
    protected int ficheId;
    protected boolean userAdded = false;

    public Pin() {
        super();
    }

    public Pin(double posX, double posY, String name) {
        this.posX = posX;
        this.posY = posY;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getFicheId() {
        return ficheId;
    }

    public void setFicheId(int ficheId) {
        this.ficheId = ficheId;
    }

    public boolean isUserAdded() {
        return userAdded;
    }

    public void setUserAdded(boolean userAdded) {
        this.userAdded = userAdded;
    }

    public double getPosX() {
        return posX;
    }

    public void setPosX(double posX) {
        this.posX = posX;
    }

    public double getPosY() {
        return posY;
    }

    public void setPosY(double posY) {
        this.posY = posY;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds four fresh pins at the corners of a square with coordinates 35 and 65, each named
     * after its coordinates, with id -1 and ficheId 0 from the field defaults.
     */
    public static ArrayList<Pin> getMockupList() {
        ArrayList<Pin> result = new ArrayList<Pin>();
        result.add(new Pin(35, 35, "Pin 35"));
        result.add(new Pin(65, 65, "Pin 65"));
        result.add(new Pin(35, 65, "Pin 35 65"));
        result.add(new Pin(65, 35, "Pin 65 35"));
        return result;
    }

    @Override
    public String getString() {
        return name;
    }

    @Override
    public String toString() {
        return "Pin{" +
                "posX=" + posX +
                ", posY=" + posY +
                ", name='" + name + '\'' +
                ", id=" + id +
                ", ficheId=" + ficheId +
                ", userAdded=" + userAdded +
                '}';
    }
}
