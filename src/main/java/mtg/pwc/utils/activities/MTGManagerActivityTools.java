package mtg.pwc.utils.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * <code>MTGManagerActivityTools</code> manages locking and releasing the screen
 * orientation for different orientations.
 */
public class MTGManagerActivityTools {

  // maintain a single instance
  private static MTGManagerActivityTools mInstance = null;

  /**
   * Private so that getInstance is the only way to get an instance.
   */
  private MTGManagerActivityTools() { }

  /**
   * Fetches the one true <code>MTGManagerActivityTools</code> instance.
   * 
   * @return <code>MTGManagerActivityTools</code>
   */
  public static MTGManagerActivityTools getInstance() {
    if (mInstance == null) {
      mInstance = new MTGManagerActivityTools();
    }
    return mInstance;
  }

  /**
   * Locks the screen orientation for a given activity context.
   * 
   * @param currOrientation
   *          current orientation
   * @param activityContext
   *          activity context
   */
  public void lockOrientation(int currOrientation, Activity activityContext) {
    // Each case asks the activity to hold a fixed orientation; release it with releaseOrientation,
    // passing the value read before locking.
    switch (currOrientation) {
    // UNSPECIFIED has no fixed orientation to hold, so the orientation the activity is showing
    // right now is locked instead.
    case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
      int rotation =
          activityContext.getResources().getConfiguration().orientation;
      lockScreenOrientationFromConfiguration(rotation, activityContext);
      break;
    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
      activityContext
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      break;
    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
      activityContext
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      break;
    case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
      activityContext
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
      break;
    // Any other requested value, such as sensor-driven ones, is pinned with NOSENSOR.
    default:
      activityContext
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
      break;
    }
  }

  /**
   * Locks the current orientation using the activity context configuration
   * orientation.
   * 
   * @param configOritentation
   * @param activityContext
   */
  private void lockScreenOrientationFromConfiguration(int configOritentation,
      Activity activityContext) {
    // Maps Configuration orientation constants, which differ from ActivityInfo constants, onto the
    // matching requested orientation; unknown values fall back to NOSENSOR.
    if (Configuration.ORIENTATION_PORTRAIT == configOritentation) {
      activityContext
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else if (Configuration.ORIENTATION_LANDSCAPE == configOritentation) {
      activityContext
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else if (Configuration.ORIENTATION_SQUARE == configOritentation) {
      activityContext
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
    } else {
      activityContext
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }
  }

  /**
   * Releases the current orientation locking by restoring the given
   * previous orientation.
   * 
   * @param previousOrientation
   *          previous orientation
   * @param activityContext
   *          activity context
   */
  public void releaseOrientation(int previousOrientation, Activity activityContext) {
    // Only restores what the caller saved; nothing here remembers the orientation from before the
    // lock.
    activityContext.setRequestedOrientation(previousOrientation);
  }

}
