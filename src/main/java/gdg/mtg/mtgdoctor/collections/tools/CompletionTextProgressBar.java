/*
 * A progress bar that draws a text label centered on top of itself, used for completion
 * percentages. All constructors chain to the three-argument one, which creates the paint and the
 * default label, then reads an optional textSize attribute from XML. setText, setTextColor and
 * setTextSize change what onDraw paints over the bar. Drawing and the setters are all synchronized
 * on the instance, so a draw and a setter never run at the same time on one bar.
 */
package gdg.mtg.mtgdoctor.collections.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

public class CompletionTextProgressBar extends ProgressBar {
	private String m_text;
	private Paint m_textPaint;
	private Rect m_boundsRect;
	
	public CompletionTextProgressBar(Context context) {
		this(context, null);
	}
	
	public CompletionTextProgressBar(Context context, AttributeSet attrs) {
		// Falls back to the platform's default progress bar style attribute.
		this(context, attrs, android.R.attr.progressBarStyle);
	}
	
	public CompletionTextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Must come before the attribute loop, because setTextSize writes into the paint that init
		// creates.
		init();
		// Only the "textSize" attribute is read. A dimension resource reference is resolved directly;
		// otherwise its numeric part is applied as px when the unit is "px" and as dp for any other unit.
		for(int i = 0; attrs != null && i<attrs.getAttributeCount(); i++) {
			String attName = attrs.getAttributeName(i);
			String attValue = attrs.getAttributeValue(i);
			if (attName.equals("textSize")) {
				//0=px, 1=dp, 2=sp, 3=pt, 4=in, 5=mm
				int textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
				// A reference to a dimension resource is resolved by the resources directly,
				// skipping the text parsing below.
				int resId = attrs.getAttributeResourceValue(i, 0);
				if (resId != 0) {
					setTextSize(getResources().getDimension(resId));
					continue;
				}
				// The unit starts at the first letter, e.g. "14sp" gives 2, so the number is
				// parsed as 14 and, since the unit is not px, applied as 14 dp; "20px" is applied
				// as 20 px.
				int unitStart = 0;
				while (unitStart < attValue.length() && !Character.isLetter(attValue.charAt(unitStart))) {
					unitStart++;
				}
				if (attValue.startsWith("px", unitStart)) {
					textSizeUnit = TypedValue.COMPLEX_UNIT_PX;
				}
				try {
					float textSize = Float.parseFloat(attValue.substring(0, unitStart));
					setTextSize(TypedValue.applyDimension(textSizeUnit, textSize, getResources().getDisplayMetrics()));
				} catch (NumberFormatException e) {
					// Not a plain number; keep the default text size.
				}
			}
		}
	}

	private void init() {
		m_text = "TEXT";
		m_textPaint = new Paint();
		m_textPaint.setColor(Color.BLACK);
		m_boundsRect = new Rect();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The bounds are measured from the baseline, so the top is negative for text that sits
		// above it.
		m_textPaint.getTextBounds(m_text, 0, m_text.length(), m_boundsRect);
		// from center of progress bar
		int x = (getWidth() / 2) - m_boundsRect.centerX();
		int y = (getHeight() / 2) - m_boundsRect.centerY();

		canvas.drawText(m_text, x, y, m_textPaint);
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public synchronized void setText(String text) {
		m_text = text;
		drawableStateChanged();
	}
	
	public synchronized void setTextColor(int color) {
		m_textPaint.setColor(color);
		drawableStateChanged();
	}
	
	public synchronized void setTextSize(float size) {
		m_textPaint.setTextSize(size);
		drawableStateChanged();
	}
}
