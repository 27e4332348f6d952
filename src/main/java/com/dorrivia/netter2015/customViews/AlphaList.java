/*
 * Draws a vertical strip of index entries spaced evenly down the view and turns touches into entry
 * selections. setAlphabet supplies the entries behind an empty first slot. onTouch maps the touch
 * Y to an entry, reports each newly touched non-empty entry to the OnLetterSelectListener, and
 * redraws. onDraw enlarges entries near the last touch Y while a gesture is active. Touch down and
 * up also post timed steps that grow and shrink the base text size that both methods share.
 */
package com.dorrivia.netter2015.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dorrivia.netter2015.R;

import java.util.ArrayList;
import java.util.List;

public class AlphaList extends View implements View.OnTouchListener{

    /**
     * The base size comes from resources and the touch animation changes it; textsizeSelected
     * stays fixed and sets the peak of the magnified size.
     */
    private float textsizeSelected, textsize;
    private Context context;
    private int nb=-1;
    private List<String> alpha = new ArrayList<>();
    private Paint paint;
    /**
     * False only between touch down and up or cancel, and onDraw enlarges entries only then.
     */
    private boolean hidden= true;
    private OnLetterSelectListener onLetterSelectListener;

    /**
     * Index last reported to the listener; -1 means nothing has been reported yet in this gesture.
     */
    private int lastTouch=-1;
    private float lastTouchY;
    /**
     * Net count of size steps applied: it rises by one per grow step and falls by one per shrink
     * step.
     */
    private int animationCount=0;

    private int customBackgroundColor;

    public AlphaList(Context context) {
        super(context);
        this.context = context;
        create();
    }

    public AlphaList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        create();
    }

    public AlphaList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        create();
    }

    private void create() {
        this.paint = new Paint();
        this.textsize = getResources().getDimension(R.dimen.index_letter_size);
        this.textsizeSelected = getResources().getDimension(R.dimen.index_selected_letter_size);
        this.paint.setTextSize(this.textsize);
        this.paint.setColor(getContext().getResources().getColor(R.color.tronc_color));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/NexusSansCompPro.ttf");
        this.paint.setTypeface(tf);
        setOnTouchListener(this);
        this.customBackgroundColor = getContext().getResources().getColor(R.color.transparent);
    }

    public void setCustomBackgroundColor(int color){
        this.customBackgroundColor = color;
    }

    /**
     * Copies the list behind an empty entry at index 0, whose baseline sits at y = 0. The view
     * does not invalidate here, so the new list shows on its next draw.
     */
    public void setAlphabet(List<String> list) {
        this.alpha = new ArrayList<>();
        this.alpha.add("");
        this.alpha.addAll(list);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(customBackgroundColor);
        for (int i = 0; i < this.alpha.size(); i++) {
            // The size falls by half a pixel for each pixel of distance from the last touch. With
            // textsizeSelected 30, an entry at the touch Y gets 45 and one 40 px away gets 25.
            float textsize = this.textsizeSelected*1.5f - (Math.abs(lastTouchY-(getMeasuredHeight() * i) / this.alpha.size()))/2;
            // Horizontal position: letters are centred on a column inset from the right edge.
            float x = getMeasuredWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.textsize/2, getResources().getDisplayMetrics()) - this.paint.measureText(this.alpha.get(i))/2;
            // Entries whose falloff size is not above the base size are drawn at the base size.
            if(!hidden && textsize>this.textsize) {
                this.paint.setTextSize(textsize);
                // Shifts an enlarged letter left by x times half the ratio of its size to
                // textsizeSelected.
                canvas.drawText(this.alpha.get(i), x - ((textsize/this.textsizeSelected) *x)/2, (getMeasuredHeight() * i) / this.alpha.size(), this.paint);
            } else {
                this.paint.setTextSize(this.textsize);
                canvas.drawText(this.alpha.get(i), x, (getMeasuredHeight() * i) / this.alpha.size(), this.paint);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Schedules 200 steps about one millisecond apart, each adding 0.01 to the base size,
        // about 2 in all. ACTION_UP (or a cancelled gesture) runs the same steps in reverse.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            this.hidden=false;
            // A new gesture reports its letter even when it is the one reported last.
            this.lastTouch=-1;
            for(int i=0;i<200; i++){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationCount++;
                        textsize+=.01f;
                        paint.setTextSize(textsize);
                    }
                }, i);
            }
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.hidden=true;
            for(int i=0; i<200; i++){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationCount--;
                        textsize-=.01f;
                        paint.setTextSize(textsize);
                    }
                }, i);
            }
        }
        // Maps Y to an entry by its share of the height. With a height of 500 and 27 entries, Y
        // 250 gives round(13.5) = 14. Touches that move outside the view give indexes out of
        // range, so they are clamped.
        this.nb = Math.round(event.getY()/(float) getMeasuredHeight()*this.alpha.size());
        if(this.nb < 0) {
            this.nb=0;
        }
        if(this.nb >= this.alpha.size()) {
            this.nb=this.alpha.size()-1;
        }

        // Fires only when the entry changes, so sliding within one letter reports it once per
        // gesture.
        if (this.lastTouch != this.nb) {
            this.lastTouch=this.nb;
            if (this.onLetterSelectListener != null) {
                String letter=this.alpha.get(this.nb);
                // The empty first entry is recorded in lastTouch but never reported.
                if(!this.alpha.get(this.nb).equals(""))
                    this.onLetterSelectListener.onSelect(letter);
            }
        }

        // onDraw centres the magnification on this event's position.
        lastTouchY = event.getY();

        invalidate();
        // Returning true keeps the gesture's move and up events coming to this listener.
        return true;
    }

    public void setOnLetterSelectListener(OnLetterSelectListener onLetterSelectListener) {
        this.onLetterSelectListener = onLetterSelectListener;
    }

}
