package com.melvirex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.controller.CustomPushCallBack;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.http.CLIResponseHttp;
import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.persistance.CFUPersistence;
import com.garvirio.corelib.ws.CLGetURL;
import com.garvirio.push.MEPush;
import com.garvirio.pushlib.R;
import com.puch.statics.PublicMethod;
import com.puch.statics.Singleton;

import java.util.ArrayList;

/**
 * The static activity and DialogIsDismiss fields are shared by every instance. activity is
 * reassigned in onCreate and onNewIntent and read by the handler and the error dialog, so those
 * act on whichever instance last ran one of these two methods.
 */
public class PushFragmentActivity extends AppCompatActivity {
	/**
	 * Error alert built by createAndShowAlertError, or null when none is up. onSaveInstanceState
	 * saves whether it is set under the dialogError key.
	 */
	AlertDialog dialogError = null;
	/**
	 * Extras of the push being handled: the intent's extras, or the saved bundle replayed in
	 * onCreate. The async callbacks read message, title and ab from this field when they finish,
	 * so a later onNewIntent changes what an in-flight callback shows.
	 */
	Bundle extras = null;
	/**
	 * Holds the last av value read; a lookup result is passed on directly and is not stored here.
	 */
	String url = "";

	/**
	 * True when dialoge is not visible. It is set by the listeners attached at the end of onCreate
	 * and onNewIntent, and onPause drops dialoge only when it is true.
	 */
	public static boolean DialogIsDismiss = false;


	/**
	 * Set to this instance in onCreate and onNewIntent before any dialog is built; every show call
	 * and the handler use it as their window context.
	 */
	public  static Activity activity = null;
	public static Context context;
	/**
	 * Non-cancelable spinner shown while an av value is resolved, or null when none is up. The
	 * callbacks that show it dismiss it and reset it to null. The null check before each
	 * ProgressDialog.show keeps a second lookup from stacking another spinner.
	 */
	ProgressDialog getUrlProgress;
	/**
	 * The push dialog this activity currently holds, from MEPush.mPushInterface or PublicMethod;
	 * onResume shows it again if it is hidden.
	 */
	Dialog dialoge = null;


	
	public static String ACTION = "action notification";

	/**
	 * Any message, whatever its what value, clears the spinner and the previous error alert, then
	 * shows a new error alert with R.string.error_get_url. Callbacks post here instead of building
	 * the alert themselves, so the alert is built on the looper of the thread that constructed the
	 * activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialogError != null)
				dialogError.dismiss();
			if (getUrlProgress != null)
				getUrlProgress.dismiss();
			getUrlProgress = null;
			dialogError = null;
			// Reads the static activity, so the alert appears on the instance that last set it.
			createAndShowAlertError(activity, activity.getString(R.string.error_get_url));
		}
	};

	private boolean isShown = false;

	/**
	 * Handles a push delivered to an instance that already exists by repeating the onCreate
	 * dispatch. Here the PublicMethod fallbacks run whenever the interface returns null or false,
	 * with no setClassActionType check. Every lookup shows a spinner and reports failure through
	 * the handler. setIntent is not called, so getIntent still returns the first intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		extras = intent.getExtras();

		activity = PushFragmentActivity.this;


		// When getLastCFUVersionIsBloquante is true the method returns before registering the push
		// and before super.onNewIntent, so dialoge and its listeners are left as they were.
		if (CFUPersistence.getInstance().getLastCFUVersionIsBloquante(activity)) {
			return;
		} else {
			// Registers the push as opened before any branch, so this happens even when message is
			// absent.
			if (extras != null && extras.containsKey("push")) {
				CLMainCoreLManager.clRegisterOpenedNotification((CLModelNotificationInfo) extras.getSerializable("push"), activity);
			}
			// Nothing is shown unless message is set; a push carrying only the push key is
			// registered and nothing else.
			if (extras != null && extras.getString("message") != null) {

				if (!CFUPersistence.getInstance().getLastCFUVersionIsBloquante(activity)) {

					// autoPush defaults to false when the key is missing, so such a push passes
					// every shouldShowPopupPushNotif check below.
					boolean isautoPush = false;
					if (extras.containsKey("autoPush"))
						isautoPush = extras.getBoolean("autoPush");

					// Without at, a plain alert with the close-button string is shown, subject to
					// the popup check. Example: autoPush true with shouldShowPopupPushNotif false
					// skips the alert and leaves dialoge holding whatever it held before.
					if (extras.getString("at") == null) {
						if (MEPush.shouldShowPopupPushNotif || !isautoPush) {
							// The app's interface gets the first chance; a null return means it
							// built no dialog, and the PublicMethod default is used.
							dialoge = MEPush.mPushInterface.showAlertFlash(activity, getString(R.string.button_fermer), extras.getString("message"), extras.getString("title"));
							if (dialoge == null)
								dialoge = PublicMethod.getInstance().showAlertPush(activity, getString(R.string.button_fermer), extras.getString("message"), extras.getString("title"));
						}
					} else if (extras.getString("at").equals("c")) {
						// For at equal to c the payload goes to the registered callback, if one
						// exists, and no dialog is built.
						CustomPushCallBack customPushCallBack = ForegroundManager.get().getCustomPushCallBack();
						if (customPushCallBack != null) {
							customPushCallBack.onCustomPushCallBack(extras.getString("payload"));
						}

					}

						/*
						 * Si le at = l : lien
						 */
					else if (extras.getString("at").equals("l")) {
						// si tv = p alors on affiche une confirmation
						if (extras.getString("tv").equals("p")) {
							// tv equal to p asks for confirmation through showAlertConfirmation
							// with true as its fifth argument; any other tv value opens
							// showModalLink directly. equals is called on tv, so tv must be
							// present for at values l and v.
							url = extras.getString("av");

							if (url.startsWith("http://") || url.startsWith("https://")) {

								if (MEPush.shouldShowPopupPushNotif || !isautoPush) {
									dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, url, extras.getString("message"), extras.getString("title"), true, extras.getString("ab"));
									if (dialoge == null)
										dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, url, extras.getString("message"), extras.getString("title"), true, extras.getString("ab"));
								}
							} else {
								// Reuses a spinner left from an earlier lookup rather than showing
								// a second one; setCancelable runs either way.
								if (getUrlProgress == null)
									getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
								getUrlProgress.setCancelable(false);
								// Copied into an effectively final local so the anonymous callback
								// can read it.
								boolean finalIsautoPush = isautoPush;
								// The result is checked for the same two scheme prefixes. A result
								// without one is reported through the handler as an error, the
								// same as a failed call.
								CLGetURL.getInstance().mpGetUrlWSAsync(getApplicationContext(), url, new CLIResponseHttp() {
									@Override
									public void onSuccess(String result) {
										// Exceptions raised while updating the dialogs are printed
										// and swallowed instead of propagating out of the
										// callback.
										try {
											getUrlProgress.dismiss();
											getUrlProgress = null;
											if (result.startsWith("http://") || result.startsWith("https://")) {



												if (MEPush.shouldShowPopupPushNotif || !finalIsautoPush) {
													dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, result, extras.getString("message"), extras.getString("title"), true, extras.getString("ab"));
													if (dialoge == null)
														dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, result, extras.getString("message"), extras.getString("title"), true, extras.getString("ab"));
												}
											} else {

												// Posted to the handler, which clears the spinner
												// and error alert before building the new alert.
												handler.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error, String errorMessage) {
										// Both error strings are ignored; the user sees the fixed
										// R.string.error_get_url text.
										if (getUrlProgress != null)
											getUrlProgress.dismiss();
										getUrlProgress = null;
										handler.sendEmptyMessage(0);
									}
								});
							}
						} else {
							// For tv other than p the modal is shown without the popup check, so
							// autoPush does not suppress it. A false return from showModalLink
							// falls back to PublicMethod, and dialoge is not assigned on this
							// path.
							url = extras.getString("av");

							if (url.startsWith("http://") || url.startsWith("https://")) {

								if (!MEPush.mPushInterface.showModalLink(activity, url, extras.getString("message"))) {
									PublicMethod.getInstance().showModalLink(activity, url, extras.getString("message"));
								}
							} else {
								if (getUrlProgress == null)
									getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
								getUrlProgress.setCancelable(false);
								CLGetURL.getInstance().mpGetUrlWSAsync(getApplicationContext(), url, new CLIResponseHttp() {
									@Override
									public void onSuccess(String result) {
										try {
											getUrlProgress.dismiss();
											getUrlProgress = null;
											if (result.startsWith("http://") || result.startsWith("https://")) {

												if (!MEPush.mPushInterface.showModalLink(activity, result, extras.getString("message")))
													PublicMethod.getInstance().showModalLink(activity, result, extras.getString("message"));
											} else {

												handler.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error, String errorMessage) {
										if (getUrlProgress != null)
											getUrlProgress.dismiss();
										getUrlProgress = null;
										handler.sendEmptyMessage(0);
									}
								});
							}
						}
					}

						/*
						 * Si c'est une video
						 */
					else if (extras.getString("at").equals("v")) {
						// For at equal to v the same flow runs, with false as the fifth
						// confirmation argument and showModalVideo in place of showModalLink.
						url = extras.getString("av");
						if (extras.getString("tv").equals("p")) {
							if (url.startsWith("http://") || url.startsWith("https://")) {

								if (MEPush.shouldShowPopupPushNotif || !isautoPush) {
									dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, url, extras.getString("message"), extras.getString("title"), false, extras.getString("ab"));
									if (dialoge == null)
										dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, url, extras.getString("message"), extras.getString("title"), false, extras.getString("ab"));
								}
							} else {
								if (getUrlProgress == null)
									getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
								getUrlProgress.setCancelable(false);
								// Same effectively final copy of autoPush as in the at l branch,
								// for this callback.
								boolean finalIsautoPush1 = isautoPush;
								CLGetURL.getInstance().mpGetUrlWSAsync(getApplicationContext(), url, new CLIResponseHttp() {
									@Override
									public void onSuccess(String result) {
										try {
											getUrlProgress.dismiss();
											getUrlProgress = null;
											if (result.startsWith("http://") || result.startsWith("https://")) {



												if (MEPush.shouldShowPopupPushNotif || !finalIsautoPush1) {

													dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, result, extras.getString("message"), extras.getString("title"), false, extras.getString("ab"));
													if (dialoge == null)
														dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, result, extras.getString("message"), extras.getString("title"), false, extras.getString("ab"));
												}
											} else {

												handler.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error, String errorMessage) {
										if (getUrlProgress != null)
											getUrlProgress.dismiss();
										getUrlProgress = null;
										handler.sendEmptyMessage(0);
									}
								});
							}
						} else {
							url = extras.getString("av");

							if (url.startsWith("http://") || url.startsWith("https://")) {

								// Like the at l modal path, no popup check and no dialoge
								// assignment; a false return falls back to PublicMethod.
								if (!MEPush.mPushInterface.showModalVideo(activity, url, extras.getString("message")))
									PublicMethod.getInstance().showModalVideo(activity, url, extras.getString("message"));
							} else {
								if (getUrlProgress == null)
									getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
								getUrlProgress.setCancelable(false);
								CLGetURL.getInstance().mpGetUrlWSAsync(getApplicationContext(), url, new CLIResponseHttp() {
									@Override
									public void onSuccess(String result) {
										try {
											getUrlProgress.dismiss();
											getUrlProgress = null;
											if (result.startsWith("http://") || result.startsWith("https://")) {

												if (!MEPush.mPushInterface.showModalVideo(activity, result, extras.getString("message")))
													PublicMethod.getInstance().showModalVideo(activity, result, extras.getString("message"));
											} else {

												handler.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error, String errorMessage) {
										if (getUrlProgress != null)
											getUrlProgress.dismiss();
										getUrlProgress = null;
										handler.sendEmptyMessage(0);
									}
								});
							}
						}
					} else if (extras.getString("message") != null && extras.getString("av") != null) {
						// Any other at value with av set builds text with one extra line per key
						// from setActionParamPush. Example: message "Hi" with keys k1 and k2
						// holding "a" and "b" gives "Hi \na \nb \n". A key missing from the extras
						// adds "null \n".
						String message = extras.getString("message") + " \n";
						if (MEPush.mPushInterface.setActionParamPush() != null) {
							for (String action : MEPush.mPushInterface.setActionParamPush()) {
								message += extras.getString(action) + " \n";
							}
						}
						if (MEPush.shouldShowPopupPushNotif || !isautoPush) {
							// ab is passed where the plain alert passes R.string.button_fermer.
							// The key list is passed too, or an empty list when the interface
							// returns null.
							dialoge = MEPush.mPushInterface.showAlertFlashWithActions(activity, extras.getString("ab"), message, extras.getString("title"), MEPush.mPushInterface.setActionParamPush() != null ? MEPush.mPushInterface.setActionParamPush() : new ArrayList<>());
							if (dialoge == null) {
								// The fallback gets the combined text but not the key list.
								dialoge = PublicMethod.getInstance().showAlertPush(activity, extras.getString("ab"), message, extras.getString("title"));
							}
						}
					}
					// Marks a message as received in Singleton for every at value except c,
					// including unrecognised values; a push without at is not marked.
					if (extras.getString("at") != null && !extras.getString("at").equals("c"))
						Singleton.getInstance().setMessageReceived(true);
				}
			}

			// The listeners keep DialogIsDismiss in step with whether this dialog is visible; it is
			// already shown when they are set, so the flag starts from its state here.
			if (dialoge != null) {
				DialogIsDismiss = !dialoge.isShowing();
				dialoge.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						DialogIsDismiss = true;
					}
				});

				dialoge.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						DialogIsDismiss = false;
					}
				});
			}
		}
		// Runs only after the dispatch and is skipped by the early return above.
		super.onNewIntent(intent);
	}



	/**
	 * Dismisses the push dialog only when it is showing, and dismisses the spinner and error alert
	 * on every pause. Those two fields are set to null only inside the first block.
	 */
	protected void onPause() {
		if (dialoge != null && dialoge.isShowing()) {
			if (dialogError != null)
				dialogError.dismiss();
			if (getUrlProgress != null)
				getUrlProgress.dismiss();
			getUrlProgress = null;
			dialogError = null;
			if (dialoge != null && dialoge.isShowing())
				dialoge.dismiss();
		}


		if (getUrlProgress != null)
			getUrlProgress.dismiss();
		if (dialogError != null)
			dialogError.dismiss();

		// dialoge is dropped only when the flag is true; otherwise the reference stays so onResume
		// can show it again.
		if (DialogIsDismiss) {
			dialoge = null;
		}
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The bundle is cleared first, so only the keys below and what super adds are saved.
		// onCreate replays a saved bundle that carries both message and title, so a push whose URL
		// is still being resolved is asked for again.
		outState.clear();
		if (extras != null && extras.containsKey("message") && extras.getString("message") != null)
			if (extras.containsKey("title") && extras.getString("title") != null)
				if (dialoge != null || getUrlProgress != null)
					outState.putAll(extras);

		// Lets onCreate show a bare spinner when no extras were saved.
		if (getUrlProgress != null)
			outState.putBoolean("getUrlProgress", true);
		else
			outState.putBoolean("getUrlProgress", false);

		// An error alert takes priority over the spinner: getUrlProgress is forced to false, so
		// onCreate restores only the alert.
		if (dialogError != null) {
			outState.putBoolean("dialogError", true);
			outState.putBoolean("getUrlProgress", false);
		} else {
			outState.putBoolean("dialogError", false);
		}

		// The references are dropped without a dismiss call; a recreated instance rebuilds them
		// from the two saved flags.
		dialogError = null;
		getUrlProgress = null;
		super.onSaveInstanceState(outState);
	}

			/**
			 * Initialises push handling, picks the extras to replay, then runs the same dispatch
			 * as onNewIntent. Here the PublicMethod fallbacks run only when
			 * MEPush.setClassActionType is not 0, and the plain alert skips the popup check. Only
			 * the final at v modal branch shows a spinner and reports failures. The other lookups
			 * show nothing when the call fails or returns a value without a scheme.
			 */
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				// activity is set before initPush and before any dialog, because every show call
				// below passes it.
				activity = PushFragmentActivity.this;
						MEPush.initPush(activity);
				Singleton.getInstance().setContext(this);
				// restore activity data


				if (savedInstanceState != null && savedInstanceState.getString("message") != null
					&& savedInstanceState.getString("title") != null) {
				// A saved bundle with message and title holds the push itself, as saved by
				// onSaveInstanceState, so it is replayed as extras and the intent's extras are
				// ignored.
				extras = savedInstanceState;
			} else if (savedInstanceState != null) {
				// Without those keys, the saved flags restore at most one of the error alert or
				// the spinner; the error flag is checked first.
				if (savedInstanceState.getBoolean("dialogError")) {
					handler.sendEmptyMessage(0);
				} else if (savedInstanceState.getBoolean("getUrlProgress")) {
					if (getUrlProgress != null && getUrlProgress.isShowing())
						getUrlProgress.dismiss();
					getUrlProgress = null;
					// Only the spinner is recreated here, not the request that it stood for (a push
					// without a title, whose extras were not saved).
					getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
					getUrlProgress.setCancelable(false);
				}
			} else {
				// A fresh launch with no saved state reads the push from the launching intent.
				Intent intent = getIntent();
				extras = intent.getExtras();
			}

			// Unlike onNewIntent, the push is registered even when getLastCFUVersionIsBloquante is
			// true; only the dispatch below is skipped.
			if (extras != null && extras.containsKey("push"))
			CLMainCoreLManager.clRegisterOpenedNotification((CLModelNotificationInfo) extras.getSerializable("push"), activity);
			if (extras != null && extras.getString("message") != null) {

				if (!CFUPersistence.getInstance().getLastCFUVersionIsBloquante(activity)) {

					boolean isautoPush = false;
					if (extras.containsKey("autoPush"))
						isautoPush = extras.getBoolean("autoPush");

					if (extras.getString("at") == null) {
						dialoge = MEPush.mPushInterface.showAlertFlash(activity, getString(R.string.button_fermer), extras.getString("message"), extras.getString("title"));
						// With setClassActionType equal to 0 no fallback is shown, so a null from
						// the interface leaves dialoge null and no listeners are attached.
						if (dialoge == null && MEPush.setClassActionType != 0)
							dialoge = PublicMethod.getInstance().showAlertPush(activity, getString(R.string.button_fermer), extras.getString("message"), extras.getString("title"));
					} else if (extras.getString("at").equals("c")) {
						CustomPushCallBack customPushCallBack = ForegroundManager.get().getCustomPushCallBack();
						if (customPushCallBack != null) {
							customPushCallBack.onCustomPushCallBack(extras.getString("payload"));
						}

					}

						/*
						 * Si le at = l : lien
						 */
					else if (extras.getString("at").equals("l")) {
						// si tv = p alors on affiche une confirmation
						if (extras.getString("tv").equals("p")) {
							url = extras.getString("av");
							if (url.startsWith("http://") || url.startsWith("https://")) {
								if (MEPush.shouldShowPopupPushNotif || !isautoPush) {
									dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, url, extras.getString("message"), extras.getString("title"), true, extras.getString("ab"));
									if (dialoge == null && MEPush.setClassActionType != 0)
										dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, url, extras.getString("message"), extras.getString("title"), true, extras.getString("ab"));
								}
							} else {
								boolean finalIsautoPush2 = isautoPush;
								CLGetURL.getInstance().mpGetUrlWSAsync(getApplicationContext(), url, new CLIResponseHttp() {
									@Override
									public void onSuccess(String result) {
										try {
											if (result.startsWith("http://") || result.startsWith("https://")) {

												if (MEPush.shouldShowPopupPushNotif || !finalIsautoPush2) {
													dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, result, extras.getString("message"), extras.getString("title"), true, extras.getString("ab"));
													if (dialoge == null && MEPush.setClassActionType != 0)
														dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, result, extras.getString("message"), extras.getString("title"), true, extras.getString("ab"));
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error, String errorMessage) {
									}
								});
							}
						} else {
							url = extras.getString("av");

							if (url.startsWith("http://") || url.startsWith("https://")) {

								if (!MEPush.mPushInterface.showModalLink(activity, url, extras.getString("message")) && MEPush.setClassActionType != 0)
									PublicMethod.getInstance().showModalLink(activity, url, extras.getString("message"));

							} else {
								// Same silent lookup as above, for the modal path; onFailed does
								// nothing.
								CLGetURL.getInstance().mpGetUrlWSAsync(getApplicationContext(), url, new CLIResponseHttp() {
									@Override
									public void onSuccess(String result) {
										try {
											if (result.startsWith("http://") || result.startsWith("https://")) {

												if (!MEPush.mPushInterface.showModalLink(activity, result, extras.getString("message")) && MEPush.setClassActionType != 0)
													PublicMethod.getInstance().showModalLink(activity, result, extras.getString("message"));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error, String errorMessage) {
									}
								});
							}
						}
					}

						/*
						 * Si c'est une video
						 */
					else if (extras.getString("at").equals("v")) {
						url = extras.getString("av");
						if (extras.getString("tv").equals("p")) {
							if (url.startsWith("http://") || url.startsWith("https://")) {
								if (MEPush.shouldShowPopupPushNotif || !isautoPush) {
									dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, url, extras.getString("message"), extras.getString("title"), false, extras.getString("ab"));
									if (dialoge == null && MEPush.setClassActionType != 0)
										dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, url, extras.getString("message"), extras.getString("title"), false, extras.getString("ab"));
								}

							} else {
								boolean finalIsautoPush3 = isautoPush;
								// Same silent lookup for the at v confirmation; a result without a
								// scheme is ignored.
								CLGetURL.getInstance().mpGetUrlWSAsync(getApplicationContext(), url, new CLIResponseHttp() {
									@Override
									public void onSuccess(String result) {
										try {
											if (result.startsWith("http://") || result.startsWith("https://")) {
												if (MEPush.shouldShowPopupPushNotif || !finalIsautoPush3) {
													dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, result, extras.getString("message"), extras.getString("title"), false, extras.getString("ab"));
													if (dialoge == null && MEPush.setClassActionType != 0)
														dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, result, extras.getString("message"), extras.getString("title"), false, extras.getString("ab"));
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error, String errorMessage) {
									}
								});

							}
						} else {

							url = extras.getString("av");

							if (url.startsWith("http://") || url.startsWith("https://")) {
								if (!MEPush.mPushInterface.showModalVideo(activity, url, extras.getString("message")) && MEPush.setClassActionType != 0)
									PublicMethod.getInstance().showModalVideo(activity, url, extras.getString("message"));
							} else {
								// Only this lookup in onCreate shows a spinner and reports failure
								// through the handler, as every lookup in onNewIntent does.
								if (getUrlProgress == null)
									getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
								getUrlProgress.setCancelable(false);
								CLGetURL.getInstance().mpGetUrlWSAsync(getApplicationContext(), url, new CLIResponseHttp() {
									@Override
									public void onSuccess(String result) {
										try {
											getUrlProgress.dismiss();
											getUrlProgress = null;
											if (result.startsWith("http://") || result.startsWith("https://")) {

												if (!MEPush.mPushInterface.showModalVideo(activity, result, extras.getString("message")) && MEPush.setClassActionType != 0)
													PublicMethod.getInstance().showModalVideo(activity, result, extras.getString("message"));
											} else {


												handler.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(String error, String errorMessage) {
										if (getUrlProgress != null)
											getUrlProgress.dismiss();
										getUrlProgress = null;

										handler.sendEmptyMessage(0);
									}
								});
							}
						}
					} else if (extras.getString("message") != null && extras.getString("av") != null) {
						// Builds the same text as onNewIntent with a StringBuilder; a missing key
						// again appends "null".
						StringBuilder message = new StringBuilder(extras.getString("message") + " \n");

						if (MEPush.mPushInterface.setActionParamPush() != null) {
							for (String action : MEPush.mPushInterface.setActionParamPush()) {
								message.append(extras.getString(action)).append(" \n");
							}
						}
						if (MEPush.shouldShowPopupPushNotif || !isautoPush) {
							dialoge = MEPush.mPushInterface.showAlertFlashWithActions(activity, extras.getString("ab"), message.toString(), extras.getString("title"), MEPush.mPushInterface.setActionParamPush() != null ? MEPush.mPushInterface.setActionParamPush() : new ArrayList<>());
							if (dialoge == null && MEPush.setClassActionType != 0) {
								dialoge = PublicMethod.getInstance().showAlertPush(activity, extras.getString("ab"), message.toString(), extras.getString("title"));
							}
						}
					}
					if (extras.getString("at") != null && !extras.getString("at").equals("c"))
						Singleton.getInstance().setMessageReceived(true);
				}

			}

			// Same listener setup as in onNewIntent; DialogIsDismiss is left unchanged when no
			// dialog was built.
			if (dialoge != null) {
				DialogIsDismiss = !dialoge.isShowing();
				dialoge.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						DialogIsDismiss = true;
					}
				});

				dialoge.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						DialogIsDismiss = false;
					}
				});
			}

		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// Shows dialoge again when onPause hid it and kept the reference; this runs before
		// super.onResume.
		if (dialoge != null && !dialoge.isShowing())
			dialoge.show();

		super.onResume();
		// Sets the status-bar flag in Singleton on every resume.
		Singleton.getInstance().setExistStatusBar(true);
	     /* register the device again on each resume */
		CLMainCoreLManager.getInstance().clRegisterDevice(getApplicationContext());

	}

	// Custom dialog for errors
	void createAndShowAlertError(final Activity activity, String message) {
		// The builder uses the static field, while getString uses the parameter. The handler
		// passes the static field as that parameter, so both refer to the same activity there.
		dialogError = new AlertDialog.Builder(PushFragmentActivity.activity).create();
		dialogError.setTitle(null);
		// Not cancelable, so only the neutral button closes it; its click handler also sets
		// dialogError back to null.
		dialogError.setCancelable(false);
		dialogError.setMessage(message);
		dialogError.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.connexion_dispo_ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (dialogError != null)
					dialogError.dismiss();
				dialogError = null;
			}
		});

		// Clears any spinner so it does not sit on top of the alert.
		if (getUrlProgress != null)
			getUrlProgress.dismiss();
		getUrlProgress = null;
		// The dialog was created just above and never shown, so isShowing is false and show runs
		// next. An exception from show is printed and swallowed.
		dialogError.dismiss();
		if (!dialogError.isShowing())
			try {
				dialogError.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

	public interface PushListener {
		void onPushReceived(boolean status);
	}
}
