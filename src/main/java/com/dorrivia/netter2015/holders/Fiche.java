/*
 * Holds one fiche record: its own id, the ids linking it to an info entry, a section and a body
 * part, a title and two image strings, plus positions and a pins flag that are set later through
 * setters. Extending Index makes fiches sortable by title, because getString returns the title and
 * Index.compareTo collates those strings in French at primary strength. Equality and hashing go by
 * id alone, so two fiches with the same id match in hash sets and maps whatever their titles.
 */
package com.dorrivia.netter2015.holders;

public class Fiche extends Index {
    protected int id;
    protected int infoId;
    protected int sectionId;
    protected int bodypartId;
    protected String title;
    protected String image;
    protected String smallImage;
    protected int sectionPos;
    protected int fichePos;
    protected int pinsEnabled;

    public Fiche() {
        super();
    }

    /**
     * Leaves sectionPos, fichePos and pinsEnabled at 0; set them afterwards where they matter.
     */
    public Fiche(final int id, final int infoId, final int sectionId, final int bodypartId, final String title, final String image, final String smallImage) {
        super();
        this.id = id;
        this.infoId = infoId;
        this.sectionId = sectionId;
        this.bodypartId = bodypartId;
        this.title = title;
        this.image = image;
        this.smallImage = smallImage;
    }

    public int getPinsEnabled() {
        return pinsEnabled;
    }

    public void setPinsEnabled(int pinsEnabled) {
        this.pinsEnabled = pinsEnabled;
    }

    public int getSectionPos() {
        return sectionPos;
    }

    public void setSectionPos(int sectionPos) {
        this.sectionPos = sectionPos;
    }

    public int getFichePos() {
        return fichePos;
    }

    public void setFichePos(int fichePos) {
        this.fichePos = fichePos;
    }

    public int getBodypartId() {
        return bodypartId;
    }

    public void setBodypartId(int bodypartId) {
        this.bodypartId = bodypartId;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Feeds Index.compareTo and Index.toString, so sorting and display both use the title.
     */
    @Override
    public String getString() {
        return title;
    }

    /**
     * Only id counts, so a Fiche with the same id but another title is equal; any non-Fiche,
     * including null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Fiche) {
            return (((Fiche) o).getId() == this.getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
