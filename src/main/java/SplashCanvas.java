/*
 * Draws a splash screen: a tiled background with a centred logo, or plain black when either image
 * fails to load. A failed load also sets the delay to zero. When shown, the canvas either closes
 * at once or schedules a repeating RefreshTask; static accessors expose the close-request flag,
 * the dismiss flag, the owner and closing to that task. Closing cancels the timer, then notifies
 * the app.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas
extends Canvas
{
	private App app;
	/**
	 * Key presses close the splash only after enableDismiss has set this.
	 */
	private boolean dismissEnabled = false;
	/**
	 * Set through markCloseRequested; enableDismiss closes at once if it is already true.
	 */
	private boolean closeRequested = false;
	private Image backgroundImage;
	private Image logoImage;
	private int delayMillis;
	private Timer timer;
	private SplashCanvas self;
	
	public SplashCanvas( App app, int delayMillis ) {
		this.app = app;
		this.delayMillis = delayMillis;
		timer = new Timer();
		self = this;
		try {
			backgroundImage = Image.createImage( app.getAppProperty("splash-background") );
			logoImage = Image.createImage( app.getAppProperty("splash-logo") );
		} catch (IOException e) {
			backgroundImage = null;
			logoImage = null;
			// A zero delay makes showNotify close immediately instead of starting the timer.
			this.delayMillis = 0;
		}
	}
	
	public final void enableDismiss( boolean go ) {
		dismissEnabled = true;
		if (closeRequested) {
			close();
		}
	}
	
	protected final void paint(Graphics g) {
		int canvasWidth = getWidth();
		int canvasHeight = getHeight();

		if (backgroundImage != null) {
			int imageWidth = backgroundImage.getWidth();
			int imageHeight = backgroundImage.getHeight();

			// Tiles from the top-left corner; for example, a 40-pixel-wide image on a 100-pixel
			// canvas draws at x 0, 40 and 80, and the last tile is clipped.
			for (int i = 0; i < canvasWidth; i += imageWidth) {
				for (int j = 0; j < canvasHeight; j += imageHeight) {
					g.drawImage( backgroundImage, i, j, Graphics.LEFT|Graphics.TOP );
				}
			}
		}
		else {
			int color = g.getColor();
			g.setColor( 0 );
			g.fillRect( 0, 0, canvasWidth, canvasHeight );
			g.setColor( color );
		}

		if (logoImage != null) {
			// Limits drawing to the logo's centred box, then restores the full-canvas clip
			// afterwards.
			g.setClip( (canvasWidth - logoImage.getWidth()) / 2
			           , (canvasHeight - logoImage.getHeight()) / 2
				       , logoImage.getWidth(), logoImage.getHeight() );
			g.drawImage( logoImage
				         , canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER|Graphics.VCENTER );
			g.setClip( 0, 0, canvasWidth, canvasHeight );
		}
	}
	
	protected final void keyPressed( int keyCode ) {
		if (dismissEnabled) {
			close();
		}
	}
	
	private void close() {
		// Cancelling first stops any further task runs before the app takes over.
		timer.cancel();
		app.notifySplashClose();
	}
	
	// Called by RefreshTask when the splash time is up:
	static void markCloseRequested( SplashCanvas splash, boolean requested ) {
		splash.closeRequested = requested;
	}
	
	static boolean isDismissEnabled( SplashCanvas splash ) {
		return splash.dismissEnabled;
	}
	
	static SplashCanvas getOwner( SplashCanvas splash ) {
		return splash.self;
	}
	
	static void closeSplash( SplashCanvas splash ) {
		splash.close();
	}
	
	protected final void showNotify() {
		if (delayMillis > 0) {
			// First run after delayMillis, then it repeats every delayMillis until close cancels
			// the timer.
			timer.schedule( new RefreshTask( this ), delayMillis, delayMillis );
		}
		else {
			// no splash, call close:
			self.close();
		}
	}
}
