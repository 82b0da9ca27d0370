/*
 * Reads annotation element values off a field or off an object's class and returns them as a map
 * from element name to value, or null when the annotation is absent. Two methods copy a fixed set
 * of elements from ViewComponent and ViewContainer by hand. The two loadAnnotationVlaue overloads
 * work for any annotation type by reflectively invoking each method the annotation type declares.
 * Each call builds a fresh HashMap, and reflective failures propagate as the declared Exception.
 */
package com.mivanix.eputils.ioc.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AnnotationManager
{
	/**
	 * Keys match the ViewComponent element names, so a caller looking up "id" gets the Integer
	 * boxed from id(), or 0 when the field did not set it.
	 */
	public static Map<String, Object> loadViewComponentAnnotationVlaue(
			Field field) throws Exception
	{
		ViewComponent fieldAnnotation = field
				.getAnnotation(ViewComponent.class);

		if (fieldAnnotation == null)
			return null;

		Map<String, Object> returnMap = new HashMap<String, Object>();

		returnMap.put("id", fieldAnnotation.id());
		returnMap.put("defaultKeyboardState",
				fieldAnnotation.defaultKeyboardState());
		returnMap.put("clickEventSource", fieldAnnotation.clickEventSource());
		returnMap.put("backgroundResource", fieldAnnotation.backgroundResource());
		returnMap.put("defaultTextValueResId", fieldAnnotation.defaultTextValueResId());
		returnMap.put("isAutowire", fieldAnnotation.isAutowire());
		returnMap.put("backgroundColorResId", fieldAnnotation.backgroundColorResId());
		returnMap.put("backgroundColor", fieldAnnotation.backgroundColor());
		returnMap.put("defaultTextValue", fieldAnnotation.defaultTextValue());
		returnMap.put("name", fieldAnnotation.name());
		returnMap.put("imageResource", fieldAnnotation.imageResource());
		returnMap.put("parentViewId", fieldAnnotation.parentViewId());
		returnMap.put("defaultVisibility", fieldAnnotation.defaultVisibility());

		return returnMap;
	}

	public static Map<String, Object> loadAnnotationVlaue(
			Class annotationType, Field field) throws Exception
	{
		Annotation fieldAnnotation = field.getAnnotation(annotationType);

		if (fieldAnnotation == null)
			return null;

		Map<String, Object> returnMap = new HashMap<String, Object>();

		// The declared methods of an annotation type are its elements, so the map gets one entry
		// per element, with defaults filled in where the use site omitted a value; HashMap does
		// not keep declaration order.
		Method[] fieldMethods = fieldAnnotation.annotationType()
				.getDeclaredMethods();

		Object returnVal = null;
		for (Method fieldMethod : fieldMethods)
		{
			// Primitive element values come back boxed, so callers cast to Integer, Boolean and so
			// on.
			returnVal = fieldMethod.invoke(fieldAnnotation);
			returnMap.put(fieldMethod.getName(), returnVal);
		}

		return returnMap;
	}

	public static Map<String, Object> loadAnnotationVlaue(
			Class annotationType, Object obj) throws Exception
	{
		// Only the runtime class of obj is checked, so on a subclass instance an annotation on the
		// superclass is found only when its type is marked @Inherited.
		Annotation fieldAnnotation = obj.getClass()
				.getAnnotation(annotationType);

		if (fieldAnnotation == null)
			return null;

		Map<String, Object> returnMap = new HashMap<String, Object>();

		Method[] fieldMethods = fieldAnnotation.annotationType()
				.getDeclaredMethods();

		Object returnVal = null;
		for (Method fieldMethod : fieldMethods)
		{
			returnVal = fieldMethod.invoke(fieldAnnotation);
			returnMap.put(fieldMethod.getName(), returnVal);
		}

		return returnMap;
	}

	/**
	 * Copies the four ViewContainer settings from the object's runtime class under their element
	 * names, so the map always has exactly four entries when the annotation is present.
	 */
	public static Map<String, Object> loadViewContainerAnnotationValue(
			Object viewContainerObj) throws Exception
	{
		ViewContainer fieldAnnotation = viewContainerObj.getClass()
				.getAnnotation(ViewContainer.class);

		if (fieldAnnotation == null)
			return null;

		Map<String, Object> returnMap = new HashMap<String, Object>();

		returnMap.put("useIoc", fieldAnnotation.useIoc());
		returnMap.put("useDelayModel", fieldAnnotation.useDelayModel());
		returnMap.put("useInitingDialog", fieldAnnotation.useInitingDialog());
		returnMap.put("delayTime", fieldAnnotation.delayTime());

		return returnMap;
	}

}
