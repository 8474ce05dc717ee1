/*
 * Shows one card with its draw chance as a view block added to a parent. The block starts as a
 * progress placeholder and then shows the card image, or text fields when no image exists. The
 * constructor inflates and fills the block and registers a pre-draw listener. loadImage fetches
 * the image on a worker thread and switches the block's state on the UI thread. Before every draw,
 * scaleLayout sizes the block from the parent's height, the image's own size and a zoom ratio
 * shared by all instances; a tap flips two-faced cards and a long press opens the card's web page.
 */
package gdg.mtg.mtgdoctor.oracle;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardImageManager;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDualCard;

public class MTGOracleComponent implements ViewTreeObserver.OnPreDrawListener, View.OnClickListener,
		View.OnLongClickListener {

	private Drawable m_drCardImageDrawable;
	/**
	 * Static: one zoom level is shared by every component, so setZoom on any instance changes the
	 * size used by all of them.
	 */
	private static double m_zoomRatio = 1.0;
	private View m_mainLayout;
	private View m_missingCardInfoHolder;
	private ViewGroup m_parent;
	private MTGCard m_card;
	private Context m_context;
	private Handler uiHandler;
	private double m_chance;
	private View outView;
	private TextView m_cardChanceView;
	private ImageView m_cardImageView;
	private View infoLayout;
	TextView cardText;

	public MTGOracleComponent(MTGCard card, double chance, ViewGroup parent,
			Context context) {
		m_card = card;
		m_chance = chance;
		// Handler() binds to the calling thread's looper, so the constructor has to run on the UI
		// thread for the posts in loadImage and onClick to reach views.
		uiHandler = new Handler();
		m_parent = parent;
		m_context = context;
		LayoutInflater inflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		outView = inflater.inflate(R.layout.oracle_card_block_view, m_parent,
				false);
		// The progress placeholder stays visible until loadImage finishes.
		outView.findViewById(R.id.oracle_progress_layout).setVisibility(
				View.VISIBLE);
		m_cardChanceView = (TextView) outView
				.findViewById(R.id.oracle_card_chance);
		m_cardChanceView.setText("Chance: " + m_chance + "%");

		m_cardImageView = (ImageView) outView.findViewById(R.id.img_draw_1);
		m_cardImageView.setVisibility(View.VISIBLE);
		m_cardImageView.setOnClickListener(this);
		m_cardImageView.setOnLongClickListener(this);

		infoLayout = outView.findViewById(R.id.oracle_card_info_layout);
		// Stays hidden until loadImage has an image or the fallback to show.
		infoLayout.setVisibility(View.GONE);
		m_cardImageView.getViewTreeObserver();

		m_mainLayout = outView.findViewById(R.id.oracle_main_layout);
		ViewTreeObserver layoutObserve = m_mainLayout.getViewTreeObserver();

		// Registered on the layout's tree observer, so onPreDraw runs before every frame, not only
		// once.
		layoutObserve.addOnPreDrawListener(this);

		// Text fallback shown in place of the image when none is available; it is filled here so
		// it is ready whenever loadImage picks it.
		m_missingCardInfoHolder = outView
				.findViewById(R.id.sca_list_item_holder);

		TextView cardSet = (TextView) outView
				.findViewById(R.id.sca_list_item_card_set);
		cardSet.setVisibility(View.GONE);

		TextView cardName = (TextView) outView
				.findViewById(R.id.sca_list_item_card_name);
		cardName.setText(m_card.getCardName());
		TextView cardMana = (TextView) outView
				.findViewById(R.id.sca_list_item_card_mana);
		cardMana.setText(m_card.getManaString());
		TextView cardType = (TextView) outView
				.findViewById(R.id.sca_list_item_card_type);
		cardType.setText(m_card.getCardType());
		cardText = (TextView) outView
				.findViewById(R.id.sca_list_item_card_text);
		cardText.setText("\n" + m_card.getCardText());
		TextView cardPowTough = (TextView) outView
				.findViewById(R.id.sca_list_item_card_power);
		// Power and toughness are shown only for creatures; for other cards the field is hidden.
		if (m_card.isCardCreature()) {

			cardPowTough.setText(m_card.getPower() + "/"
					+ m_card.getToughness());
		} else {
			cardPowTough.setVisibility(View.GONE);
		}

		// The block is attached at once, so the placeholder is on screen while the image loads.
		m_parent.addView(outView);

	}

	public void loadImage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Fetched off the UI thread; the field is later read by onPreDraw and the scaling
				// code on the UI thread.
				m_drCardImageDrawable = m_card.getCardImage();
				if (m_drCardImageDrawable == null) // fall back to the "image not found" drawable
				{
					m_drCardImageDrawable = CardImageManager.getInstance()
							.getImageNotFoundDrawable(m_context);
				}

				uiHandler.post(new Runnable() {
					public void run() {
						View progressLayout = outView
								.findViewById(R.id.oracle_progress_layout);
						progressLayout.setVisibility(View.GONE);
						View infoLayout = outView
								.findViewById(R.id.oracle_card_info_layout);
						infoLayout.setVisibility(View.VISIBLE);
						m_cardImageView
								.setBackgroundDrawable(m_drCardImageDrawable);
						// The fallback is detected by comparing with another
						// getImageNotFoundDrawable call; on a match the image view is hidden and
						// the text holder is shown instead.
						if (m_drCardImageDrawable
								.equals(CardImageManager.getInstance()
										.getImageNotFoundDrawable(m_context))) {
							m_cardImageView.setVisibility(View.GONE);
							m_missingCardInfoHolder
									.setVisibility(View.VISIBLE);
						} else {
							m_cardImageView.setVisibility(View.VISIBLE);
							m_missingCardInfoHolder.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();

	}

	public View getView() {
		return outView;
	}

	@Override
	public boolean onPreDraw() {
		scaleLayout();
		// Returning true lets the frame draw; until an image has been set, scaleLayout does
		// nothing.
		return true;
	}

	private void scaleCardImage() {
		if (m_drCardImageDrawable != null && m_cardImageView != null) {
			int width = m_drCardImageDrawable.getIntrinsicWidth();
			int height = m_drCardImageDrawable.getIntrinsicHeight();
			// The cast cuts 90% of the parent height to an int before dividing, and the leading
			// 1.0 keeps the division in floating point. Example: a 500 px parent gives 450, a
			// 200x300 image gives 1.5, and zoom 0.5 gives 0.75, so the view becomes 150x225.
			double ratio = 1.0
					* (int) (m_parent.getHeight() * 0.9)
					/ height;
			ratio *= m_zoomRatio;
			m_cardImageView.setMinimumWidth((int) (width * ratio));
			m_cardImageView.setMaxWidth((int) (width * ratio));
			m_cardImageView.setMinimumHeight((int) (height * ratio));
			m_cardImageView.setMaxHeight((int) (height * ratio));
			m_cardImageView.invalidate();
		}
	}

	private void scaleLayout() {
		if (m_drCardImageDrawable != null && m_cardImageView != null) {
			int width = m_drCardImageDrawable.getIntrinsicWidth();
			int height = m_drCardImageDrawable.getIntrinsicHeight();
			double ratio = 1.0
					* (int) (m_parent.getHeight() * 0.9)
					/ height;
			ratio *= m_zoomRatio;
			m_mainLayout.setMinimumWidth((int) (width * ratio));
			m_missingCardInfoHolder.setMinimumWidth((int) (width * ratio));
			m_mainLayout.setMinimumHeight((int) (height * ratio));
			m_missingCardInfoHolder.setMinimumHeight((int) (height * ratio));
			// The text width follows the scaled card width, and long text ends in an ellipsis.
			cardText.setWidth((int) (width * ratio));
			cardText.setEllipsize(TextUtils.TruncateAt.END);
			m_mainLayout.invalidate();
			// The image view is resized after the holders so both use the same ratio.
			scaleCardImage();
		}
	}

	public void setZoom(double zoom) {
		m_zoomRatio = zoom;
		// Values at or below zero become 0.1 and values at or above one become 1; 0.5 is kept as
		// is.
		if (zoom <= 0) {
			m_zoomRatio = 0.1;
		}
		if (zoom >= 1) {
			m_zoomRatio = 1;
		}
		// Only this instance re-scales now; the others pick up the new static ratio on their next
		// pre-draw.
		scaleLayout();
	}

	@Override
	public boolean onLongClick(View v) {
		if (m_card == null) {
			// Returning false leaves the long press unconsumed.
			return false;
		} else {
			String gathererLink = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid="
					+ m_card.getMultiverseID();
			// Opens the card's web page, built from its multiverse id, in whichever app handles
			// ACTION_VIEW; returning true keeps the tap handler from also firing.
			Intent gathererCard = new Intent(Intent.ACTION_VIEW,
					Uri.parse(gathererLink));
			m_context.startActivity(gathererCard);
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on cards that are not MTGDualCard do nothing.
		if (m_card instanceof MTGDualCard) {
			final MTGDualCard dual = (MTGDualCard) m_card;
			// The face flips at once on the UI thread; the image for the new face is fetched on a
			// worker thread and posted back.
			dual.setFlipped(!dual.getFlipped());
			new Thread(new Runnable() {

				@Override
				public void run() {
					Drawable image = dual.getCardImage();
					if (image == null) // fall back to the "image not found" drawable
					{
						image = CardImageManager.getInstance()
								.getImageNotFoundDrawable(m_context);
					}
					final Drawable face = image;
					uiHandler.post(new Runnable() {
						public void run() {
							m_drCardImageDrawable = face;
							m_cardImageView
									.setBackgroundDrawable(m_drCardImageDrawable);
						}
					});
				}
			}).start();
		}

	}
}
