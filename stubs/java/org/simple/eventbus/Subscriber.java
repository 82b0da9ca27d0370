// Replacement for AndroidEventBus's org.simple.eventbus.Subscriber: marks a one-argument method that receives events posted under its tag.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /** Events posted with this tag reach the method. */
    String tag();
}
