/*
 * A shared singleton that starts queued threads in arrival order while fewer than five are
 * running. Every thread must report didComplete when it ends, or its slot is never freed.
 */
package com.example.mydemo.rpc;

import java.util.ArrayList;

/**
 * 请求线程队列：同时最多运行 MAX_CONNECTIONS 个线程，其余排队；一个完成后启动下一个
 */
public class ConnectionManager {
	public static final int MAX_CONNECTIONS = 5;
	private static ConnectionManager instance;
	private final ArrayList<Thread> active = new ArrayList<Thread>();
	private final ArrayList<Thread> queue = new ArrayList<Thread>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * 加入一个未启动的线程：有空位时立即启动，否则排队
	 */
	public synchronized void push(Thread thread) {
		queue.add(thread);
		startNext();
	}

	/**
	 * 线程完成（或取消）：移出队列，启动排队的下一个
	 */
	public synchronized void didComplete(Thread thread) {
		active.remove(thread);
		// A thread cancelled before it started is still queued, so it is removed from both lists.
		queue.remove(thread);
		startNext();
	}

	private void startNext() {
		while (!queue.isEmpty() && active.size() < MAX_CONNECTIONS) {
			Thread next = queue.remove(0);
			active.add(next);
			next.start();
		}
	}
}
