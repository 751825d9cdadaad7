/*
 * Shows an archive's name, size, conversation and message counts and time in a full-screen popup.
 * Its panel slides up from below when filled and slides back down before the popup dismisses
 * itself. The constructor builds both animations before inflating the layout, because filling the
 * views starts the show animation at once. A release above the panel, or a call to hideAction,
 * starts the hide animation, and that animation's end callback dismisses the popup.
 */
package mobi.rennovik.smsbackup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import mobi.rennovik.smsbackup.archives.Archive;

public class SlidingWindow extends PopupWindow {

	private View mMenuView;
	private LinearLayout root;

	private Animation showAnimation;
	private Animation hideAnimation;

	/**
	 * Length of each slide in milliseconds, shared by both animations.
	 */
	private final long ANIMATION_DURATION = 200;
	private Context mContext;
	private TextView name;
	private TextView size;
	private TextView conversation;
	private TextView message;
	private TextView time;

	@SuppressLint("InflateParams")
	public SlidingWindow(Activity context, Archive file) {
		super(context);
		mContext = context;
		initAnimation();
		initView(file);
		setContentView(mMenuView);
		// The popup covers the whole screen, so touches on the empty area above the panel still
		// reach the touch listener set below.
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(null);

		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The release point's y is compared with the panel's top offset; for example, a
				// release at y 300 with the top at 800 slides the panel out.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						root.startAnimation(hideAnimation);
					}
				}
				// Returning true claims the whole gesture, so the later ACTION_UP is delivered to
				// this listener.
				return true;
			}
		});
	}
	
	private void initAnimation() {
		// Starts one panel height below its place (a self-relative y of 1) and ends in place.
		// Fill-after keeps the panel where the slide ends.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		showAnimation.setDuration(ANIMATION_DURATION);
		showAnimation.setFillAfter(true);

		// The reverse slide, from in place to one panel height down. Fill-after keeps the panel
		// out of sight until the popup is dismissed.
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		hideAnimation.setDuration(ANIMATION_DURATION);
		hideAnimation.setFillAfter(true);
		hideAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
					Handler handler = new Handler();
					// Dismissal is posted to the main loop rather than done inside the animation
					// callback, so it runs after the callback has returned.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					}, 0);
			}
		});
	}

	private void initView(Archive file) {
		mMenuView = LayoutInflater.from(mContext).inflate(R.layout.pop, null);
		root = mMenuView.findViewById(R.id.pop_layout);
		name = mMenuView.findViewById(R.id.top_name);
		size = mMenuView.findViewById(R.id.top_size);
		conversation = mMenuView
				.findViewById(R.id.merge_textview_conversation);
		message = mMenuView.findViewById(R.id.merge_textview_message);
		time = mMenuView.findViewById(R.id.middle_fulltime);
		setPopupWindow(file);
	}
	
	public void setPopupWindow(Archive file) {
		// Drops the ".db" extension for display, so "backup.db" shows as "backup".
		name.setText(file.getFileName().replace(".db", ""));
		size.setText(file.getSize());
		// Appending an empty string turns the count into a String before it reaches setText.
		conversation.setText(file.getConversationNum() + "");
		message.setText(file.getMessageNum() + "");
		time.setText(file.getTime());

		// This method is public, so the same window can be refilled, and each fill replays the
		// slide-in.
		root.startAnimation(showAnimation);
	}

	public void hideAction() {
		root.startAnimation(hideAnimation);
	}

}
