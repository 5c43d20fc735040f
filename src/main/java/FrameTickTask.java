import java.util.TimerTask;

// Counts pending frame ticks while the game screen runs uninterrupted.
final class FrameTickTask extends TimerTask {
    private final LionRunCanvas owner;

    FrameTickTask(LionRunCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        // Ticks that fire while suspended or outside state 1 are dropped, not saved for later.
        if (!owner.suspended && owner.state == 1) {
            owner.pendingRedraw++;
        }
    }
}
