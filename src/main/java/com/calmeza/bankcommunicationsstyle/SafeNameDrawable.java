/*
 * Draws the keyboard's title bar: a shield bitmap followed by a title string, centered
 * horizontally in the canvas. The constructor loads the bitmap, text size, color and title from
 * app resources. setBounds records the area, and draw centers the image and text vertically within
 * it. The intrinsic sizes come from the stored bounds and are 0 until bounds are set.
 */
package com.calmeza.bankcommunicationsstyle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 安全键盘名称
 * 
 */
public final class SafeNameDrawable extends Drawable {

	/**
	 * 标题内容
	 */
	private String title = "示例安全键盘";
	private Context context;
	/**
	 * 画笔
	 */
	private Paint paint;
	/**
	 * 绘制区域
	 */
	private RectF bounds;
	private int radius = 30;
	private int alertColor = Color.RED;
	private int grayColor = Color.GRAY;
	/**
	 * 盾牌图片，与文字左对齐
	 * */
	private Bitmap shieldBitmap;
	/**
	 * 间隔
	 * */
	private int padding;

	/**
	 * Constructor of SafeNameDrawable.
	 * 
	 * @param context
	 *            Context
	 */
	public SafeNameDrawable(Context context) {
		super();
		this.context = context;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);

		// Loads the "bcs_dunpai" drawable as the shield bitmap.
		shieldBitmap = BitmapFactory.decodeResource(context.getResources(),
				ResourceIds.getDrawableId(context, "bcs_dunpai"));
		// The 2 dp padding is the gap between the shield and the title text.
		padding = dpToPx(this.context, 2);

		// The text size is 13 dp converted to pixels.
		this.paint.setTextSize(dpToPx(this.context, 13));
		Resources resources = context.getResources();
		paint.setColor(resources.getColor(ResourceIds.getColorId(context,
				"bcs_safe_skbtitle_font")));
		// The title is replaced by the "bcs_safename" string resource from the app package.
		title = context.getResources().getString(
				context.getResources().getIdentifier("bcs_safename", "string",
						context.getPackageName()));
	}

	/**
	 * dp转像素，换算公式：(dp * density + 0.5f)(0.5的作用是四舍五入).
	 *
	 * @param dp
	 *            目标设置值，单位：dp
	 * @return 像素值
	 */
	private static int dpToPx(Context context, float dp) {
		/** 屏幕密度 */
		float density = context.getResources().getDisplayMetrics().density;
		// The added 0.5 rounds the result. For example, 13 dp at density 2.75 gives 35.75 + 0.5 =
		// 36.25, which becomes 36.
		return (int) (dp * density + 0.5f);
	}

	@Override
	public void draw(Canvas canvas) {
		// 获取标题的高宽像素
		Rect textBounds = new Rect();
		paint.getTextBounds(title, 0, title.length(), textBounds);
		// 图片 + 文字水平居中
		int left = (canvas.getWidth() - textBounds.width() - shieldBitmap
				.getWidth()) / 2;
		int right = left + textBounds.width() + shieldBitmap.getWidth();
		// The stored bounds keep their top and bottom but narrow to the drawn content.
		// getIntrinsicWidth then returns the content width.
		bounds = new RectF(left, bounds.top, right, bounds.bottom);
		// 图片上下居中
		int top = (int) (bounds.top
				+ ((bounds.height() - shieldBitmap.getHeight()) / 2.0f) + dpToPx(
				context, 2));// 上下微调下
		Rect src = new Rect(0, 0, shieldBitmap.getWidth(),
				shieldBitmap.getHeight());
		Rect dst = new Rect((int) bounds.left, top, (int) (bounds.left
				+ shieldBitmap.getWidth()), top + shieldBitmap.getHeight());
		canvas.drawBitmap(shieldBitmap, src, dst, paint);
		// drawText takes a baseline, so the text bounds height is added to the centered top. This
		// places the text's bottom at the vertical center plus half its height.
		canvas.drawText(
				title,
				dst.right + padding,
				bounds.top + ((bounds.height() - textBounds.height()) / 2.0f)
						+ textBounds.height(), paint);
	}

	@Override
	public int getIntrinsicHeight() {
		if (bounds == null) {
			return 0;
		}
		return (int) bounds.height();
	}

	@Override
	public int getIntrinsicWidth() {
		if (bounds == null) {
			return 0;
		}
		return (int) bounds.width();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// The bounds are stored as a RectF for draw and for the intrinsic size methods.
		bounds = new RectF(left, top, right, bottom);
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		paint.setColorFilter(filter);
	}

}
