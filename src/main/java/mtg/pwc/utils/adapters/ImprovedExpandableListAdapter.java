/*
 * Feeds a deck's cards to an ExpandableListView, with one group per card type and one child per
 * card tracker. The group list is fixed by mGroupIds, and each group position is mapped to a type
 * id. Type 10 reads from the side board's grouper; every other type reads from the main board's.
 * getGroupView labels each group with its type name and card count. getChildView reuses views
 * through a tag-held ViewHolder, then fills it in setCardID and buildChildView with name, mana,
 * text, power, count, thumbnail and how many copies the collection holds.
 */
package mtg.pwc.utils.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardImageManager;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.MTGCardGroupsInfoManager;
import mtg.pwc.utils.MTGCardInformationManager;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;

public class ImprovedExpandableListAdapter extends BaseExpandableListAdapter
{
  // ===========================================================
  // Fields
  // ===========================================================

  private int                      mGroupIds[];

  /**
   * Source of all groups and children; it is read on every call, so changes to the deck show up on
   * the next redraw.
   */
  private MTGDeck                mDeckToView;
  private Context               mContext;
  /**
   * Shared scratch holders, overwritten by each getChildView/getGroupView call, so they only mean
   * something during that call.
   */
  private ViewHolder             m_viewHolder;
  private GroupViewHolder   m_groupViewHolder;


  // ===========================================================
  // Constructors
  // ===========================================================

  public ImprovedExpandableListAdapter(Context context, MTGDeck deck)
  {
    super();

    mDeckToView = deck;
    mContext = context;

    // Group type ids in display order; 10 is the sideboard group.
    mGroupIds = new int[10];
    // Type 9 comes before 8, so display order differs from numeric order.
    mGroupIds[0] = 1;
    mGroupIds[1] = 2;
    mGroupIds[2] = 3;
    mGroupIds[3] = 4;
    mGroupIds[4] = 5;
    mGroupIds[5] = 6;
    mGroupIds[6] = 7;
    mGroupIds[7] = 9;
    mGroupIds[8] = 8;
    mGroupIds[9] = 10;
  }

  @Override
  public int getGroupCount()
  {
    // Always 10, even for types with no cards; those groups simply have no children.
    return mGroupIds.length;
  }

  @Override
  public int getChildrenCount(int groupPosition)
  {
    int groupType = mGroupIds[groupPosition];
    int childCount;

    if ( groupType == 10)
      childCount = mDeckToView.getBoardSide().getGrouper().getTrackerGroupSize(10);
    else
      childCount = mDeckToView.getBoardMain().getGrouper().getTrackerGroupSize(groupType);

    return childCount;
  }

  @Override
  public Object getGroup(int groupPosition)
  {
    return mGroupIds[groupPosition];
  }

  @Override
  public Object getChild(int groupPosition, int childPosition)
  {
    int groupType = mGroupIds[groupPosition];
    IMTGBoardCardTracker tracker;

    if ( groupType == 10)
      tracker = mDeckToView.getBoardSide().getGrouper().getTrackerInPosition(groupType, childPosition);
    else
      tracker = mDeckToView.getBoardMain().getGrouper().getTrackerInPosition(groupType, childPosition);

    return tracker;
  }

  @Override
  public long getGroupId(int groupPosition)
  {
    int groupType = mGroupIds[groupPosition];
    return groupType;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition)
  {
    IMTGBoardCardTracker tracker = (IMTGBoardCardTracker)getChild(groupPosition, childPosition);
    // Children are keyed by card name hash, and 0 is used when no tracker exists. hasStableIds
    // returns false, so these ids are not relied on across data changes.
    return tracker == null ? 0 : tracker.getPrimaryCard().getCardName().hashCode();
  }

  @Override
  public boolean hasStableIds()
  {
    return false;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    View groupView = convertView;
    int groupType = mGroupIds[groupPosition];
    int idCount;

    // A recycled view with no tag was not made here, so a fresh one is inflated.
    if ( groupView == null || groupView.getTag() == null )
    {
      LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      groupView = li.inflate(R.layout.deck_card_xl_group, parent, false);

      m_groupViewHolder = new GroupViewHolder();
      m_groupViewHolder.groupNameView   = (TextView)groupView.findViewById(R.id.deck_group_card_type);

      
      groupView.setTag(m_groupViewHolder);
    }

    m_groupViewHolder = (GroupViewHolder)groupView.getTag();
    
    // The count is the number of trackers in the group, the same figure getChildrenCount returns.
    if ( groupType == 10)
      idCount = mDeckToView.getBoardSide().getGrouper().getTrackerGroupSize(groupType);
    else
      idCount = mDeckToView.getBoardMain().getGrouper().getTrackerGroupSize(groupType);

    
    TextView groupNameView = m_groupViewHolder.groupNameView;

    m_groupViewHolder.groupNameView.setText(MTGCardGroupsInfoManager.getInstance().getGroupResource(groupType));
    // Appends the count only when positive, e.g. 4 trackers gives "<type name> (4)", while an
    // empty group shows the bare name.
    m_groupViewHolder.groupNameView.setText(m_groupViewHolder.groupNameView.getText() + "" + (( idCount > 0 ) ? " (" + idCount + ")" : ""));

    return groupView;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent)
  {
    View childView = convertView;
    final int POSITION = groupPosition;

    if ( childView == null || childView.getTag() == null )
    {
      LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      childView = li.inflate(R.layout.deck_card_xl_child, parent, false);

        // Create
      m_viewHolder = new ViewHolder();

      m_viewHolder.cardName             = (TextView)childView.findViewById(R.id.deck_group_card_view);
      m_viewHolder.cardAmount          = (TextView)childView.findViewById(R.id.deck_group_card_amount);
      m_viewHolder.cardImage             = (ImageView)childView.findViewById(R.id.deck_group_card_image);
      m_viewHolder.parentPos             = (TextView)childView.findViewById(R.id.deck_group_card_parent_pos);
      m_viewHolder.cardMana            = (TextView)childView.findViewById(R.id.deck_group_card_mana);
      m_viewHolder.cardText            = (TextView)childView.findViewById(R.id.deck_group_card_text);
      m_viewHolder.cardStrength           = (TextView)childView.findViewById(R.id.deck_group_card_power);
      m_viewHolder.collectionHolder = (LinearLayout)childView.findViewById(R.id.collection_info_holder);
      m_viewHolder.collectionHeader       = (TextView) childView.findViewById(R.id.collection_info_header);
      m_viewHolder.collectionQuantity       = (TextView) childView.findViewById(R.id.collection_info_qty);

      childView.setTag(m_viewHolder);
    }

    m_viewHolder = (ViewHolder)childView.getTag();
    
    // Shows the 1-based group position, not the child position: every child in the third group
    // shows "3".
    m_viewHolder.parentPos.setText("" + (POSITION + 1));


    int groupType = mGroupIds[groupPosition];
    IMTGBoardCardTracker tracker;

    if (groupType == 10)
      tracker = mDeckToView.getBoardSide().getGrouper().getTrackerInPosition(groupType, childPosition);
    else
      tracker = mDeckToView.getBoardMain().getGrouper().getTrackerInPosition(groupType, childPosition);

    // With no tracker at this position, null is returned instead of a filled view.
    if ( tracker == null )
    {
      childView = null;
    }
    else
    {
      setCardID(childView, tracker.getPrimaryCard(), groupType);
      buildChildView(tracker, groupType, m_viewHolder);
    }

    return childView;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return false;
  }

  /**
   * Writes the multiverse id with a board prefix, e.g. id 123 gives "S123" on the side board and
   * "D123" on the main board.
   */
  private void setCardID(View childView, IMTGCard card, int groupType)
  {
    final IMTGCard TEMP_CARD = card;
    TextView cardId = (TextView)childView.findViewById(R.id.deck_group_card_id);

    if (groupType == 10)
    {
      cardId.setText("S" + TEMP_CARD.getMultiverseID());
    }
    else
    {
      cardId.setText("D" + TEMP_CARD.getMultiverseID());
    }
  }

  private void buildChildView(IMTGBoardCardTracker tracker, int groupType, ViewHolder holder)
  {
    final IMTGCard TEMP_CARD = tracker.getPrimaryCard();

    holder.cardMana.setText("" + TEMP_CARD.getManaString());
    holder.cardText.setText(TEMP_CARD.getCardText());

    // Only creatures and vehicles show power/toughness, cast to int, so 2 and 3 show as "2/3";
    // other cards clear the field because the view may be recycled.
    if ( TEMP_CARD.isCardCreature() || TEMP_CARD.isVehicle())
      holder.cardStrength.setText((int)TEMP_CARD.getPower() + "/" + (int)TEMP_CARD.getToughness());
    else
      holder.cardStrength.setText("");

    // Copies of this card that the tracker holds; this is compared with the collection below.
    int cardAmount = tracker.getTotalCardAmount(TEMP_CARD);
    holder.cardAmount.setText("" + cardAmount);

    String cardNameText = TEMP_CARD.getCardName();
    // Split cards show the name given by getSplitCardName instead of the raw card name.
    if (MTGCardInformationManager.getInstance().isSplitCard(cardNameText))
      cardNameText = MTGCardInformationManager.getInstance().getSplitCardName(cardNameText);

    holder.cardName.setText(cardNameText);

    holder.cardImage.setBackgroundDrawable(createThumbNail(TEMP_CARD));

    int collectionQty = TEMP_CARD.getAmountInCollection();

    // Green means the collection covers the deck, e.g. owning 4 when 4 are used. Owning 3 of 4
    // turns it red. Both branches set background and style, since a recycled view may carry the
    // other state.
    if ( collectionQty >=  cardAmount )
    {
      holder.collectionHolder.setBackgroundResource(R.color.ManaGreen);
      holder.collectionHeader.setTextAppearance(mContext, R.style.MTGSecondaryFont_Black);
      holder.collectionQuantity.setTextAppearance(mContext, R.style.MTGSecondaryFont_Black);
    }
    else
    {

      holder.collectionHolder.setBackgroundResource(R.color.ManaRed);
      holder.collectionHeader.setTextAppearance(mContext, R.style.MTGSecondaryFont);
      holder.collectionQuantity.setTextAppearance(mContext, R.style.MTGSecondaryFont);
    }

    holder.collectionQuantity.setText(String.valueOf(collectionQty));
  }

  /**
   * Uses the card's own thumbnail, or the shared "image not found" thumbnail when the card has
   * none.
   */
  private synchronized Drawable createThumbNail( IMTGCard card )
  {
    Drawable d;

    d = card.getThumbnailDrawable();

    if ( d == null )
      d = CardImageManager.getInstance().getImageNotFoundThumbnailDrawble(mContext);

    return d;
  }

  /**
   * Caches child view lookups on the view's tag so recycled rows skip findViewById.
   */
  static class ViewHolder
  {
    TextView cardName;
    TextView cardAmount;
    TextView cardMana;
    TextView cardText;
    TextView cardStrength;
    ImageView cardImage;
    TextView parentPos;
    LinearLayout collectionHolder;
    TextView collectionHeader;
    TextView collectionQuantity;
  }

  static class GroupViewHolder
  {
    TextView groupNameView;
  }

}
