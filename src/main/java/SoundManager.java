/*
 * Plays short MIDI cues on a low-priority worker thread. The constructor realizes one Player per
 * soundPaths entry and starts the thread; queue methods append a track index under the object lock
 * and notify, and run() waits on that lock, takes the oldest index and passes it to playTrack().
 * playTrack() ignores requests arriving before the last started track's duration has passed, stops
 * the previous player and rewinds the new one. stopAll() resets that window and empties the queue,
 * while clearQueue() ends the worker and closes the players.
 */
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundManager implements Runnable {

	public static final String soundPaths[] = { "/sound/menu.mid",
			"/sound/levelup.mid",
			"/sound/powerup.mid",
			"/sound/enemykill.mid",

	};

	/**
	 * One realized player per soundPaths entry, same index; slots are null after a failed
	 * initPlayers().
	 */
	public Player players[] = new Player[soundPaths.length];

	/** The curr track. */
	private int playingIndex;

	private GameCanvas2 game;

	/** The queue. */
	private Vector queue;
	private boolean running;
	static long durationMs = 0;
	/**
	 * Static, so the play window set by one instance is seen by all.
	 */
	static long startTime = 0;

	SoundManager(GameCanvas2 game) {
		this.game = game;
		this.queue = new Vector(11);
		initPlayers();
	}

	public void initPlayers() {
		try {

			for (int i = 0; i < players.length; i++) {
				System.out.println(">>" + i);
				Player player = Manager.createPlayer(
						getClass().getResourceAsStream(
								BundleManager.rewriteResource1(soundPaths[i])),
						"audio/midi");
				player.setLoopCount(1);
				player.realize();

				players[i] = player;

			}
			playingIndex = -1;
			// Sound is enabled only when every player was created; a failure closes the ones
			// already made and the worker thread is not started.
			running = true;
			GameCanvas2.soundEnabled = true;
			Thread thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();

		} catch (Exception ex) {
			System.out.println("err in initPlayers>>" + ex);
			GameCanvas2.soundEnabled = false;
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].close();
				}
				players[i] = null;
			}
			playingIndex = -1;

		}

	}

	public synchronized void queueMenu() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(0));
			notify();
		}

	}

	public synchronized void queueLevelUp() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(1));
			notify();
		}

	}

	public synchronized void queuePowerUp() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(2));
			notify();
		}

	}

	public synchronized void queueEnemyKill() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(3));
			notify();
		}

	}

	/**
	 * Indexes 4 to 6 have no soundPaths entry, so playTrack() passes over them.
	 */
	public synchronized void queueTrack4() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(4));
			notify();
		}
	}

	public synchronized void queueTrack5() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(5));
			notify();
		}
	}

	public synchronized void queueTrack6() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(6));
			notify();
		}

	}

	private void playTrack(int idx) {

		// skip while the previously started track is still within its duration
		if (System.currentTimeMillis() < startTime + durationMs) {
			return;
		}
		if (idx < players.length && players[idx] != null) {
			try {
				if (playingIndex != -1) {
					players[playingIndex].stop();
				}

				// rewind to the beginning, if supported
				try {
					players[idx].setMediaTime(0L);
				} catch (Exception ex) {
					System.out.println("err in PlaySound setMediaTime>>"
							+ ex);
				}
				durationMs = players[idx].getDuration() / 1000;
				startTime = System.currentTimeMillis();

				// Track 0 loops without end, though only one pass counts toward durationMs.
				if (idx == 0) {
					players[idx].setLoopCount(-1);
				}
				players[idx].start();
				this.playingIndex = idx;
			} catch (Exception ex) {
				System.out.println("err in PlaySound>>"
						+ ex);
			}
		}
	}

	public void run() {
		Integer track = null;
		while (true) {
			synchronized (this) {
				try {
					// The loop rechecks after each wakeup; clearQueue() sets running false and
					// notifies so the thread leaves.
					while (running && queue.isEmpty()) {
						wait();
					}
					if (!running) {
						break;
					}
					track = (Integer) queue.firstElement();
					this.queue.removeElementAt(0);
				} catch (InterruptedException ex) {
					System.out.println("err in run>>"
							+ ex);
				}
				
			}

			// If more than three requests still wait, stopAll() drops them and resets the window
			// so this track plays at once.
			if (queue.size() > 3)
				stopAll();
			playTrack(track.intValue());
		}
	}

	public synchronized void clearQueue(int unused) {
		if (this.queue != null) {
			queue.removeAllElements();
		}
		// After this the worker exits and the closed players cannot be started again.
		running = false;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].close();
			}
		}

		notify();
	}

	public synchronized void stopTrack(int idx) {

		try {
			if (players[idx] != null && players[idx].getState() == Player.STARTED) {
				players[idx].stop();
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Creates the player.
	 * 
	 * @param path
	 *            the sound's resource path
	 * @param contentType
	 *            its content type
	 * @return the player
	 */
	private Player createPlayer(String path, String contentType) {
		Player player = null;
		try {
			player = Manager
					.createPlayer(getClass().getResourceAsStream(
							BundleManager.rewriteResource1(path)),
							contentType);
			player.setLoopCount(1);
			player.realize();
		} catch (Exception ex) {
			System.out.println("err iin CreatePlayer>>>" + ex);
		}
		return player;
	}

	public synchronized void stopAll() {
		try {
			// Zeroing the window lets the next playTrack() call start right away.
			startTime = 0;
			durationMs = 0;

			for (int i = 0; i < players.length; i++) {
				if (players[i].getState() == Player.STARTED) {

					players[i].stop();
				}

			}
			queue.removeAllElements();
			notify();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
