/*
 * Places one native EditText over a Cocos2d-x activity and reports what the user types back to
 * Lua. showEditBoxView moves onto the UI thread and calls show on the single shared instance. show
 * parses the JSON parameters into fields, then init builds the view from them, adds it to the
 * content layout and opens the keyboard. Text changes, size changes and the final text go to three
 * Lua function handles on the GL thread. Exit runs on Back, on a single-line newline or editor
 * action, on a reshow, or from hide. It sends the final text, releases all three handles and
 * removes the view.
 */
package com.solteto.lib;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxEditBoxView {
	protected static final String TAG = Cocos2dxEditBoxView.class
			.getSimpleName();

	/**
	 * Lua function handles used with Cocos2dxLuaJavaBridge; each is released in Exit, so none may
	 * be called after that.
	 */
	private int cb_end;
	private int cb_sizeChange;
	private int cb_textChange;
	private EditText mInputEditText;
	private Cocos2dxActivity mContext;
	private boolean isShow;
	/**
	 * Last size sent to cb_sizeChange. These values are never reset, so a new box of the same size
	 * as the last reported one triggers no size call.
	 */
	private int oldW, oldH;
	protected static final String KEY_MESSAGE = "message";
	protected static final String KEY_InputMode = "inputMode";
	protected static final String KEY_InputFlag = "inputFlag";
	protected static final String KEY_ReturnType = "returnType";
	protected static final String KEY_MaxLength = "maxLength";
	protected static final String KEY_multiLine = "multiLine";
	protected static final String KEY_X = "x";
	protected static final String KEY_Y = "y";
	protected static final String KEY_w = "w";
	protected static final String KEY_h = "h";
	protected static final String KEY_fontSize = "fontSize";
	protected static final String KEY_fontColor = "fontColor";
	protected static final String KEY_selectAll = "selectAll";
	protected static final String KEY_maxHeight = "maxHeight";
	protected static final String KEY_minHeight = "minHeight";
	private boolean mIsSelectAll;
	private int mMaxHeight;
	private int mMinHeight;
	
	private String mMessage;
	private int mInputMode;
	private int mInputFlag;
	private int mReturnType;
	private int mMaxLength;
	private boolean mIsMultiline;
	private int posX;
	private int posY;
	private int mFontColor;
	private int fontSize;
	private int edit_height;
	private int edit_width;
    /**
     * Values accepted in the "inputMode" key; init maps each one to Android InputType bits.
     */
    private final int kEditBoxInputModeAny              = 0;
    private final int kEditBoxInputModeEmailAddr        = 1;
    private final int kEditBoxInputModeNumeric          = 2;
    private final int kEditBoxInputModePhoneNumber      = 3;
    private final int kEditBoxInputModeUrl              = 4;
    private final int kEditBoxInputModeDecimal          = 5;
    private final int kEditBoxInputModeSingleLine       = 6;

    private final int kEditBoxInputFlagPassword                 = 0;
    private final int kEditBoxInputFlagSensitive                = 1;
    private final int kEditBoxInputFlagInitialCapsWord          = 2;
    private final int kEditBoxInputFlagInitialCapsSentence      = 3;
    private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

    private final int kKeyboardReturnTypeDefault                = 0;
    private final int kKeyboardReturnTypeDone                   = 1;
    private final int kKeyboardReturnTypeSend                   = 2;
    private final int kKeyboardReturnTypeSearch                 = 3;
    private final int kKeyboardReturnTypeGo                     = 4;
    /**
     * Fields rather than locals, so a value not matched by a switch in init keeps what an earlier
     * box set.
     */
    private int mInputModeConstraints;
    private int mInputFlagConstraints;	
	private Cocos2dxEditBoxView() {

	}

	/**
	 * Single shared instance, so only one edit box can exist at a time.
	 */
	static private Cocos2dxEditBoxView INSTANCE;

	public static Cocos2dxEditBoxView getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Cocos2dxEditBoxView();
		}
		return INSTANCE;
	}
	
	/**
	 * View work must happen on the UI thread, so the call is posted there with the activity taken
	 * from Cocos2dxActivity.
	 */
	public static void showEditBoxView(final String jsonString,final int cb_end,final int cb_txtChange,final int cb_sizeChange)
	{
		final Cocos2dxActivity context = ((Cocos2dxActivity)Cocos2dxActivity.getContext());
    	context.runOnUiThread(new Runnable() {
    	@Override
    	public void run() {
    		getInstance().show(context,jsonString,cb_end,cb_txtChange,cb_sizeChange);
    	}});		
	}

	public void show(Context pcontext,String jsonString,int cb_end,int cb_txtChange,int cb_sizeChange) {
		
		// Reopening first closes the current box, which sends its text to its own end callback and
		// releases its handles before new ones are stored.
		if (isShow) {
			Exit();
		}
		try {
			JSONObject editParam = new JSONObject(jsonString);
			mMessage = editParam.optString(KEY_MESSAGE);
			// getInt and getBoolean throw JSONException when a key is missing or has the wrong
			// type; the catch then only logs and no box appears. Only "message" and "selectAll"
			// are optional.
			mInputMode = editParam.getInt(KEY_InputMode);
			mInputFlag = editParam.getInt(KEY_InputFlag);
			mReturnType = editParam.getInt(KEY_ReturnType);
			mMaxLength = editParam.getInt(KEY_MaxLength);
			mIsMultiline = editParam.getBoolean(KEY_multiLine);
			posX = editParam.getInt(KEY_X);
			posY = editParam.getInt(KEY_Y);
			int w = editParam.getInt(KEY_w);
			int h = editParam.getInt(KEY_h);
			fontSize = editParam.getInt(KEY_fontSize);
			mMaxHeight = editParam.getInt(KEY_maxHeight);
			// -1 means "use h", e.g. h=60 with maxHeight -1 gives a 60 px maximum.
			if(mMaxHeight == -1)
			{
				mMaxHeight = h;
			}
			mMinHeight = editParam.getInt(KEY_minHeight);
			if(mMinHeight == -1)
			{
				mMinHeight = h;
			}
			// A width of 0 makes the box span the parent.
			if(w == 0)
			{
				w = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			edit_width = w;
			if(h == 0)
			{
				h = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			edit_height = h;
			// The layout height always ends as WRAP_CONTENT, so the box grows with its text within
			// mMinHeight and mMaxHeight.
			edit_height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// fontColor must be three comma-separated decimal integers, e.g. "255,128,0" gives
			// Color.rgb(255, 128, 0).
			String[] colorStr = editParam.getString(KEY_fontColor).split(",");
			int r = Integer.valueOf(colorStr[0]);
			int g = Integer.valueOf(colorStr[1]);
			int b = Integer.valueOf(colorStr[2]);
			this.mFontColor = Color.rgb(r, g, b);
			this.isShow = true;
			this.mContext = (Cocos2dxActivity)pcontext;
			this.cb_end = cb_end;
			this.cb_textChange = cb_txtChange;
			this.cb_sizeChange = cb_sizeChange;
			mIsSelectAll = editParam.optBoolean(KEY_selectAll,false);
			init();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void hide() {
		Exit();
	}

	/**
	 * Must run only after show has filled the fields; position is applied as left/top margins
	 * inside the content FrameLayout.
	 */
	protected void init() {
		final ViewGroup root = mContext
				.findViewById(android.R.id.content);
		mInputEditText = new EditText(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				edit_width, edit_height);
		params.leftMargin = posX;
		params.topMargin = posY;
		mInputEditText.setText(mMessage);
		mInputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		// Fully transparent background, so only the text draws over the game.
		mInputEditText.setBackgroundColor(Color.argb(0, 0, 0, 0));
		mInputEditText.setGravity(Gravity.TOP | Gravity.LEFT);
		mInputEditText.setMaxHeight(mMaxHeight);
		mInputEditText.setMinHeight(mMinHeight);
		mInputEditText.setTextColor(mFontColor);
		root.addView(mInputEditText, params);
		int imeOptions = mInputEditText.getImeOptions();
		// Stops the keyboard from opening a full-screen extract editor in landscape, keeping
		// typing inside this box.
		imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		mInputEditText.setImeOptions(imeOptions);
		imeOptions = mInputEditText.getImeOptions();
		
		// An unknown mode matches no case and leaves mInputModeConstraints unchanged.
		switch(mInputMode)
		{
		case kEditBoxInputModeAny:
            mInputModeConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            break;

        case kEditBoxInputModeEmailAddr:
            mInputModeConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            break;

        case kEditBoxInputModeNumeric:
            mInputModeConstraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            break;

        case kEditBoxInputModePhoneNumber:
            mInputModeConstraints = InputType.TYPE_CLASS_PHONE;
            break;

        case kEditBoxInputModeUrl:
            mInputModeConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            break;

        case kEditBoxInputModeDecimal:
            mInputModeConstraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
            break;

        case kEditBoxInputModeSingleLine:
            mInputModeConstraints = InputType.TYPE_CLASS_TEXT;
            break;
		}
		
		// Multi-line adds the flag on top of any mode, e.g. Numeric then becomes a number class
		// carrying the multi-line text flag.
		if(mIsMultiline)
		{
			mInputModeConstraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		mInputEditText.setInputType(mInputModeConstraints | mInputFlagConstraints);
		
		switch(mInputFlag)
		{
		case kEditBoxInputFlagPassword:
            mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            break;

        case kEditBoxInputFlagSensitive:
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            break;

        case kEditBoxInputFlagInitialCapsWord:
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            break;

        case kEditBoxInputFlagInitialCapsSentence:
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            break;

        case kEditBoxInputFlagInitialCapsAllCharacters:
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            break;

		}
		
		// This call sets the input type the box actually uses, combining mode and flag bits.
		mInputEditText.setInputType(mInputModeConstraints | mInputFlagConstraints);		
		
		switch(mReturnType)
		{
		// Any return type outside 0–4 falls to the default branch and gets IME_ACTION_NONE as
		// well.
		case kKeyboardReturnTypeDefault:
		      mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
	          break;

	      case kKeyboardReturnTypeDone:
	    	  mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_DONE);
	          break;

	      case kKeyboardReturnTypeSend:
	    	  mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEND);
	          break;

	      case kKeyboardReturnTypeSearch:
	    	  mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEARCH);
	          break;

	      case kKeyboardReturnTypeGo:
	    	  mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_GO);
	          break;		
	          
	      default:
	    	  mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
	    	  break;
		}
		
		// Zero or a negative value leaves the length unlimited.
		if(mMaxLength > 0)
		{
			mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
		}
		mInputEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Back fires for both key down and key up; the second Exit finds mInputEditText
				// null and does nothing.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Exit();
					result = true;
				}
				return result;
			}
		});
		
		mInputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// a newline in single-line mode ends editing
				if(!mIsMultiline)
				{
					// setText here fires the watcher again while the view still exists, so
					// cb_textChange receives the stripped text before Exit closes the box.
					if(s.toString().contains("\n"))
					{
						mInputEditText.setText(s.toString().replace("\n", ""));
						Exit();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// null once a newline closed the box and released its ids
				if(mInputEditText != null)
				{
					mInputEditText.bringToFront();
					// Text is reported before size, and the size read is the current laid-out
					// size, which may lag the new text by a layout pass.
					callLuaFunction(cb_textChange,str);
					setEditBoxSize();
				}
			}
		});
		

		mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // In single-line mode any IME action, or an Enter key-down that arrives as
                // IME_NULL, closes the box; multi-line returns false so the default newline
                // handling applies.
                if (!mIsMultiline && (actionId != EditorInfo.IME_NULL
                        || event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    Exit();
                    result = true;
                }
                return result;
			}
		});
		
		mInputEditText.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) 
			{
				if(mInputEditText != null)
				{
					mInputEditText.bringToFront();
				}
				return false;
			}
		});
		
		// Caret goes to the end; selectAll below replaces this when requested.
		mInputEditText.setSelection(mInputEditText.length());
		// Raises the box again after 300 ms so it stays above views added meanwhile; the null
		// check covers a box closed within that delay.
		mInputEditText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mInputEditText != null)
				{
					mInputEditText.bringToFront();
				}
			}
		}, 300);
		mInputEditText.requestFocus();
		openKeyboard();
		if(mIsSelectAll)
		{
			Selection.selectAll(mInputEditText.getText());
		}
	}

	public EditText getEditText() {
		return this.mInputEditText;
	}

	/**
	 * Must be called after the view is added and focused, as in init.
	 */
	private void openKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this.mInputEditText, 0);
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so Exit calls this before mInputEditText is cleared.
		imm.hideSoftInputFromWindow(this.mInputEditText.getWindowToken(), 0);
	}

	/**
	 * Sends "width,height" in pixels, e.g. "320,48", only when either value differs from the last
	 * one sent.
	 */
	private void setEditBoxSize() {
		if (mInputEditText != null) {
			int w = mInputEditText.getWidth();
			int h = mInputEditText.getHeight();
			if (w != oldW || h != oldH) {
				oldW = w;
				oldH = h;
				String param = String.format("%d,%d", w, h);
				callLuaFunction(cb_sizeChange,param);
			}
		}
	}

	private void Exit() {
		if (mInputEditText != null) {
			closeKeyboard();
			final String result = mInputEditText.getText().toString();
			// Handles are copied into finals because the GL-thread task runs later, after a
			// following show may already have overwritten the fields.
			final int cb_end_back = cb_end;
			final int cb_textChange_back = cb_textChange;
			final int cb_sizeChange_back = cb_sizeChange;
			
			// The end callback receives the final text first, then all three handles are released
			// on the GL thread in that order.
			mContext.runOnGLThread(new Runnable() {
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							cb_end_back, result);
					Cocos2dxLuaJavaBridge
							.releaseLuaFunction(cb_end_back);
					Cocos2dxLuaJavaBridge
							.releaseLuaFunction(cb_textChange_back);
					Cocos2dxLuaJavaBridge
							.releaseLuaFunction(cb_sizeChange_back);
				}
			});

			
			ViewGroup root = mContext
					.findViewById(android.R.id.content);
			root.removeView(this.mInputEditText);
			// Clearing the reference makes later listener calls and repeated Exit calls no-ops.
			this.mInputEditText = null;
			this.isShow = false;
		}

	}

	/**
	 * Lua may only be called on the GL thread, so each callback is posted there rather than run on
	 * the UI thread.
	 */
	private void callLuaFunction(final int cb, final String result)
	{
		mContext.runOnGLThread(new Runnable() {
			public void run() {
				Cocos2dxLuaJavaBridge
						.callLuaFunctionWithString(cb, result);
			}
		});			
	}
}
