package com.norromex.tencube;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Hands each posted object to the observers of its name. Observers touch views, so they are always called
 * on the main thread: at once when the post comes from it, otherwise through the main looper.
 */
public class NotificationCenter {
	private static NotificationCenter instance = null;
	private final Map<String, List<Observer>> mObservers = new HashMap<String, List<Observer>>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized NotificationCenter defaultCenter() {
		if (instance == null) {
			instance = new NotificationCenter();
		}
		return instance;
	}

	public synchronized void addObserver(String name, Observer observer) {
		List<Observer> observers = mObservers.get(name);
		if (observers == null) {
			observers = new ArrayList<Observer>();
			mObservers.put(name, observers);
		}
		// Adding the same observer twice under one name is ignored, so it gets one update per
		// post.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void removeObserver(String name, Observer observer) {
		List<Observer> observers = mObservers.get(name);
		if (observers != null) {
			observers.remove(observer);
		}
	}

	public void postNotification(final String name, final Object data) {
		Runnable deliver = new Runnable() {
			@Override
			public void run() {
				List<Observer> observers;
				synchronized (NotificationCenter.this) {
					List<Observer> current = mObservers.get(name);
					// The copy is taken under the lock, so an observer may add or remove observers
					// inside update. The lock is not held while observers run.
					observers = current == null ? new ArrayList<Observer>() : new ArrayList<Observer>(current);
				}
				for (Observer observer : observers) {
					// The Observable argument is always null; only data carries the payload.
					observer.update(null, data);
				}
			}
		};
		// From the main thread, delivery finishes before postNotification returns. From any other
		// thread it is queued and the call returns at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver.run();
		} else {
			mMainHandler.post(deliver);
		}
	}
}
