/*
 * Routes a TracksClient's log messages to the target's log; mode 0 prefixes each message with
 * "sTracksClient: ", and any other mode passes it unchanged.
 */
package app.handlers;

import com.cyratia.stracks.sTracksBasic;
import com.cyratia.stracks.sTracksTrack;

import pellavan.TracksClient;

public final class ClientLogWriter extends TracksClient {

	public final sTracksBasic target;
	public final int mode;

	public ClientLogWriter(sTracksTrack target, sTracksTrack track, float ele_offs, int sync_mode) {
		// The track and elevation offset go only to TracksClient; this class keeps just the log
		// target and mode.
		super(track, ele_offs);
		this.mode = sync_mode;
		this.target = target;
	}

	@Override
	public void log(String msg) {

		switch (mode) {

		case 0:
			this.target.log("sTracksClient: " + msg);
			break;

		default:
			this.target.log(msg);
			break;
		}
	}
}
