/*
 * Shows a custom keyboard in a dialog at the bottom of the screen. Its keys type into a given
 * EditText, while the real characters collect in a StringBuilder the caller supplies. The
 * constructor loads four key layouts, wires the view to KeyHandler and the dialog to
 * DismissHandler, and measures the screen. show() reorders the letter or digit keys with
 * SecureRandom, opens the dialog and scrolls the content up if the field would sit under the
 * keyboard; DismissHandler scrolls it back. setMode, called from KeyHandler, switches layouts, and
 * capitals reuse the lower-case order stored in shuffleOrder.
 */
package com.calmeza.bankcommunicationsstyle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public final class SecureKeyboard {
	KeyboardMode mode;
	/**
	 * Field initialisers run before the constructor assigns mode, so this starts null; after that,
	 * setMode stores each requested mode here.
	 */
	KeyboardMode currentMode = mode;
	/**
	 * These two flags remember the last page used in each family so the mode-change key can return
	 * to it, and dismiss clears both.
	 */
	boolean shifted= false;
	boolean moreSymbols=false;
	
	/**
	 * These metrics are static, so all instances share them and each constructor overwrites them
	 * with its own readings.
	 */
	private static int displayWidth=-1;
	private static int displayHeight=-1;
	private static int rawDisplayHeight = -1;
	private static int usableHeight = -1;
	private static float density=1;
	private static int densityDpi=DisplayMetrics.DENSITY_DEFAULT;
	
	private KeyboardDialog dialog;
	private Context context;
	private Activity activity;
	private KeyboardView.OnKeyboardActionListener keyListener;
	
	EditText editText;
	/**
	 * The caller's buffer, which holds the real characters whatever the field displays; getText
	 * returns this same object.
	 */
	StringBuilder textBuffer;
	int maxLength;
	boolean showChars=false;
	private Keyboard letterKeys;
	Keyboard upperLetterKeys;
	private Keyboard symbolKeys;
	private Keyboard symbolShiftKeys;
	BCSCustomLettersKeyboardView keyboardView;
	private String spaceLabel = null;
	private boolean keepOnOutsideTouch=false;
	private boolean notCancelable=false;
	boolean lettersFixed=false;
	private boolean digitsFixed=false;
	boolean previewEnabled=false;
	/**
	 * Holds the index drawn at each step of the last lower-case shuffle, each one a position in
	 * the shrinking list of remaining letters. Replaying these indices rebuilds the same
	 * arrangement.
	 */
	List<Integer> shuffleOrder = new ArrayList<Integer>();
	
	private Window window;
    private View decorView;
    View contentView;
    /**
     * The pixels show() scrolled the content up by; the value may be zero or negative, and
     * DismissHandler undoes it only when it is positive.
     */
    int scrollOffset = 0;
	
	/**
	 * Keyboard XML, layout and style resources are looked up by name through ResourceIds. The mode
	 * is only stored here; no layout reaches the view until show() or setMode runs.
	 */
	public SecureKeyboard(Activity ownerActivity, EditText editText, StringBuilder textBuffer,
			boolean showChars, KeyboardMode mode, boolean enablePreview, int maxLength) {
		keyListener = new KeyHandler(this);
		this.activity=ownerActivity;
		this.context=ownerActivity;
		this.editText=editText;
		this.textBuffer=textBuffer;
		this.showChars=showChars;
		previewEnabled = enablePreview;
		this.maxLength = maxLength;

		window = ownerActivity.getWindow();
        decorView = window.getDecorView();
        contentView = window.findViewById(android.R.id.content);
		
	    letterKeys = new Keyboard(context, ResourceIds.getXmlId(context,"bcs_qwerty"));
		upperLetterKeys = new Keyboard(context, ResourceIds.getXmlId(context,"bcs_qwertycap"));
		symbolKeys = new Keyboard(context, ResourceIds.getXmlId(context,"bcs_symbols"));
		symbolShiftKeys = new Keyboard(context,ResourceIds.getXmlId(context,"bcs_symbols_shift"));
		
		keyboardView = (BCSCustomLettersKeyboardView) LayoutInflater.from(context).inflate
		(ResourceIds.getLayoutId(context,"bcs_safe_keyboard"), null);
		if (enablePreview) {
			keyboardView.setPreviewEnabled(true);
		} else {
			keyboardView.setPreviewEnabled(false);
		}
		
		keyboardView.setEnabled(true);
		keyboardView.setOnKeyboardActionListener(keyListener);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
				
		dialog = new KeyboardDialog(ownerActivity,ResourceIds.getStyleId(context,"IJMDialog"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A non-focusable dialog window never takes input focus, so the activity's field keeps
		// focus and its cursor while keys are tapped.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(ResourceIds.getStyleId(context,"IJMDialogAnim"));
		
		dialog.addContentView(keyboardView, params);
		
		this.mode = mode;
		dialog.setOnDismissListener(new DismissHandler(this));
		
		// Retrieve the screen dimensions.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		density = metrics.density;
		densityDpi = metrics.densityDpi;
		
		// The metrics height is the fallback. getRealHeight is tried only on API 13 and
		// getRawHeight on later releases, and any reflection failure keeps the fallback.
		rawDisplayHeight = displayHeight;
		
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt == Build.VERSION_CODES.HONEYCOMB_MR2){
			try{
				Method mt = display.getClass().getMethod("getRealHeight");
				rawDisplayHeight = (Integer)mt.invoke(display);
			} catch (Exception e) {
				// Do nothing, use height as default
			}
		} else if (sdkInt > Build.VERSION_CODES.HONEYCOMB_MR2){
			try{
				Method mt = display.getClass().getMethod("getRawHeight");
				rawDisplayHeight = (Integer)mt.invoke(display);
			} catch (Exception e) {
				// Do nothing, use height as default
			}
		}
		
        // subtract status bar height
        usableHeight = rawDisplayHeight - getStatusBarHeight(context);
	}
	
	/**
	 * Reads the platform's internal status_bar_height dimension by reflection. Any failure prints
	 * the stack trace and returns 0, which leaves usableHeight equal to the raw height.
	 */
	private static int getStatusBarHeight(Context context) {
	    int result = 0;
	    try {
	        Class<?> c = Class.forName("com.android.internal.R$dimen");
	        Object o = c.newInstance();
	        int resourceId = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
	        result = context.getResources().getDimensionPixelSize(resourceId);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return result;
	}
	
	/**
	 * When spaceLabel is non-empty, every key whose primary code is 32 is relabelled. The Key
	 * objects are changed in place and the same list is returned, so callers that ignore the
	 * result lose nothing.
	 */
	private List<Keyboard.Key> applySpaceLabel(List<Keyboard.Key> keys) {
		if (spaceLabel!=null && spaceLabel.length()>0) {
			for (int i=0; i<keys.size(); i++) {
				if (keys.get(i).codes[0]==32) {
					keys.get(i).label = spaceLabel;
				}
			}
			return keys;
		}
		else return keys;		
	}

	void setMode(KeyboardMode kbMode) {
		currentMode = kbMode;
		
		if (kbMode == KeyboardMode.ALP) {
			shuffleLetters();
			mode = KeyboardMode.ALP;
		} else if (kbMode == KeyboardMode.ALPCAP) {
			// Capitals are never shuffled on their own; they replay shuffleOrder, so each
			// uppercase letter lands where its lowercase letter was. This needs shuffleOrder to
			// hold at least one entry per letter key, which shuffleLetters provides after running
			// with shifted false.
			List<Keyboard.Key> keys = upperLetterKeys.getKeys();
			if (!lettersFixed) {
				List<Keyboard.Key> letterKeysIn = new ArrayList<Keyboard.Key>();
				for (int i=0; i<keys.size(); i++) {
					if (keys.get(i).label !=null && 
						LabelCharFilter.matchesLetter(keys.get(i).label.toString())) {
						letterKeysIn.add(keys.get(i));
					}
				}

				int letterKeysInSize = letterKeysIn.size();

				List<KeyEntry> allKeyLabels = new ArrayList<KeyEntry>();
					
				LinkedList<KeyEntry> tempKeys = new LinkedList<KeyEntry>();
				for (int i=0; i<letterKeysInSize; i++) {
					tempKeys.add(new KeyEntry('A' + i, Character.toString((char) ('A' + i))));
				}
				
				// Reuse the order of the lower-case layout
				for (int i=0; i<letterKeysInSize; i++) {
					// Each stored index picks from, and then removes from, the remaining letters.
					// For example, with A, B, C and order [2, 0, 0], the picks are C, A, B.
					int uniqueIndex = shuffleOrder.get(i);
					allKeyLabels.add(new KeyEntry(tempKeys.get(uniqueIndex).getCode(),tempKeys.get(uniqueIndex).getLabel()));
					tempKeys.remove(uniqueIndex);
				}
						
				for (int i=0; i<letterKeysIn.size(); i++) {
					letterKeysIn.get(i).label = allKeyLabels.get(i).getLabel();
					letterKeysIn.get(i).codes[0] = allKeyLabels.get(i).getCode();
				}
			}
			
			keys = applySpaceLabel(keys);
			
			upperLetterKeys.setShifted(true);
			keyboardView.setKeyboard(upperLetterKeys);
			mode = KeyboardMode.ALPCAP;
		} else if (kbMode == KeyboardMode.DIGSYMBOL) {
			shuffleDigits();
			mode = KeyboardMode.DIGSYMBOL;
		} else if (kbMode == KeyboardMode.DIGSYMBOLMORE) {
			applySpaceLabel(symbolShiftKeys.getKeys());
			keyboardView.setKeyboard(symbolShiftKeys);
			mode = KeyboardMode.DIGSYMBOLMORE;
		}
	}
	
	/**
	 * Unless letters are fixed, this builds a permutation of the letters from 'a', one per key
	 * whose label passes matchesLetter. It draws a random index into the remaining letters at each
	 * step and records it in shuffleOrder. When shifted is true it replays the stored indices
	 * instead of drawing new ones.
	 */
	final void shuffleLetters() {
		List<Keyboard.Key> keys = letterKeys.getKeys();
		
		if (!lettersFixed) {
				
			// The stored order is wiped only before a fresh draw, since a replay reads the old
			// entries.
			if (!shifted) shuffleOrder.clear();
			
			List<Keyboard.Key> letterKeysIn = new ArrayList<Keyboard.Key>();
			for (int i=0; i<keys.size(); i++) {
				if (keys.get(i).label !=null && 
						LabelCharFilter.matchesLetter(keys.get(i).label.toString())) {
					letterKeysIn.add(keys.get(i));
				}
			}
			
			int letterKeysInSize = letterKeysIn.size();
			
			List<KeyEntry> allKeyLabels = new ArrayList<KeyEntry>();
			
			LinkedList<KeyEntry> tempKeys = new LinkedList<KeyEntry>();
			for (int i=0; i<letterKeysInSize; i++) {
				tempKeys.add(new KeyEntry('a' + i, Character.toString((char) ('a' + i))));
			}
			
			Random randomGen = new SecureRandom();
			for (int i=0; i<letterKeysInSize; i++) {
				if (shifted) {
					int existingIndex = shuffleOrder.get(i);
					allKeyLabels.add(new KeyEntry(tempKeys.get(existingIndex).getCode(),tempKeys.get(existingIndex).getLabel()));
					tempKeys.remove(existingIndex);
				} else {
					// nextInt(n - i) returns 0 to n - i - 1, which always matches the current size
					// of tempKeys, so every letter is used exactly once.
					int uniqueIndex = randomGen.nextInt(letterKeysInSize-i);
					shuffleOrder.add(uniqueIndex);
					allKeyLabels.add(new KeyEntry(tempKeys.get(uniqueIndex).getCode(),tempKeys.get(uniqueIndex).getLabel()));
					tempKeys.remove(uniqueIndex);					
				}
			}
							
			// Both the label and codes[0] are set, so a tapped key sends the character it shows.
			for (int i=0; i<letterKeysIn.size(); i++) {
				letterKeysIn.get(i).label = allKeyLabels.get(i).getLabel();
				letterKeysIn.get(i).codes[0] = allKeyLabels.get(i).getCode();
			}
			
		}
		
		keys = applySpaceLabel(keys);
				
		letterKeys.setShifted(false);
		keyboardView.setKeyboard(letterKeys);
	}

	/**
	 * Digits are reshuffled on every call and the order is not stored. Labels run from "0" upward
	 * and codes from '0' upward, one per key whose label passes matchesDigit, using the same
	 * shrinking-list draw as the letters.
	 */
	final void shuffleDigits() {
		List<Keyboard.Key> keys = symbolKeys.getKeys();		
		
		if (!digitsFixed) {
		
			List<Keyboard.Key> digitKeys = new ArrayList<Keyboard.Key>();
			for (int i=0; i<keys.size(); i++) {
				if (keys.get(i).label !=null && 
						LabelCharFilter.matchesDigit(keys.get(i).label.toString())) {
					digitKeys.add(keys.get(i));
				}
			}
			
			int digitKeysInSize = digitKeys.size();
			
			List<KeyEntry> allKeyLabels = new ArrayList<KeyEntry>();			
			LinkedList<KeyEntry> tempKeys = new LinkedList<KeyEntry>();
			for (int i=0; i<digitKeysInSize; i++) {
				tempKeys.add( new KeyEntry('0' + i, Integer.toString(i)));
			}
			
			Random randomGen = new SecureRandom();
			for (int i=0; i<digitKeys.size(); i++) {
				int uniqueIndex = randomGen.nextInt(digitKeysInSize-i);
				
				allKeyLabels.add(new KeyEntry(tempKeys.get(uniqueIndex).getCode(),tempKeys.get(uniqueIndex).getLabel()));
				tempKeys.remove(uniqueIndex);
			}
							
			for (int i=0; i<digitKeys.size(); i++) {
				digitKeys.get(i).label = allKeyLabels.get(i).getLabel();
				digitKeys.get(i).codes[0] = allKeyLabels.get(i).getCode();
			}
			
		}
		
		keys = applySpaceLabel(keys);
	
		symbolKeys.setShifted(false);
		keyboardView.setKeyboard(symbolKeys);
	}

	/**
	 * Only a showing dialog is closed. The dialog and view are kept, so show() can open them again.
	 */
	public final void dismiss() {
		// Closing the dialog also triggers DismissHandler, which undoes the scroll. Clearing both
		// flags makes the next show start on the unshifted letters and the first symbol page.
		if (this.dialog !=null && this.dialog.isShowing()) {
			this.dialog.dismiss();
			shifted = false;
			moreSymbols = false;
			window=null;
		}
	}
	
	public final void setSpaceLabel(String label) {
		spaceLabel = label;
	}
	
	public final void setKeepOnOutsideTouch(boolean keepOnOutsideTouch) {
		this.keepOnOutsideTouch = keepOnOutsideTouch;
	}
	
	public final void setFixedLayouts(boolean lettersFixed, boolean digitsFixed) {
		this.lettersFixed = lettersFixed;
		this.digitsFixed = digitsFixed;
	}
	
	public final void show() {
		// An open keyboard is left as it is, so repeated calls neither reshuffle nor scroll twice.
		// ALP shows freshly shuffled letters; any other mode shows the shuffled digit layout.
		if (!isShowing()) {
			
			// Shuffle keyboard layout
			if (mode==KeyboardMode.ALP) {
				shuffleLetters();
			} else {
				shuffleDigits();
			}
			
			// Get the width
			Display display = activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			// The dialog is widened to the full display width so the keys span the screen.
			attributes.width = display.getWidth();
			dialog.getWindow().setAttributes(attributes);
			
			
			if (keepOnOutsideTouch)
				dialog.setCanceledOnTouchOutside(false);
			else 
				dialog.setCanceledOnTouchOutside(true);
			
			if (this.notCancelable) {
				dialog.setCancelable(false);
			} else {
				dialog.setCancelable(true);
			}
			dialog.show();
			
			// Scroll the content so that the field stays above the keyboard
        	if (decorView != null && contentView != null) {

				// Determine whether the view is hidden by the keyboard or not.
				int[] location = new int[2];
				editText.getLocationOnScreen(location);
				
				// The keyboard is taken as 240 dp tall, rounded to pixels; at density 2.0 that is
				// 480 px.
				float keyboardHeight = 240 * this.activity.getResources().getDisplayMetrics().density;
				keyboardHeight = (int) (keyboardHeight + 0.5f);
				
				Rect visibleFrame = new Rect();
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                
                // This compares the field's bottom, made relative to the visible frame, with the
                // keyboard top. For example, usableHeight 1800 and a 480 px keyboard put the top
                // at 1320. A field at y 1300 with height 100 under a frame top of 50 ends at 1350,
                // so the content scrolls by 30.
                int keyboardTop = usableHeight - (int) keyboardHeight;
                int fieldBottom = location[1] + editText.getMeasuredHeight() - visibleFrame.top;
                int scrollAmount = fieldBottom - keyboardTop;
                
                // The offset is stored even when no scroll happens, and DismissHandler skips any
                // value that is not positive.
                scrollOffset = scrollAmount;
                if (scrollAmount>0)
                	contentView.scrollBy(0, scrollAmount);
        	}
		}
	}
	
	public final void setNotCancelable(boolean on) {
		this.notCancelable = on;
	}

	public final boolean isShowing() {
		if (dialog!=null)
			return dialog.isShowing();
		else
			return false;
	}
	
	/**
	 * This returns the caller's buffer of real characters, not the field text, which may be masked
	 * with asterisks.
	 */
	public final StringBuilder getText() {
		return this.textBuffer;
	}

}
