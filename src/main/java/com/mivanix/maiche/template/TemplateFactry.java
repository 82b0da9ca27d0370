/*
 * Builds Android views from JSON records by mapping each record's type string to a template class.
 * getInitedTemplate resolves the string through Template_Type, creates the matching template with
 * the context and lets it build its view from the record, returning null for an unknown type.
 * setAllTemplates walks a JSON array, appends a view for each object carrying a TypeId, and adds a
 * divider after an item unless that item sits at the last array index.
 */
package com.mivanix.maiche.template;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFactry {
	public static View getInitedTemplate(Context context,
			JSONObject jsonObject, String templateType) {

		BaseTemplate baseTemplate = null;
		View dynamicTemplate = null;
		Template_Type templeteType;
		try {

			// valueOf matches names exactly, so "Template3" resolves while "template3" lands in
			// the catch and the method returns null.
			templeteType = Template_Type.valueOf(templateType);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return dynamicTemplate;
		}
		switch (templeteType) {
		case Template1:
			baseTemplate = new Template1(context);
			break;
		case Template2:
			baseTemplate = new Template2(context);
			break;
		case Template3:
			baseTemplate = new Template3(context);
			break;
		case Template4:
			baseTemplate = new Template4(context);
			break;
		case Template5:
			baseTemplate = new Template5(context);
			break;
		case Template6:
			baseTemplate = new Template6(context);
			break;
		}
		if (baseTemplate != null) {
			dynamicTemplate = baseTemplate.initUIByFactry(jsonObject);
		}

		return dynamicTemplate;
	}

	/***
	 * 接口数据变换为UI布局
	 * 
	 * @param context
	 *            上下文引用
	 * @param jsonArray
	 *            接口数据
	 * @param parentContainner
	 *            父容器
	 * @param divider
	 *            Item分割线，可以为null
	 */
	public static void setAllTemplates(final Context context,
			final JSONArray jsonArray, final View parentContainner,
			final View divider) {
		if (parentContainner == null) {
			return;
		}
		if (jsonArray == null) {
			return;
		}
		if (jsonArray.length() <= 0) {
			return;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Errors are caught per element, so one malformed entry is skipped and the
				// remaining entries are still added.
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					if (jsonObject.has("TypeId")) {
						String typeId = jsonObject.getString("TypeId");
						View item = getInitedTemplate(context, jsonObject, typeId);
						if (item != null) {
							((ViewGroup) parentContainner).addView(item);

							if (divider != null && (i < jsonArray.length() - 1)) {
								// A view can have only one parent, so the caller's divider is used
								// once while unattached and later gaps get copies; with three
								// items, the first gap uses the original and the second a copy.
								View line = divider.getParent() == null ? divider
										: copyDivider(context, divider);
								((ViewGroup) parentContainner).addView(line);
							}
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies only the background, as a new drawable from the shared constant state, and the layout
	 * params, keeping margins when present; with no params, addView applies the parent's defaults.
	 */
	private static View copyDivider(Context context, View divider) {
		View copy = new View(context);
		Drawable background = divider.getBackground();
		if (background != null && background.getConstantState() != null) {
			copy.setBackgroundDrawable(background.getConstantState().newDrawable());
		}
		ViewGroup.LayoutParams params = divider.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			copy.setLayoutParams(new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) params));
		} else if (params != null) {
			copy.setLayoutParams(new ViewGroup.LayoutParams(params));
		}
		return copy;
	}
}
