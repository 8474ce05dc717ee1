package mtg.pwc.utils.eventhandlers;

import java.util.ArrayList;

/**
 * Class that notifies activities of special MTG events so that some form of control can be handled
 * 
 */
public class MTGActivityNotifier {

	private static MTGActivityNotifier m_Instance = null;

	private ArrayList<MTGReceiverActivity> m_subscribers;

	private MTGActivityNotifier() {
		m_subscribers = new ArrayList<MTGReceiverActivity>();
	}

	public static MTGActivityNotifier getInstance() {
		if (m_Instance == null)
			m_Instance = new MTGActivityNotifier();

		return m_Instance;
	}

	/**
	 * Register an activity so that a notification can be sent
	 * 
	 * @param act
	 *            the child class of {@link MTGReceiverActivity}
	 */
	public void registerActvity(MTGReceiverActivity act) {
		if (m_subscribers == null)
			m_subscribers = new ArrayList<MTGReceiverActivity>();

		if (act == null)
			return;

		// indexOf goes through MTGReceiverActivity.equals, which matches by ActivityID.
		// Registering an activity whose ID is already present replaces the old instance and moves
		// it to the end of the list.
		int index = m_subscribers.indexOf(act);
		if (index >= 0)
			m_subscribers.remove(index);

		m_subscribers.add(act);
	}

	/**
	 * Unregister an activity from the notifier
	 * 
	 * @param act
	 *            the activity to remove
	 */
	public void unregisterActivity(MTGReceiverActivity act) {
		// Removal also matches through equals, so by ActivityID.
		if (m_subscribers != null)
			m_subscribers.remove(act);
	}

	/**
	 * Notify the subscribers to handle the event
	 * 
	 * @param event
	 *            the event
	 */
	public void notifyEvent(MTGEvent event) {
		if (m_subscribers != null) {
			// Subscribers are called in registration order. The size is re-read on each pass, so a
			// handler may register or unregister during notification. A removal shifts the later
			// subscribers down by one.
			for (int i = 0; i < m_subscribers.size(); i++) {
				MTGReceiverActivity sub = m_subscribers.get(i);
				sub.handleEvent(event);
				if (i >= m_subscribers.size() || m_subscribers.get(i) != sub)
					i--;
			}
		}
	}
}
