package aoki.taka.slideshowEX.castcompanionlibrary.cast.exceptions;

/*
 * Stand-in for the Cast Companion Library's NoConnectionException (relocated under
 * aoki.taka.slideshowEX.castcompanionlibrary): no cast device is connected.
 */
public class NoConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoConnectionException() {
		super("No cast device is connected");
	}
}
