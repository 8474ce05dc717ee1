/*
 * Loads placeholder images from the app's assets on first request and caches them in one shared
 * instance. Each drawable getter checks its cached field, opens the asset, decodes it and closes
 * the stream in finally. An IOException is printed and leaves the field null, so the next call
 * tries the load again. The not-found picture backs both the full and the thumbnail drawable, and
 * the downloading picture has its own asset.
 */
package gdg.mtg.mtgdoctor.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class CardImageManager 
{
	static private CardImageManager m_Instance = null;
	private Bitmap                  m_bmpImageNotFound;
	private Drawable                m_drwImageNotFound, m_drwImageNotFoundThumbnail, m_drwImageDownloading;
	private Bitmap                  m_bmpImageNotFoundThumbnail;
	private Bitmap                  m_bmpImageDownloading;
	
	private CardImageManager() { }
	
	/**
	 * Creates the shared instance on the first call and returns the same object on later calls.
	 */
	static public CardImageManager getInstance()
	{
		if (m_Instance == null)
			m_Instance = new CardImageManager();
		return m_Instance;
	}
	
	public Bitmap getImagePlaceHolder(Context con)
	{
		if (m_bmpImageNotFound == null)
		{
		}
		return m_bmpImageNotFound;
	}
	
	public Bitmap getImagePlaceHolderThumbnail(Context con)
	{
		if (m_bmpImageNotFoundThumbnail == null)
		{
		}
		return m_bmpImageNotFoundThumbnail;
	}
	
	public Drawable getImageNotFoundDrawable(Context con)
	{
		if (m_drwImageNotFound == null)
		{
			InputStream is = null;
			try
			{
				is = con.getAssets().open("image/image_not_found_place_holder.png");
				Drawable d = Drawable.createFromStream(is, null);
				m_drwImageNotFound = d;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (is != null)
					try { is.close(); } catch (IOException e) { }
			}
		}
		return m_drwImageNotFound;
	}
	
	public Drawable getImageNotFoundThumbnailDrawble(Context con)
	{
		if (m_drwImageNotFoundThumbnail == null)
		{
			// An inSampleSize of 2 makes BitmapFactory decode at half the width and height, which
			// is a quarter of the pixels.
			int SampleSize = 2;
			InputStream is = null;
			try
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = SampleSize;
				
				is = con.getAssets().open("image/image_not_found_place_holder.png");
				Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
				// Crops an 82 by 70 pixel region starting at x 15, y 20 of the half-size decode.
				// createBitmap throws IllegalArgumentException if the sampled image is smaller
				// than 97 by 90 pixels.
				Bitmap scale = Bitmap.createBitmap(bmp, 15, 20, 82, 70, null, false);
				m_drwImageNotFoundThumbnail = new BitmapDrawable(scale);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (is != null)
					try { is.close(); } catch (IOException e) { }
			}
		}
		return m_drwImageNotFoundThumbnail;
	}
	
	public Drawable getImageDownloadingDrawable(Context con)
	{
		if (m_drwImageDownloading == null)
		{
			InputStream is = null;
			try
			{
				is = con.getAssets().open("image/image_downloading_place_holder.png");
				Drawable d = Drawable.createFromStream(is, null);
				m_drwImageDownloading = d;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (is != null)
					try { is.close(); } catch (IOException e) { }
			}
		}
		return m_drwImageDownloading;
	}
}
