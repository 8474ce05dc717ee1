package gdg.mtg.mtgdoctor.cardscan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.cardscan.tutorcards.TutorCardsTask;

import java.io.File;
import java.io.IOException;

import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.database.MTGCardDatabaseAdapter;
import mtg.pwc.utils.fragments.MTGCardScannedListener;
import mtg.pwc.utils.fragments.ProgressDialogFragment;

/**
 * Small fragment for taking pictures OCR on cards and then
 * trying to find a suggestion for the card.
 */
public class CardCameraFragment extends Fragment implements View.OnClickListener, TutorCardsTask.TutorCardsListener
{
	/**
	 * Matched in onActivityResult to recognise the camera's result.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	
	private Handler uiHandler;
	private View m_holder;
	private ProgressDialogFragment m_progFrag;
	
	private MTGCardDatabaseAdapter m_dbAdapter = null;
	private MTGCardScannedListener m_cardListener = null;
	
	private PackageManager m_packMan = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		m_holder = inflater.inflate(R.layout.fragment_scan_card, container, false);
		// Created on the main thread, since onCreateView runs there. stopProgress posts through it
		// so the dialog is touched only on that thread.
		uiHandler = new Handler();
		View scanBtn = m_holder.findViewById(R.id.btn_scanner);
		scanBtn.setOnClickListener(this);
		
		// Kept for resolveActivity in dispatchTakePictureIntent.
		m_packMan = getActivity().getPackageManager();
		
		m_progFrag = ProgressDialogFragment.newInstance(R.string.scanning_card);
		
		if(m_packMan.hasSystemFeature(PackageManager.FEATURE_CAMERA) == false)
		{
			// TODO: Inform user feature is not available
		}
		
		return m_holder;
	}
	
	/**
	 * Requires onCreateView to have run first, since m_holder is null before that.
	 */
	public void setVisivility(int visibility)
	{
		m_holder.setVisibility(visibility);
	}
	
	public void setOnCardScannedListener(MTGCardScannedListener listener)
	{
		m_cardListener = listener;
	}
	
	public void setMTGCardDBAdapter(MTGCardDatabaseAdapter dbAdapter)
	{
		m_dbAdapter = dbAdapter;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.btn_scanner)
		{
			dispatchTakePictureIntent();
		}
	}

	private void dispatchTakePictureIntent()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(m_packMan) != null) {
	    	// Create the File where the photo should go
	        File photoFile = null;
	        try {
	            // On IOException photoFile stays null, so no picture is requested.
	            photoFile = createImageFile();
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	        	// The camera app writes the full image to this file instead of returning a
	        	// thumbnail in the result intent.
	        	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
	        	startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
	        }
	    }
	}
	
	String mCurrentPhotoPath;

	private File createImageFile() throws IOException
	{
		// Create an image file name
	    String imageFileName = "MTGDoctor_TC_TEMP";
	    // This is the app's external cache directory. createTempFile puts a unique number between
	    // the prefix and the ".jpg" suffix.
	    File storageDir = getContext().getExternalCacheDir();
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );

	    // Remember the path so the taken photo can be decoded and deleted later
	    mCurrentPhotoPath = image.getAbsolutePath();
	    return image;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE)
		{
			// Without a listener the photo is neither decoded nor searched.
			if(m_cardListener != null)
			{
				// Decode the taken photo from its file
			    Bitmap cardImage = BitmapFactory.decodeFile(mCurrentPhotoPath);
				// Search for the card in the background
				TutorCardsTask tutorTask = new TutorCardsTask(this);
				// Progress, the result and cleanup come back through the TutorCardsListener
				// methods below.
				tutorTask.execute(cardImage);
			}
		}
	}
	
	private void stopProgress()
	{
		 // Posting lets this be called from a background thread.
		 uiHandler.post(new Runnable()
	    {
	        @Override
	        public void run() 
	        {
	        	ProgressDialogFragment.stopProgress(m_progFrag);
	        }
	    });
	}
	
	@Override
	public void onSearchStart()
	{
		MTGToastManager.getInstance().displayTextToast("Powered by TutorCards", getActivity());
		ProgressDialogFragment.startProgress(m_progFrag, getActivity().getSupportFragmentManager());
	}
	
	@Override
	public void performCleanUp()
	{
		// mCurrentPhotoPath must already be set, because new File(null) throws
		// NullPointerException.
		File tempFile = new File(mCurrentPhotoPath);
		tempFile.delete();
		if(mImageTakenUri != null)
		{
			File takenPicFile = new File(mImageTakenUri.getPath());
			if(takenPicFile.exists())
			{
				takenPicFile.delete();
			}
		}
	}

	private Uri mImageTakenUri;
	
	@Override
	public void onSearchEnd(String foundId)
	{
		// m_cardListener is non-null here, because onActivityResult starts the task only when it
		// is set.
		ProgressDialogFragment.stopProgress(m_progFrag);
		m_cardListener.onCardScanned(foundId);
	}
}
