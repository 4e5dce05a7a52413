/*
 * Stores push messages in the app database and notifies registered observers. Each public mutator
 * writes the database at once on the calling thread, then posts a Message to this Handler on the
 * main looper; handleMessage recounts unread rows (status -1, while read is 1) and calls the
 * listener of each observer whose types include the push type. Counts are read when the message is
 * handled, not when it was posted, so they reflect the database at that moment.
 */
package com.cyvidor.hongdapay.push;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvidor.hongdapay.HDPayApplication;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.LinkedList;

public final class PushManager extends Handler {
	private static PushManager instance;
	private DataBase db;
	private LinkedList<PushObserver> mPushObservers;

	/**
	 * Lazily created; HDPayApplication.instance must exist before the first call.
	 */
	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	private PushManager() {
		super(HDPayApplication.instance.getMainLooper());
		db = HDPayApplication.instance.getBaseDatabase();
		mPushObservers = new LinkedList<>();
	}

	/**
	 * Null and already-registered observers, compared with equals, are ignored. A new one gets
	 * onPushInit at once, on the caller's thread, with its current unread total.
	 */
	public void addPushObserver(PushObserver mPushObserver) {
		if (mPushObserver != null && !mPushObservers.contains(mPushObserver)) {
			mPushObservers.add(mPushObserver);
			OnPushChangeListener l = mPushObserver.getOnPushChangeListener();
			if (l != null) {
				l.onPushInit(getUnreadPushCountByTypes(mPushObserver.getTypes()));
			}
		}
	}

	public void removePushObserver(PushObserver mPushObserver) {
		mPushObservers.remove(mPushObserver);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data = msg.getData();

		// Codes: 1 carries a Push for handleAddPush, 0 and -1 carry a type string for the clear
		// and read handlers; any other code is ignored.
		if (msg.what == 1) {
			Push push = data.getParcelable("data");
			handleAddPush(push);
		} else if (msg.what == 0) {
			String type = data.getString("data");
			handleClearPush(type);
		} else if (msg.what == -1) {
			String type = data.getString("data");
			handleReadedPush(type);
		}
	}

	private void handleAddPush(Push push) {
		long unreadCount = getUnreadPushCountByType(push.getType());
		// Listeners run inside this loop, so they must not add or remove observers from it, or the
		// LinkedList iterator throws ConcurrentModificationException.
		for (PushObserver mPushObserver : mPushObservers) {
			if (mPushObserver.containsType(push.getType())) {
				OnPushChangeListener l = mPushObserver.getOnPushChangeListener();
				if (l != null) {
					long allUnreadCount = getUnreadPushCountByTypes(mPushObserver.getTypes());
					l.onAddPushEvent(push, unreadCount, allUnreadCount);
				}
			}
		}
	}

	private void handleClearPush(String type) {
		for (PushObserver mPushObserver : mPushObservers) {
			if (mPushObserver.containsType(type)) {
				OnPushChangeListener l = mPushObserver.getOnPushChangeListener();
				if (l != null) {
					long allUnreadCount = getUnreadPushCountByTypes(mPushObserver.getTypes());
					l.onClearPushEvent(type, allUnreadCount);
				}
			}
		}
	}

	private void handleReadedPush(String type) {
		long unreadCount = getUnreadPushCountByType(type);
		for (PushObserver mPushObserver : mPushObservers) {
			if (mPushObserver.containsType(type)) {
				OnPushChangeListener l = mPushObserver.getOnPushChangeListener();
				if (l != null) {
					long allUnreadCount = getUnreadPushCountByTypes(mPushObserver.getTypes());
					l.onPushCuted(type, unreadCount, allUnreadCount);
				}
			}
		}
	}

	/**
	 * 通过推送消息的类型,获取该类型下的未读消息条数
	 * 
	 * @param type
	 *            消息类型
	 * @return 该类型下的未读消息数量
	 */
	public long getUnreadPushCountByType(String type) {
		// Counts rows of this type with status -1; for example three unread and two read rows of
		// type "1" give 3.
		QueryBuilder mQueryBuilder = QueryBuilder.create(Push.class);
		mQueryBuilder.where("status = ?", new String[]{String.valueOf(-1)});
		mQueryBuilder.whereAnd("type = ?", new String[]{type});
		return db.queryCount(mQueryBuilder);
	}

	public long getUnreadPushCountByTypes(String... types) {
		long l;
		// A null array counts as 0 without touching the database; otherwise one query counts
		// unread rows whose type is any of the given values.
		if (types == null) {
			l = 0;
		} else {
			QueryBuilder mQueryBuilder = QueryBuilder.create(Push.class);
			mQueryBuilder.where("status = ?", new String[]{String.valueOf(-1)});
			mQueryBuilder.whereIn("type", types);
			l = db.queryCount(mQueryBuilder);
		}

		return l;
	}

	/**
	 * 将收到的推送添加到数据库
	 * 
	 * @param push
	 *            收到的推送消息对象
	 */
	public void addPush(Push push) {
		db.save(push);

		// Each message gets its own bundle, so a message still queued keeps its own payload.
		Bundle data = new Bundle();
		data.putParcelable("data", push);

		Message msg = new Message();
		msg.what = 1;
		msg.setData(data);

		sendMessage(msg);
	}

	/**
	 * 将同一类型的所有推送的状态都设置为已读状态或者直接删除
	 * 
	 * @param type
	 *            推送的类型
	 * @param delete
	 *            直接删除该类型的推送
	 */
	public void setAllSameTypePushToReaded(String type, boolean delete) {
		// Mark path: all rows of the type are set to status 1 and saved in one call; a null query
		// result returns before any message is sent.
		if (!delete) {
			QueryBuilder mQueryBuilder = QueryBuilder.create(Push.class).where("type = ?", new String[]{type});
			ArrayList<Push> mTypedPush = db.query(mQueryBuilder);
			if (mTypedPush == null) {
				return;
			}

			for (Push push : mTypedPush) {
				push.setStatus(1);
			}

			db.save(mTypedPush);
			mTypedPush.clear();
		} else {
			db.delete(WhereBuilder.create(Push.class, "type = ?", new String[]{type}));
		}

		// Both paths send code 0, so observers get onClearPushEvent whether rows were marked or
		// deleted.
		Bundle data = new Bundle();
		data.putString("data", type);

		Message msg = new Message();
		msg.what = 0;
		msg.setData(data);

		sendMessage(msg);
	}

	/**
	 * 将制定id的推送消息设置为已读状态或者直接删除该条推送记录
	 * 
	 * @param id
	 *            推送消息id
	 * @param delete
	 *            直接删除该条推送记录
	 */
	public void setPushReaded(int id, boolean delete) {
		Push push = db.queryById(id, Push.class);
		if (push != null) {
			if (delete) {
				db.delete(push);
			} else {
				push.setStatus(1);
				db.save(push);
			}

			Bundle data = new Bundle();
			data.putString("data", push.getType());

			Message msg = new Message();
			// A single read or delete is also reported as code 0, so listeners receive
			// onClearPushEvent for the push's type rather than onPushCuted.
			msg.what = 0;
			msg.setData(data);

			sendMessage(msg);
		}
	}
}
