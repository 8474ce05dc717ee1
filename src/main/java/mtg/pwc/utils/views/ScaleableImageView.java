/*
 * An ImageView that sizes itself as a base size times a scale factor, optionally deriving height
 * from width through the drawable's aspect ratio. The constructor reads the scale and ratio flag
 * from styled attributes and captures the drawable's intrinsic size once. onMeasure combines those
 * values with the parent's specs, and setScale changes the factor and forces a fresh measure.
 */
package mtg.pwc.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import gdg.mtg.mtgdoctor.R;

public class ScaleableImageView
	extends ImageView
{
	private int m_imgDrawableHeight;
	private int m_imgDrawableWidth;
	private float m_currScale;
	private boolean m_keepRatio = false;
	private float m_imgRatio = 1f;
	private Drawable m_imgDrawable;
	
	private boolean m_needsRecalc = false;
	
	public ScaleableImageView(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
		        R.styleable.ScaleableImageView, 0, 0);
		try
		{
			// Attributes are read by position in the styleable array: scale defaults to 1 and
			// ratio keeping to off.
			m_currScale = a.getFloat(0, 1.0f);
			m_keepRatio = a.getBoolean(1, false);
			m_imgDrawable = this.getDrawable();
			System.out.println("Image: " + m_imgDrawable);
			if(m_imgDrawable != null)
			{
				System.out.println("Image Dimensions: " + m_imgDrawable.getIntrinsicWidth() + "," + m_imgDrawable.getIntrinsicHeight());
				m_imgDrawableHeight = m_imgDrawable.getIntrinsicHeight();
				m_imgDrawableWidth = m_imgDrawable.getIntrinsicWidth();
				// Ratio is height over width, so a 200x100 drawable gives 0.5; with no drawable it
				// stays 1.
				m_imgRatio = ((float)m_imgDrawableHeight * 1.0f) / ((float)m_imgDrawableWidth);
			}
		} finally
		{
			// Recycling in finally returns the TypedArray even if reading an attribute throws.
			a.recycle();
		}
	}
	
	public float getScale()
	{
		return m_currScale;
	}
	public void setScale(float scale)
	{
		m_currScale = scale;
		this.invalidate();
		// requestLayout re-runs onMeasure so the new scale changes the size, not just the drawing.
		this.requestLayout();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(m_needsRecalc)
		{
			
		}
		
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w; // Final computed width
		int h; // Final computed height
		
		int specWidth = 0;
		int specHeight = 0;
		int specHeightSize = 0;
		int specMode = 0;
		int phonyWidthSpec = 0;
		int phonyMeasureSpec = 0;
		
		// Measure width
		specWidth = MeasureSpec.getSize(widthMeasureSpec);
		m_needsRecalc = specWidth == 0;
		System.out.println("Spec Width: " + specWidth);
		specMode = MeasureSpec.getMode(widthMeasureSpec);
		// The base width is the suggested minimum, falling back to the drawable's intrinsic width
		// when that is zero.
		specWidth = getSuggestedMinimumWidth();
		if(specWidth <= 0)
		{
			specWidth = this.m_imgDrawableWidth;
		}
		
		if(specMode == MeasureSpec.EXACTLY)
		{
			// An exact parent width of 400 at scale 0.5 gives 200.
			specWidth = Math.round(MeasureSpec.getSize(widthMeasureSpec) * m_currScale);
		} else
		{
			specWidth = Math.round(specWidth * m_currScale);
		}
		// An exact parent width keeps the scaled value; otherwise the parent's spec limits the
		// width.
		phonyWidthSpec = (specMode == MeasureSpec.EXACTLY)
				? MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.UNSPECIFIED)
				: widthMeasureSpec;
		
		// Verify that the result is within a viewport
		w = resolveSize(specWidth, phonyWidthSpec);
		
		// Measure height
		// Get decent default height
		specHeight = getSuggestedMinimumHeight();
		if(specHeight <= 0)
		{
			specHeight = this.m_imgDrawableHeight;
		}
		specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
		specMode = MeasureSpec.getMode(heightMeasureSpec);
		System.out.println("Spec Height: " + specHeightSize);
		if(m_keepRatio)
		{
			// Height follows the resolved width, ignoring scale and the parent's height: width 200
			// at ratio 0.5 gives 100.
			specHeight = Math.round(((float)w) * this.m_imgRatio);
		} else
		{
			if(specMode == MeasureSpec.EXACTLY)
			{
				specHeight = Math.round((float)specHeightSize * m_currScale);
			} else
			{
				specHeight = Math.round((float)specHeight * m_currScale);
			}
		}
		
		// The spec carries the same size as UNSPECIFIED, so resolveSize returns specHeight
		// unchanged and the parent's height limit is not applied.
		phonyMeasureSpec = MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.UNSPECIFIED);
		h = resolveSize(specHeight, phonyMeasureSpec);
		
		System.out.println("Spec Dimensions: " + phonyWidthSpec + "," + phonyMeasureSpec);
		System.out.println("Suggested Dimensions: " + getSuggestedMinimumWidth() + "," + getSuggestedMinimumHeight());
		System.out.println("Final Dimentions: " + w + "," + h);
		this.setMeasuredDimension(w, h);
	}
}
