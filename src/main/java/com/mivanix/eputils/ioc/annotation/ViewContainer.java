package com.mivanix.eputils.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on an IoC container (activity or fragment): useIoc binds its view fields after the content
 * view is set; useDelayModel defers the setData() call by delayTime ms, showing the initing dialog
 * meanwhile when useInitingDialog is set.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewContainer
{
	boolean useIoc() default true;

	boolean useInitingDialog() default true;

	boolean useDelayModel() default false;

	long delayTime() default 0;
}
