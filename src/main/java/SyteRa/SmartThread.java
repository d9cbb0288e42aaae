/*
 * A Runnable whose run just calls execute, which does nothing here and is left for subclasses to
 * override. Args and ReturnValue are public slots for input and output. The static Execute calls a
 * method by name through reflection.
 */
package SyteRa;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SmartThread implements Runnable
{
    public SmartThread()
    {
    }

    public SmartThread(Object ... args)
    {
        this.Args = args;
    }

    public Object ReturnValue;

    public Object[] Args;

    public static Object Execute(Object instance,String method, Object ... args) throws IllegalAccessException, InvocationTargetException
    {
        Method m = null;
        try {
            // Only a public method, declared or inherited, with exactly one Object[] parameter
            // matches. A missing method or a SecurityException returns null, which cannot be told
            // apart from a method that returns null.
            m = instance.getClass().getMethod(method, Object[].class);
            // the whole argument array is the single Object[] parameter
            return m.invoke(instance, (Object) args);
        } catch (SecurityException ex) {
            return null;
        }
        catch (NoSuchMethodException e) {
            return null;
        }
    }

    public void execute()
    {

    }

    @Override
    public void run() {
        execute();
    }
}
