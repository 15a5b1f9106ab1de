/*
 * Routes named notifications to observer objects by calling, through reflection, a method named
 * when the observer registers. One shared instance keeps a map from key to a copy-on-write list of
 * registrations. addObserverForKey registers on the main thread, posting itself there when called
 * from another thread. removeObserverForKey counts registrations down and drops them. The post
 * methods build a name/value map that update delivers to each registration under that key. Repeat
 * registrations are counted, so an observer added twice for the same method must be removed twice
 * before posts stop reaching it.
 */
package com.fennezo.editor.videostar.notificationcentre;

import android.os.Handler;
import android.os.Looper;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationCenter {

    /**
     * Created by the first registration and null until then, so posts and removals made before any
     * registration do nothing.
     */
    private HashMap<String, CopyOnWriteArrayList<NotificationModel>> observers;
    private static NotificationCenter mInstance = null;

    int counter = 0;

    protected NotificationCenter() {

        // Do nothing..
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized NotificationCenter getInstance() {

        if (mInstance == null) {

            mInstance = new NotificationCenter();
        }

        return mInstance;
    }

    /**
     * Synchronized on the instance, the same lock that removeObserverForKey and update's list
     * lookup take.
     */
    final synchronized void addObserverForKey1(String key, Object observer, String methodname) {
        if (observers == null) {

            observers = new HashMap<String, CopyOnWriteArrayList<NotificationModel>>();
        }

        HashMap<String, CopyOnWriteArrayList<NotificationModel>> observers1 = observers;

        // A key seen for the first time gets an empty list, and the key stays mapped even after
        // its last observer is removed.
        CopyOnWriteArrayList<NotificationModel> list1 = observers1.get(key);
        if (list1 == null) {
            list1 = new CopyOnWriteArrayList<NotificationModel>();
            observers1.put(key, list1);
        }
        if (list1 != null) {

            // Reuse an existing registration of the same observer and method instead of adding a duplicate.

            boolean isSameobserverfound = false;
            NotificationModel model = null;

            for (NotificationModel notificationModel : list1) {
                if (notificationModel.hasSameObserver(observer, methodname)) {
                    model = notificationModel;
                    isSameobserverfound = true;
                    break;
                }
            }

            if (isSameobserverfound) {
                // A repeat registration only raises the count, so a single removeObserverForKey
                // call leaves this observer registered.
                model.addReference();
            } else {
                list1.add(new NotificationModel(observer, methodname));
            }
        }
    }

    final void postData(String key, Object value) {

        // The keys are the literal strings update reads back, spelling included. A null value is
        // left out, which update treats as a call with no argument.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("Notication Name", key);

        if (value != null) {
            data.put("Notication Value", value);
        }

        update(data);

    }

    public void addObserverForKey(final String key, final Object observer, final String methodname) {

        // Off the main thread, registration is queued and runs later, so a post made right after
        // it from a background thread may not reach this observer yet.
        if (Looper.myLooper() == Looper.getMainLooper()) {

            addObserverForKey1(key, observer, methodname);
        } else {

            Handler handle = new Handler(DZDazzleApplication.getAppContext().getMainLooper());
            handle.post(new Runnable() {

                @Override
                public void run() {

                    addObserverForKey1(key, observer, methodname);
                }
            });
        }
    }

    /**
     * Delivers at once on the calling thread, so observer methods run on that thread.
     */
    public void postNotification(String key) {
        postData(key, null);

    }

    public void postNotification(String key, Object value) {
        postData(key, value);

    }

    /**
     * Queues delivery on the main looper and returns before any observer has run.
     */
    public void postNotificationOnMainThread(final String key) {

        Handler handle = new Handler(DZDazzleApplication.getAppContext().getMainLooper());
        handle.post(new Runnable() {

            @Override
            public void run() {

                postData(key, null);
            }
        });
    }

    public void postNotificationOnMainThread(final String key, final Object value) {
        Handler handle = new Handler(DZDazzleApplication.getAppContext().getMainLooper());
        handle.post(new Runnable() {
            @Override
            public void run() {
                postData(key, value);
            }
        });
    }

    /**
     * A null method name matches this observer under every method for the key, and one reference
     * is taken from each match. Example: registered twice for method a and once for b, one call
     * leaves a with count 1 and drops b.
     */
    public synchronized void removeObserverForKey(String key, Object observer) {
        if (observers == null) {
            return;
        }
        final CopyOnWriteArrayList<NotificationModel> list = observers.get(key);
        if (list != null) {
            boolean isSameObserverfound = false;
            ArrayList<NotificationModel> notiModels = new ArrayList<>();

            for (NotificationModel notificationModel : list) {
                if (notificationModel.hasSameObserver(observer, null)) {
                    isSameObserverfound = true;
                    notiModels.add(notificationModel);
                }
            }

            if (isSameObserverfound) {
                for (NotificationModel notificationModel : notiModels) {
                    notificationModel.removeReference();
                    if (notificationModel.isNoReference()) {
                        list.remove(notificationModel);
                        // The key is removed and put back with the same list, so it stays mapped
                        // even when the list is empty.
                        observers.remove(key);
                        observers.put(key, list);
                    }
                }
            }
        }
    }

    /**
     * Only the list lookup holds the lock. The loop runs over the copy-on-write list's snapshot,
     * so registrations added or removed during delivery are not seen in this round.
     */
    public void update(Object arg) {
        HashMap<String, Object> data = (HashMap<String, Object>) arg;
        String key = (String) data.get("Notication Name");

        if (observers != null) {

            CopyOnWriteArrayList<NotificationModel> notificationModels;
            synchronized (this) {
                notificationModels = observers.get(key);
            }

            if (notificationModels != null) {

                for (NotificationModel model : notificationModels) {

                    try {
                        Object object = data.get("Notication Value");
                        // A non-null value calls the observer's one-argument method taking Object,
                        // otherwise its no-argument method. Reflection errors, including
                        // exceptions thrown inside the observer method, are printed and delivery
                        // goes on to the next registration.
                        if (object != null)
                            model.notifyWithObject(object);
                        else
                            model.notifyWithObject();
                    } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                            | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
