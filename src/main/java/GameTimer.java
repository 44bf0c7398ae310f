/**
 * A countdown in milliseconds that can be stopped, paused and resumed. It counts while running
 * and neither stopped nor paused; getRemaining() reaches 0 when the time is up.
 */
public class GameTimer {

	private long total;

	/** Milliseconds counted before the current run. */
	private long elapsed;

	private long runningSince;

	private boolean running;

	private boolean paused;

	public void setDuration(long millis) {
		total = millis;
	}

	/** Starts counting, from a stop or a pause as well. */
	public void start() {
		if (!running) {
			running = true;
			paused = false;
			runningSince = System.currentTimeMillis();
		}
	}

	public void stop() {
		halt();
		paused = false;
	}

	/** Stops counting until resume(). */
	public void pause() {
		if (running) {
			halt();
			paused = true;
		}
	}

	/** Goes on counting after a pause; a stopped timer stays stopped. */
	public void resume() {
		if (paused) {
			start();
		}
	}

	/** Back to the whole duration, not counting. */
	public void reset() {
		elapsed = 0;
		running = false;
		paused = false;
	}

	public boolean isRunning() {
		return running;
	}

	public long getTotal() {
		return total;
	}

	public long getRemaining() {
		long counted = elapsed + (running ? System.currentTimeMillis() - runningSince : 0);
		return Math.max(0, total - counted);
	}

	public long getTime() {
		return getRemaining();
	}

	/** Sets the time left; more than the duration makes that the new duration. */
	public void setTime(long millis) {
		if (millis > total) {
			total = millis;
		}
		elapsed = total - millis;
		runningSince = System.currentTimeMillis();
	}

	private void halt() {
		if (running) {
			elapsed += System.currentTimeMillis() - runningSince;
			running = false;
		}
	}
}
