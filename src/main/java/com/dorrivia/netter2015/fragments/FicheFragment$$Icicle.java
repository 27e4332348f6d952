/*
 * Copies FicheFragment's quiz, pin, panel and navigation fields into a Bundle and back, so the
 * fragment can rebuild its screen after being recreated. save lets the parent class write its
 * entries first and then adds this class's fields. restore reads this class's fields and then
 * hands the Bundle to the parent. Every key passes through the shared helper H, and save and
 * restore must use the same key and the same value kind for each field.
 */
package com.dorrivia.netter2015.fragments;

import android.os.Bundle;

import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.holders.Quiz;
import com.dorrivia.netter2015.x_base.BaseFragment$$Icicle;

import icepick.Injector;

import java.util.ArrayList;

public class FicheFragment$$Icicle<T extends FicheFragment> extends BaseFragment$$Icicle<T> {
    /**
     * One helper for the whole class, built from this class's qualified name followed by a dot.
     * Every get and put below passes its key through it, so a key used in save must be spelled the
     * same way in restore.
     */
    private static final Injector.Helper H = new Injector.Helper("com.dorrivia.netter2015.fragments.FicheFragment$$Icicle.");

    @Override
    public void restore(T target, Bundle state) {
        // A null Bundle means there is nothing to restore. The fields keep their initial values,
        // and the parent's restore is skipped as well.
        if (state == null) {
            return;
        }
        // The list casts are unchecked. They hold only because save stores these same ArrayList
        // fields under these keys.
        target.pins = (ArrayList<Pin>) H.getSerializable(state, "pins");
        target.fiche = (Fiche) H.getSerializable(state, "fiche");
        target.bodypart = (Bodypart) H.getSerializable(state, "bodypart");
        target.isFavorite = H.getBoolean(state, "isFavorite");
        target.quizMode = H.getBoolean(state, "quizMode");
        target.quizFinished = H.getBoolean(state, "quizFinished");
        target.quizPins = (ArrayList<Pin>) H.getSerializable(state, "quizPins");
        target.quizPosition = H.getInt(state, "quizPosition");
        target.correctAnswerColor = H.getInt(state, "correctAnswerColor");
        target.wrongAnswerColor = H.getInt(state, "wrongAnswerColor");
        target.answerSelected = H.getBoolean(state, "answerSelected");
        target.infoViewVisible = H.getBoolean(state, "infoViewVisible");
        target.userPinViewVisible = H.getBoolean(state, "userPinViewVisible");
        target.quiz = (Quiz) H.getSerializable(state, "quiz");
        target.animationEnded = H.getBoolean(state, "animationEnded");
        target.leftDisabled = H.getBoolean(state, "leftDisabled");
        target.rightDisabled = H.getBoolean(state, "rightDisabled");
        target.pinRelatedFiches = (ArrayList<Fiche>) H.getSerializable(state, "pinRelatedFiches");
        target.fromFavorites = H.getBoolean(state, "fromFavorites");
        // Parent fields are restored after this class's fields, which is the reverse of the order
        // used in save.
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        // The parent writes its entries before this class adds its own.
        super.save(target, state);
        H.putSerializable(state, "pins", target.pins);
        H.putSerializable(state, "fiche", target.fiche);
        H.putSerializable(state, "bodypart", target.bodypart);
        H.putBoolean(state, "isFavorite", target.isFavorite);
        H.putBoolean(state, "quizMode", target.quizMode);
        H.putBoolean(state, "quizFinished", target.quizFinished);
        H.putSerializable(state, "quizPins", target.quizPins);
        H.putInt(state, "quizPosition", target.quizPosition);
        H.putInt(state, "correctAnswerColor", target.correctAnswerColor);
        H.putInt(state, "wrongAnswerColor", target.wrongAnswerColor);
        H.putBoolean(state, "answerSelected", target.answerSelected);
        H.putBoolean(state, "infoViewVisible", target.infoViewVisible);
        H.putBoolean(state, "userPinViewVisible", target.userPinViewVisible);
        H.putSerializable(state, "quiz", target.quiz);
        H.putBoolean(state, "animationEnded", target.animationEnded);
        H.putBoolean(state, "leftDisabled", target.leftDisabled);
        H.putBoolean(state, "rightDisabled", target.rightDisabled);
        H.putSerializable(state, "pinRelatedFiches", target.pinRelatedFiches);
        H.putBoolean(state, "fromFavorites", target.fromFavorites);
    }
}
