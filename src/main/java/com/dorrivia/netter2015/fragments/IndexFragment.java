/*
 * Shows a searchable alphabetical index of fiches and pins, with a letter sidebar that jumps to
 * the row where each letter starts. setData loads the full index from Dao on a background thread,
 * stores it in shared fields, then builds the adapter on the UI thread and sets dataReady. Each
 * text change restarts a one-second timer; when it fires, search() runs a query thread that
 * replaces index, letters and positions and refills the same adapter. Clicking a row opens a
 * FicheFragment in the side pane on tablets, or slides it in on phones. Rows that are not first of
 * their kind open only when their bodypart passes the pro check. init must run before any text
 * change, because afterTextChanged posts runnables that init creates.
 */
package com.dorrivia.netter2015.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivia.netter2015.NetterMedicalApplication;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.activities.FragmentsActivity;
import com.dorrivia.netter2015.adapters.IndexListAdapter;
import com.dorrivia.netter2015.controllers.UILocker;
import com.dorrivia.netter2015.customViews.AlphaList;
import com.dorrivia.netter2015.customViews.OnLetterSelectListener;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.IndexSection;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.utils.Utils;
import com.dorrivia.netter2015.x_base.BaseFragmentActionbar;

import java.util.ArrayList;
import java.util.HashMap;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

@SuppressLint("NewApi")
public class IndexFragment extends BaseFragmentActionbar implements TextWatcher, TextView.OnEditorActionListener, UILocker {
	/**
	 * Length in milliseconds of the search icon's slide when the keyboard opens or closes.
	 */
	private final int DURATION_ANIM = 500;
	/**
	 * Debounce delay in milliseconds: typing "a", "b", "c" quickly cancels the first two posts, so
	 * one search for "abc" runs 1000 ms after the last key.
	 */
	private static final int SEARCH_WAIT = 1000;
	/**
	 * Poll interval in milliseconds used by listUpdateRunnable to re-check the list.
	 */
	private static final int LISTVIEW_UPDATE = 100;
	/**
	 * Parallel to positions: positions.get(i) is the list row where the section letters.get(i)
	 * begins.
	 */
	protected ArrayList<IndexSection> letters;
	protected ArrayList<Object> allData;
	protected ArrayList<Integer> positions;
	/**
	 * Static so setListAndSearchIndexEnabled can reach them without an instance; they hold the
	 * views from the most recent linkUI.
	 */
	protected static ListView lv_index;
	protected static EditText et_search;
	protected IndexListAdapter adapter;
	protected AlphaList alphaList;
	/**
	 * Keyed by Dao.INDEX_LETTER, Dao.INDEX_POS and Dao.INDEX_OBJECT; replaced whole by each
	 * completed search.
	 */
	protected HashMap<Integer, ArrayList> index;
	protected Handler handler;
	protected Runnable searchRunnable;

	/**
	 * The search thread currently running; the next search interrupts it so its results are
	 * dropped.
	 */
	protected Thread thread;
	protected Runnable listUpdateRunnable;
	/**
	 * Removes the keyboard listener of the last setActionBar.
	 */
	protected Unregistrar keyboardUnregistrar;
	/**
	 * Set on the UI thread only after setData has built the adapter; search() does nothing until
	 * then, since it refills that adapter.
	 */
	private boolean dataReady = false;

	/**
	 * Passed to every FicheFragment opened from this list.
	 */
	private String fragmentType = "IndexFragment";

	@Override
	protected int getLayoutResId() {
		return R.layout.index_fragment;
	}

	@Override
	protected void setActionBar() {
		getActivityFragments().setActionBarColor(getResources().getColor(R.color.app_color));
		getActivityFragments().getViews().getTextView(R.id.txt_title).setTextColor(getResources().getColor(R.color.white));
		getActivityFragments().getViews().getImageView(R.id.iv_back).setImageResource(R.drawable.selector_btn_back);
		getActivityFragments().hideActionBarElevation();
		getActivityFragments().showActionBar();

		getActivityFragments().setActionBarTitle(getString(R.string.index));

		// Phones search from the action bar field, while tablets use the field in the layout,
		// matching the choice made in linkUI.
		if (!isTablet) {
			actionbarViews.get(R.id.rl_search).setVisibility(View.VISIBLE);
		} else {
			getActivityFragments().hideKeyboard();
		}

		actionbarViews.get(R.id.iv_search_filter).setVisibility(View.GONE);
		// Each resume replaces the listener; onDestroy removes the last one.
		if (keyboardUnregistrar != null) {
			keyboardUnregistrar.unregister();
		}
		keyboardUnregistrar = KeyboardVisibilityEvent.INSTANCE.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
			@Override
			public void onVisibilityChanged(boolean isOpen) {
				if (isOpen) {
					NetterMedicalApplication.getInstance().trackEvent("Search", "click", "Index search");

					// When the keyboard opens, the icon slides to x = 35 pixels.
					ObjectAnimator moveX = ObjectAnimator.ofFloat(actionbarViews.get(R.id.iv_search_icon), "x", 35);
					moveX.setDuration(DURATION_ANIM);
					moveX.start();
				} else {
					// All operands are ints, so the division truncates: with a 1080-pixel screen
					// and a 60-pixel icon, 60 / 2 = 30, (1080 - 30) / 2 = 525, minus 10 gives x =
					// 515.
					float toX = ((getResources().getDisplayMetrics().widthPixels - actionbarViews.get(R.id.iv_search_icon).getMeasuredWidth() / 2) / 2)
							- 10;

					ObjectAnimator moveX = ObjectAnimator.ofFloat(actionbarViews.get(R.id.iv_search_icon), "x", toX);
					moveX.setDuration(DURATION_ANIM);
					moveX.start();
				}
			}
		});
	}

	@Override
	protected void linkUI() {
		super.linkUI();
		alphaList = (AlphaList) views.get(R.id.alphalist);
		lv_index = views.getListView(R.id.lv_index);
		lv_index.setSoundEffectsEnabled(true);
		if (isTablet) {
			et_search = views.getEditText(R.id.et_search);
		} else {
			et_search = actionbarViews.getEditText(R.id.et_search);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		NetterMedicalApplication.getInstance().trackScreenView("Index screen");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (keyboardUnregistrar != null) {
			keyboardUnregistrar.unregister();
		}
	}

	@Override
	protected void init() {
		super.init();
		// The no-argument Handler binds to the calling thread's Looper, so searchRunnable runs on
		// that thread.
		handler = new Handler();
		searchRunnable = new Runnable() {

			@Override
			public void run() {
				search();
			}
		};
		// Polls every 100 ms until the list has at least as many child views as the adapter has
		// rows, then hides the progress indicator; with a null adapter it stops polling.
		listUpdateRunnable = new Runnable() {

			@Override
			public void run() {
				if (adapter != null) {
					if (lv_index.getChildCount() >= adapter.getCount()) {
						getFragmentsActivity().hideProgress();
					} else {
						handler.postDelayed(listUpdateRunnable, LISTVIEW_UPDATE);
					}
				}
			}
		};
	}

	@Override
	protected void setData() {
		super.setData();

		if (isTablet) {
			((FragmentsActivity) getActivityFragments()).setCurrentActionBarColor(getResources().getColor(R.color.app_color));
		}

		if (isTablet) {
			views.get(R.id.rl_list_search).setVisibility(View.VISIBLE);
		}

		// Typing stays disabled until the first load finishes, so no search is scheduled against
		// missing data.
		et_search.setEnabled(false);
		getFragmentsActivity().showProgress();

		new Thread(new Runnable() {
			@Override
			public void run() {
				index = Dao.getInstance(getActivityFragments()).getIndex();
				letters = index.get(Dao.INDEX_LETTER);
				positions = index.get(Dao.INDEX_POS);

				ArrayList<String> alphabet = new ArrayList<String>();
				// The alphabet keeps the order of letters, so a sidebar index lines up with
				// positions.
				for (IndexSection section : letters) {
					alphabet.add(section.getString());
				}

				alphaList.setAlphabet(alphabet);

				// If the fragment is already detached, the loaded data stays in the fields but no
				// adapter is built and dataReady stays false.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getFragmentsActivity().hideProgress();

							et_search.setEnabled(true);

							adapter = new IndexListAdapter(getActivityFragments(), index.get(Dao.INDEX_OBJECT));
							if (adapter.getCount() > 0) {
								views.get(R.id.tv_no_result_search_index).setVisibility(View.INVISIBLE);
							} else {
								views.get(R.id.tv_no_result_search_index).setVisibility(View.VISIBLE);
							}

							lv_index.setAdapter(adapter);

							// Single choice on tablets keeps the row shown in the detail pane
							// checked; phones leave rows unchecked.
							if (isTablet) {
								lv_index.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
								hideKeyboard(et_search);
							} else {
								lv_index.setChoiceMode(ListView.CHOICE_MODE_NONE);
							}

							alphaList.invalidate();

							hideKeyboard();
							getActivityFragments().hideKeyboard();

							dataReady = true;

							if (isTablet) {
								selectFirstItem();
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Posting to the list delays the scan until after layout. Header rows are skipped: for rows
	 * [header A, item, item] the first item is at position 1, which is then clicked and scrolled
	 * to the top. Sound is off so this click is silent.
	 */
	private void selectFirstItem() {
		lv_index.setSoundEffectsEnabled(false);
		lv_index.post(new Runnable() {
			@Override
			public void run() {
				// position of the first row with view type 1
				int index = -1;
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getItemViewType(i) == IndexListAdapter.TYPE_ITEM) {
						index = i;
						break;
					}
				}

				// With no item rows, such as an empty search result, nothing is selected.
				if (index != -1) {
					View element = lv_index.getChildAt(index);
					long id = adapter.getItemId(index);
					lv_index.performItemClick(element, index, id);
					lv_index.setSelectionFromTop(index, 0);
				}
			}
		});

	}

	@Override
	protected void setActions() {
		super.setActions();
		et_search.addTextChangedListener(this);
		et_search.setOnEditorActionListener(this);

		alphaList.setOnLetterSelectListener(new OnLetterSelectListener() {

			@Override
			public void onSelect(String letter) {
				// indexOf finds the section through equals on a freshly built IndexSection, and
				// positions gives the row to scroll to.
				lv_index.setSelectionFromTop(positions.get(letters.indexOf(new IndexSection(letter))), 0);
			}
		});

		lv_index.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				lv_index.setSoundEffectsEnabled(false);
				
				// The position indexes the rows the adapter shows, even while a search thread has
				// already read newer results.
				Object item = adapter.getItem(position);
				Fiche fiche = null;
				FicheFragment ficheFragment = null;
				// A Fiche row opens directly, while a Pin row loads its Fiche by id and copies the
				// pin's first-of-its-kind flag onto it, so the gate below uses the pin's flag.
				if (item instanceof Fiche) {
					fiche = (Fiche) item;
					ficheFragment = FicheFragment.getInstanceFromFavorites(fiche, fragmentType);
				} else if (item instanceof Pin) {
					Pin pin = (Pin) item;
					fiche = Dao.getInstance(getActivity()).getFiche(pin.getFicheId());
					
					fiche.setFirstOfItsKind(pin.isFirstOfItsKind());
					
					ficheFragment = FicheFragment.getInstanceFromFavorites(fiche, pin, fragmentType);
				}

				if (ficheFragment != null && fiche != null) {
					NetterMedicalApplication.getInstance().trackEvent("Button", "click", fiche.getTitle());

					// First-of-its-kind fiches always open. Others open only if their bodypart
					// passes Utils.isProVersion; otherwise the click does nothing.
					if (fiche.isFirstOfItsKind()) {
						lv_index.setItemChecked(position, true);

						// On tablets the row is marked activated, the detail fragment is replaced,
						// and the adapter is refreshed so the highlight redraws.
						if (isTablet) {
							adapter.setActivatedItem(position);
							setFragment(ficheFragment);
							adapter.notifyDataSetChanged();
						} else {
							getFragmentsActivity().addFragmentWithSlideLeft(ficheFragment);
						}
					} else {

						int bodypartId = Dao.getInstance(getActivity()).getBodypartIdFromFicheId(fiche.getId());

						if (Utils.isProVersion(new Bodypart(bodypartId, ""))) {
							lv_index.setItemChecked(position, true);

							if (isTablet) {
								adapter.setActivatedItem(position);
								setFragment(ficheFragment);
								adapter.notifyDataSetChanged();
							} else {
								getFragmentsActivity().addFragmentWithSlideLeft(ficheFragment);
							}
						}
					}
				}
			}
		});

		if (isTablet) {
			views.get(R.id.iv_x_search_icon).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the text fires afterTextChanged, which schedules a search with an
					// empty keyword.
					et_search.setText("");
				}
			});
		} else {
			actionbarViews.get(R.id.iv_x_search_icon).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					et_search.setText("");
				}
			});
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search key runs the search at once; returning true consumes the action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideKeyboard();
			getActivityFragments().hideKeyboard();
			search();
			return true;
		}
		return false;
	}

	private void search() {
		// The keyword is read here, on the calling thread, before the worker starts, so the worker
		// never touches the view.
		final String searchKeyword = et_search.getText().toString();

		// After the query, an interrupted worker returns before writing any field. If "ab" is
		// still running when "abc" starts, only the "abc" results are applied.
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}

		if (dataReady) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<Integer, ArrayList> result = Dao.getInstance(getActivityFragments()).searchIndex(searchKeyword);
					// A newer search interrupted this one: its results must not overwrite the newer.
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					index = result;
					letters = index.get(Dao.INDEX_LETTER);
					positions = index.get(Dao.INDEX_POS);

					ArrayList<String> alphabet = new ArrayList<String>();
					for (IndexSection section : letters) {
						alphabet.add(section.getString());
					}

					alphaList.setAlphabet(alphabet);

					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// This reuses the adapter built in setData and swaps its rows in
								// place.
								adapter.clear();
								adapter.addAll(index.get(Dao.INDEX_OBJECT));
								adapter.notifyDataSetChanged();
								if (adapter.getCount() > 0) {
									views.get(R.id.tv_no_result_search_index).setVisibility(View.INVISIBLE);
								} else {
									views.get(R.id.tv_no_result_search_index).setVisibility(View.VISIBLE);
								}

								// Choice mode is reapplied after each refill, for the same reason
								// as in setData.
								if (isTablet) {
									lv_index.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
								} else {
									lv_index.setChoiceMode(ListView.CHOICE_MODE_NONE);
								}

								alphaList.invalidate();
								getFragmentsActivity().hideProgress();

								if (isTablet) {
									selectFirstItem();
								}
							}
						});
					}
				}
			});
			thread.start();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable text) {
		// Non-empty text shows the clear icon in place of the search icon, in whichever container
		// linkUI used.
		if (text.toString().length() > 0) {
			if (isTablet) {
				views.get(R.id.iv_search_icon).setVisibility(View.GONE);
				views.get(R.id.iv_x_search_icon).setVisibility(View.VISIBLE);
			} else {
				actionbarViews.get(R.id.iv_search_icon).setVisibility(View.GONE);
				actionbarViews.get(R.id.iv_x_search_icon).setVisibility(View.VISIBLE);
			}
		} else {
			if (isTablet) {
				views.get(R.id.iv_search_icon).setVisibility(View.VISIBLE);
				views.get(R.id.iv_x_search_icon).setVisibility(View.GONE);
			} else {
				actionbarViews.get(R.id.iv_search_icon).setVisibility(View.VISIBLE);
				actionbarViews.get(R.id.iv_x_search_icon).setVisibility(View.GONE);
			}
		}
		// Each keystroke shows the progress indicator and restarts the delay; the indicator is
		// hidden when a search's results reach the UI thread.
		handler.removeCallbacks(searchRunnable);
		getFragmentsActivity().showProgress();
		handler.postDelayed(searchRunnable, SEARCH_WAIT);
	}

	public static IndexFragment getInstance() {
		return new IndexFragment();
	}

	private FragmentsActivity getFragmentsActivity() {
		return (FragmentsActivity) getActivityFragments();
	}

	/**
	 * This needs linkUI to have run on some instance, because it acts on the static views of the
	 * last one linked.
	 */
	public static void setListAndSearchIndexEnabled(boolean enabled) {
		lv_index.setEnabled(enabled);
		et_search.setEnabled(enabled);
	}

	/**
	 * Both UILocker calls have no effect on this screen.
	 */
	@Override
	public void lockUI() {

	}

	@Override
	public void unlockUI() {

	}
}
