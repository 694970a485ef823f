package unnamed;

import engine.Engine;

import java.util.TimerTask;

/**
 * Closes the CONNECTION FAILED box, so that the user can try again. A task left over from an
 * earlier failure leaves any other box alone.
 */
public final class RetryTask extends TimerTask {

	private final DesignEditor editor;

	public RetryTask(DesignEditor editor) {
		this.editor = editor;
	}

	public void run() {
		synchronized (Engine.app.canvas) {
			if (editor.requestPending && ScoreFetcher.ready && !editor.connectionOk) {
				editor.requestPending = false;
				editor.messageVisible = false;
				editor.messageTicks = 0;
			}
			// Its one task done, the timer's thread ends.
			editor.retryTimer.cancel();
			editor.retryTimer = null;
		}
	}
}
