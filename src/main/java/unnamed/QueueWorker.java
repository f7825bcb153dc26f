package unnamed;

import java.util.Vector;

// The writer: sends the connection's queued messages in order while it is the connection's writer thread
final class QueueWorker implements Runnable {
	final ServerConnection owner;

	QueueWorker(final ServerConnection owner) {
		this.owner = owner;
	}

	public final void run() {
		final Vector queue = ServerConnection.getQueue(this.owner);
		while (this.owner.writerThread == Thread.currentThread()) {
			while (queue.size() > 0 && this.owner.connected) {
				final PacketBuffer packet = (PacketBuffer) queue.elementAt(0);
				queue.removeElementAt(0);
				ServerConnection.write(this.owner, packet);
				++this.owner.messagesSent;
			}
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
			}
		}
	}
}
