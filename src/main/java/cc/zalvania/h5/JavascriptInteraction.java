package cc.zalvania.h5;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JavascriptInteraction {

	/** A reference to the webview to be used for calling JS functions */
	private WebView webview;

	/** The name of the Java object within JS */
	private String _name;

	/** The raw string returned by Javascript */
	private String _result;

	/** The raw exception object returned by Javascript (converted to string) */
	private String _exception;

	/** Time to wait for a result */
	private int _timeout = 5000;
	private final int INSTANT = 10;

	// constructor
	// -------------------------------------------------------------------------

	/** Constructor */
	public JavascriptInteraction() {
	}

	/** Constructor */
	public JavascriptInteraction(WebView webview, String jsName) {
		setWebView(webview, jsName);
	}

	/** Set webview */
	public JavascriptInteraction setWebView(WebView webview, String jsName) {
		this.webview = webview;
		this._name = jsName;
		this.webview.addJavascriptInterface(this, jsName);
		return this;
	}

	/** Set how long to wait for the result (in milliseconds) */
	public void setTimeout(int milliseconds) {
		this._timeout = milliseconds;
	}

	// Javascript callbacks
	// -------------------------------------------------------------------------

	/** Receive result from javascript (annotation needed to be window accessible) */
	@JavascriptInterface
	public void _setResult(String result) {
		Log.d("Javascript Result", result);
		this._result = result;
	}

	/** Receive an exception from javascript (annotation needed to be window accessible) */
	@JavascriptInterface
	public void _setException(String exception) {
		Log.e("Javascript Error", exception);
		this._exception = exception;
	}

	// Calling functions
	// -------------------------------------------------------------------------

	/** Wait for a result from the calling javascript, WARNING: this blocks the calling thread */
	private JavascriptResult waitResult() {
		int count = _timeout / INSTANT;
		while (count != 0 && _result == null && _exception == null) {
			count--;
			try {
				Thread.sleep(INSTANT);
			} catch (InterruptedException e) {
				Log.e("Error", "Sleeping in waitResult()!");
			}
		}
		return new JavascriptResult(_result, _exception);
	}

	/** Create a JS function call */
	private String prepareCall(String functionName, String... args) {
		// building the comma separated function arguments, escaped as JS string literals
		String argsStr = "";
		for (int i = 0; i < args.length; i++) {
			if (i > 0)
				argsStr += ",";
			String arg = args[i] == null ? "" : args[i];
			arg = arg.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
			argsStr += String.format("\"%s\"", arg);
		}

		// building the actual script, reporting the result or exception back to this object
		String js = "javascript:var r;try{r=%s(%s);window.%s._setResult(r||'');}catch(e){window.%s._setException(e);}";

		// return formatted string
		return String.format(js, functionName, argsStr, _name, _name);
	}

	// Logging methods
	// -------------------------------------------------------------------------

	/** Log to console */
	public void log(String tag, String text) {
		Log.d(tag, text);
	}

	/** Log error to console */
	public void logError(String tag, String text) {
		Log.e(tag, text);
	}

	/** Log an error from executed javascript (annotation needed to be window accessible) */
	@JavascriptInterface
	public void logError(String error) {
		Log.e("Javascript Error", error);
	}

	// Calling a procedure
	// -------------------------------------------------------------------------

	/** Call a javascript procedure */
	public void callProcedure(String functionName, String... args) {
		String js = prepareCall(functionName, args);
		Log.d("callProcedure", js);
		webview.loadUrl(js);
		// just return and forget it
	}

	/** Call a javascript function, returns the JavascriptResult, this is blocking the calling thread! */
	public JavascriptResult callFunction(String functionName, String... args) {
		String js = prepareCall(functionName, args);
		Log.d("callFunction", js);
		_exception = null;
		_result = null;
		webview.loadUrl(js);
		return waitResult();
	}

	// Execute javascript
	// -------------------------------------------------------------------------

	/** Execute an arbitrary blob of Javascript */
	public void execute(String code) {
		// wrapping the code so that exceptions are passed to logError
		String js = "javascript:try{%s}catch(e){window.%s.logError(e);}";

		// return formatted string
		js = String.format(js, code, _name);
		
		// load JS
		webview.loadUrl(js);
	}

}
