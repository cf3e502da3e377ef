/*
 * Gives the app and module names for this edition of apMemoApp.
 */
package evvabex.apmemo;

/**
 * Overrides only the two name getters inherited from apMemoApp.
 */
public class apMemo extends apMemoApp {

	@Override
	public String GetAppName() {
		return "apMemo";
	}

	@Override
	public String GetModuleName() {
		return "apmemo";
	}

}
