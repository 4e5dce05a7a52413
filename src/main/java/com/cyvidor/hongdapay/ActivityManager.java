/*
 * Keeps one process-wide list of live activities, created on first use, in the order they were
 * added, with the last entry treated as the current screen. Screens register through addActivity
 * and unregister through removeActivity. Each finish method removes entries from the list and
 * calls finish() on them, working from the newest end, or from the oldest end in
 * finishActivitiesBelow.
 */
package com.cyvidor.hongdapay;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityManager {
	/**
	 * Created by the first getInstance call; every caller after that shares this object and its
	 * list.
	 */
	private static ActivityManager instance;
	/**
	 * Stays null until the first addActivity, and each method checks for null, so calls made
	 * before any add do nothing or return null.
	 */
	private LinkedList<Activity> activityStack;

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * Scans from the oldest entry and returns the first activity whose exact runtime class equals
	 * clasz; a subclass does not match.
	 */
	public Activity getActivity(Class<? extends Activity> clasz) {
		if (activityStack == null || clasz == null) {
			return null;
		}

		for (Activity aty : activityStack) {
			if (aty.getClass().equals(clasz)) {
				return aty;
			}
		}
		return null;
	}

	public void removeActivity(Activity activity) {
		if (activityStack != null && activityStack.contains(activity)) {
			activityStack.remove(activity);
		}
	}

	/**
	 * A repeated add of the same activity is ignored, so each activity is listed at most once.
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new LinkedList<Activity>();
		}

		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public Activity currentActivity() {

		return (activityStack == null || activityStack.isEmpty()) ? null : activityStack
				.get(activityStack.size() - 1);
	}

	/**
	 * getLast throws on an empty list; the catch absorbs that, so with nothing listed the call has
	 * no effect.
	 */
	public void finishActivity() {
		if (activityStack != null) {
			try {
				Activity activity = activityStack.getLast();
				finishActivity(activity);
			} catch (Exception e) {
			}
		}
	}

	public void finishActivity(Activity activity) {

		if (activityStack != null && activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * Walks from the end, so removing index i never shifts the lower indices still to be visited;
	 * every entry of exactly class cls is finished.
	 */
	public void finishActivity(Class<?> cls) {

		if (activityStack != null) {
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.get(i);
				if (activity.getClass().equals(cls)) {
					finishActivity(activity);
				}
			}
		}
	}

	/**
	 * Each pass removes index i, which is always the current last entry. It finishes entries from
	 * the top until one of class cls is found; that one is finished only if include is true. With
	 * no match, the whole list is finished.
	 */
	public void finishToActivity(Class<?> cls, boolean include) {
		if (activityStack != null) {
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.getLast();
				if (!activity.getClass().equals(cls)) {
					activity = activityStack.remove(i);
					activity.finish();
				} else {

					if (include) {
						activity = activityStack.remove(i);
						activity.finish();
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Same top-down walk, but compared by identity: for [A, B, C] with target B and include false,
	 * C is finished and [A, B] remains.
	 */
	public void finishToActivity(Activity target, boolean include) {
		if (activityStack != null) {
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.get(i);
				if (activity != target) {
					activity = activityStack.remove(i);
					activity.finish();
				} else {
					
					if (include) {
						activity = activityStack.remove(i);
						activity.finish();
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Works from the oldest end: for [A, B, C] with target B and include true, A and B are
	 * finished and [C] remains; without a match the list is emptied.
	 */
	public void finishActivitiesBelow(Activity target, boolean include) {
		if (activityStack != null) {
			// After each removal, i-- followed by i++ keeps i at 0, and j is read again from the
			// size, so the loop ends once the list is empty.
			for (int i = 0, j = activityStack.size(); j > 0; i++, j = activityStack.size()) {
				Activity activity = activityStack.get(i);
				if (activity != target) {
					activity = activityStack.remove(i);
					activity.finish();
					i--;
				} else {
					
					if (include) {
						activity = activityStack.remove(i);
						activity.finish();
					}
					break;
				}
			}
		}
	}
	

	/**
	 * Finishes from newest to oldest and leaves the list empty but not null.
	 */
	public void finishAllActivity() {
		if (activityStack != null && !activityStack.isEmpty()) {
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.remove(i);
				activity.finish();
			}
		}
	}
}
