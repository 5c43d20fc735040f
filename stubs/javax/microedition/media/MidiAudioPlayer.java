/*
 * Stand-in for MicroEmulator 2.0.4's own MidiAudioPlayer, which closes itself at the end of its
 * media and whose VolumeControl does nothing. Only the members the games and MicroEmulator's
 * Manager call. A MIDP player over Java's MIDI sequencer: at the end of its media it plays again
 * while loops remain (-1 loops forever), else it goes back to PREFETCHED, ready to start again.
 * It is its own VolumeControl: the level (0 to 100) and mute set the MIDI channels' volume.
 */
package javax.microedition.media;

import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

class MidiAudioPlayer implements Player, VolumeControl, MetaEventListener {
	private static final int END_OF_TRACK = 0x2F;

	private Sequencer sequencer;
	private Synthesizer synthesizer;
	private int state = UNREALIZED;
	private int loopCount = 1;
	private int played;
	private int level = 100;
	private boolean muted;

	MidiAudioPlayer() {
	}

	public boolean open(InputStream stream, String type) {
		try {
			sequencer = MidiSystem.getSequencer(false);
			sequencer.setSequence(MidiSystem.getSequence(stream));
			sequencer.addMetaEventListener(this);
			sequencer.open();
			synthesizer = MidiSystem.getSynthesizer();
			synthesizer.open();
			sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized void realize() throws MediaException {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == PREFETCHED) {
			applyVolume();
			sequencer.start();
			state = STARTED;
		}
	}

	public synchronized void stop() throws MediaException {
		if (state == STARTED) {
			sequencer.stop();
			state = PREFETCHED;
		}
	}

	public synchronized void deallocate() {
		if (state == STARTED) {
			sequencer.stop();
		}
		if (state > REALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void close() {
		if (state != CLOSED) {
			sequencer.close();
			synthesizer.close();
			state = CLOSED;
			org.microemu.MIDletBridge.removeMediaPlayer(this);
		}
	}

	public long setMediaTime(long now) throws MediaException {
		sequencer.setMicrosecondPosition(now);
		return sequencer.getMicrosecondPosition();
	}

	public long getMediaTime() {
		return sequencer.getMicrosecondPosition();
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return sequencer.getMicrosecondLength();
	}

	public String getContentType() {
		return "audio/midi";
	}

	public synchronized void setLoopCount(int count) {
		loopCount = count;
		played = 0;
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Control getControl(String type) {
		return "VolumeControl".equals(type) ? this : null;
	}

	// the end of the media: again while loops remain, else back to PREFETCHED at its start
	public synchronized void meta(MetaMessage message) {
		if (message.getType() != END_OF_TRACK || state != STARTED) {
			return;
		}
		sequencer.setMicrosecondPosition(0);
		if (loopCount == -1 || ++played < loopCount) {
			sequencer.start();
		} else {
			played = 0;
			state = PREFETCHED;
		}
	}

	public synchronized int setLevel(int newLevel) {
		level = Math.max(0, Math.min(100, newLevel));
		applyVolume();
		return level;
	}

	public int getLevel() {
		return level;
	}

	public synchronized void setMute(boolean mute) {
		muted = mute;
		applyVolume();
	}

	public boolean isMuted() {
		return muted;
	}

	private void applyVolume() {
		MidiChannel[] channels = synthesizer.getChannels();
		for (int i = 0; i < channels.length; i++) {
			channels[i].controlChange(7, muted ? 0 : level * 127 / 100);
		}
	}
}
