package evvabex.apmemo;

/**
 * Class MemoOptions
 *
 * Holds options for all memos.
 */

public class MemoOptions {

    public int PenSize;
    public int PenColor;
    public int Background;

    /**
     * These defaults stay in effect for any attribute missing from the options tag of the data
     * file.
     */
    public MemoOptions() {
        super();
        PenSize = 2;
        PenColor = 0;
        Background = 0xFFF8FFA0;
    }
}
