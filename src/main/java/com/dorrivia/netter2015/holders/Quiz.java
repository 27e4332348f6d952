/*
 * Keeps a score for one quiz on a fiche: how many answers were correct out of a total. Callers
 * read and set the counters directly, or bump the correct count with addCorrectAnswer.
 */
package com.dorrivia.netter2015.holders;

import com.dorrivia.netter2015.x_base.BaseSerializable;

public class Quiz extends BaseSerializable {

    protected int id;
    protected int ficheId;
    protected int correctAnswers;
    protected int totalAnswers;

    public Quiz() {
        super();
    }

    public Quiz(final int id, final int ficheId, final int correctAnswers, final int totalAnswers) {
        super();

        this.id = id;
        this.ficheId = ficheId;
        this.correctAnswers = correctAnswers;
        this.totalAnswers = totalAnswers;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFicheId() {
        return ficheId;
    }

    public void setFicheId(int ficheId) {
        this.ficheId = ficheId;
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public void setCorrectAnswers(int correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public int getTotalAnswers() {
        return totalAnswers;
    }

    public void setTotalAnswers(int totalAnswers) {
        this.totalAnswers = totalAnswers;
    }

    /**
     * Raises only correctAnswers and leaves totalAnswers as it is, so a score of 2 of 5 becomes 3
     * of 5.
     */
    public void addCorrectAnswer() {
        this.correctAnswers++;
    }
}
