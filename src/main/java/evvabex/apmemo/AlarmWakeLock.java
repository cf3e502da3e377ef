package evvabex.apmemo;

import android.content.Context;
import android.os.PowerManager;

/**
 * Class AlarmWakeLock
 * 
 * Holds a reference-counted wake lock that wakes the screen while alarms are processed
 */
class AlarmWakeLock {

    /**
     * Shared by every receiver instance; it is non-null exactly while the wake lock is held.
     */
    private static PowerManager.WakeLock mWakeLock;
    private static int mLockCounter = 0;

    /**
     * Acquires wake lock
     */
    static void AcquireWakeLock(Context context) {
        // Every call is counted, even when the lock is already held, so each acquire must be
        // matched by one ReleaseLock.
        mLockCounter++;
        apMemoApp.LOG("+ + + Acquiring wake lock #" + mLockCounter);
        if (mWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "apMemo");
        mWakeLock.acquire();
    }

    /**
     * Releases wake lock
     */
    static void ReleaseLock() {
        apMemoApp.LOG("- - - Releasing wake lock #" + mLockCounter);
        mLockCounter--;
        // Only the last matching release frees the lock. Resetting the counter here makes the next
        // acquire start again from one.
        if ((mLockCounter <= 0) && (mWakeLock != null)) {
            mWakeLock.release();
            mWakeLock = null;
            mLockCounter = 0;
            apMemoApp.LOG(". . . Wake lock has been released");
        }
    }

    /**
     * Forcibly releases wake lock regardless of the lock counter.
     */
    static void FinalRelease() {
        // Ignores mLockCounter and leaves it unchanged.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
            apMemoApp.LOG("Wake lock finally released");
        }
    }

}
