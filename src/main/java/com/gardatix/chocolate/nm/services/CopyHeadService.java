/*
 * Shows a floating overlay "head" that holds the ticker text of a notification passed in start
 * intents. The user can drag it, and on release it snaps to the left or right screen edge. A long
 * press followed by a drag into a strip at the bottom centre stops the service, and so does the
 * close icon. onStartCommand builds the overlay once through addHeadView, then turns the intent
 * extras into a NotificationInfo for showMessage. The touch listener, snapToSide and
 * onConfigurationChanged all edit the same WindowManager.LayoutParams and measure against
 * screenSize. snapToSide saves the side and the x and y through PrefsManager, and onCreate reads
 * them back, so onCreate must run before addHeadView uses prefs.
 */
package com.gardatix.chocolate.nm.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.nm.nologic.AppConstants;
import com.gardatix.chocolate.nm.nologic.NotificationInfo;
import com.gardatix.chocolate.nm.nologic.PrefKeys;
import com.gardatix.chocolate.nm.nologic.PrefsManager;

public class CopyHeadService extends Service {

	private String logTag = getClass().getSimpleName();

	WindowManager windowManager;
	private Point screenSize = new Point();
	RelativeLayout headView;
	/**
	 * Side last chosen by snapToSide and restored in onCreate; showMessage snaps again only when
	 * this is false.
	 */
	private boolean headIsLeft = true;

	private TextView copiedTextView;
	private String lastTickerText = "";
	/**
	 * Defaults used only when onCreate finds no saved position; otherwise the saved values replace
	 * them.
	 */
	private int headPosX = 0, headPosY = 400;

	PrefsManager prefs;

	/**
	 * Written at ACTION_DOWN; MOVE and UP place the head at the initial layout position plus the
	 * finger's travel since then.
	 */
	private int touchStartX, touchStartY, initialLayoutX, initialLayoutY;

	/**
	 * initialized lets addHeadView add the view once, even though onStartCommand can call it twice
	 * on the first start.
	 */
	private boolean snapEnabled = true, initialized = false;

	/**
	 * Raw heights from prefs; headHeight is 70 percent of the current orientation's value, e.g.
	 * 1000 gives 700.
	 */
	private int portraitHeight, landscapeHeight;
	private int headHeight;

	/**
	 * Inflates the head layout, adds it as an overlay at the saved position, snaps it to a side
	 * and installs the drag and remove handling.
	 */
	private void addHeadView() {

		if (!initialized) {
			initialized = true;

			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			headView = (RelativeLayout) inflater.inflate(
					R.layout.copy_text_view_layout, null);

			copiedTextView = (TextView) headView
					.findViewById(R.id.tv_copied_text);

			((ImageView) headView.findViewById(R.id.iv_close))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							stopSelf();
						}
					});

			// getSize is used from Honeycomb on; older releases read width and height separately.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				windowManager.getDefaultDisplay().getSize(screenSize);
			else {
				int width = windowManager.getDefaultDisplay().getWidth();
				int height = windowManager.getDefaultDisplay().getHeight();
				screenSize.set(width, height);
			}

			// FLAG_NOT_FOCUSABLE keeps key input with the window underneath, and
			// FLAG_LAYOUT_NO_LIMITS lets the head sit partly off screen while dragged.
			final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					PixelFormat.TRANSLUCENT);

			// With LEFT|TOP gravity, x and y are offsets from the top-left corner, which all later
			// position math assumes.
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.x = headPosX;
			layoutParams.y = headPosY;
			layoutParams.windowAnimations = android.R.style.Animation_Dialog;

			windowManager.addView(headView, layoutParams);
			// The saved x picks the side: a value at or left of half the width snaps left.
			snapToSide(headPosX);

			headView.setOnTouchListener(new View.OnTouchListener() {

				long downTime = 0, lastTapTime = 0;

				// longPressed turns on the remove-zone check in MOVE; inRemoveZone carries the
				// MOVE result to UP.
				boolean longPressed = false, inRemoveZone = false;

				int touchWidth = 0, touchHeight = 0;

				Handler
						handler = new Handler();
				Runnable longPressRunnable = new Runnable() {
					@Override
					public void run() {
						Log.d(AppConstants.LOG_TAG, "Into longPressRunnable");
						longPressed = true;
					}
				};

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) headView
							.getLayoutParams();
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						downTime = System.currentTimeMillis();
						// If the finger lifts within 300 ms, UP removes this callback, so
						// longPressed stays false and the remove zone is never checked.
						handler.postDelayed(longPressRunnable, 300);
						touchStartX = x;
						touchStartY = y;
						initialLayoutX = layoutParams.x;
						initialLayoutY = layoutParams.y;
						touchWidth = headView.getWidth();
						touchHeight = headView.getHeight();
						break;
					}
					case MotionEvent.ACTION_UP: {
						longPressed = false;
						handler.removeCallbacks(longPressRunnable);

						// Lifting inside the zone stops the service; onDestroy then removes the
						// head from the window.
						if (inRemoveZone) {
							stopService(new Intent(CopyHeadService.this,
									CopyHeadService.class));
							inRemoveZone = false;
							break;
						}

						int changeX = x - touchStartX;

						int changeY = y - touchStartY;

						// a release within 10dp of the press counts as a tap
						if ((Math.abs(changeX) < AppConstants.dpToPx(
								CopyHeadService.this, 10))
								&& (Math.abs(changeY) < AppConstants.dpToPx(
										CopyHeadService.this, 10))) {
							lastTapTime = System.currentTimeMillis();
						}

						// Example: screen height 1920, head 150 tall, 25dp at density 3 is 75;
						// newY 1800 gives 2025 > 1920, so newY becomes 1695.
						int newY = initialLayoutY + changeY;
						int headOffset = getHeadOffset();

						// Keeps the bottom of the head plus the 25dp offset on screen; a negative
						// newY is left alone. snapToSide applies it with the new x.
						if (newY >= 0
								&& newY + (headOffset + headView.getHeight()) > screenSize.y)
							newY = screenSize.y
									- (headView.getHeight() + headOffset);
						layoutParams.y = newY;

						inRemoveZone = false;
						// x is the raw finger position, so the side is decided by where the finger
						// lifted, not by the head's left edge.
						if (snapEnabled)
							snapToSide(x);

						break;
					}
					case MotionEvent.ACTION_MOVE: {
						int changeX = x - touchStartX;
						int changeY = y - touchStartY;
						// Example: head at x 0, finger moved from 50 to 350, so newX is 300.
						int newX = initialLayoutX + changeX;
						int newY = initialLayoutY + changeY;

						if (longPressed) {
							// The remove zone is a strip centred horizontally, 1.5 times
							// touchWidth on each side of the middle, and 1.5 times touchHeight
							// tall at the bottom. touchWidth and touchHeight are the head's size,
							// read at ACTION_DOWN.
							int removeZoneLeft = (screenSize.x / 2)
									- (int) (touchWidth * 1.5);
							int removeZoneRight = (screenSize.x / 2)
									+ (int) (touchWidth * 1.5);
							int removeZoneTop = screenSize.y
									- ((int) (touchHeight * 1.5));

							if (x >= removeZoneLeft && x <= removeZoneRight && y >= removeZoneTop) {

								inRemoveZone = true;

								// In the zone the position fields are not changed, so the head
								// stays where it was last drawn while the finger moves on.
								windowManager.updateViewLayout(headView, layoutParams);
								break;

							} else
								inRemoveZone = false;
						}

						layoutParams.x = newX;
						layoutParams.y = newY;

						windowManager.updateViewLayout(headView, layoutParams);

						break;
					}
					}

					// Returning true consumes every event, so the view keeps receiving MOVE and UP
					// after DOWN.
					return true;
				}
			});

			portraitHeight = prefs.getInt(AppConstants.PORTRAIT_HEIGHT_KEY);
			landscapeHeight = prefs.getInt(AppConstants.LANDSCAPE_HEIGHT_KEY);
			headHeight = (portraitHeight * 70) / 100;

			WindowManager.LayoutParams params;

			// Builds a full-width window headHeight tall at the bottom: a system-error type shown
			// on the lock screen when that preference is set, a phone type otherwise.
			if (prefs.getBoolean(AppConstants.KEY_SHOW_ON_LOCK_SCREEN)) {

				params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.FILL_PARENT, headHeight,
						WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
						PixelFormat.TRANSLUCENT);

			} else {

				params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.FILL_PARENT, headHeight,
						WindowManager.LayoutParams.TYPE_PHONE,
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
						PixelFormat.TRANSLUCENT);

			}

			params.windowAnimations = android.R.style.Animation_Dialog;

			params.gravity = Gravity.BOTTOM;
		}
	}

	/**
	 * Positions left of or at the middle count as the left side. The side is saved at once, while
	 * the head moves to that edge and its x and y are saved after a 100 ms timer.
	 */
	private void snapToSide(int x) {
		// Example with width 1080: x 540 snaps left to 0, while x 541 snaps right to 1080 minus
		// the head width.
		if (x <= screenSize.x / 2) {

			headIsLeft = true;

			int desX = 0;

			// Ticks are ignored; after 100 ms onFinish applies the params fetched when the timer
			// was made, so y set just before the call is saved with the new x.
			new CountDownTimer(100, 5) {
				WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) headView
						.getLayoutParams();

				@Override
				public void onTick(long t) {
				}

				@Override
				public void onFinish() {
					// Any failure in the update or the saves is caught, so only a stack trace is
					// printed.
					try {
						layoutParams.x = desX;
						prefs.put("COPY_HEAD_POS_X", layoutParams.x);
						prefs.put("COPY_HEAD_POS_Y", layoutParams.y);
						windowManager.updateViewLayout(headView, layoutParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {

			headIsLeft = false;

			new CountDownTimer(100, 5) {
				WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) headView
						.getLayoutParams();

				@Override
				public void onTick(long t) {
				}

				@Override
				public void onFinish() {
					try {
						// The width is read when the timer ends, so text set just before is
						// counted: e.g. 1080 - 300 = 780.
						layoutParams.x = screenSize.x - headView.getWidth();
						windowManager.updateViewLayout(headView, layoutParams);
						prefs.put("COPY_HEAD_POS_X", layoutParams.x);
						prefs.put("COPY_HEAD_POS_Y", layoutParams.y);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		// The side is saved at once, before either timer saves the coordinates.
		prefs.put("HEAD_IS_LEFT", headIsLeft);
	}

	/**
	 * Does nothing until addHeadView has created the head; otherwise it puts the ticker text in
	 * the text view.
	 */
	private void showMessage(NotificationInfo nInfo) {
		if (headView != null) {
			Log.d(AppConstants.LOG_TAG,
					"ChatHeadService.showMsg -> sMsg=" + nInfo);
			String tickerText = nInfo.tickerText;
			copiedTextView.setText(tickerText);
			// The text sets the head's width, so a head on the right snaps again to end at the edge.
			if (!headIsLeft)
				snapToSide(screenSize.x);
		}
	}

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(logTag, "onBind");
		return null;
	}

	/**
	 * Re-reads the screen size after rotation, keeps the head on screen and recomputes headHeight
	 * for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			windowManager.getDefaultDisplay().getSize(screenSize);
		else {
			int width = windowManager.getDefaultDisplay().getWidth();
			int height = windowManager.getDefaultDisplay().getHeight();
			screenSize.set(width, height);
		}

		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) headView
				.getLayoutParams();

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(AppConstants.LOG_TAG,
					"ChatHeadService.onConfigurationChanged -> landscap");

			// Same bottom clamp as on release: the head's bottom plus the 25dp offset must fit
			// within the new height.
			if (layoutParams.y + (headView.getHeight() + getHeadOffset()) > screenSize.y) {
				layoutParams.y = screenSize.y
						- (headView.getHeight() + getHeadOffset());
				windowManager.updateViewLayout(headView, layoutParams);
			}
			// A head at x 0 stays on the left; any other x inside the new width is sent to the
			// right edge.
			if (layoutParams.x != 0 && layoutParams.x < screenSize.x) {
				snapToSide(screenSize.x);
			}

			// Example: landscapeHeight 600 gives headHeight 420.
			headHeight = (landscapeHeight * 70) / 100;

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(AppConstants.LOG_TAG,
					"ChatHeadService.onConfigurationChanged -> portrait");

			// In portrait, only a head past the narrower width is moved back to the right edge.
			if (layoutParams.x > screenSize.x) {
				snapToSide(screenSize.x);
			}

			headHeight = (portraitHeight * 70) / 100;
		}

		WindowManager.LayoutParams params;

		// Builds the same bottom, full-width window parameters as addHeadView, now with the new
		// headHeight.
		if (prefs.getBoolean(AppConstants.KEY_SHOW_ON_LOCK_SCREEN)) {

			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT, headHeight,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					PixelFormat.TRANSLUCENT);

		} else {

			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT, headHeight,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					PixelFormat.TRANSLUCENT);

		}

		params.windowAnimations = android.R.style.Animation_Dialog;

		params.gravity = Gravity.BOTTOM;

	}

	/**
	 * Loads the saved position and side, or on first run stores the defaults 0, 400 and left, then
	 * picks the theme.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(AppConstants.LOG_TAG, "ChatHeadService.onCreate()");
		prefs = PrefsManager.getInstance(this);

		boolean isHeadPositionInitialised = prefs
				.getBoolean("IS_HEAD_POSITION_SET");
		if (isHeadPositionInitialised) {
			headPosX = prefs.getInt("COPY_HEAD_POS_X");
			headPosY = prefs.getInt("COPY_HEAD_POS_Y");
			headIsLeft = prefs.getBoolean("HEAD_IS_LEFT");
		} else {

			prefs.put("IS_HEAD_POSITION_SET", true);
			prefs.put("COPY_HEAD_POS_X", 0);
			prefs.put("COPY_HEAD_POS_Y", 400);
			prefs.put("HEAD_IS_LEFT", true);
		}

		int theme = prefs.getInt(PrefKeys.THEME);

		// Theme 0 selects the default style; any other value selects the dark one.
		if (theme == 0)
			setTheme(R.style.DefaultTheme);
		else
			setTheme(R.style.DarkTheme);
	}

	@Override
	public void onDestroy() {
		Log.i(logTag, "onDestroy");
		super.onDestroy();
		// headView is null if addHeadView never ran, and then there is nothing to remove.
		if (headView != null) {
			windowManager.removeView(headView);
		}
	}

	/**
	 * 25dp in pixels, rounded up: density 2.625 gives 65.625, so 66.
	 */
	private int getHeadOffset() {
		return (int) Math.ceil((25 * getApplicationContext().getResources()
				.getDisplayMetrics().density));
	}

	/**
	 * Builds the head if needed, turns the extras into a NotificationInfo and shows it when it has
	 * text or a title.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (!initialized)
			addHeadView();

		Log.i(logTag, "onStartCommand");
		final NotificationInfo nInfo = new NotificationInfo();

		if (intent != null) {
			Bundle extras = intent.getExtras();
			// DONT_COUNT leaves nInfo empty, so such a start shows no message below.
			if (extras != null && !extras.getBoolean("DONT_COUNT")) {
				// A testing start sets only the title, so the ticker text shown stays null.
				if (!(extras.getBoolean(AppConstants.EXTRA_TESTING))) {

					String notificationKey = extras
							.getString("notification_key");
					String notificationTag = extras
							.getString("notification_tag");
					String tickerText = extras
							.getString("ticker_text");
					String notificationTitle = extras
							.getString("notification_title");
					String packageName = extras
							.getString("package_name");
					long postTime = extras.getLong("post_time");

					nInfo.key = notificationKey;
					nInfo.tickerText = tickerText;
					nInfo.title = notificationTitle;
					nInfo.packageName = packageName;
					nInfo.postTime = postTime;
					nInfo.tag = notificationTag;
				} else {
					nInfo.title = "Testing";
				}
			}
			String title = null;

			if (extras != null) {
				// lastTickerText is updated from any extras, even on a DONT_COUNT start.
				lastTickerText = extras.getString("ticker_text");
				title = extras
						.getString("notification_title");
			}
			if (extras != null && !extras.getBoolean("DONT_COUNT")
					&& ((lastTickerText != null && lastTickerText.length() > 0)
					|| ((title != null && title.length() > 0)))) {

				// The first start shows the text 300 ms after the head was added; later starts
				// show it at once.
				if (startId == 1) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showMessage(nInfo);
						}
					}, 300);
				} else {
					showMessage(nInfo);
				}
			}

		}

		if (startId == 1) {
			// On the first start, addHeadView already ran above and returns at once; the Service
			// default return value is used.
			addHeadView();
			return super.onStartCommand(intent, flags, startId);
		}
		// The service is not recreated if the system kills it.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Only logs and defers to the Service default.
		boolean unbind = super.onUnbind(intent);
		Log.i(logTag, "onUnbind");
		return unbind;
	}
}
