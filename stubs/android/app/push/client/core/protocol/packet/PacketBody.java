package app.push.client.core.protocol.packet;

/** Stand-in for the push SDK's packet: an empty body is a heartbeat. */
public class PacketBody {
}
