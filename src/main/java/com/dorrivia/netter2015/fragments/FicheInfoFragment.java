/*
 * Shows a fiche's info texts, a list of its pins and a bar chart of its quiz tries, using views
 * that linkUI finds before setData and setActions use them. getInstance puts the fiche and pins in
 * the arguments and stores the listener as target fragment. setData reads the arguments, loads the
 * quizzes and FicheInfo through Dao, fills the list adapter and chart, and writes label-prefixed
 * texts. On tablets the texts sit in a ScrollView kept in step with the list's scroll, with
 * scrolledProgrammatically and textBiggerThanList steering that link. Tapping a pin closes this
 * fragment and asks the listener to show the pin, and the reset icon clears the quiz statistics
 * after a confirmation dialog.
 */
package com.dorrivia.netter2015.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.adapters.InfoListAdapter;
import com.dorrivia.netter2015.customViews.MyBarDataSet;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.dialogs.NetterDialog;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.FicheInfo;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.holders.Quiz;
import com.dorrivia.netter2015.utils.CustomTypefaceSpan;
import com.dorrivia.netter2015.utils.QuizValueFormatter;
import com.dorrivia.netter2015.utils.Utils;
import com.dorrivia.netter2015.x_base.BaseFragmentActionbar;
import com.dorrivia.netter2015.x_base.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment to show all the info in a fiche with a list of all pins.
 */
public class FicheInfoFragment extends BaseFragmentActionbar {

    /**
     * Argument keys written by getInstance and read back in setData.
     */
    private static final String PINS = "FicheInfoFragment.PINS";
    protected ArrayList<Pin> pins;
    private static final String FICHE = "FicheInfoFragment.FICHE";
    protected Fiche fiche;
    /**
     * scrolledProgrammatically is set by scrollContentBy and makes the next list onScroll callback
     * be skipped; textBiggerThanList is measured on tablets in setData and decides whether the
     * text view forwards touches to the list.
     */
    protected boolean scrolledProgrammatically, textBiggerThanList, actionDownPerformed;
    protected FicheInfo ficheInfo;
    private ListView lv_info;
    private ViewGroup ll_info;
    private ScrollView sv_info;
    private ImageView iv_reset;
    private BarChart barChart;
    private ArrayList<Quiz> quizes;
    /**
     * The header holds the phone text views, and the footer holds the reset icon and the chart;
     * both are added to lv_info in setData.
     */
    private ViewGroup headerViews, footerViews;

    /**
     * Y-axis maximum and label count used when the first quiz reports zero total answers.
     */
    private final int DEFAULT_CURVE_LINE = 10;

    protected ShowPinListener showPinListener;
    protected InfoListAdapter infoListAdapter;
    /**
     * Maps each text view id to the bold label put in front of its text, and must be filled by
     * init before setTextView runs.
     */
    protected HashMap<Integer, String> textMap;

    public FicheInfoFragment() {
    }

    /**
     * The cast requires the listener to be a Fragment, or a ClassCastException is thrown.
     */
    public FicheInfoFragment(ShowPinListener showPinListener) {
        this.showPinListener = showPinListener;
        // The listener is the plate's fragment; as the target it is kept across recreation.
        setTargetFragment((Fragment) showPinListener, 0);
    }

    @Override
    protected void setActionBar() {
        getActivityFragments().hideActionBar();
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        lv_info = views.getListView(R.id.lv_info);
        // Inflated without a parent because the list adds these views as header and footer.
        headerViews = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.info_header_view, null);
        footerViews = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.info_footer_view, null);
        // The reset icon and chart are in the footer layout, so they are looked up there and not
        // through views.
        iv_reset = (ImageView) footerViews.findViewById(R.id.iv_reset);
        barChart = (BarChart) footerViews.findViewById(R.id.chart_statistics);
        sv_info = (ScrollView) views.get(R.id.sv_info);
        ll_info = (ViewGroup) views.get(R.id.ll_info);
    }

    @Override
    protected void init() {
        super.init();
        // Also after the system recreated this fragment through the no-argument constructor.
        showPinListener = (ShowPinListener) getTargetFragment();
        // Labels for the TextViews
        textMap = new HashMap<>();
        textMap.put(R.id.tv_action, getString(R.string.action));
        textMap.put(R.id.tv_clinic, getString(R.string.clinic));
        textMap.put(R.id.tv_comment, getString(R.string.comment));
        textMap.put(R.id.tv_innervation, getString(R.string.innervation));
        textMap.put(R.id.tv_origin, getString(R.string.origin));
        textMap.put(R.id.tv_termination, getString(R.string.termination));
    }

    @Override
    protected void setData() {
        super.setData();
        // Header and footer go in before setAdapter further down, which older Android versions
        // require; passing false makes them not selectable.
        lv_info.addHeaderView(headerViews, null, false);
        lv_info.addFooterView(footerViews, null, false);

        // Get extra's
        Bundle arguments = getArguments();
        // Without arguments, pins and fiche stay null, and neither the list nor the chart is
        // filled.
        if (arguments != null) {
            pins = (ArrayList<Pin>) arguments.getSerializable(PINS);
            fiche = (Fiche) arguments.getSerializable(FICHE);
            // quizes is loaded only with a fiche; if it stays null, setBarChart draws nothing.
            if (fiche != null) {
                quizes = Dao.getInstance(getActivity()).getQuizes(fiche);
                ficheInfo = Dao.getInstance(getActivity()).getFicheInfo(fiche);
            }
            if (pins != null) {
                infoListAdapter = new InfoListAdapter(getActivity(), pins);
                lv_info.setAdapter(infoListAdapter);
                setBarChart();
            }
        }

        // check if text fits on the screen. If there are bigger text it will need to be scrolled
        if (isTablet) {
            // Two nested posts wait until ll_info and then lv_info have been laid out, so both
            // heights are real; if the text is shorter than the list, ll_info is stretched to the
            // list height so the two views scroll over a matching range.
            ll_info.post(new Runnable() {
                @Override
                public void run() {
                    lv_info.post(new Runnable() {
                        @Override
                        public void run() {
                            int heightText = ll_info.getHeight();
                            Log.d("Debug", "Text height: " + heightText);
                            int heightList = Utils.getListViewHight(lv_info);
                            Log.d("Debug", "List height: " + heightList);
                            textBiggerThanList = heightText > heightList;
                            if (!textBiggerThanList) {
                                ll_info.setMinimumHeight(heightList);
                                ll_info.invalidate();
                                Log.d("Debug", "Text layout-xxxhdpi params changed");
                                ll_info.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("Debug", "Text layout-xxxhdpi new height: " + ll_info.getHeight());
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        // Only fields with text are shown; empty ones keep the visibility their layout gives them.
        if (ficheInfo != null) {
            setTextView(R.id.tv_action, ficheInfo.getAction());
            setTextView(R.id.tv_clinic, ficheInfo.getClinic());
            setTextView(R.id.tv_comment, ficheInfo.getComment());
            setTextView(R.id.tv_innervation, ficheInfo.getInnervation());
            setTextView(R.id.tv_origin, ficheInfo.getOrigin());
            setTextView(R.id.tv_termination, ficheInfo.getTermination());
        }

    }

    /**
     * Builds "label body" with the label in the bold font and the rest in the regular font, after
     * removing "<p>" tags and converting the remaining HTML. For example, an origin text of
     * "<p>Femur" becomes "Origin Femur" if the label is "Origin", with characters 0 to 7 bold.
     * Tablets use the view in the main layout, phones the copy in the list header.
     */
    protected void setTextView(int resId, String text) {
        if (!TextUtils.isEmpty(text)) {
            Spanned body = Utils.fromHtml(text.replace("<p>", ""));
            String bodyBold = textMap.get(resId) + " ";
            SpannableString content = new SpannableString(TextUtils.concat(bodyBold, body));
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font/NexusSansCompPro-Bold.ttf");
            // The bold span ends at the label's length plus its trailing space, and the regular
            // span covers everything after that up to the end.
            content.setSpan(new CustomTypefaceSpan("", font), 0, bodyBold.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            font = Typeface.createFromAsset(getActivity().getAssets(), "font/NexusSansCompPro.ttf");
            content.setSpan(new CustomTypefaceSpan("", font), bodyBold.length(), content.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            TextView textView = views.getTextView(resId);
            if (!isTablet) {
                textView = (TextView) headerViews.findViewById(resId);
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        }
    }

    @Override
    protected void setActions() {
        super.setActions();

        // On confirmation the stored quizzes for the fiche are reset, the local list is emptied,
        // and the chart is rebuilt; with no quizzes left, setBarChart also hides the reset icon.
        iv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetterDialog netterDialog = new NetterDialog(NetterDialog.DialogType.RESET_STATISTICS, new OnResultListener() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            Log.d("Quiz", "Resetting quizes");
                            Dao.getInstance(getActivity()).resetQuizes(fiche);
                            quizes = new ArrayList<>();
                            setBarChart();
                            barChart.invalidate();
                        }
                    }
                });
                netterDialog.show(getFragmentManager(), "Reset dialog");
            }
        });

        views.get(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivityFragments().onBackPressed();
            }
        });

        // List positions count the header rows, so they are subtracted to get the adapter index;
        // with one header, a tap on position 3 selects pin 2. Going back first closes this
        // fragment, then the listener shows the pin.
        lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                getActivityFragments().onBackPressed();
                showPinListener.showPin(infoListAdapter.getItem(position - lv_info.getHeaderViewsCount()));
            }
        });

        // Returning false leaves all touch handling to the list itself.
        lv_info.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        if (isTablet) {
            lv_info.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The list offset is estimated as if every row had the first visible child's
                    // height; with top -20, first visible position 2 and height 100, scrollY is 20
                    // + 200 = 220, and the text view is scrolled to that offset.
                    if (!scrolledProgrammatically) {
                        View c = lv_info.getChildAt(0);
                        if (c != null) {
                            int scrollY = -c.getTop() + lv_info.getFirstVisiblePosition() * c.getHeight();

                            scrollContentBy(true, scrollY);
                        }
                    } else scrolledProgrammatically = false;
                }
            });

            // When the text is shorter than the list, touches on the text are passed to the list
            // and consumed, so the list's scroll drives both views; otherwise the ScrollView
            // scrolls on its own.
            sv_info.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!textBiggerThanList) {
                        lv_info.dispatchTouchEvent(event);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Sets the flag before scrolling, so the next list onScroll callback is skipped; isContent
     * picks the ScrollView, otherwise the list is scrolled.
     */
    private void scrollContentBy(boolean isContent, int y) {
        scrolledProgrammatically = true;
        if (isContent) sv_info.scrollTo(0, y);
        else lv_info.scrollTo(0, y);
    }

    /**
     * Set bar chart with data.
     */
    private void setBarChart() {
        // Does nothing while quizes is null; an empty list still draws an empty chart and hides
        // the reset icon.
        if (quizes != null) {
            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(true);
            barChart.setDescription("");
            // if more than 60 entries are displayed in the chart, no values will be
            // drawn
            barChart.setMaxVisibleValueCount(60);
            barChart.setDrawGridBackground(true);
            barChart.setEnabled(false);
            barChart.setPinchZoom(true);

            barChart.setNoDataText("No data");

            QuizValueFormatter quizValueFormatter = new QuizValueFormatter();

            int quizCount = quizes.size();
            int totalQuestions = 0;

            // The y-axis scale comes from the first quiz's total answers, so all tries are shown
            // against that one total.
            if (quizes.size() > 0) {
                totalQuestions = quizes.get(0).getTotalAnswers();
            }

            if (quizCount == 0) {
                iv_reset.setVisibility(View.INVISIBLE);
            } else {
                iv_reset.setVisibility(View.VISIBLE);
            }

            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);

            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setValueFormatter(quizValueFormatter);
            // space between the top label and the top of the graph
            leftAxis.setSpaceTop(15f);

            // With 20 total answers, the axis gets 20 labels and a maximum of 20; with none, both
            // are DEFAULT_CURVE_LINE.
            if (totalQuestions == 0) {
                leftAxis.setLabelCount(DEFAULT_CURVE_LINE);
                leftAxis.setAxisMaxValue(DEFAULT_CURVE_LINE);
            } else {
                leftAxis.setLabelCount(totalQuestions);
                leftAxis.setAxisMaxValue(totalQuestions);
            }
            leftAxis.setShowOnlyMinMax(false);

            YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setDrawLabels(false);
            rightAxis.setDrawGridLines(false);
            rightAxis.setSpaceTop(15f);

            Legend l = barChart.getLegend();
            l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            l.setForm(Legend.LegendForm.SQUARE);
            l.setFormSize(9f);
            l.setTextSize(11f);
            l.setXEntrySpace(4f);
            l.setEnabled(false);

            ArrayList<String> labels = new ArrayList<String>();
            // X labels are the try numbers, starting at 1.
            for (int i = 0; i < quizCount; i++) {
                labels.add("" + (i + 1));
            }

            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

            for (int i = 0; i < quizCount; i++) {
                float correctAnswers = quizes.get(i).getCorrectAnswers();
                // A try with zero correct answers gets a 0.1 bar so it still shows.
                if (correctAnswers != 0) {
                    entries.add(new BarEntry(correctAnswers, i));
                } else {
                    // small bar so a try without correct answers stays visible
                    entries.add(new BarEntry(0.1f, i));
                }
            }

            MyBarDataSet barEntries = new MyBarDataSet(entries, getString(R.string.tries));
            // Both red and green are given to the data set; which bar gets which color is up to
            // MyBarDataSet.
            barEntries.setColors(new int[]{getResources().getColor(R.color.app_red), getResources().getColor(R.color.app_green)});

            barEntries.setBarSpacePercent(35f);

            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();

            dataSets.add(barEntries);
            BarData data = new BarData(labels, dataSets);
            data.setValueFormatter(quizValueFormatter);
            data.setValueTextSize(7f);

            if (quizCount < 1) {
                ArrayList<BarEntry> emptyEntry = new ArrayList<BarEntry>();
                MyBarDataSet emptyBarEntries = new MyBarDataSet(emptyEntry, getString(R.string.tries));
                emptyBarEntries.setColor(getResources().getColor(R.color.app_green));
                emptyBarEntries.setBarSpacePercent(35f);
                ArrayList<BarDataSet> emptyDataSets = new ArrayList<BarDataSet>();
                emptyDataSets.add(emptyBarEntries);
            }

            // Replacing the data here also refreshes the chart after a reset, together with the
            // invalidate done there.
            barChart.setData(data);
        }
    }

    /**
     * The fiche and pins travel in the arguments. The listener is the target fragment, which
     * init reads back into the field.
     */
    public static FicheInfoFragment getInstance(Fiche fiche, ArrayList<Pin> pins, ShowPinListener showPinListener) {
        // The listener becomes the target fragment in the constructor, and init reads it back from
        // there.
        FicheInfoFragment ficheInfoFragment = new FicheInfoFragment(showPinListener);
        Bundle bundle = new Bundle();
        bundle.putSerializable(FICHE, fiche);
        bundle.putSerializable(PINS, pins);
        ficheInfoFragment.setArguments(bundle);
        return ficheInfoFragment;
    }

    @Override
    protected int getLayoutResId() {
        // Layout inflated by the base fragment, holding lv_info, sv_info, ll_info, the tablet text
        // views and iv_close.
        return R.layout.fiche_info_fragment;
    }

}
