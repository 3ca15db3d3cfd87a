/*
 * Runs as a timer task that flags the splash for closing and closes it at once if dismissal is
 * already enabled.
 */
import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private final SplashCanvas target;
	
	RefreshTask(SplashCanvas aTarget) {
		target = aTarget;
	}
	
	public final void run() {
		SplashCanvas.markCloseRequested(target, true);
		if (SplashCanvas.isDismissEnabled(target))
			SplashCanvas.closeSplash(SplashCanvas.getOwner(target));
	}
}
