package mtg.pwc.utils.views;

import android.graphics.LinearGradient;

/**
 * Makes the gradients of a bar's safe, warning and danger levels.
 */
public interface GradientFactory
{
	LinearGradient buildLinearSafe();

	LinearGradient buildLinearWarning();

	LinearGradient buildLinearDanger();
}
