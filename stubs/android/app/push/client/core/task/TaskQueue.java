package app.push.client.core.task;

import app.push.PushClient;
import app.push.client.core.protocol.packet.PacketBody;

/** Stand-in for the push SDK's send queue: a packet goes out as a heartbeat line. */
public class TaskQueue {
	public static void put(PacketBody body) {
		PushClient.send("PING");
	}
}
