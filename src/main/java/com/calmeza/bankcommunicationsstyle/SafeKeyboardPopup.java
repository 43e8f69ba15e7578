/*
 * Builds and shows a bottom-anchored dialog holding a numeric KeyboardView under a title bar drawn
 * by SafeNameDrawable. The constructor builds the views and dialog once and records screen sizes
 * in static fields. show() can relabel the digit keys in a random order, applies the outside-touch
 * and cancel settings, opens the dialog, and scrolls the activity content up so the input field
 * stays above the keyboard. SafeKeyboardActionListener writes typed keys into inputBuffer and
 * inputField. ScrollRestoreDismissListener undoes the scroll through the shared scrollOffset and
 * contentView fields when the dialog closes, and dismiss() only closes the dialog.
 */
package com.calmeza.bankcommunicationsstyle;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public final class SafeKeyboardPopup {

	private Context context;
	private Activity activity;
	/**
	 * This field is package-visible because SafeKeyboardActionListener reads its text and cursor
	 * on every key.
	 */
	EditText inputField;
	/**
	 * Holds the real typed characters in parallel with inputField. It is the caller's own builder,
	 * which getInputBuffer returns.
	 */
	StringBuilder inputBuffer;
	private SafeKeyboardView keyboardView;
	private Keyboard keyboard;
	private Dialog dialog;
	/**
	 * A true value makes show() mark the dialog as not cancelable. It is set through
	 * setCancelable.
	 */
	private boolean notCancelable;

	private KeyboardView.OnKeyboardActionListener keyListener = new SafeKeyboardActionListener(
			this);
	private Window window;
	private View decorView;
	/**
	 * The activity's content root. show() scrolls it and the dismiss listener scrolls it back by
	 * the same amount.
	 */
	View contentView;

	/**
	 * These static fields are shared by all instances, and each constructor overwrites them with
	 * the current display's values.
	 */
	private static int screenWidth = -1;
	private static int screenHeight = -1;
	private static int realHeight = -1;
	private static int contentHeight = -1;
	private static float density = 1.0f;
	private static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

	/**
	 * A fixed estimate of the keyboard's height in dp. show() uses it to decide how far to scroll
	 * the content.
	 */
	private final static int KEYBOARD_HEIGHT_DP = 240;
	/**
	 * Read by the action listener. When false, the field shows "*" for each typed character.
	 */
	boolean showChars = false;
	/**
	 * The pixel distance show() scrolled the content up, or 0. The dismiss listener resets it
	 * after scrolling back.
	 */
	int scrollOffset = 0;

	/**
	 * 为true时点击对话框外部不关闭对话框
	 */
	private boolean keepOnOutsideTouch = false;
	/**
	 * 为true时保持键盘数字原有顺序，否则打乱
	 */
	private boolean keepKeyOrder = false;
	private boolean pendingFlag = false;

	/**
	 * SafeKeyboard Constructor.
	 *
	 * @param activity
	 *            the activity dialog is associated with.
	 * @param dest
	 *            editText to be dealt with.
	 * @param dstBf
	 *            stringBuilder to be filled with input content.
	 * @param showChars
	 *            if true, input characters are shown as typed, otherwise as "*".
	 */
	public SafeKeyboardPopup(Activity activity, EditText dest,
			StringBuilder dstBf, boolean showChars) {
		this.activity = activity;
		this.context = activity;
		this.inputField = dest;
		this.inputBuffer = dstBf;
		this.showChars = showChars;
		this.window = activity.getWindow();
		this.decorView = window.getDecorView();
		this.contentView = window.findViewById(android.R.id.content);
		// The key layout comes from the XML resource "num_keyboard". show() may later rewrite the
		// labels and codes of its digit keys in place.
		this.keyboard = new Keyboard(context,
				ResourceIds.getXmlId(context, "num_keyboard"));
		this.keyboardView = (SafeKeyboardView) LayoutInflater.from(context)
				.inflate(ResourceIds.getLayoutId(context, "num_safe_keyboard"),
						null);
		this.keyboardView.setPreviewEnabled(false);
		this.keyboardView.setEnabled(true);
		this.keyboardView.setOnKeyboardActionListener(keyListener);// 键盘监听事件
		View safeNameRlView = LayoutInflater.from(context).inflate(
				ResourceIds.getLayoutId(context, "safe_name"), null);// 安全键盘名称
		final RelativeLayout rootView = (RelativeLayout) safeNameRlView
				.findViewById(ResourceIds.getIdId(context, "rootView"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW,
				ResourceIds.getIdId(context, "nameRl"));
		// The keyboard view sits below the "nameRl" title row, which gets the shield and name
		// drawable next.
		rootView.addView(keyboardView, layoutParams);
		rootView.findViewById(ResourceIds.getIdId(context, "nameRl"))
				.setBackgroundDrawable(new SafeNameDrawable(context));// 标题栏：盾牌与名称
		this.dialog = new Dialog(activity,
				ResourceIds.getStyleId(context, "IJMDialog"));
		// This flag stops the dialog window from taking input focus.
		this.dialog.getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.getWindow().setGravity(Gravity.BOTTOM);
		this.dialog
				.getWindow()
				.setWindowAnimations(
						ResourceIds.getStyleId(context, "IJMDialogAnim"));// 对话框出场动画
		this.dialog.addContentView(rootView, layoutParams);

		// keepOnOutsideTouch is always false here; show() applies the flag set later through the
		// setter.
		if (this.keepOnOutsideTouch) {
			this.dialog.setCanceledOnTouchOutside(false);
		} else {
			this.dialog.setCanceledOnTouchOutside(true);// 点击Dialog之外的区域时关闭Dialog
		}

		ImageView iconImageView = (ImageView) rootView
				.findViewById(ResourceIds.getIdId(context, "arrowIv"));
		// 监听关闭安全键盘事件
		iconImageView.setOnClickListener(new DismissClickListener(this));
		// 设置键盘消失监听事件，滚动界面到初始位置
		this.dialog.setOnDismissListener(new ScrollRestoreDismissListener(this));
		// 获取手机屏幕的尺寸
		getScreenSize(context);
	}

	/**
	 * 获取屏幕的宽度&高度等
	 * */
	private static void getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;

		realHeight = screenHeight;
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
			// 获取的是：屏幕的真实高度
			try {
				Method mt = display.getClass().getMethod("getRealHeight");
				realHeight = (Integer) mt.invoke(display);
			} catch (Exception e) {
			}
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Method mt = display.getClass().getMethod("getRawHeight");
				realHeight = (Integer) mt.invoke(display);
			} catch (Exception e) {
			}
		}
		contentHeight = realHeight - getStatusBarHeight(context);
	}

	/**
	 * 获取statusBar高度
	 * 
	 * @param context
	 * @return statusBar高度，获取失败时为0
	 */
	private static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		int resourceId;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			resourceId = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(
					resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Dismiss the dialog, if is is showing.
	 */
	public void dismiss() {
		// Only acts while showing, so a second call does nothing. The dialog and keyboard are kept,
		// so show() can open them again. The dialog's dismiss listener scrolls the content back.
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
			this.window = null;
		}
	}

	/**
	 * If true, touching outside will not dismiss the keyboard.
	 *
	 * @param keepOnOutsideTouch
	 */
	public void setCancelOnTouchOutside(boolean keepOnOutsideTouch) {
		this.keepOnOutsideTouch = keepOnOutsideTouch;
	}

	/**
	 * Show the dialog.
	 */
	public void show() {
		// Nothing happens while the dialog is already showing. Shuffling, settings and scrolling
		// therefore run once per opening.
		if (!this.isShowing()) {
			// The keys are shuffled only when keepKeyOrder is false.
			if (!keepKeyOrder) {
				// Only keys with a non-null label that LabelCharFilter accepts are relabeled.
				// Other keys keep their labels and codes.
				List<Keyboard.Key> allKeys = keyboard.getKeys();
				List<Keyboard.Key> keys = new ArrayList<Keyboard.Key>();
				for (int i = 0; i < allKeys.size(); i++) {
					if (allKeys.get(i).label != null
							&& LabelCharFilter.isAllowed(allKeys.get(i).label
									.toString())) {
						keys.add(allKeys.get(i));
					}
				}// 筛选出标签符合条件的按键

				List<KeyEntry> keyList = new ArrayList<KeyEntry>();
				LinkedList<KeyEntry> organizeList = new LinkedList<KeyEntry>();
				int keySize = keys.size();

				// Builds one ordered entry per selected key: label i with code i + 48, which is
				// the character code of digit i. Ten keys give "0" to "9" with codes 48 to 57.
				for (int i = 0; i < keySize; ++i) {
					organizeList.add(new KeyEntry(i + 48,
							new StringBuilder().append(i).toString()));
				}

				Random rand = new SecureRandom();

				// Each step removes a random entry from those left, so every digit is used exactly
				// once. With 10 keys, the first draw picks from 10 entries, the next from 9, and
				// so on down to 1.
				for (int j = 0; j < keySize; ++j) {
					int rIndex = rand.nextInt(keySize - j);
					keyList.add(new KeyEntry(organizeList.get(rIndex).getCode(),
							organizeList.get(rIndex).getLabel()));
					organizeList.remove(rIndex);
				}// 以上循环把数字列表给打乱

				// The selected keys are relabeled in place, in their layout order, with the
				// shuffled digits. Labels and codes change together so the listener receives the
				// digit it displays.
				for (int x = 0; x < keyList.size(); x++) {
					KeyEntry keyEntry = keyList.get(x);
					keys.get(x).label = keyEntry.getLabel();
					keys.get(x).codes[0] = keyEntry.getCode();
				}// 把筛选出的按键覆盖成乱序数字
			}// 以上是对键盘中的数字的位置排序

			// The keyboard is set on the view after relabeling so the view shows the current
			// labels.
			keyboardView.setKeyboard(keyboard);

			Display display = activity.getWindowManager().getDefaultDisplay();
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The dialog window is stretched to the display's full width.
			lp.width = display.getWidth(); // Dialog的宽度为屏幕的宽度
			dialog.getWindow().setAttributes(lp);// 将属性设置给窗体

			// The outside-touch and cancel settings are applied at each show, so values set after
			// construction take effect on the next opening.
			if (this.keepOnOutsideTouch) {
				this.dialog.setCanceledOnTouchOutside(false);
			} else {
				this.dialog.setCanceledOnTouchOutside(true);// 点击Dialog之外的区域时关闭Dialog
			}

			if (this.notCancelable) {
				this.dialog.setCancelable(false);
			} else {
				this.dialog.setCancelable(true);
			}

			this.dialog.show();

			// 滚动内容，使输入框不被安全键盘遮挡
			if (this.decorView != null && this.contentView != null) {
				int[] fieldLocation = new int[2];
				inputField.getLocationOnScreen(fieldLocation);
				// Converts 240 dp to pixels with rounding. At density 3.0 this gives (int)(720 +
				// 0.5) = 720.
				float keyboardHeightPx = (int) (KEYBOARD_HEIGHT_DP * context.getResources()
						.getDisplayMetrics().density + 0.5f);
				// 获取屏幕可视区域（去除键盘后的其余部分显示区域）
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);
				// Measures how far the field's bottom edge falls below the top of the keyboard.
				// For example, a field at y = 1500 with height 100, r.top = 60, contentHeight =
				// 1860 and a keyboard of 720 gives 1500 + 100 - 60 - (1860 - 720) = 400.
				scrollOffset = (int) (fieldLocation[1] + inputField.getMeasuredHeight()
						- r.top - (contentHeight - keyboardHeightPx));

				// A value of zero or less means the field already clears the keyboard, so no
				// scroll is made. In that case scrollOffset keeps that value and the dismiss
				// listener skips the restore.
				if (scrollOffset > 0) {
					contentView.scrollBy(0, scrollOffset);
				}
			}
		}
	}

	/**
	 * 设置是否保持键盘数字原有顺序（true时不打乱）
	 * */
	public void setShuffleKeys(boolean keepKeyOrder) {
		// A true value keeps the layout's key order, and a false value shuffles. The setting is
		// read at the next show() that opens the dialog.
		this.keepKeyOrder = keepKeyOrder;
	}

	/**
	 * Check if the dialog is showing.
	 *
	 * @return if the dialog is showing.
	 */
	public boolean isShowing() {
		if (this.dialog != null) {
			return this.dialog.isShowing();
		}
		return false;
	}

	/**
	 * A true value makes the dialog non-cancelable from the next show() on.
	 */
	public void setCancelable(boolean notCancelable) {
		this.notCancelable = notCancelable;
	}

	/**
	 * Return a buffer containing what user has input.
	 *
	 * @return user input info.
	 */
	public StringBuilder getInputBuffer() {
		// Returns the same builder passed to the constructor, holding the unmasked input.
		return this.inputBuffer;
	}

}
