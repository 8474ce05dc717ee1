/*
 * Builds the repeating LinearGradient shaders for safe, warning and danger states, each with
 * identical geometry and stops and differing only in colors.
 */
package mtg.pwc.utils.views;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class StrippedGradientFactory
	implements GradientFactory
{

	
	public StrippedGradientFactory()
	{
		
	}

	@Override
	public LinearGradient buildLinearSafe()
	{
		// The axis is a tiny vector, so REPEAT tiles the pattern densely; equal first colors hold
		// a solid band up to stop 0.8.
		LinearGradient grad = new LinearGradient(1f, 1f, 0.95f, 0.98f, 
							  new int[] {0xffcfed57,0xffcfed57,0xffc9d9a1}, 
							  new float[] {0.4f,0.8f,0.9f}, Shader.TileMode.REPEAT);
		return grad;
	}

	@Override
	public LinearGradient buildLinearWarning()
	{
		LinearGradient grad = new LinearGradient(1f, 1f, 0.95f, 0.98f, 
				  new int[] {0xfff99422,0xfff99422,0xfff7c691},
				  new float[] {0.4f,0.8f,0.9f}, Shader.TileMode.REPEAT);
		return grad;
	}

	@Override
	public LinearGradient buildLinearDanger()
	{
		LinearGradient grad = new LinearGradient(1f, 1f, 0.95f, 0.98f, 
				  new int[] {0xfff92739,0xfff92739,0xfff67117},
				  new float[] {0.4f,0.8f,0.9f}, Shader.TileMode.REPEAT);
		return grad;
	}

}
