/*
 * Holds per-field view settings that reflection can read at runtime and that AnnotationManager
 * copies into a map; only fields may carry it.
 */
package com.mivanix.eputils.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewComponent
{
	int id() default 0;

	KeyboardState defaultKeyboardState() default KeyboardState.KEEP;

	VisibilityState defaultVisibility() default VisibilityState.KEEP;

	boolean clickEventSource() default false;

	int backgroundResource() default 0;

	int defaultTextValueResId() default 0;

	boolean isAutowire() default true;

	int backgroundColorResId() default 0;

	/**
	 * Unlike the other int elements, which default to 0, this and parentViewId default to -1, so
	 * checks for an unset value must use each element's own default.
	 */
	int backgroundColor() default -1;

	String defaultTextValue() default "\\@";

	String name() default "";

	int imageResource() default 0;

	int parentViewId() default -1;

	public enum KeyboardState
	{
		OPEN, CLOSE, KEEP
	}
	
	public enum VisibilityState
    {
        VISIBLE, GONE, INVISIBLE, KEEP
    }
}
