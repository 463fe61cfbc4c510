/*
 * Single daemon worker that takes OrderTask items in order from a shared blocking queue. It posts
 * each one to serverUrl + "order" with its phone and order JSON, and forwards the server's message
 * to the main screen as a toast through its handler.
 */
package com.pelvotro.order;

import com.pelvotro.AppConfig;
import com.pelvotro.NetWork;
import com.pelvotro.utils.ApiClient;
import com.pelvotro.utils.ApiResult;
import com.pelvotro.utils.JsonCodec;
import com.pelvotro.utils.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 下单队列：一个线程把订单逐个交给后台，并显示后台的答复
 */
public class Bootstrap implements Runnable {
	public static final BlockingQueue<OrderTask> orderQueue = new LinkedBlockingQueue<OrderTask>();
	private static Thread worker;

	public static synchronized void start() {
		if (worker == null) {
			// The synchronized null check limits repeated start calls to one thread. Daemon status
			// lets the process exit without stopping it.
			worker = new Thread(new Bootstrap(), "order");
			worker.setDaemon(true);
			worker.start();
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				OrderTask task = orderQueue.take();
				// A failed post makes ApiClient.post return null and hence a null result, which
				// skips the toast. Parse errors are caught and logged, and the loop continues.
				ApiResult result = JsonCodec.fromJson(ApiClient.post(AppConfig.serverUrl + "order", "phone", task.getPhone(), "order", task.getOrderJson()), ApiResult.class);
				if (result != null && NetWork.instance != null)
					NetWork.instance.handler.obtainMessage(0, result.getMessage()).sendToTarget();
			} catch (Exception e) {
				LogUtil.logThrowable("order", e);
			}
		}
	}
}
