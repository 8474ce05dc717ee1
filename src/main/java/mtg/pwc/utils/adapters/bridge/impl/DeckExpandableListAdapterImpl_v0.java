/*
 * Shows an MTGDeck in an expandable list with eight fixed groups, indexed 0 to 7: creatures,
 * enchantments, sorceries, instants, artifacts, lands, planeswalkers and sideboard. refreshCards
 * splits the deck's card-to-count map into one map per type, then copies each map's keys into an
 * array. The arrays give children by position and the maps give copy counts. Every group-indexed
 * method repeats the same 0-7 mapping, so a change in one place has to be made in all of them.
 * Child rows show one card's name, count, mana, text, power/toughness and thumbnail. Group headers
 * show a type label with the total number of copies.
 */
package mtg.pwc.utils.adapters.bridge.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardImageManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.adapters.bridge.IDeckExpandableListAdapterBridge;

/**
 * Implements the adapter bridge by keeping two parallel views of each group: a map from card to
 * count, and an array of that map's keys.
 */
public class DeckExpandableListAdapterImpl_v0 implements IDeckExpandableListAdapterBridge {

    private final Context context;
    /**
     * Each array holds its map's keys in map order, and getChild, getChildrenCount and
     * getChildView index into it by position. It goes stale whenever the map's key set changes
     * until it is rebuilt.
     */
    private MTGCard[] m_creatureCardsArr;
    private MTGCard[] m_enchantmentCardsArr;
    private MTGCard[] m_artifactArr;
    private MTGCard[] m_instantCardsArr;
    private MTGCard[] m_landArr;
    private MTGCard[] m_sorceryCardsArr;
    private MTGCard[] m_planeWalkArr;
    private MTGCard[] m_sideboardArr;
    /**
     * Each map holds card to number of copies. The counts shown in rows and headers come from
     * here, except the sideboard header, which asks the deck.
     */
    private Map<MTGCard, Integer> m_creatureCards;
    private Map<MTGCard, Integer> m_enchantmentCards;
    private Map<MTGCard, Integer> m_artifactCards;
    private Map<MTGCard, Integer> m_instantCards;
    private Map<MTGCard, Integer> m_landCards;
    private Map<MTGCard, Integer> m_sorceryCards;
    private Map<MTGCard, Integer> m_planeWalkCards;
    private Map<MTGCard, Integer> m_sideBoardCards;
    private MTGDeck deckToDisplay;
    /**
     * One short code per group, in the same 0-7 order as the lookups. Its length, 8, is the group
     * count.
     */
    private String[] cardGroupType;
    /**
     * The holder fields keep whichever holder was used last; each getter re-reads the holder from
     * the view's tag, so the field value carries nothing between calls.
     */
    private GroupViewHolder m_groupViewHolder;
    private ViewHolder m_viewHolder;
    private TextView cardText;
    private TextView cardMana;
    private TextView cardStrength;

    public DeckExpandableListAdapterImpl_v0(final Context context,
                                            final MTGDeck objects) {

        this.context = context;
        this.cardGroupType = new String[]{"Crt", "Enc", "Sor", "Ins",
                "Art", "Lnd", "Plw", "SBd"};
        this.deckToDisplay = objects;
        // deckToDisplay is assigned first because refreshCards reads it. A null deck would fail
        // there.
        this.refreshCards();
    }

    /**
     * Counts all cards inside the list.
     */
    @Override
    public int getTotalCard(Map<MTGCard, Integer> deckStack) {
        // Sums the count values, not the number of distinct cards. For example, {A=4, B=2} gives
        // 6, and an empty map gives 0.
        int total = 0;
        for (MTGCard card : deckStack.keySet()) {
            total += deckStack.get(card);
        }
        return total;
    }

    /**
     * Places the commander card first.
     */
    private MTGCard[] placeCommanderFirst(Set<MTGCard> cards) {
        // Returns null when there is no deck or no set. An empty set, or a deck that is not a
        // commander deck, gives the keys in plain set order.
        MTGCard[] outCards = null;
        if (this.deckToDisplay != null && cards != null) {
            if (cards.size() <= 0) {
                outCards = cards.toArray(new MTGCard[0]);
            } else {
                if (!this.deckToDisplay.IsCommanderDeck()) {
                    outCards = cards.toArray(new MTGCard[0]);
                } else {
                    // Copies the set in iteration order. When the commander is met at index i, it
                    // is swapped with whatever sits at index 0. For example, with order [A, Cmd,
                    // B]: after i=1 the array is [Cmd, A], then B is added at 2, giving [Cmd, A,
                    // B]. If the commander is not among these cards, the order is unchanged.
                    outCards = new MTGCard[cards.size()];
                    MTGCard deckComander = this.deckToDisplay.GetDeckCommander();
                    Iterator<MTGCard> iter = cards.iterator();
                    for (int i = 0; iter.hasNext() && i < outCards.length; i++) {

                        MTGCard tempCard = iter.next();
                        outCards[i] = tempCard;

                        if (tempCard.equals(deckComander)) {
                            MTGCard temp = outCards[0];
                            outCards[0] = tempCard;
                            outCards[i] = temp;
                        }
                    }
                }
            }
        }
        return outCards;
    }

    /**
     * Rebuilds the per-type card maps and arrays from the deck.
     */
    @Override
    public void refreshCards() {

        // Every map and array is replaced, not cleared, so cards from an earlier deck state cannot
        // linger.
        this.m_creatureCardsArr = new MTGCard[0];
        this.m_enchantmentCardsArr = new MTGCard[0];
        this.m_artifactArr = new MTGCard[0];
        this.m_instantCardsArr = new MTGCard[0];
        this.m_landArr = new MTGCard[0];
        this.m_sorceryCardsArr = new MTGCard[0];
        this.m_planeWalkArr = new MTGCard[0];

        this.m_creatureCards = new TreeMap<MTGCard, Integer>();
        this.m_enchantmentCards = new TreeMap<MTGCard, Integer>();
        this.m_artifactCards = new TreeMap<MTGCard, Integer>();
        this.m_instantCards = new TreeMap<MTGCard, Integer>();
        this.m_landCards = new TreeMap<MTGCard, Integer>();
        this.m_sorceryCards = new TreeMap<MTGCard, Integer>();
        this.m_planeWalkCards = new TreeMap<MTGCard, Integer>();

        SortedMap<MTGCard, Integer> deck = this.deckToDisplay.getDeck();

        // Sorts into type and types.
        for (MTGCard card : deck.keySet()) {

            if (card.isCardCreature()) {
                this.m_creatureCards.put(card, deck.get(card));
            } else if (card.isCardEnchantment()) {
                this.m_enchantmentCards.put(card, deck.get(card));
            } else if (card.isCardArtifact()) {
                this.m_artifactCards.put(card, deck.get(card));
            } else if (card.isCardInstant()) {
                this.m_instantCards.put(card, deck.get(card));
            } else if (card.isCardLand()) {
                this.m_landCards.put(card, deck.get(card));
            } else if (card.isCardSorcery()) {
                this.m_sorceryCards.put(card, deck.get(card));
            } else if (card.isCardPlaneswalker()) {
                this.m_planeWalkCards.put(card, deck.get(card));
            }
        }

        // Only creatures go through placeCommanderFirst. The other groups pass a zero-length array
        // to toArray, which then allocates a new array of exactly the key set's size.
        this.m_creatureCardsArr = this.placeCommanderFirst(this.m_creatureCards.keySet());
        this.m_enchantmentCardsArr = this.m_enchantmentCards.keySet().toArray(
                this.m_enchantmentCardsArr);
        this.m_artifactArr = this.m_artifactCards.keySet().toArray(
                this.m_artifactArr);
        this.m_instantCardsArr = this.m_instantCards.keySet().toArray(
                this.m_instantCardsArr);
        this.m_landArr = this.m_landCards.keySet().toArray(this.m_landArr);
        this.m_sorceryCardsArr = this.m_sorceryCards.keySet().toArray(
                this.m_sorceryCardsArr);
        this.m_planeWalkArr = this.m_planeWalkCards.keySet().toArray(
                this.m_planeWalkArr);

        // The adapter keeps the map object the deck returns, so later changes made through
        // m_sideBoardCards act on that object.
        this.m_sideBoardCards = this.deckToDisplay.getSideBoard();
        this.m_sideboardArr = new MTGCard[0];
        this.m_sideboardArr = this.m_sideBoardCards.keySet().toArray(
                this.m_sideboardArr);
    }

    /**
     * Returns the card array of a group, used inside the getChild() method.
     */
    private MTGCard[] getGroupCardList(int groupID) {
        // Any index outside 0-7 yields null. getChild relies on that null.
        return groupID == 0 ? this.m_creatureCardsArr
                : groupID == 1 ? this.m_enchantmentCardsArr
                : groupID == 2 ? this.m_sorceryCardsArr
                : groupID == 3 ? this.m_instantCardsArr
                : groupID == 4 ? this.m_artifactArr
                : groupID == 5 ? this.m_landArr
                : groupID == 6 ? this.m_planeWalkArr
                : groupID == 7 ? this.m_sideboardArr : null;
    }

    @Override
    public Object getChild(int parernt, int child) {
        MTGCard[] cardList = getGroupCardList(parernt);
        // An unknown group returns null, but a child index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        return cardList == null ? null : cardList[child];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0, in line with hasStableIds returning false.
        return 0;
    }

    private synchronized Drawable createThumbNail(MTGCard card) {

        // Falls back to the CardImageManager singleton's not-found thumbnail when the card has no
        // drawable, so the image view always gets something to show.
        Drawable d = card.getThumbnailDrawable();
        if (d == null) {
            d = CardImageManager.getInstance().getImageNotFoundThumbnailDrawble(
                    context);
        }
        return d;
    }

    @Deprecated
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new
        // ARGB_8888 bitmap sized to its intrinsic width and height.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private void buildViews(int childPosition, MTGCard[] cardsArr, Map<MTGCard, Integer> cardMap,
                            ViewHolder holder) {
        // cardsArr and cardMap must describe the same group, because the amount shown is looked up
        // in cardMap by the card taken from cardsArr.
        MTGCard tempCard = cardsArr[childPosition];

        holder.cardMana.setText("" + tempCard.getManaString());
        holder.cardText.setText(tempCard.getCardText());

        if (tempCard.isCardCreature()) {
            // Power and toughness are cast to int, which drops any fraction, so values 2 and 3
            // show as "2/3". Non-creatures get an empty string so a reused row does not keep an
            // earlier creature's stats.
            holder.cardStrength.setText((int) tempCard.getPower()
                    + "/" + (int) tempCard.getToughness());
        } else {
            holder.cardStrength.setText("");
        }
        holder.cardAmount.setText(""
                + String.valueOf(cardMap.get(tempCard)));
        String cardNameText;
        // Dual cards show their stateful name rather than the plain card name.
        if (tempCard instanceof MTGDualCard) {
            cardNameText = ((MTGDualCard) tempCard)
                    .getCardStatefulName();
        } else {
            cardNameText = tempCard.getCardName();
        }
        holder.cardName.setText(cardNameText);
        holder.cardImage
                .setBackgroundDrawable(createThumbNail(tempCard));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        View childView = convertView;
        // A view holder is built only when a new row is inflated. It is stored as the row's tag so
        // recycled rows skip the findViewById lookups.
        if (childView == null) {
            LayoutInflater layoutInflator = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            childView = layoutInflator.inflate(R.layout.deck_card_xl_child, parent,
                    false);

            m_viewHolder = new ViewHolder();
            m_viewHolder.cardName = (TextView) childView
                    .findViewById(R.id.deck_group_card_view);
            m_viewHolder.cardAmount = (TextView) childView
                    .findViewById(R.id.deck_group_card_amount);
            m_viewHolder.cardImage = (ImageView) childView
                    .findViewById(R.id.deck_group_card_image);
            m_viewHolder.parentPos = (TextView) childView
                    .findViewById(R.id.deck_group_card_parent_pos);
            m_viewHolder.cardMana = (TextView) childView
                    .findViewById(R.id.deck_group_card_mana);
            m_viewHolder.cardText = (TextView) childView
                    .findViewById(R.id.deck_group_card_text);
            m_viewHolder.cardStrength = (TextView) childView
                    .findViewById(R.id.deck_group_card_power);

            childView.setTag(m_viewHolder);

        }

        m_viewHolder = (ViewHolder) childView.getTag();
        // Stores the group index as text on the row, next to the card id that setCardID writes.
        m_viewHolder.parentPos.setText("" + groupPosition);
        // Each branch passes the array and map of the same group, so the position, the id prefix
        // and the amount all refer to one card. A group index above 7 leaves the row's previous
        // contents in place.
        if (groupPosition == 0) {
            setCardID(childView, m_creatureCardsArr, childPosition);
            buildViews(childPosition, m_creatureCardsArr, m_creatureCards,
                    m_viewHolder);

        } else if (groupPosition == 1) {
            setCardID(childView, m_enchantmentCardsArr, childPosition);
            buildViews(childPosition, m_enchantmentCardsArr, m_enchantmentCards,
                    m_viewHolder);

        } else if (groupPosition == 2) {
            setCardID(childView, m_sorceryCardsArr, childPosition);
            buildViews(childPosition, m_sorceryCardsArr, m_sorceryCards,
                    m_viewHolder);

        } else if (groupPosition == 3) {
            setCardID(childView, m_instantCardsArr, childPosition);
            buildViews(childPosition, m_instantCardsArr, m_instantCards,
                    m_viewHolder);

        } else if (groupPosition == 4) {
            setCardID(childView, m_artifactArr, childPosition);
            buildViews(childPosition, m_artifactArr, m_artifactCards,
                    m_viewHolder);

        } else if (groupPosition == 5) {
            setCardID(childView, m_landArr, childPosition);
            buildViews(childPosition, m_landArr, m_landCards, m_viewHolder);

        } else if (groupPosition == 6) {
            setCardID(childView, m_planeWalkArr, childPosition);
            buildViews(childPosition, m_planeWalkArr, m_planeWalkCards,
                    m_viewHolder);

        } else if (groupPosition == 7) {
            setCardID(childView, m_sideboardArr, childPosition);
            buildViews(childPosition, m_sideboardArr, m_sideBoardCards,
                    m_viewHolder);
        }
        return childView;
    }

    /**
     * Sets the ID inside the view: "S" for sideboard cards, "D" for deck cards,
     * followed by the multiverse ID.
     */
    private void setCardID(View childView, MTGCard[] cardArr, int position) {

        // The id field is looked up on each call because it is not part of the ViewHolder.
        MTGCard tempCard = cardArr[position];
        final TextView cardId = (TextView) childView
                .findViewById(R.id.deck_group_card_id);
        // Arrays compare by identity here, so only the exact m_sideboardArr instance gets the "S"
        // prefix. A card with multiverse id 12345 shows as "S12345" in the sideboard and "D12345"
        // elsewhere.
        if (cardArr.equals(this.m_sideboardArr)) {
            cardId.setText("S" + tempCard.getMultiverseID());
        } else {
            cardId.setText("D" + tempCard.getMultiverseID());
        }
    }

    /**
     * Returns the group of the type.
     */
    @Override
    public Map<MTGCard, Integer> getGroupCards(int groupPosition) {

        // Returns the live map itself, so callers such as updateCardAmount change the adapter's
        // state directly. An index outside 0-7 gives null.
        return groupPosition == 0 ? m_creatureCards
                : groupPosition == 1 ? m_enchantmentCards
                : groupPosition == 2 ? m_sorceryCards
                : groupPosition == 3 ? m_instantCards
                : groupPosition == 4 ? m_artifactCards
                : groupPosition == 5 ? m_landCards
                : groupPosition == 6 ? m_planeWalkCards
                : groupPosition == 7 ? m_sideBoardCards : null;
    }

    @Override
    public void removeCardFromGroup(int groupPosition, MTGCard card) {

        // Each branch rebuilds the array from the map after removal, in map order, except that
        // creatures keep the commander first. Other groups must hold at least one card, because
        // a zero-length array makes the size negative and the allocation throws. If the card was
        // not in the map, toArray allocates a fresh array of the full size.
        if (groupPosition == 0) {
            m_creatureCards.remove(card);
            // The creature array is rebuilt through placeCommanderFirst, so its size comes from
            // the key set and no length arithmetic is involved.
            m_creatureCardsArr = placeCommanderFirst(m_creatureCards.keySet());
        } else if (groupPosition == 1) {
            m_enchantmentCards.remove(card);
            m_enchantmentCardsArr = m_enchantmentCards.keySet().toArray(
                    new MTGCard[m_enchantmentCardsArr.length - 1]);
        } else if (groupPosition == 2) {
            m_sorceryCards.remove(card);
            m_sorceryCardsArr = m_sorceryCards.keySet().toArray(
                    new MTGCard[m_sorceryCardsArr.length - 1]);
        } else if (groupPosition == 3) {
            m_instantCards.remove(card);
            m_instantCardsArr = m_instantCards.keySet().toArray(
                    new MTGCard[m_instantCardsArr.length - 1]);
        } else if (groupPosition == 4) {
            m_artifactCards.remove(card);
            m_artifactArr = m_artifactCards.keySet().toArray(
                    new MTGCard[m_artifactArr.length - 1]);
        } else if (groupPosition == 5) {
            m_landCards.remove(card);
            m_landArr = m_landCards.keySet().toArray(
                    new MTGCard[m_landArr.length - 1]);
        } else if (groupPosition == 6) {
            m_planeWalkCards.remove(card);
            m_planeWalkArr = m_planeWalkCards.keySet().toArray(
                    new MTGCard[m_planeWalkArr.length - 1]);
        } else if (groupPosition == 7) {
            // This removes the card from the map obtained from the deck in refreshCards, not from
            // a separate adapter copy.
            m_sideBoardCards.remove(card);
            m_sideboardArr = m_sideBoardCards.keySet().toArray(
                    new MTGCard[m_sideboardArr.length - 1]);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The counts come from the arrays, not the maps. A key added to a map by updateCardAmount
        // does not appear here until its array is rebuilt.
        return groupPosition == 0 ? m_creatureCardsArr.length
                : groupPosition == 1 ? m_enchantmentCardsArr.length
                : groupPosition == 2 ? m_sorceryCardsArr.length
                : groupPosition == 3 ? m_instantCardsArr.length
                : groupPosition == 4 ? m_artifactArr.length
                : groupPosition == 5 ? m_landArr.length
                : groupPosition == 6 ? m_planeWalkArr.length
                : groupPosition == 7 ? m_sideboardArr.length : 0;

    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the short code, not a display label. An index outside the array throws.
        return cardGroupType[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return cardGroupType.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal their positions, which is unique because the group list is fixed.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        View groupView = convertView;
        if (groupView == null) {
            LayoutInflater layoutInflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            groupView = layoutInflator.inflate(R.layout.deck_card_xl_group, parent,
                    false);

            m_groupViewHolder = new GroupViewHolder();
            m_groupViewHolder.groupNameView = (TextView) groupView
                    .findViewById(R.id.deck_group_card_type);
            groupView.setTag(m_groupViewHolder);
        }

        // The holder is re-read from the tag so a recycled header updates its own text view.
        m_groupViewHolder = (GroupViewHolder) groupView.getTag();

        // Each branch sets the localized label, reads it back, and appends the total copy count.
        // For example, label T with count 3 becomes "T (3)", while count 0 leaves T alone.
        if (groupPosition == 0) {
            final int count = getTotalCard(this.m_creatureCards);
            m_groupViewHolder.groupNameView
                    .setText(R.string.card_type_creatures);
            m_groupViewHolder.groupNameView.setText(m_groupViewHolder.groupNameView.getText()
                    + ""
                    + (count > 0 ? (" (" + count + ")") : ""));
        } else if (groupPosition == 1) {
            final int count = getTotalCard(this.m_enchantmentCards);
            m_groupViewHolder.groupNameView
                    .setText(R.string.card_type_enchantments);
            m_groupViewHolder.groupNameView.setText(m_groupViewHolder.groupNameView.getText()
                    + ""
                    + (count > 0 ? " (" + count + ")" : ""));
        } else if (groupPosition == 2) {
            final int count = getTotalCard(this.m_sorceryCards);
            m_groupViewHolder.groupNameView
                    .setText(R.string.card_type_sorceries);
            m_groupViewHolder.groupNameView.setText(m_groupViewHolder.groupNameView.getText()
                    + ""
                    + (count > 0 ? " (" + count + ")" : ""));
        } else if (groupPosition == 3) {
            final int count = getTotalCard(this.m_instantCards);
            m_groupViewHolder.groupNameView.setText(R.string.card_type_instants);
            m_groupViewHolder.groupNameView.setText(m_groupViewHolder.groupNameView.getText()
                    + ""
                    + (count > 0 ? " (" + count + ")" : ""));
        } else if (groupPosition == 4) {
            final int count = getTotalCard(this.m_artifactCards);
            m_groupViewHolder.groupNameView
                    .setText(R.string.card_type_artifacts);
            m_groupViewHolder.groupNameView.setText(m_groupViewHolder.groupNameView.getText()
                    + ""
                    + (count > 0 ? " (" + count + ")" : ""));
        } else if (groupPosition == 5) {
            final int count = getTotalCard(this.m_landCards);
            m_groupViewHolder.groupNameView.setText(R.string.card_type_lands);
            m_groupViewHolder.groupNameView.setText(m_groupViewHolder.groupNameView.getText()
                    + ""
                    + (count > 0 ? " (" + count + ")" : ""));
        } else if (groupPosition == 6) {
            final int count = getTotalCard(this.m_planeWalkCards);
            m_groupViewHolder.groupNameView
                    .setText(R.string.card_type_planeswalker);
            m_groupViewHolder.groupNameView.setText(m_groupViewHolder.groupNameView.getText()
                    + ""
                    + (count > 0 ? " (" + count + ")" : ""));
        } else if (groupPosition == 7) {
            // The sideboard total comes from the deck rather than from getTotalCard on the
            // adapter's map.
            final int count = this.deckToDisplay
                    .getTotalCardAmountInSideboard();
            m_groupViewHolder.groupNameView
                    .setText(R.string.card_type_sidebard);
            m_groupViewHolder.groupNameView.setText(m_groupViewHolder.groupNameView.getText()
                    + ""
                    + (count > 0 ? " (" + count + ")" : ""));
        }
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        // Must stay false while getChildId returns 0 for every child.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void updateCardAmount(int parentPos, MTGCard card, int newQty) {

        // put replaces the count of an existing card. A card not yet in the map is added to the
        // map only, so it stays out of the group's array and child count until refreshCards runs.
        // An unknown group index does nothing.
        Map<MTGCard, Integer> cardMap = this.getGroupCards(parentPos);
        if (cardMap != null) {
            cardMap.put(card, newQty);
        }
    }

    /**
     * Caches one child row's subviews so recycled rows avoid repeated lookups.
     */
    static class ViewHolder {
        TextView cardText;
        TextView cardName;
        TextView cardAmount;
        ImageView cardImage;
        TextView parentPos;
        TextView cardMana;
        TextView cardStrength;
    }

    /**
     * Caches the header's label view for recycled group rows.
     */
    static class GroupViewHolder {
        TextView groupNameView;
    }
}
