package mtg.pwc.utils.eventhandlers;

import android.app.Activity;

/**
 * Abstract activity that get's notifications when using the MTGActivityNotifier
 * 
 */
public abstract class MTGReceiverActivity extends Activity {

	/**
	 * Instances carrying the same ID count as equal, and the notifier relies on that.
	 */
	protected String ActivityID;

	/**
	 * Handle the events in this function
	 * 
	 * @param event
	 */
	public abstract void handleEvent(MTGEvent event);

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MTGReceiverActivity))
			return false;

		MTGReceiverActivity act = (MTGReceiverActivity) o;

		// Equality uses the ID of o. If o has no ID, Activity's own equality is used instead.
		return act.getActivityID() == null ? super.equals(o) : act
				.getActivityID().equals(ActivityID);
	}

	/**
	 * Get the ID of this activity
	 * 
	 * @return the ID string of this child class
	 */
	public String getActivityID() {
		return ActivityID;
	}

}
