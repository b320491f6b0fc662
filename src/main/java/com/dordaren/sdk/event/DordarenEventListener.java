package com.dordaren.sdk.event;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Flag that can be used to mark a method as listening to a registered Dordaren SDK event filtered by
 * event class type.
 * </p>
 * <p>
 * <b> Important: since dispatch of events is done with the Java Virtual Machine (JVM)
 * reflection, annotation fetching is performed whenever a listener is registered. <br />
 * Make sure to register ONLY objects that need to react to an event to avoid useless resource
 * allocation. </b>
 * </p>
 * <p>
 * You should NEVER annotate any method in Android activities and activity superclasses and
 * interfaces since the dispatching will be way too expensive.
 * </p>
 *
 * @see DordarenEvent
 * @see DordarenEventBus
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface DordarenEventListener {}
