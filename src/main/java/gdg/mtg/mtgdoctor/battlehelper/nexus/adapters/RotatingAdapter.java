/*
 * ArrayAdapter that turns the parent of each item and dropdown view to a fixed angle and pads item
 * views. Each constructor forwards to the matching ArrayAdapter constructor, stores the angle and
 * reads padding_tiny as whole pixels. getView pads the item and then rotates its parent.
 * getDropDownView only rotates the dropdown's parent.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.adapters;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.nexus.ViewModifcationManager;

import java.util.List;

public class RotatingAdapter<T> extends ArrayAdapter<T>
{

    /**
     * The angle is in degrees, compared against View.getRotation, which uses degrees.
     */
    private float mCurrRotation;
    /**
     * The padding applies equally on all four sides of each item view from getView, not to
     * dropdown rows.
     */
    private int mPadding;

    /**
     * Constructor
     * 
     * @param context
     * @param resource
     * @param rotation
     *            to apply to the view
     */
    public RotatingAdapter(Context context, int resource, float rotation)
    {
        super(context, resource);

        mCurrRotation = rotation;

        // Load padding
        mPadding = (int) context.getResources().getDimension(R.dimen.padding_tiny);
    }

    public RotatingAdapter(Context context, int resource, int textViewResourceId, float rotation)
    {
        super(context, resource, textViewResourceId);

        mCurrRotation = rotation;
        mCurrRotation = rotation;

        // Load padding
        mPadding = (int) context.getResources().getDimension(R.dimen.padding_tiny);
    }

    public RotatingAdapter(Context context, int resource, T[] objects, float rotation)
    {
        super(context, resource, objects);

        mCurrRotation = rotation;
        mCurrRotation = rotation;

        // Load padding
        mPadding = (int) context.getResources().getDimension(R.dimen.padding_tiny);
    }

    public RotatingAdapter(Context context, int resource, int textViewResourceId, T[] objects, float rotation)
    {
        super(context, resource, textViewResourceId, objects);

        mCurrRotation = rotation;
        mCurrRotation = rotation;

        // Load padding
        mPadding = (int) context.getResources().getDimension(R.dimen.padding_tiny);
    }

    public RotatingAdapter(Context context, int resource, List<T> objects, float rotation)
    {
        super(context, resource, objects);

        mCurrRotation = rotation;
        mCurrRotation = rotation;

        // Load padding
        mPadding = (int) context.getResources().getDimension(R.dimen.padding_tiny);
    }

    public RotatingAdapter(Context context, int resource, int textViewResourceId, List<T> objects, float rotation)
    {
        super(context, resource, textViewResourceId, objects);

        mCurrRotation = rotation;
        mCurrRotation = rotation;

        // Load padding
        mPadding = (int) context.getResources().getDimension(R.dimen.padding_tiny);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {

        View outView = super.getDropDownView(position, convertView, parent);

        // View.getRotation exists only from API 11. On older devices no rotation is applied at
        // all.
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            // Rotation available
            if (parent.getRotation() != mCurrRotation)
            {
                ViewModifcationManager.getInstance().rotateView(parent, mCurrRotation);
            }
        }

        return outView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // Padding is set on every call because recycled views come back through super.getView
        // without it being kept in mind.
        View outView = super.getView(position, convertView, parent);

        // Apply padding to the item view
        outView.setPadding(mPadding, mPadding, mPadding, mPadding);

        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            // Rotation available
            if (parent.getRotation() != mCurrRotation)
            {
                // Here the parent is the container of the shown item, such as the spinner itself.
                // Rotating it keeps the closed spinner at the same angle as its rows.
                ViewModifcationManager.getInstance().rotateView(parent, mCurrRotation);
            }
        }

        return outView;
    }
}
