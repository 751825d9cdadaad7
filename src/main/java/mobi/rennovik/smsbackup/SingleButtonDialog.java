/*
 * Shows a centred dialog with one button. The constructor and setters keep the title, an optional
 * message, the button label and the click handlers in fields, and onCreate pushes them into the
 * inflated views. The views are bound only in onCreate, so a setter takes effect only if it is
 * called before the dialog is first shown.
 */
package mobi.rennovik.smsbackup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

public class SingleButtonDialog extends Dialog {

	private TextView title;
	private String str_title;
	private TextView message;
	private String str_message;
	private Button btn_positive;
	private String str_positive_btn;
	private View.OnClickListener listener_positive;
	private Context mContext;
	private View.OnClickListener messageListener = null;
	
	/**
	 * The constructor clears this when the message is null, so the message view is hidden rather
	 * than left showing empty text.
	 */
	private boolean isMessageVisible = true;
	
	public SingleButtonDialog(Context context, String title, String message) {
		super(context, R.style.dialogNormal);
		mContext = context;
		str_title = title;
		if (message == null) {
			isMessageVisible = false;
		} else {
			str_message = message;
		}
		
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm_single);
		initView();
		setView();
		initPosition();
	}
	
	private void setView() {
		title.setText(str_title);
		
		if (isMessageVisible) {
			// Lets a message taller than the view scroll inside the TextView.
			message.setMovementMethod(ScrollingMovementMethod.getInstance());
			message.setText(str_message);
		} else {
			message.setVisibility(View.GONE);
		}
		// Without a custom label the button keeps the text from the layout.
		if (str_positive_btn != null)
			btn_positive.setText(str_positive_btn);
		
		// If no listener was set, null is attached and the button has no click action of its own.
		btn_positive.setOnClickListener(listener_positive);
		// The message is made clickable only when a message listener was supplied.
		if (messageListener != null)
			message.setOnClickListener(messageListener);
	}
	
	private void initView() {
		btn_positive = findViewById(R.id.btn_positive);
		title = findViewById(R.id.title);
		message = findViewById(R.id.message);
	}
	
	private void initPosition() {
		Window window = getWindow();
		// A transparent window background lets the layout's own background show. The window spans
		// the full width, wraps its content height and sits centred.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	public void setListener(View.OnClickListener listener_positive){
		this.listener_positive = listener_positive;
	}
	
	public void setButtonText(String positive){
		this.str_positive_btn = positive;
	}
	
	public void setButtonText(int resId){
		// The id is resolved at once through the context given to the constructor.
		this.str_positive_btn = mContext.getString(resId);
	}
	
	public void setMessageVisible(boolean isMessageVisible) {
		this.isMessageVisible = isMessageVisible;
	}
	
	public void setMessageListener(View.OnClickListener messageListener) {
		this.messageListener = messageListener;
	}
}
