package gdg.mtg.mtgdoctor.legality.responses;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One reason a deck fails a format: it builds its own row for the result list and handles a tap on
 * that row.
 */
public interface LegalityResponse {
	View getView(ViewGroup parent, Context context);

	void handleTouch(Activity coller);
}
