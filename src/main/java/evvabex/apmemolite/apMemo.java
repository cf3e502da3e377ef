/*
 * Supplies this variant's app name and module name to the shared app base class.
 */
package evvabex.apmemolite;

import evvabex.apmemo.apMemoApp;

public class apMemo extends apMemoApp {

	@Override
	public String GetAppName() {
		return "apMemoLite";
	}

	@Override
	public String GetModuleName() {
		return "apmemolite";
	}

}
