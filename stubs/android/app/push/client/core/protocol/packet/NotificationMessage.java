package app.push.client.core.protocol.packet;

/** Stand-in for the push SDK's message packet: what the server sent, and the url to open. */
public class NotificationMessage {
	private final String content, url;

	public NotificationMessage(String content, String url) {
		this.content = content;
		this.url = url;
	}

	public String getContent() { return content; }
	public String getUrl() { return url; }
}
