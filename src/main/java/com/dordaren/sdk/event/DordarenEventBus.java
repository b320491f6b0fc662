package com.dordaren.sdk.event;

import android.os.Handler;
import android.os.Looper;

import com.dordaren.sdk.WL;
import com.dordaren.sdk.exception.DordarenIllegalArgumentException;
import com.dordaren.sdk.exception.DordarenUnsupportedOperationException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the listener methods for each event class and delivers fired events on the main thread.
 * The maps have no locking, and dispatch reads them on the main thread.
 */
public class DordarenEventBus
{
    /* ****************************************************************************************** */
    /* */
    /* Statics */
    /* */
    /* ****************************************************************************************** */

    private static final String TAG = "EventBus";

    // Shared handler dispatching every fired event on the main thread.
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Retrieve an iterable containing all methods annotated with {@link DordarenEventListener}
     * declared by a listener class.
     *
     * @param clazz The class whose annotated methods should be enumerated
     * @return An iterable containing all the methods found
     * @throws DordarenUnsupportedOperationException when :
     *             <ul>
     *             <li>method does not take exactly one parameter</li>
     *             <li>@DordarenEventListener method parameter does not inherit DordarenEvent</li>
     *             <li>method is not public</li>
     *             <li>method return type is neither void nor boolean</li>
     *             </ul>
     */
    private static List<Method> getDordarenListenerMethods(Class<?> clazz )
    {
        List<Method> methods = new LinkedList<Method>();

        // To include inherited methods, use getMethods instead
        for (Method method : clazz.getDeclaredMethods())
        {
            // Only methods declared by the listener's own class are scanned, so annotated methods
            // inherited from a superclass are ignored.
            if (method.isAnnotationPresent(DordarenEventListener.class))
            {
                // The parameter count is checked first so that reading parameter type [0] below
                // cannot fail.
                if (method.getParameterTypes().length != 1)
                    throw new DordarenUnsupportedOperationException(
                            "@DordarenEventListener methods must have exactly one argument: " + method.toString());

                if (!DordarenEvent.class.isAssignableFrom(method.getParameterTypes()[0]))
                    throw new DordarenUnsupportedOperationException(
                            "@DordarenEventListener methods parameter must be a subclass of DordarenEvent: " + method.toString());

                if (!Modifier.isPublic(method.getModifiers()))
                    throw new DordarenUnsupportedOperationException(
                            "@DordarenEventListener methods must be declared as public: " + method.toString());

                // A boolean return lets a handler stop the event from bubbling to superclass
                // listeners. A void handler always lets it continue.
                if (!void.class.equals(method.getReturnType()) && !boolean.class.equals(method.getReturnType()))
                    throw new DordarenUnsupportedOperationException("@DordarenEventListener methods return type must be either void or boolean: "
                            + method.toString());

                // A public handler of a listener class that is not public itself is still called.
                method.setAccessible(true);
                methods.add(method);
            }
        }

        return methods;
    }

    /**
     * <p>
     * Encapsulate a listening object's @DordarenEventListener method and the object itself.
     * </p>
     *
     */
    private static class MethodCall
    {
        protected final Object listener;
        protected final Method method;

        /**
         * Just encapsulate parameters, no other logic involved.
         *
         * @param listener Object to listen to
         * @param method Listening method
         */
        MethodCall(Object listener, Method method)
        {
            this.listener = listener;
            this.method = method;
        }

        /**
         * Safely invokes the listening method.
         *
         * @param event The event to handle
         * @return true : A boolean object is returned and its boolean value is true. <br />
         *         false : Otherwise.
         */
        protected boolean invoke(DordarenEvent event)
        {
            final String errorPrefix = "Could not dispatch event: " + event.getClass().getSimpleName() + " to "
                    + this.listener.getClass().getSimpleName() + "." + this.method.getName() + "(): ";

            try
            {
                Object ret = this.method.invoke(this.listener, event);
                // Void methods return null, so only a returned true stops bubbling.
                if (ret != null && (ret instanceof Boolean))
                    return ((Boolean) ret).booleanValue();
            }
            catch (IllegalAccessException e)
            {
                // Access and argument failures are only logged and count as false, so dispatch
                // goes on to the next listener.
                WL.e(TAG, errorPrefix, e);
            }
            catch (IllegalArgumentException e)
            {
                WL.e(TAG, errorPrefix, e);
            }
            catch (InvocationTargetException e)
            {
                // An exception thrown inside a handler is rethrown unchecked with its original
                // cause. It leaves fireEvent on the main thread, and the remaining listeners are
                // skipped.
                Throwable cause = e.getCause();

                if (null != cause)
                    throw new RuntimeException(errorPrefix + cause.getMessage(), cause);
                else
                    throw new RuntimeException(errorPrefix + e.getMessage(), e);
            }

            return false;
        }

        @Override
        public int hashCode()
        {
            // Identity is the listener's equals plus the Method. Unregister depends on this to
            // remove a freshly built MethodCall that matches the registered one.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.listener == null) ? 0 : this.listener.hashCode());
            result = prime * result + ((this.method == null) ? 0 : this.method.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) return true;
            if (obj == null) return false;
            if (!(obj instanceof MethodCall)) return false;
            MethodCall other = (MethodCall) obj;
            if (this.listener == null)
            {
                if (other.listener != null) return false;
            }
            else if (!this.listener.equals(other.listener))
                return false;
            if (this.method == null)
            {
                if (other.method != null) return false;
            }
            else if (!this.method.equals(other.method))
                return false;
            return true;
        }
    }

    /* ****************************************************************************************** */
    /* */
    /* Fields */
    /* */
    /* ****************************************************************************************** */

    /**
     * The registered listening methods, keyed by the event class they handle.
     */
    private final Map<Class<? extends DordarenEvent>, Set<MethodCall>> map = new HashMap<Class<? extends DordarenEvent>, Set<MethodCall>>();

    /**
     * The registered listeners. We keep it just to avoid multiple registrations.
     */
    private final Set<Object> listeners = new HashSet<Object>();

    /* ****************************************************************************************** */
    /* */
    /* Constructor */
    /* */
    /* ****************************************************************************************** */

    /**
     * Minimal constructor.
     */
    public DordarenEventBus()
    {
    }

    /* ****************************************************************************************** */
    /* */
    /* (De)Registration methods */
    /* */
    /* ****************************************************************************************** */

    /**
     * @return The set corresponding to the key class
     */
    private Set<MethodCall> getSet(Class<? extends DordarenEvent> clazz)
    {
        // A missing set is created on lookup. Unregister also calls this, so empty sets can remain
        // in the map.
        Set<MethodCall> set = this.map.get(clazz);
        if (null == set)
        {
            set = new LinkedHashSet<MethodCall>();
            this.map.put(clazz, set);
        }
        return set;
    }

    /**
     * <p>
     * Registers any object so it can catch @DordarenEventListener annotated methods and receive fired
     * events.
     * </p>
     *
     * @param listener Any object to register
     */
    public <T> void register(T listener)
    {
        if (null == listener) throw new DordarenIllegalArgumentException("listener must not be null");
        // Duplicates are found with the listener's equals and hashCode, so two distinct but equal
        // objects count as one listener.
        if (this.listeners.contains(listener))
            throw new DordarenIllegalArgumentException("A listener can only be registered once");
        List<Method> methods = DordarenEventBus.getDordarenListenerMethods(listener.getClass());
        // The listener is recorded once its methods pass the checks. If it has no handlers,
        // registering it again still throws.
        this.listeners.add(listener);

        if (methods.isEmpty())
        {
            WL.w(TAG, listener.getClass().getName() + " listener has no @"
                    + DordarenEventListener.class.getSimpleName() + " method");
            return;
        }

        // Handlers are keyed by their declared parameter type. A handler taking a superclass
        // receives every subclass event through bubbling in fireEvent.
        for (Method method : methods)
        {
            // Register this listener to listen to the handled event
            getSet(method.getParameterTypes()[0].asSubclass(DordarenEvent.class)).add(
                    new MethodCall(listener, method));
        }
    }

    /**
     * <p>
     * Unregisters any object so it can stop receiving fired events.
     * </p>
     *
     * @param listener Any object to unregister
     */
    public <T> void unregister(T listener)
    {
        if (null == listener) throw new DordarenIllegalArgumentException("listener must not be null");
        if (!this.listeners.contains(listener))
            throw new DordarenIllegalArgumentException("A listener can only be unregistered if it has already been registered");
        this.listeners.remove(listener);

        // The methods are enumerated again, so the listener's class must yield the same methods it
        // had at registration.
        List<Method> methods = DordarenEventBus.getDordarenListenerMethods(listener.getClass());
        if (methods.isEmpty()) return;

        for (Method method : methods)
        {
            getSet(method.getParameterTypes()[0].asSubclass(DordarenEvent.class)).remove(
                    new MethodCall(listener, method));
        }
    }

    /* ****************************************************************************************** */
    /* */
    /* Methods */
    /* */
    /* ****************************************************************************************** */

    /**
     * <p>
     * Fires the parameter event by asynchronously notifying registered listeners.
     * </p>
     * <p>
     * Only the registered listeners effectively registered to {@link DordarenEventListener}
     * annotated methods will receive the event.
     * </p>
     */
    public <T extends DordarenEvent> void fire(final T event)
    {
        final long start;
        
        // A null event is dropped with a warning and never throws.
        if (null == event)
        {
            WL.w(TAG, "Can't fire a null DordarenEvent");
            return;
        }

        // The start time is taken before posting, so the bracketed total includes time waiting in
        // the main queue. Example: posted at 1000, run at 1004, done at 1006 logs "2ms [6ms]".
        start = System.currentTimeMillis();
        WL.v(TAG, "-> fire(" + event.getClass().getSimpleName() + ")");
        
        // The event is always posted, even from the main thread, so fire returns before any
        // listener runs.
        UI_HANDLER.post(new Runnable()
        {
            @Override
            public void run()
            {
                final long startFire = System.currentTimeMillis();
                final int methodCount = fireEvent(event);
                final long stopFire = System.currentTimeMillis();
                WL.v(TAG, "<- fire(" + event.getClass().getSimpleName() + ") " + methodCount + " method in "
                        + (stopFire - startFire) + "ms [" + (stopFire - start) + "ms]");
            }
        });
    }

    /**
     * Dispatches the event to the listeners of its class, then of each superclass up to
     * {@link DordarenEvent}.
     *
     * @param event The event to dispatch
     * @return The number of listening methods invoked
     */
    protected <T extends DordarenEvent> int fireEvent(T event)
    {
        // This stays true unless some class in the chain has a non-empty set of handlers.
        boolean dead = true;
        int methodCount = 0;
        Class<?> clazz = null;
        
        // The walk goes from the event's own class up through each superclass and ends after
        // DordarenEvent itself. Example: CallCreatedEvent, then DordarenCallEvent, then DordarenEvent.
        do
        {
            // Get the current event type
            clazz = (null == clazz ? event.getClass() : clazz.getSuperclass());

            if (null != clazz && this.map.containsKey(clazz))
            {
                // We want to avoid to loop in the listeners' iterator since it may be
                // actually modified during the loop. Thus the temporary duplicate set
                // guarantee the iteration can be done properly.
                final Set<MethodCall> set = new HashSet<MethodCall>(this.map.get(clazz));

                // Empty sets left by unregister still pass containsKey. This check keeps them from
                // clearing the dead flag.
                if (!set.isEmpty())
                {
                    dead = false;

                    // The copy is a HashSet, so listeners of one class run in hash order rather
                    // than registration order.
                    for (MethodCall methodCall : set)
                    {
                        WL.i(TAG, "--> %s.%s(%s)", methodCall.listener.getClass().getSimpleName(),
                                methodCall.method.getName(), clazz.getSimpleName());
                        // The count includes methods whose invoke failed and the method that stops
                        // bubbling.
                        methodCount++;

                        if (methodCall.invoke(event))
                        {
                            WL.i(TAG, "--x %s.%s() prevented %s from bubbling up the DordarenEvent hierarchy",
                                    methodCall.listener.getClass().getSimpleName(), methodCall.method.getName(),
                                    clazz.getSimpleName());
                            // Returning here also skips the remaining listeners of the same class
                            // and the dead-event warning.
                            return methodCount;
                        }
                    }
                }
            }
        }
        while (null != clazz && !DordarenEvent.class.equals(clazz));

        if (dead)
            WL.w(TAG, "Dead event ! %s has no listener registered", event.getClass().getSimpleName());
        
        return methodCount;
    }
}
