/*
 * Turns an MTGDeck's boards into a two-level expandable list: each group row stands for a numeric
 * group id, and each child row is a card tracker taken from a board grouper. The constructor
 * builds the ordered id list once. Every position-based call then maps a group position to an id
 * through that list, reading id 10 from the side board and every other id from the main board.
 * Group and child rows are inflated once and reused through holders stored as view tags.
 * getChildView passes the tracker to buildChildView, which fills in mana, rules text,
 * power/toughness, copy count, name, thumbnail and collection coverage.
 */
package mtg.pwc.utils.adapters.bridge.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardImageManager;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardGroupsInfoManager;
import mtg.pwc.utils.MTGCardInformationManager;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.adapters.bridge.IDeckExpandableListAdapterBridge;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;
import mtg.pwc.utils.boards.group.IBoardGrouping;

	/**
	 * Expandable list adapter that shows most of a cards attributes in the
	 * child view.
	 */

	public class ImprovedExpandableListAdapterImpl implements IDeckExpandableListAdapterBridge{

		/**
		 * Index is the group position and value is the group id handed to the groupers; filled
		 * once by loadGroupIds, so the list order is the display order.
		 */
		private List<Integer> mGroupIds;
		private Context mContext;
		private MTGDeck mDeckToView;


		static class GroupViewHolder {
			TextView groupNameView;
		}

		static class ViewHolder {
			TextView cardName;
			TextView cardAmount;
			ImageView cardImage;

			TextView cardText;
			TextView cardMana;
			TextView cardStrength;

			TextView parentPos;
			LinearLayout collectionHolder;
			TextView collectionHeader;
			TextView collectionQuantity;

		}


		/**
		 * Shared holder fields are overwritten on every getGroupView/getChildView call and only
		 * describe the row being built in that call.
		 */
		private GroupViewHolder m_groupViewHolder;
		private ViewHolder m_viewHolder;

		public ImprovedExpandableListAdapterImpl(Context context, MTGDeck deckToShow ) {
			mDeckToView = deckToShow;
			mContext = context;
			loadGroupIds(mDeckToView);

		}

		/**
		 * Order is fixed: 1 only for commander decks, 2 to 7 always, then 9 before 8 when the
		 * main-board grouper has trackers in them, then 10. For example, a non-commander deck with
		 * main-board cards only in group 8 gives [2,3,4,5,6,7,8,10], so position 6 maps to group
		 * 8.
		 */
		private void loadGroupIds(MTGDeck deck){
			mGroupIds = new ArrayList<Integer>();
			// The grouper may be null, which is why both optional groups test it before asking for
			// a size.
			IBoardGrouping mainBoardGrouper = deck.getBoardMain().getGrouper();

			if (deck.simpleIsCommanderDeck()) {
				mGroupIds.add(1);
			}

			mGroupIds.add(2);
			mGroupIds.add(3);
			mGroupIds.add(4);
			mGroupIds.add(5);
			mGroupIds.add(6);
			mGroupIds.add(7);

			// these groups are only shown when the main board has cards in them
			if (null != mainBoardGrouper
					&&
				mainBoardGrouper.getTrackerGroupSize(9) > 0) {
				mGroupIds.add(9);
			}

			if (null != mainBoardGrouper
					&&
					mainBoardGrouper.getTrackerGroupSize(8) > 0) {
				mGroupIds.add(8);
			}

			// group 10 is taken from the side board
			mGroupIds.add(10);
		}

		@Override
		public  int getGroupCount() {
			return mGroupIds.size();
		}

		@Override
		public  int getChildrenCount(int groupPosition) {
			// Id 10 is counted on the side board's grouper; every other id is counted on the main
			// board's grouper, matching the split used in getChild and getGroupView.
			int groupId = mGroupIds.get(groupPosition).intValue();

			int groupSize;
			if (groupId == 10) {
				groupSize = mDeckToView.getBoardSide().getGrouper()
						.getTrackerGroupSize(10);
			} else {
				groupSize = mDeckToView.getBoardMain().getGrouper()
						.getTrackerGroupSize(groupId);
			}

			return groupSize;
		}

		@Override
		public  Object getGroup(int groupPosition) {
			return mGroupIds.get(groupPosition);
		}

		@Override
		public int getTotalCard(Map<MTGCard, Integer> deckStack) {
			return 0;
		}

		@Override
		public void refreshCards() {

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			int groupId = mGroupIds.get(groupPosition).intValue();

			IMTGBoardCardTracker child = null;
			if (groupId == 10) {
				child = mDeckToView.getBoardSide().getGrouper()
						.getTrackerInPosition(groupId, childPosition);
			} else {
				child = mDeckToView.getBoardMain().getGrouper().getTrackerInPosition(groupId, childPosition);
			}

			return child;
		}

		@Override
		public  long getGroupId(int groupPosition) {
			int groupId = mGroupIds.get(groupPosition).intValue();
			return groupId;
		}

		@Override
		public  long getChildId(int groupPosition, int childPosition) {
			// The id is the hash of the primary card's name, or 0 when no tracker exists at that
			// position; hasStableIds reports false.
			IMTGBoardCardTracker child = (IMTGBoardCardTracker)getChild(groupPosition, childPosition);

			return child == null
					? 0
					: child.getPrimaryCard().getCardName().hashCode();
		}

		@Override
		public  boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {

			View result = convertView;
			int groupId = mGroupIds.get(groupPosition).intValue();

			// A recycled view without a tag has no holder, so it is treated like a missing view
			// and inflated again.
			if (result == null || result.getTag() == null) {
				LayoutInflater infl = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				result = infl.inflate(R.layout.deck_card_xl_group,
						parent, false);

				m_groupViewHolder = new GroupViewHolder();

				m_groupViewHolder.groupNameView = (TextView) result.findViewById(R.id.deck_group_card_type);

				result.setTag(m_groupViewHolder);
			}

			m_groupViewHolder = (GroupViewHolder) result.getTag();

			// The header count comes from getTotalTrackerGroupSize, a different grouper call from
			// the getTrackerGroupSize used for the child count.
			int size;
			if (groupId == 10) {
				size =  mDeckToView.getBoardSide().getGrouper()
						.getTotalTrackerGroupSize(groupId);
			} else {
				size = mDeckToView.getBoardMain().getGrouper()
						.getTotalTrackerGroupSize(groupId);
			}

			// The group label is set first so the next statement can read it back and append the
			// count.
			m_groupViewHolder.groupNameView.setText(MTGCardGroupsInfoManager.getInstance()
					.getGroupResource(groupId));

			// The suffix appears only for a positive size: a size of 12 appends " (12)", while 0
			// leaves the label bare.
			m_groupViewHolder.groupNameView.setText(m_groupViewHolder.groupNameView.getText() + ""
					+ (size > 0 ? " (" + size + ")" : ""));

			return result;
		}


		@Override
		public  View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {

				View result = convertView;
	            if (result == null || result.getTag() == null) {
					LayoutInflater infl = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					result = infl.inflate(R.layout.deck_card_xl_child,
							parent, false);

					// well set up the ViewHolder
					m_viewHolder = new ViewHolder();

					m_viewHolder.cardName = (TextView) result
							.findViewById(R.id.deck_group_card_view);
					m_viewHolder.cardAmount = (TextView) result
							.findViewById(R.id.deck_group_card_amount);
					m_viewHolder.cardImage = (ImageView) result
							.findViewById(R.id.deck_group_card_image);

					m_viewHolder.parentPos = (TextView) result
							.findViewById(R.id.deck_group_card_parent_pos);
					m_viewHolder.cardMana = (TextView) result
							.findViewById(R.id.deck_group_card_mana);
					m_viewHolder.cardText = (TextView) result
							.findViewById(R.id.deck_group_card_text);
					m_viewHolder.cardStrength = (TextView) result
							.findViewById(R.id.deck_group_card_power);

					m_viewHolder.collectionHolder = (LinearLayout) result.findViewById(R.id.collection_info_holder);
			    	m_viewHolder.collectionHeader =  (TextView) result.findViewById(R.id.collection_info_header);
			    	m_viewHolder.collectionQuantity = (TextView) result.findViewById(R.id.collection_info_qty);

					// store the holder with the view.
		        	result.setTag(m_viewHolder);
		   		}

				// we've just avoided calling findViewById() on resource
				// everytime
				m_viewHolder = (ViewHolder) result.getTag();

				// Shows the 1-based group position, so group position 0 displays "1".
				m_viewHolder.parentPos.setText("" + (groupPosition + 1));

				// given (groupPosition, childPosition),
				// figure out which card tracker the user wants to see
				int groupId = mGroupIds.get(groupPosition).intValue();
				// getChild resolves the tracker from the side board for id 10 and from the main
				// board otherwise; the row is filled only when a tracker is found.
				IMTGBoardCardTracker mCardStack = (IMTGBoardCardTracker) getChild(
						groupPosition, childPosition);

				if (null != mCardStack) {
					IMTGCard tempCard = mCardStack.getPrimaryCard();
					setCardID(result, tempCard, groupId);
					buildChildView(mCardStack, groupId, m_viewHolder);
				}

				return result;
		}

		@Override
		public Map<MTGCard, Integer> getGroupCards(int groupPosition) {
			return null;
		}


		@Override
		public void removeCardFromGroup(int groupPosition, MTGCard card) {
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void updateCardAmount(int parentPosition, MTGCard childCard, int newAmount) {
		}

		/**
		 * Writes the group number, not a card identifier, into the card-id text view, looking it
		 * up with findViewById on every call instead of through the holder.
		 */
		private  void setCardID(View convertView, IMTGCard tempCard,
				int groupNum) {
			TextView cardID = (TextView) convertView
					.findViewById(R.id.deck_group_card_id);
			cardID.setText("" + groupNum);
		}

		private  void buildChildView(IMTGBoardCardTracker tracker,
				int groupCode, ViewHolder holder) {
			// populate for the child view

			IMTGCard tempCard = tracker.getPrimaryCard();

			holder.cardMana.setText("" + tempCard.getManaString());

			holder.cardText.setText(tempCard.getCardText());

			// Only creatures and vehicles get a power/toughness string; every other card clears
			// the field so a reused row shows nothing.
			if (tempCard.isCardCreature() || tempCard.isVehicle()) {
				// The values are cast to int, and an int can only satisfy >= Integer.MAX_VALUE by
				// being equal to it. That value is shown as the locale's infinity symbol, so power
				// 3 with toughness MAX_VALUE renders as "3/∞".
				int tempPower = (int) tempCard.getPower();
				int tempToughness = (int) tempCard.getToughness();
				StringBuilder powerToughnessBuilder = new StringBuilder();
				if (tempPower >= Integer.MAX_VALUE) {
					// infinity symbol
					powerToughnessBuilder.append(DecimalFormatSymbols
							.getInstance().getInfinity());
				} else {
					powerToughnessBuilder.append(tempPower);
				}
				powerToughnessBuilder.append("/");
				if (tempToughness >= Integer.MAX_VALUE) {
					// infinity symbol
					powerToughnessBuilder.append(DecimalFormatSymbols
							.getInstance().getInfinity());
				} else {
					powerToughnessBuilder.append(tempToughness);
				}

				holder.cardStrength.setText(powerToughnessBuilder.toString());
			} else {
				holder.cardStrength.setText("");
			}

			// This count is shown on the row and is also the threshold for the collection colour
			// check below.
			int cardAmt = tracker.getTotalCardAmount(tempCard);

			holder.cardAmount.setText("" + cardAmt);

			String tempName = tempCard.getCardName();

			// A name recognised as a split card is replaced by the name the information manager
			// returns for it before display.
			if (MTGCardInformationManager.getInstance().isSplitCard(tempName)) { tempName = MTGCardInformationManager
					.getInstance().getSplitCardName(tempName);

			}
			holder.cardName.setText(tempName);

			holder.cardImage.setBackgroundDrawable(createThumbNail(tempCard));

			// Sums the collection amount of every card the tracker holds, not just the primary
			// card.
			int collTotal = 0;
			for (IMTGCard colCard : tracker) {
				collTotal += colCard.getAmountInCollection();
			}

			// Green with black text when the collection covers the deck count, red otherwise. For
			// example, a deck count of 4 against collection amounts 2 and 1 gives a total of 3, so
			// the row turns red.
			if (collTotal >= cardAmt) {
				holder.collectionHolder.setBackgroundResource(R.color.ManaGreen);
				holder.collectionHeader.setTextAppearance(mContext,
						R.style.MTGSecondaryFont_Black);
				holder.collectionQuantity.setTextAppearance(
						mContext, R.style.MTGSecondaryFont_Black);
			} else {
				holder.collectionHolder.setBackgroundResource(R.color.ManaRed);
				holder.collectionHeader.setTextAppearance(mContext,
						R.style.MTGSecondaryFont);
				holder.collectionQuantity.setTextAppearance(
						mContext, R.style.MTGSecondaryFont);
			}

			holder.collectionQuantity.setText(String.valueOf(collTotal));
		}


		/**
		 * Falls back to the shared image-not-found thumbnail when the card has none; synchronized
		 * on the adapter instance.
		 */
		private synchronized Drawable createThumbNail(IMTGCard tempCard) {

			Drawable thumbnail = tempCard.getThumbnailDrawable();

			if (null == thumbnail) {
				thumbnail = CardImageManager.getInstance().getImageNotFoundThumbnailDrawble(
						mContext);
			}

			return thumbnail;
		}
	}
