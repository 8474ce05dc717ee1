/*
 * Shows an edit dialog for one wishlist card, which openTraderCardEditWindow hands over with its
 * observer through static fields before the activity starts. onCreate fills the quantity and price
 * fields from that card and loads its set names into a spinner, or closes at once if no card was
 * set. Clicks either look the card up in the local database and open the search view, report its
 * removal, restore the start price, or parse and save the edited price and quantity. After saving,
 * the observer is told when the quantity or price is zero or below. Picking a different set saves
 * the typed quantity, switches the set, starts a new price search and closes the dialog.
 */
package gdg.mtg.mtgdoctor.wishlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardSearchAddViewActivity_v2;

import java.util.ArrayList;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class WishlistCardEditAcitivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Static so openTraderCardEditWindow can pass the card to the instance Android creates; it
     * stays set after the dialog closes until the next call replaces it.
     */
    private static WishlistCardInfo m_currInfo;
    private EditText m_quantityEdit;
    private EditText m_priceEdit;
    private Button m_removeBtn;
    private Button m_resetBtn;
    private Button m_viewCardBtn;
    private Button m_updateBtn;
    private Spinner m_setSpinner;
    String[] m_Sets;
    /**
     * Spinner position of the card's set when the spinner was loaded; onItemSelected ignores this
     * position, so the initial setSelection does not count as a user change.
     */
    private int startIndex = 0;

    public static WishlistCardEditActivityObeserver m_observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no card there is nothing to show, so the activity closes before any layout is set.
        if( m_currInfo == null ){
            finish();
        } else {
            setContentView(R.layout.trader_card_edit_view);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitted to
            // the content.
            getWindow().setLayout(-1, -2);
            setTitle(m_currInfo.getCardName());

            m_quantityEdit = (EditText) findViewById(R.id.trader_card_quantity_input);
            m_quantityEdit.setText(""+m_currInfo.getQuantity());

            m_priceEdit = (EditText) findViewById(R.id.trader_card_new_price_input);
            m_priceEdit.setText("" + m_currInfo.getPrice());

            m_removeBtn = (Button) findViewById(R.id.trader_card_remove_btn);
            m_removeBtn.setOnClickListener(this);

            m_resetBtn = (Button) findViewById(R.id.trader_card_reset_price_btn);
            m_resetBtn.setOnClickListener(this);

            m_updateBtn = (Button) findViewById(R.id.trader_card_update_btn);
            m_updateBtn.setOnClickListener(this);

            m_viewCardBtn = (Button) findViewById(R.id.trader_card_info_btn);
            m_viewCardBtn.setOnClickListener(this);

            m_setSpinner = (Spinner) findViewById(R.id.trader_card_set_spinner);
            loadSetIntoSpinner();
        }
    }

    public void loadSetIntoSpinner(){
        // The spinner follows the TreeMap's key order, so set names appear sorted; only the keys
        // are used here.
        m_Sets = m_currInfo.getSetMap().keySet().toArray(new String[0]);
        ArrayAdapter<String> setSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, m_Sets);
        setSpinnerAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        m_setSpinner.setAdapter(setSpinnerAdapter);
        // Case-insensitive match; if no set matches, the spinner stays at position 0 and
        // startIndex stays 0.
        for (int i = 0; i < m_Sets.length; i++) {
            if (m_currInfo.getCurrentSet().equalsIgnoreCase(m_Sets[i])) {
                m_setSpinner.setSelection(i);
                startIndex = i;
                break;
            }
        }
        m_setSpinner.setOnItemSelectedListener(this);
    }

    /**
     * The statics must be set before startActivity, because onCreate reads them.
     */
    public static void openTraderCardEditWindow(Activity caller, WishlistCardInfo info, WishlistCardEditActivityObeserver observer) {
        Intent i = new Intent(caller, WishlistCardEditAcitivity.class);
        m_currInfo = info;
        m_observer = observer;
        caller.startActivity(i);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( event.getAction() == MotionEvent.ACTION_OUTSIDE ){
            finish();
        }

        // Also closes when the touch point falls outside the decor view's hit rectangle, not only
        // on ACTION_OUTSIDE.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        if (!dialogBounds.contains((int)event.getX(),(int)event.getY())) {
            finish();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.trader_card_info_btn ){
            // Looks up the card by its multiverse id; the first match becomes the active card and
            // opens in the search view, and the helper is closed whether or not a card was found.
            MTGLocalDatabaseHelper helper = new MTGLocalDatabaseHelper(this);
            helper.tryDBOpen();
            ArrayList<MTGCard> outCards = new ArrayList<>();
            helper.getCardsByMultiverseID(new String[]{m_currInfo.getCardID()}, outCards);

            System.out.println("Card ID: " + m_currInfo.getCardID());
            System.out.println("Cards Found: " + outCards.size());

            if( outCards.size() > 0 ){
                MTGDeckManager.getInstance().setActiveCard(outCards.get(0));
                CardSearchAddViewActivity_v2.openSearchActivity(outCards.get(0), this);
            }

            helper.close();
        } else if( v.getId() == R.id.trader_card_remove_btn ){
            // Without an observer, removal only closes the dialog.
            if( m_observer != null ){
                m_observer.traderCardInformationRemoved(m_currInfo);
            }

            finish();
        } else if( v.getId() == R.id.trader_card_reset_price_btn ){
            // Restores the price from the last search. A start price of 0 or below means the
            // search gave no usable price, so the observer is asked to reload it.
            m_priceEdit.setText(""+m_currInfo.getStartPrice());
            if( m_currInfo.getStartPrice() <= 0.0 && m_observer != null ){
                m_observer.reloadPrice(m_currInfo);
            }
        } else if( v.getId() == R.id.trader_card_update_btn ){
            String price = m_priceEdit.getText().toString();
            String quatity = m_quantityEdit.getText().toString();

            // Empty fields count as zero, so clearing the quantity field removes the card below:
            // "" becomes 0, which leads to traderCardInformationRemoved.
            if( price.length() <= 0 )
                price = "0.0";
            if( quatity.length() <= 0 )
                quatity = "0";

            double dPrice;
            int nQuantity;
            // Input that does not parse, such as "1.5" as a quantity, saves neither value and
            // leaves the dialog open.
            try {
                dPrice = Double.parseDouble(price);
                nQuantity = Integer.parseInt(quatity);
            } catch (NumberFormatException e) {
                return;
            }

            // setPrice also marks the card's search as successful, so its row shows "quantity x
            // price".
            m_currInfo.setPrice(dPrice);
            m_currInfo.setQuantity(nQuantity);

            if( m_observer != null ){
                // A quantity of zero or below wins over the price check; only a positive quantity
                // with a price of 0 or below triggers a reload.
                if( nQuantity <= 0 )
                    m_observer.traderCardInformationRemoved(m_currInfo);
                else
                    if( dPrice <= 0.0)
                        m_observer.reloadPrice(m_currInfo);
            }

            finish();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if( parent.getId() == R.id.trader_card_set_spinner){
            // Only a move to a set other than the one loaded at start acts.
            if (position >= 0 && position < m_Sets.length && startIndex != position) {
                String quantity = m_quantityEdit.getText().toString();
                if( quantity.length() <= 0 )
                    quantity = "0";
                m_currInfo.setQuantity(Integer.parseInt(quantity));

                System.out.println("Selected Set: " + m_Sets[position]);
                m_currInfo.setCurrentSet(m_Sets[position]);

                // The search runs in the background and reports through the card's own price
                // listener, not m_observer; the dialog closes without waiting.
                m_currInfo.searchPrice();

                finish();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
