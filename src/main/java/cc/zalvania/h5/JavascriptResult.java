/*
 * Immutable wrapper for one JavaScript call outcome, turning null result or exception strings into
 * empty strings so getters never return null.
 */
package cc.zalvania.h5;

/** An abstraction class to Javascript return values */
public final class JavascriptResult {

	// properties
	// -------------------------------------------------------------------------

	private boolean success;

	private String result;

	private String exception;

	public JavascriptResult(String result, String exception) {
		// Success depends only on the exception being null, so a call that produced no result
		// still counts as success and reads as an empty string.
		this.success = exception == null;
		this.result = result != null ? result : "";
		this.exception = exception != null ? exception : "";
	}

	public boolean isSuccess() {
		return success;
	}

	public String getException() {
		return exception;
	}

	public String getResult() {
		return result;
	}

	// helpers
	// -------------------------------------------------------------------------

	@Override
	public String toString() {
		return result;
	}
}
