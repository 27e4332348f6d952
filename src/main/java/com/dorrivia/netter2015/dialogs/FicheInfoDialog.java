/*
 * Shows a modal for one fiche: a list of its pins, a header of labelled text sections, and a
 * footer bar chart of quiz scores with a reset button. linkUI finds the views, and init builds the
 * label map and takes the listener from the target fragment. setData, which needs both, loads
 * quizzes and FicheInfo from Dao and fills the list, texts and chart. setActions wires reset,
 * close and pin taps. Tapping a pin passes it to the listener and closes the dialog.
 */
package com.dorrivia.netter2015.dialogs;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorrivia.netter2015.fragments.ShowPinListener;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.FicheInfo;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.holders.Quiz;
import com.dorrivia.netter2015.utils.CustomTypefaceSpan;
import com.dorrivia.netter2015.utils.QuizValueFormatter;
import com.dorrivia.netter2015.x_base.BaseDialog;
import com.dorrivia.netter2015.x_base.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;

public class FicheInfoDialog extends BaseDialog {

    /**
     * When the first quiz records zero total answers, the left axis uses this as both its label
     * count and its maximum.
     */
    private final int DEFAULT_CURVE_LINE = 10;

    /**
     * Pins listed in the dialog; the Icicle injector saves and restores them with the state.
     */
    protected ArrayList<Pin> pins;
    /**
     * Set to true by scrollContentBy and kept in the saved state.
     */
    protected boolean scrolledProgrammatically;
    protected Fiche fiche;
    
    protected boolean textBiggerThanList;

    protected InfoListAdapter infoListAdapter;
    private ListView lv_info;
    /**
     * Maps each section TextView id to the label drawn in bold before its text.
     */
    protected HashMap<Integer, String> textMap;
    private ImageView iv_reset;
    private BarChart barChart;
    private ViewGroup headerViews;
    private ViewGroup footerViews;
    private ScrollView sv_info;
    private ViewGroup ll_info;
    protected boolean actionDownPerformed;

    /**
     * Null until setData loads it for a non-null fiche; a confirmed reset replaces it with an
     * empty list.
     */
    private ArrayList<Quiz> quizes;
    protected FicheInfo ficheInfo;
    /**
     * Not saved with the state; init reads it back from the target fragment.
     */
    protected ShowPinListener showPinListener;

    /**
     * No-arg constructor for when the framework re-creates the fragment. fiche, pins and ficheInfo
     * then come only from state restored by the Icicle injector, the listener from the target
     * fragment.
     */
    public FicheInfoDialog() {
        scrolledProgrammatically = false;
    }

    /**
     * showPinListener must be a Fragment, or the cast below throws ClassCastException.
     */
    public FicheInfoDialog(Fiche fiche, ArrayList<Pin> pins, ShowPinListener showPinListener) {
        scrolledProgrammatically = false;
        this.fiche = fiche;
        this.pins = pins;
        this.showPinListener = showPinListener;
        // The listener is the plate's fragment; as the target it is kept across recreation.
        setTargetFragment((Fragment) showPinListener, 0);
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        lv_info = views.getListView(R.id.lv_info);
        // Header and footer are inflated without a parent because setData attaches them to the
        // list as header and footer views.
        headerViews = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.info_header_view, null);
        footerViews = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.info_footer_view, null);
        // The reset icon and the chart sit in the footer, so they are looked up there and not in
        // the dialog layout.
        iv_reset = (ImageView) footerViews.findViewById(R.id.iv_reset);
        barChart = (BarChart) footerViews.findViewById(R.id.chart_statistics);
        sv_info = (ScrollView) views.get(R.id.sv_info);
        ll_info = (ViewGroup) views.get(R.id.ll_info);
    }

    @Override
    protected void init() {
        super.init();
        // Also after the framework recreated this dialog through the no-argument constructor.
        showPinListener = (ShowPinListener) getTargetFragment();
        // Built on every init, so labels follow the current locale's strings.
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

        // Clears the window background so only the layout's own drawn background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getView();
        if (view != null) {
            // Sizes the dialog to five sixths of the screen. On a 1080×1920 screen this gives 1080
            // - 180 = 900 wide and 1920 - 320 = 1600 high.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width - width / 6;
            layoutParams.height = height - height / 6;
            view.setLayoutParams(layoutParams);
            view.invalidate();
            view.requestLayout();
        }
        // Passing false keeps the header and footer from being selected or clicked. They are added
        // before setAdapter below, which older platform versions require.
        lv_info.addHeaderView(headerViews, null, false);
        lv_info.addFooterView(footerViews, null, false);

        // When fiche is set, the Dao data replaces any restored ficheInfo. With no fiche, a
        // restored ficheInfo is used as it stands.
        if (fiche != null) {
            quizes = Dao.getInstance(getActivity()).getQuizes(fiche);
            ficheInfo = Dao.getInstance(getActivity()).getFicheInfo(fiche);
        }

        // The chart is built only here and after a reset. With no fiche, quizes stays null and
        // setBarChart does nothing.
        if (pins != null) {
            infoListAdapter = new InfoListAdapter(getActivity(), pins);
            lv_info.setAdapter(infoListAdapter);
            setBarChart();
        }

        // Each section is filled only when its text is non-empty; setTextView checks that.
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
     * Puts a bold label before the HTML-rendered text. If the label were "Origin", bolded is
     * "Origin " and the bold span covers 0 to 7, while the regular face covers 7 to the end.
     */
    protected void setTextView(int tvId, String fullText) {
        if (!TextUtils.isEmpty(fullText)) {
            // Only opening <p> tags are stripped, so Html.fromHtml adds no paragraph break before
            // the text.
            fullText = fullText.replace("<p>", "");
            Spanned spanned = Html.fromHtml(fullText);
            String bolded = textMap.get(tvId) + " ";
            SpannableString ss = new SpannableString(TextUtils.concat(bolded, spanned));

            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/NexusSansCompPro-Bold.ttf");
            ss.setSpan(new CustomTypefaceSpan("", typeface), 0, bolded.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/NexusSansCompPro.ttf");
            ss.setSpan(new CustomTypefaceSpan("", typeface), bolded.length(), ss.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            TextView tv = views.getTextView(tvId);
            // Visibility is set only here, so an empty section keeps whatever visibility the
            // layout gives it.
            tv.setVisibility(View.VISIBLE);
            tv.setText(ss);
        }
    }

    @Override
    protected void setActions() {
        super.setActions();
        // Reset first asks for confirmation. On RESULT_OK it deletes this fiche's quizzes, empties
        // the list and redraws the chart. With zero entries the reset icon turns invisible and the
        // axis falls back to DEFAULT_CURVE_LINE.
        iv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NetterDialog(NetterDialog.DialogType.RESET_STATISTICS, new OnResultListener() {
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
                }).show(getFragmentManager(), "Reset dialog");
            }
        });

        views.get(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header, so with one header a tap on position 1
                // yields adapter item 0.
                showPinListener.showPin(infoListAdapter.getItem(position - lv_info.getHeaderViewsCount()));
                dismiss();
            }
        });

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fiche_info_dialog;
    }

    private void scrollContentBy(boolean wholeContent, int height) {
        scrolledProgrammatically = true;
        if (wholeContent) {
            sv_info.scrollTo(0, height);
        } else {
            lv_info.scrollTo(0, height);
        }
    }

    /**
     * Does nothing when quizes is null. The axis scale comes from the first quiz's total answers.
     * If that is 5, the left axis runs to 5 with 5 labels, and bars are numbered "1" to n along
     * the bottom.
     */
    private void setBarChart() {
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

            QuizValueFormatter valueFormatter = new QuizValueFormatter();

            int dataCount = quizes.size();
            // Only the first quiz sets the scale, so all quizzes are drawn against its total.
            int tries = quizes.size() > 0 ? quizes.get(0).getTotalAnswers() : 0;

            if (dataCount == 0)
                iv_reset.setVisibility(View.INVISIBLE);
            else
                iv_reset.setVisibility(View.VISIBLE);

            XAxis xLabels = barChart.getXAxis();
            xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
            xLabels.setDrawGridLines(false);
            xLabels.setDrawLabels(true);

            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setValueFormatter(valueFormatter);
            leftAxis.setSpaceTop(15f);

            if (tries == 0) {
                leftAxis.setLabelCount(DEFAULT_CURVE_LINE);
                leftAxis.setAxisMaxValue(DEFAULT_CURVE_LINE);
            } else {
                leftAxis.setLabelCount(tries);
                leftAxis.setAxisMaxValue(tries);
            }
            leftAxis.setShowOnlyMinMax(false);

            YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setDrawLabels(false);
            rightAxis.setDrawGridLines(false);
            rightAxis.setSpaceTop(15f);

            Legend legend = barChart.getLegend();
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
            legend.setForm(Legend.LegendForm.SQUARE);
            legend.setFormSize(9f);
            legend.setTextSize(11f);
            legend.setXEntrySpace(4f);
            legend.setEnabled(false);

            ArrayList<String> xVals = new ArrayList<String>();
            for (int i = 0; i < dataCount; i++) {
                // X labels are 1-based positions, not quiz ids.
                xVals.add((i + 1) + "");
            }

            ArrayList<BarEntry> values1 = new ArrayList<>();

            for (int i = 0; i < dataCount; i++) {
                float val = quizes.get(i).getCorrectAnswers();
                // a zero score still gets a tiny bar so the attempt stays visible
                if (val == 0)
                    values1.add(new BarEntry(0.1f, i));
                else
                    values1.add(new BarEntry(val, i));
            }

            MyBarDataSet dataSet;
            dataSet = new MyBarDataSet(values1, getString(R.string.tries));

            dataSet.setColors(new int[]{getResources().getColor(R.color.app_red), getResources().getColor(R.color.app_green)});
            dataSet.setBarSpacePercent(35f);

            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(dataSet);
            BarData data = new BarData(xVals, dataSets);
            data.setValueFormatter(valueFormatter);

            data.setValueTextSize(7f);

            if (dataCount < 1) {
                ArrayList<BarEntry> list = new ArrayList<>();
                MyBarDataSet zeroDataSet = new MyBarDataSet(list, getString(R.string.tries));
                zeroDataSet.setColor(getResources().getColor(R.color.app_green));
                zeroDataSet.setBarSpacePercent(35f);
                ArrayList<BarDataSet> zeroDataSets = new ArrayList<BarDataSet>();
                zeroDataSets.add(zeroDataSet);
            }
            // Replaces any earlier data. After a reset the caller must invalidate the chart to
            // redraw it.
            barChart.setData(data);

        }
    }

    /**
     * Shows a new dialog with the tag "Info Dialog". The listener must be a Fragment, because the
     * constructor sets it as the target.
     */
    public static void showDialog(Fiche fiche, ArrayList<Pin> pins, ShowPinListener showPinListener, FragmentManager fragmentManager) {
        new FicheInfoDialog(fiche, pins, showPinListener).show(fragmentManager, "Info Dialog");
    }
}
