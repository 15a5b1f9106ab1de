/*
 * Holds one registration for NotificationCenter: the observer, the name of its public method, and
 * how many times it was registered. The center raises and lowers the count and drops the model at
 * zero; notifying calls the method by reflection with no argument or one Object.
 */
package com.fennezo.editor.videostar.notificationcentre;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class NotificationModel {

    private Object observer;
    private String methodName;
    private int retainCount;

    public NotificationModel() {
    }

    public NotificationModel(Object observer, String methodName) {
        this.observer = observer;
        this.methodName = methodName;
        retainCount = 1;
    }

    public void addReference() {
        retainCount = retainCount + 1;
    }

    /**
     * A null method name matches on observer identity alone, which removal relies on. Observers
     * are compared by reference, not equals.
     */
    public boolean hasSameObserver(Object observer, String methodName) {

        if(methodName != null)
            return (this.observer == observer && methodName.equals(this.methodName));

        return this.observer == observer;
    }

    public boolean isNoReference() {
        return retainCount == 0;
    }

    public void notifyWithObject() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        observer.getClass().getMethod(methodName).invoke(observer);
    }

    /**
     * A missing one-argument method is logged here instead of being thrown.
     */
    public void notifyWithObject(Object object) throws InvocationTargetException, IllegalAccessException {

        try {
            observer.getClass().getMethod(methodName, Object.class)
                    .invoke(observer, object);
        } catch (NoSuchMethodException ex) {
            Log.e("NotificationModel", "notifyWithObject: "+ observer.getClass().getName()+ "."+methodName, ex);
        }
    }

    public void removeReference() {
        retainCount = retainCount - 1;
    }
}
