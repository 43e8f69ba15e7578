/*
 * Static helpers that resolve resource IDs by name at run time, searching only the calling
 * context's own package. Each helper differs only in the resource type it asks for. Android's
 * getIdentifier returns 0 when no resource has that name and type, so callers get 0 for a missing
 * name.
 */
package com.calmeza.bankcommunicationsstyle;

import android.content.Context;

/**
 * 获取资源文件
 *
 */
public final class ResourceIds {
	/**
	 * 获取layout的ID
	 */
	public static int getLayoutId(Context context, String name) {
		// The same name gives different IDs under different types, so "layout" here must match the
		// kind of resource the caller inflates.
		return context.getResources().getIdentifier(name, "layout",
				context.getPackageName());
	}

	/**
	 * 获取drawable文件夹里的资源
	 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	/**
	 * 获取style资源id
	 * */
	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style",
				context.getPackageName());
	}

	/**
	 * 获取id值
	 */
	public static int getIdId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}

	public static int getColorId(Context context, String name) {
		return context.getResources().getIdentifier(name, "color",
				context.getPackageName());
	}

	public static int getXmlId(Context context, String name) {
		return context.getResources().getIdentifier(name, "xml",
				context.getPackageName());
	}
	
}
