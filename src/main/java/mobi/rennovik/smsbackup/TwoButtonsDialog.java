/*
 * Shows a centred dialog with a title, a message and two buttons. The message is either plain text
 * or an HTML sentence built from string resources for a chosen mode. Setters store labels,
 * listeners, the layout, visibility and the mode in fields. onCreate then inflates the layout,
 * binds the views, applies those fields and positions the window, so setters count only before the
 * first show. Once the dialog is laid out, a delayed task gives both buttons the height of the
 * taller one.
 */
package mobi.rennovik.smsbackup;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

public class TwoButtonsDialog extends Dialog {

	private TextView title;
	private String str_title;
	private TextView message;
	private String str_message;
	private Button btn_positive;
	private Button btn_negative;
	private String str_PositiveButton;
	private String str_NegativeButton;

	private View.OnClickListener listener_positive;
	private View.OnClickListener listener_negative;

	/**
	 * A layout set through setCustomLayout must define the same view ids, because initView looks
	 * each view up by id.
	 */
	private int contentView = R.layout.dialog_confirm_couple;
	
	private Context mContext;
	
	private boolean isMessageVisible = true;
	
	private boolean isMessageLinkMode = false;
	/**
	 * Read only in link mode, where it chooses which highlighted phrase setMessage inserts.
	 */
	private int mode = -1;

	public TwoButtonsDialog(Context context, String title, String message) {
		super(context, R.style.dialogNormal);
		mContext = context;	
		str_title = title;
		str_message = message;

		btn_negative = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		
		initView();
		setView();
		initPosition();
		adjustButtonHeight();
	}
	
	private void setView() {
		title.setText(str_title);
		// The HTML message is built here rather than in setLinkText because the message view
		// exists only after initView.
		if (isMessageLinkMode) {
			setMessage(mode);
		}
		else {
			message.setText(str_message);
		}
		
		int visibility = View.VISIBLE;
		if (isMessageVisible == false) {
			visibility = View.GONE;
		}
		message.setVisibility(visibility);
		
		btn_positive.setOnClickListener(listener_positive);
		// If neither setListener nor setNegativeButton was called, this listener is null and the
		// negative button has no click action.
		btn_negative.setOnClickListener(listener_negative);
		if (str_PositiveButton != null)
			btn_positive.setText(str_PositiveButton);
		if (str_NegativeButton != null)
			btn_negative.setText(str_NegativeButton);
	}
	
	private void initView() {
		btn_positive = findViewById(R.id.btn_positive);
		btn_negative = findViewById(R.id.btn_negative);
		title = findViewById(R.id.title);
		message = findViewById(R.id.message);
	}
	
	private void adjustButtonHeight() {
		Handler handler = new Handler();
		// Heights are read 200 ms after onCreate, once the buttons have normally been measured.
		// Read any earlier, they could still be zero.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setButtonHeight();
			}
		}, 200);
	}

	public void setListener(View.OnClickListener listener_positive,
			View.OnClickListener listener_negative) {
		this.listener_positive = listener_positive;
		this.listener_negative = listener_negative;
	}
	
	public void setListener(View.OnClickListener listener_positive) {
		this.listener_positive = listener_positive;
		// The one-argument form gives the negative button a default action that only dismisses the
		// dialog.
		this.listener_negative = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}
	
	public void setLinkText(int mode) {
		this.mode = mode;
		isMessageLinkMode = true;
	}
	
	private void setMessage(int mode) {
		Resources res = mContext.getResources();
		String showed = "";
		String appended = "";
		// The trailing close tag ends the font opened at the end of outter, so the last sentence
		// takes the base colour.
		String last = res.getString(R.string.delete_sentence_last) + "</font>";
		
		int mode_resId = 0;
		// Modes 0, 1 and 2 each pick a highlighted phrase, and only mode 1 also fills the appended
		// clause.
		switch(mode){
			case 0: 
				mode_resId = R.string.view_old_sms; 
				break;
			case 1: 
				mode_resId = R.string.view_str_sms; 
				appended = res.getString(R.string.delete_sentence_append);
				break;
			case 2:
				mode_resId = R.string.view_all_sms;
				break;
		}
		
		// Closes the surrounding base-colour font, sets the phrase in its own colour, then reopens
		// the base colour. Formatting this into the sentence therefore highlights just the phrase.
		showed = "</font>" 
				+ "<font color=\"#43a4e1\">"
				+ res.getString(mode_resId)
				+ "</font>"
				+ "<font color=\"#464646\">";
		// The sentence resource takes the phrase and the appended clause as its two format
		// arguments. Two line breaks then separate it from the last sentence.
		String outter = "<font color=\"#464646\">"
					  + res.getString(R.string.delete_sentence_out,
								showed,
								appended) 
					  + "</font><br/><br/><font color=\"#464646\">";
		String sum = outter + last;
		message.setText(Html.fromHtml(sum));
	}

	public void setPositiveButton(int stringId,
			View.OnClickListener listener_positive) {
		this.str_PositiveButton = mContext.getString(stringId);
		this.listener_positive = listener_positive;

	}

	public void setNegativeButton(int stringId,
			View.OnClickListener listener_negative) {
		this.str_NegativeButton = mContext.getString(stringId);
		this.listener_negative = listener_negative;

	}

	public void setMessageVisible(boolean isMessageVisible) {
		this.isMessageVisible = isMessageVisible;
	}
	
	public void setCustomLayout(int resid) {
		this.contentView = resid;
	}

	public void setButtonHeight() {
		int btn_positive_height = btn_positive.getHeight();
		int btn_negative_height = btn_negative.getHeight();
		// The taller button wins: heights of 120 and 96 give both buttons a height of 120.
		int height = btn_positive_height > btn_negative_height ? btn_positive_height
				: btn_negative_height;

		btn_negative.setHeight(height);
		btn_positive.setHeight(height);
	}

	private void initPosition() {
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}
}
