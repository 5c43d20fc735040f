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

	public Player players[] = new Player[soundPaths.length];

	/** The curr track. */
	private int playingIndex;

	private GameCanvas2 game;

	/** The queue. */
	private Vector queue;
	private boolean running;
	static long durationSec = 0;
	static long startTime = 0;

	SoundManager(GameCanvas2 f) {
		this.game = f;
		this.queue = new Vector(11);
		initPlayers();
	}

	public void initPlayers() {
		try {

			for (int i = 0; i < players.length; i++) {
				System.out.println(">>" + i);
				Player player = Manager.createPlayer(
						super.getClass().getResourceAsStream(
								BundleManager.rewriteResource1(soundPaths[i])),
						"audio/midi");
				player.setLoopCount(1);
				player.realize();

				players[i] = player;

			}
			playingIndex = -1;
			running = true;
			GameCanvas2.soundEnabled = true;
			Thread thread;
			(thread = new Thread(this)).setPriority(Thread.MIN_PRIORITY);
			thread.start();

		} catch (Exception ex) {
			System.out.println("err in jdMethod_new localException2>>" + ex);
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
			super.notify();
		}

	}

	public synchronized void queueLevelUp() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(1));
			super.notify();
		}

	}

	public synchronized void queuePowerUp() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(2));
			super.notify();
		}

	}

	public synchronized void queueEnemyKill() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(3));
			super.notify();
		}

	}

	public synchronized void queueTrack4() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(4));
			super.notify();
		}
	}

	public synchronized void queueTrack5() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(5));
			super.notify();
		}
	}

	public synchronized void queueTrack6() {
		if (GameCanvas2.soundEnabled) {
			queue.addElement(new Integer(6));
			super.notify();
		}

	}

	private void playTrack(int idx) {

		// skip while the previously started track is still within its duration
		if (System.currentTimeMillis() < startTime + durationSec) {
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
				} catch (Exception localException1) {
					System.out.println("err in PlaySound localException1>>"
							+ localException1);
				}
				durationSec = players[idx].getDuration() / 1000;
				startTime = System.currentTimeMillis();

				if (idx == 0) {
					players[idx].setLoopCount(-1);
				}
				players[idx].start();
				this.playingIndex = idx;
			} catch (Exception localException2) {
				System.out.println("err in PlaySound localException2>>"
						+ localException2);
			}
		}
	}

	public void run() {
		Integer idxInt = null;
		while (true) {
			synchronized (this) {
				try {
					while (running && queue.isEmpty()) {
						super.wait();
					}
					if (!running) {
						break;
					}
					idxInt = (Integer) queue.firstElement();
					this.queue.removeElementAt(0);
				} catch (InterruptedException ex) {
					System.out.println("err in run localInterruptedException>>"
							+ ex);
				}
				
			}

			if (queue.size() > 3)
				stopAll();
				playTrack(idxInt.intValue());
		}
	}

	public synchronized void clearQueue(int paramInt) {
		if (this.queue != null) {
			queue.removeAllElements();
		}
		running = false;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].close();
			}
		}

		super.notify();
	}

	public synchronized void stopTrack(int idx) {

		try {
			if (players[idx] != null && players[idx].getState() == 400) {
				players[idx].stop();
			}
		} catch (MediaException localMediaException) {
			localMediaException.printStackTrace();
		}

	}

	/**
	 * Creates the player.
	 * 
	 * @param paramString
	 *            the param string
	 * @param paramString2
	 *            the param string2
	 * @return the player
	 */
	private Player createPlayer(String paramString, String paramString2) {
		Object localObject = null;
		try {
			localObject = Manager
					.createPlayer(getClass().getResourceAsStream(
							BundleManager.rewriteResource1(paramString)),
							paramString2);
			((Player) localObject).setLoopCount(1);
			((Player) localObject).realize();
		} catch (Exception localException) {
			System.out.println("err iin CreatePlayer>>>" + localException);
		}
		return (Player) localObject;
	}

	public synchronized void stopAll() {
		try {
			startTime = 0;
			durationSec = 0;

			for (int i = 0; i < players.length; i++) {
				if (players[i].getState() == Player.STARTED) {

					players[i].stop();
				}

			}
			queue.removeAllElements();
			super.notify();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
