/*
 * Receives the current loop position from the loop's timer thread.
 */
package dalmeza.com.touchfxpaddubstep;

public interface ProgressbarNotifier {
	
	public void onChange(int value);
}
