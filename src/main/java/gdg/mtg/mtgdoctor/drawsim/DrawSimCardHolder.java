/*
 * Binds one card ImageView to its card and drawable, keeping the view sized to the horizontal
 * scroll strip and handling taps on it. The constructor tags the view with the card and registers
 * click, long-click and pre-draw listeners, so scaleCardImage runs before every draw of the view.
 * setZoom changes a zoom factor that all holders share, then rescales. A long press opens the
 * owner's context menu when the owner is a DeckDrawSimulator; otherwise it views the card's
 * Gatherer page. A tap flips dual cards and swaps in the other face's image.
 */
package gdg.mtg.mtgdoctor.drawsim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import gdg.mtg.mtgdoctor.DeckDrawSimulator;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDualCard;

public class DrawSimCardHolder implements ViewTreeObserver.OnPreDrawListener,
        View.OnLongClickListener, View.OnClickListener
{

    private Drawable m_drCardImageDrawable;
    private ImageView m_cardImageView;
    private HorizontalScrollView m_CardsHolder;
    /**
     * Static, so a setZoom on any holder sets the zoom every holder uses the next time it scales.
     */
    private static double m_zoomRatio = 1.0;
    private MTGCard m_Card;
    private Activity m_OwnerActivity = null;

    public DrawSimCardHolder(Drawable cardDrawable, ImageView cardView,
            HorizontalScrollView scroll, MTGCard card, Activity owner)
    {
        m_drCardImageDrawable = cardDrawable;
        m_cardImageView = cardView;
        m_cardImageView.setTag(card);
        m_cardImageView.setOnLongClickListener(this);
        m_cardImageView.setOnClickListener(this);
        ViewTreeObserver cardObserver = m_cardImageView
                .getViewTreeObserver();
        cardObserver.addOnPreDrawListener(this);
        m_CardsHolder = scroll;
        m_Card = card;
        m_OwnerActivity = owner;
    }

    public void setZoom(double newRatio)
    {
        m_zoomRatio = newRatio;
        // Clamps only the ends: values at or below 0 become 0.1, and values at or above 1.0 become
        // 1.0. Values in between pass unchanged, so 0.05 stays 0.05.
        if (newRatio <= .0)
        {
            m_zoomRatio = .1;
        }
        if (newRatio >= 1.0)
        {
            m_zoomRatio = 1.0;
        }
        scaleCardImage();
    }

    private void scaleCardImage()
    {
        if (m_drCardImageDrawable == null || m_cardImageView == null)
        {
            return;
        }

        int width = m_drCardImageDrawable.getIntrinsicWidth();
        int height = m_drCardImageDrawable.getIntrinsicHeight();

        // 90% height
        double MAX_HEIGHT_RATIO = .9;
        // Fits 90% of the strip height, truncated to whole pixels, then applies the zoom. For
        // example, a 500 px strip gives 450. With a 300 px high drawable the ratio is 1.5, and a
        // zoom of 0.5 makes it 0.75. A 200x300 drawable then becomes a 150x225 view.
        double ratio = (1.0 * (int) (m_CardsHolder.getHeight() * MAX_HEIGHT_RATIO)) / height;

        // Zoom it out with m_zoomRatio
        ratio = ratio * m_zoomRatio;

        m_cardImageView.setVisibility(View.GONE);
        // Setting both the minimum and the maximum to the same value pins the view to exactly the
        // computed size in each dimension.
        m_cardImageView.setMinimumWidth((int) (width * ratio));
        m_cardImageView.setMaxWidth((int) (width * ratio));
        m_cardImageView.setMinimumHeight((int) (height * ratio));
        m_cardImageView.setMaxHeight((int) (height * ratio));
        m_cardImageView.invalidate();
        m_cardImageView.setVisibility(View.VISIBLE);

        m_cardImageView.invalidate();
    }

    @Override
    public boolean onPreDraw()
    {
        scaleCardImage();
        // Returning true lets the draw go ahead; scaling therefore re-runs on every pre-draw pass,
        // picking up strip height changes.
        return true;
    }

    @Override
    public boolean onLongClick(View v)
    {
        if (m_Card == null)
        {
            // Returning false leaves the long press unconsumed when there is no card.
            return false;
        }
        // The view is recorded as the active one before the menu is opened on it.
        if (this.m_OwnerActivity instanceof DeckDrawSimulator)
        {
            ((DeckDrawSimulator) this.m_OwnerActivity).setActiveCardView(m_cardImageView);
            ((DeckDrawSimulator) this.m_OwnerActivity).openContextMenu(m_cardImageView);
        }
        else
        {
            String gathererLink = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid="
                    + String.valueOf(m_Card.getMultiverseID());

            Intent gathererCard = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(gathererLink));
            this.m_OwnerActivity.startActivity(gathererCard);
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // A tap does nothing for cards that are not dual cards. For a dual card, the image is read
        // after toggling, so the view shows the face chosen by the new flip state.
        if (m_Card instanceof MTGDualCard)
        {
            MTGDualCard dual = (MTGDualCard) m_Card;
            dual.setFlipped(!dual.getFlipped());
            m_drCardImageDrawable = dual.getCardImage();
            m_cardImageView.setBackgroundDrawable(m_drCardImageDrawable);
            return;

        }
    }

    /**
     * Also replaces the drawable whose intrinsic size scaleCardImage uses.
     */
    public void setCardImage(Drawable imageDrawable)
    {
        m_drCardImageDrawable = imageDrawable;
        m_cardImageView.setBackgroundDrawable(m_drCardImageDrawable);
    }
}
