/*
 * Builds an SQL WHERE clause for a card search from a form of text boxes, comparison spinners and
 * multi-choice filter buttons, and hands it to the hosting search activity. onCreateView wires the
 * views to this fragment as listener, fills the spinners from CardSetInformationManager, and loads
 * the autocomplete cursors from the local database on a worker thread before attaching adapters on
 * the UI thread. The set, format, rarity and mana color buttons open ActivitySetSelect, and
 * onActivityResult stores the returned selection and AND/OR mode in fields that the filter
 * builders read later. getSearchStringFilters joins every non-empty per-field clause with AND,
 * unless a card was picked from the name dropdown, which yields an id-only clause instead.
 */
package gdg.mtg.mtgdoctor.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;
import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.acitivty.ActivitySetSelect;
import gdg.mtg.mtgdoctor.search.acitivty.ActivitySetSelect.FILTER_TYPE;
import gdg.mtg.mtgdoctor.search.decorators.SearchFilterComponent;
import gdg.mtg.mtgdoctor.search.decorators.SearchFilterConcrete;
import gdg.mtg.mtgdoctor.search.decorators.SearchFilterDecoratorAND;
import gdg.mtg.mtgdoctor.search.decorators.SearchFilterDecoratorOR;
import gdg.mtg.mtgdoctor.search.decorators.SearchFilterDecoratorParenthesis;
import gdg.mtg.mtgdoctor.search.fragments.ISearchExtraFragment;
import gdg.mtg.mtgdoctor.search.watchers.ExtraFilterTextWatcher;

import java.util.ArrayList;

import mtg.pwc.utils.adapters.CardArtistCursorAdapter;
import mtg.pwc.utils.adapters.CardNameCursorAdapter;
import mtg.pwc.utils.adapters.CardSubtypeCursorAdapter;
import mtg.pwc.utils.adapters.CardTypeCursorAdapter;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/**
 * Acts as click and spinner listener for its own views, and as the ISearchExtraFragment passed to
 * ExtraFilterTextWatcher so typing can refresh the extra-filter highlight through
 * updateExtraFilterViewState.
 */
public class SearchCriteriaFragment extends Fragment implements OnItemSelectedListener, OnClickListener, ISearchExtraFragment
{
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * decide which selection field the returned list belongs to, so they must stay distinct.
     */
    private static int REQUEST_FILTER_SETS = 111;
    private static int REQUEST_FILTER_FORMATS = 222;
    private static int REQUEST_FILTER_RARITY = 333;
    private static int REQUEST_FILTER_MANA_COLORS = 444;

    private View m_btnSearchButton;
    private View m_btnResetButton;

    /**
     * Root of the inflated layout; every findViewById in this class goes through it.
     */
    private View m_fragHolder;
    /**
     * Opened and closed only inside the worker thread started in onCreateView.
     */
    private MTGLocalDatabaseHelper m_localHelper;

    private ToggleButton m_tglManaRed, m_tglManaBlack, m_tglManaBlue, m_tglManaGreen, m_tglManaWhite;
    private AutoCompleteTextView m_cardNameEditBox;
    private AutoCompleteTextView m_cardTypeEditBox;
    private AutoCompleteTextView m_cardArtistEditBox;
    private AutoCompleteTextView m_cardTextEditBox;
    private AutoCompleteTextView m_cardCMCEditBox;
    private AutoCompleteTextView m_cardPWREditBox;
    private AutoCompleteTextView m_cardTGHEditBox;
    private AutoCompleteTextView m_cardSubtypeEditBox;

    private View m_extraFilterChoices2;
    private Spinner m_spnCardCMC, m_spnCardPower, m_spnCardToughness, m_spnCardSet, m_spnCardFormat, m_spnCardMana;
    private ArrayAdapter cardCMCAdapter;
    private ArrayAdapter cardPWRAdapter;
    private ArrayAdapter cardTGHAdapter;
    private ArrayAdapter cardSetChoiceAdapter;
    private ArrayAdapter blockSetChoiceAdapter;
    private ArrayAdapter manaChoiceAdapter;

    private Handler m_uiHandler;
    /**
     * Cursors backing the autocomplete adapters, assigned on the UI thread once loading finishes
     * and closed and nulled in onDestroyView.
     */
    private Cursor m_nameCursor, m_typeCursor, m_artistCursor;

    /**
     * Set names shown by the set spinner; the name dropdown handler also searches this array to
     * find the index of a picked card's set.
     */
    private String[] m_cardSetChoices = null;
    private String[] m_blockChoices = null;
    /**
     * Comparison operators shared by the CMC, power and toughness spinners; spinner position p
     * above zero maps to m_cmcSigns[p - 1], because position 0 holds the default no-filter entry.
     */
    private String[] m_cmcSigns = {"=","<","<=",">",">="};

    /**
     * Selections returned by ActivitySetSelect. They start as empty arrays rather than null, so
     * the filter builders can test length directly and treat length 0 as no filter for that
     * category.
     */
    private String[] m_arrSelectedSets;
    private String[] m_arrSelectedRarity;
    private String[] m_arrSelectedFormats;
    private String[] m_arrSelectedManaColors;

    private Button m_btnFilterSet;
    private Button m_btnFilterRarity;
    private Button m_btnFilterFormat;
    private Button m_btnFilterManaColor;
    private Button m_btnFilterShowExtra;


    /**
     * Modes from the selector. m_bManaOr is set when the selector reports AND; onClick sends AND
     * back when it is true, and getManaSearchFilter then ORs the chosen colors with no exclusions,
     * while false ANDs them and excludes every unselected color.
     */
    private boolean m_bSetsAnd = false, m_bFormatAnd, m_bManaOr, m_bRarityAnd;

    /**
     * Filled when a name suggestion is chosen; a non-empty m_sDropSelectedId makes
     * getSearchStringFilters return an id clause and ignore every other field.
     */
    private String m_sDropSelectedSet = "";
    private String m_sDropSelectedId = "";
    /**
     * Index of the picked card's set within m_cardSetChoices; starts at -1 and keeps its last
     * value when the set name is not found.
     */
    private int m_nCardSetSelectedIndex = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment machinery, not here.
        m_fragHolder = inflater.inflate(R.layout.fragment_phoenyx_search_criteria, container, false);

        // Created on the thread running onCreateView, so runnables posted to it from the loader
        // thread execute on the UI thread.
        m_uiHandler = new Handler();

        m_btnSearchButton = m_fragHolder.findViewById(R.id.sca_quick_search_card_button);
        m_btnSearchButton.setOnClickListener(this);

        m_btnResetButton = m_fragHolder.findViewById(R.id.sca_quick_search_reset_button);
        m_btnResetButton.setOnClickListener(this);

        m_extraFilterChoices2 = m_fragHolder.findViewById(R.id.sca_search_extra_options);
        // Made visible here, but handleExtraFilterToggle at the end of onCreateView reads the
        // false tag and hides it again.
        m_extraFilterChoices2.setVisibility(View.VISIBLE);

        // The choice loaders run first; getFilterSpinnerTextChoices resolves strings through
        // getActivity(), so the fragment must already be attached.
        loadManaChoices(m_fragHolder);
        loadBlockChoices(m_fragHolder);
        loadSetChoices(m_fragHolder);
        loadCMCChoices(m_fragHolder);
        loadPWRChoices(m_fragHolder);
        loadTGHChoices(m_fragHolder);

        // Each category starts empty, which every filter builder treats as no restriction.
        m_arrSelectedManaColors = new String[0];
        m_btnFilterManaColor = (Button) m_fragHolder.findViewById(R.id.btn_narrow_by_color);
        m_btnFilterManaColor.setOnClickListener(this);

        m_arrSelectedFormats = new String[0];
        m_btnFilterFormat = (Button) m_fragHolder.findViewById(R.id.btn_narrow_by_format);
        m_btnFilterFormat.setOnClickListener(this);

        m_arrSelectedSets = new String[0];
        m_btnFilterSet = (Button) m_fragHolder.findViewById(R.id.btn_narrow_by_set);
        m_btnFilterSet.setOnClickListener(this);

        m_arrSelectedRarity = new String[0];
        m_btnFilterRarity = (Button) m_fragHolder.findViewById(R.id.btn_narrow_by_rarity);
        m_btnFilterRarity.setOnClickListener(this);

        m_btnFilterShowExtra = (Button) m_fragHolder.findViewById(R.id.btn_sca_filter_extras_show_hide);
        m_btnFilterShowExtra.setOnClickListener(this);
        // The Boolean tag is the show/hide state of the extras panel; handleExtraFilterToggle
        // unboxes it, so it must be set before that first call or the cast would fail on null.
        m_btnFilterShowExtra.setTag(false);


        m_cardNameEditBox = (AutoCompleteTextView) m_fragHolder.findViewById(R.id.sca_quick_search_card_edit);
        m_cardNameEditBox.setHint("Enter Card Name...");
        m_cardNameEditBox.setOnClickListener(this);

        // Choosing a suggestion searches for that exact card immediately instead of waiting for
        // the search button, then clears the form.
        m_cardNameEditBox.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Cleared first so a failed lookup below does not leave values from an earlier
                // pick.
                m_sDropSelectedSet = "";
                m_sDropSelectedId = "";

                View selectedView = arg1;
                // Values are read back from the suggestion row's card_set and card_id views rather
                // than from the cursor.
                TextView setView = (TextView) selectedView.findViewById(R.id.card_set);
                String setName = setView.getText().toString();
                m_sDropSelectedSet = setName;

                TextView cardIdView = (TextView) selectedView.findViewById(R.id.card_id);
                String cardId = cardIdView.getText().toString();
                m_sDropSelectedId = cardId;

                // Linear search by exact string match; stops at the first equal set name.
                for (int i = 0; i < m_cardSetChoices.length; i++) {
                    if (setName.equals(m_cardSetChoices[i])) {
                        m_nCardSetSelectedIndex = i;
                        break;
                    }
                }

                ((ISearchActivity) getActivity()).searchCardId(m_sDropSelectedId);
                // The reset also empties m_sDropSelectedId, so later searches go back to building
                // clauses from the form fields.
                resetSearchComponents();

            }
        });

        m_cardTypeEditBox = (AutoCompleteTextView) m_fragHolder.findViewById(R.id.sca_search_by_type);
        m_cardTypeEditBox.setHint("Card Type...");

        m_cardSubtypeEditBox = (AutoCompleteTextView) m_fragHolder.findViewById(R.id.sca_search_by_subtype);
        m_cardSubtypeEditBox.setHint("Card Subtype...");

        m_cardArtistEditBox = (AutoCompleteTextView) m_fragHolder.findViewById(R.id.sca_search_by_artist);
        m_cardArtistEditBox.setHint("Card Artist...");

        m_cardTextEditBox = (AutoCompleteTextView) m_fragHolder.findViewById(R.id.sca_search_by_text);
        m_cardTextEditBox.setHint("Card Text...");

        m_cardCMCEditBox = (AutoCompleteTextView) m_fragHolder.findViewById(R.id.sca_search_by_cmc);
        m_cardCMCEditBox.setHint(R.string.hint_search_cmc);

        m_cardPWREditBox = (AutoCompleteTextView) m_fragHolder.findViewById(R.id.sca_search_by_pwr);
        m_cardPWREditBox.setHint(R.string.hint_search_pwr);

        m_cardTGHEditBox = (AutoCompleteTextView) m_fragHolder.findViewById(R.id.sca_search_by_tgh);
        m_cardTGHEditBox.setHint(R.string.hint_search_tgh);

        // Built with the application context, so the helper does not keep a reference to the
        // hosting activity.
        m_localHelper = new MTGLocalDatabaseHelper(MTGDoctorApplication.getInstance().getApplicationContext());


        // Load the autocomplete cursors off the UI thread, then attach the adapters on the UI thread
        new Thread(new Runnable(){

            @Override
            public void run() {

                // Runs on the worker thread: opens the database, queries names, types and artists
                // with an empty prefix, then closes the helper.
                m_localHelper.tryDBOpen();
                final Cursor initialCursor = m_localHelper.getCardNamesCursor("");
                final Cursor typeCursor = m_localHelper.getCardTypesCursor("");
                final Cursor artistCursor = m_localHelper.getCardArtistCursor("");
                m_localHelper.close();

                // Adapters are attached to views, which must happen on the UI thread, so the
                // results are handed over through the handler.
                m_uiHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Stored only once they reach the UI thread, where onDestroyView also runs
                        // and reads them.
                        m_nameCursor = initialCursor;
                        m_typeCursor = typeCursor;
                        m_artistCursor = artistCursor;

                        CardNameCursorAdapter adapter = new CardNameCursorAdapter(MTGDoctorApplication.getInstance().getApplicationContext(), initialCursor);
                        m_cardNameEditBox.setAdapter(adapter);

                        // Suggestions appear only after two characters are typed; the same
                        // threshold is used for all four boxes.
                        m_cardNameEditBox.setThreshold(2);

                        CardTypeCursorAdapter typeAdapter = new CardTypeCursorAdapter(MTGDoctorApplication.getInstance().getApplicationContext(), typeCursor);
                        m_cardTypeEditBox.setAdapter(typeAdapter);

                        m_cardTypeEditBox.setThreshold(2);

                        // The subtype adapter reuses the type cursor, so closing m_typeCursor in
                        // onDestroyView covers both adapters.
                        CardSubtypeCursorAdapter subtypeAdapter = new CardSubtypeCursorAdapter(MTGDoctorApplication.getInstance().getApplicationContext(), typeCursor);
                        m_cardSubtypeEditBox.setAdapter(subtypeAdapter);

                        m_cardSubtypeEditBox.setThreshold(2);

                        CardArtistCursorAdapter artistAdapter = new CardArtistCursorAdapter(MTGDoctorApplication.getInstance().getApplicationContext(), artistCursor);
                        m_cardArtistEditBox.setAdapter(artistAdapter);

                        m_cardArtistEditBox.setThreshold(2);
                    }
                });
            }

        }).start();

        // One watcher, given this fragment as its ISearchExtraFragment, is shared by six boxes;
        // the name and subtype boxes are not watched.
        ExtraFilterTextWatcher watcher = new ExtraFilterTextWatcher(this);

        m_cardCMCEditBox.addTextChangedListener(watcher);
        m_cardPWREditBox.addTextChangedListener(watcher);
        m_cardTGHEditBox.addTextChangedListener(watcher);
        m_cardArtistEditBox.addTextChangedListener(watcher);
        m_cardTextEditBox.addTextChangedListener(watcher);
        m_cardTypeEditBox.addTextChangedListener(watcher);

        // Applies the initial false tag: the button shows the show text and the extras panel is
        // GONE.
        handleExtraFilterToggle();

        return m_fragHolder;
    }

    /**
     * Keeps the button label and the panel visibility in step with the Boolean tag; GONE rather
     * than INVISIBLE so the hidden panel takes no layout space.
     */
    private void handleExtraFilterToggle() {
        
        boolean show = (boolean)m_btnFilterShowExtra.getTag();
        if (show)
        {
            m_btnFilterShowExtra.setText(R.string.search_extra_filter_hide);
            m_extraFilterChoices2.setVisibility(View.VISIBLE);
        }
        else
        {
            m_btnFilterShowExtra.setText(R.string.search_extra_filter_show);
            m_extraFilterChoices2.setVisibility(View.GONE);
        }
    }



    /**
     * Registers this fragment so onItemSelected can refresh the extras highlight when the
     * comparison sign changes.
     */
    private void loadCMCChoices(View holder)
    {
        Spinner colorSpinner = (Spinner) holder.findViewById(R.id.sca_card_cmc_list);
        colorSpinner.setOnItemSelectedListener(this);
        m_spnCardCMC = colorSpinner;
        m_spnCardCMC.setOnItemSelectedListener(this);

        // The closed spinner uses the single-choice layout and the open list uses the black
        // drop-down layout.
        cardCMCAdapter = new ArrayAdapter(holder.getContext(), R.layout.simple_list_item_single_choice, getCMCChoiceText());
        cardCMCAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        colorSpinner.setBackgroundResource(R.drawable.nice_button);
        colorSpinner.setAdapter(cardCMCAdapter);
    }

    private void loadPWRChoices(View holder)
    {
        Spinner colorSpinner = (Spinner) holder.findViewById(R.id.sca_card_pwr_list);
        colorSpinner.setOnItemSelectedListener(this);
        m_spnCardPower = colorSpinner;
        m_spnCardPower.setOnItemSelectedListener(this);

        cardPWRAdapter = new ArrayAdapter(holder.getContext(), R.layout.simple_list_item_single_choice, getPWRChoiceText());
        cardPWRAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        colorSpinner.setBackgroundResource(R.drawable.nice_button);
        colorSpinner.setAdapter(cardPWRAdapter);
    }

    private void loadTGHChoices(View holder)
    {
        Spinner colorSpinner = (Spinner) holder.findViewById(R.id.sca_card_tgh_list);
        colorSpinner.setOnItemSelectedListener(this);
        m_spnCardToughness = colorSpinner;
        m_spnCardToughness.setOnItemSelectedListener(this);

        cardTGHAdapter = new ArrayAdapter(holder.getContext(), R.layout.simple_list_item_single_choice, getTGHChoiceText());
        cardTGHAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        colorSpinner.setBackgroundResource(R.drawable.nice_button);
        colorSpinner.setAdapter(cardTGHAdapter);
    }

    /**
     * CMC, power and toughness all use m_cmcSigns, so the same position maps to the same operator
     * in each spinner.
     */
    private String[] getCMCChoiceText()
    {
        return getFilterSpinnerTextChoices(R.string.base_choice_text_search_cmc, R.string.default_choice_text_search_cmc, m_cmcSigns);
    }

    private String[] getPWRChoiceText()
    {
        return getFilterSpinnerTextChoices(R.string.base_choice_text_search_pwr, R.string.default_choice_text_search_pwr, m_cmcSigns);
    }

    private String[] getTGHChoiceText()
    {
        return getFilterSpinnerTextChoices(R.string.base_choice_text_search_tgh, R.string.default_choice_text_search_tgh, m_cmcSigns);
    }

    /**
     * Returns signsArr.length + 1 entries: index 0 is the default text, index i is the base text
     * followed by signsArr[i - 1]. With the five signs that is six entries, position 1 ending in
     * "=" and position 5 in ">=".
     */
    private String[] getFilterSpinnerTextChoices(int baseResId, int defaultResId, String[] signsArr)
    {
        String[] choicesText = new String[signsArr.length + 1];

        String baseChoice = getActivity().getString(baseResId);

        for (int i = 0; i < signsArr.length; i++)
            choicesText[i + 1] = baseChoice + signsArr[i];

        choicesText[0] = getActivity().getApplicationContext().getString(defaultResId);

        return choicesText;
    }

    /**
     * The array is kept in m_cardSetChoices so the name dropdown handler can look up set indexes
     * against the same list.
     */
    private void loadSetChoices(View holder)
    {
        Spinner colorSpinner = (Spinner) holder.findViewById(R.id.sca_card_set_list);
        colorSpinner.setOnItemSelectedListener(this);
        m_spnCardSet = colorSpinner;

        m_cardSetChoices = CardSetInformationManager.getInstance().getCardSets();
        cardSetChoiceAdapter = new ArrayAdapter(holder.getContext(), R.layout.simple_list_item_single_choice, m_cardSetChoices);
        cardSetChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        colorSpinner.setBackgroundResource(R.drawable.nice_button);
        colorSpinner.setAdapter(cardSetChoiceAdapter);
    }

    /**
     * Fills the format spinner from CardSetInformationManager.getFormatChoices and keeps the array
     * in m_blockChoices.
     */
    private void loadBlockChoices(View holder)
    {
        Spinner blockSpinner = (Spinner) holder.findViewById(R.id.sca_card_block_list);
        blockSpinner.setVisibility(View.VISIBLE);
        blockSpinner.setOnItemSelectedListener(this);
        m_spnCardFormat = blockSpinner;

        m_blockChoices = CardSetInformationManager.getInstance().getFormatChoices();
        blockSetChoiceAdapter = new ArrayAdapter(holder.getContext(), R.layout.simple_list_item_single_choice, m_blockChoices);
        blockSetChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        blockSpinner.setAdapter(blockSetChoiceAdapter);
        blockSpinner.setBackgroundResource(R.drawable.nice_button);
    }

    /**
     * Called before loadBlockChoices in onCreateView, so after both run m_blockChoices holds the
     * format choices.
     */
    private void loadManaChoices(View holder)
    {
        Spinner manaSpinner = (Spinner) holder.findViewById(R.id.sca_card_block_list);
        manaSpinner.setVisibility(View.VISIBLE);
        manaSpinner.setOnItemSelectedListener(this);
        m_spnCardMana = manaSpinner;

        m_blockChoices = CardSetInformationManager.getInstance().getManaColorChoices();
        manaChoiceAdapter = new ArrayAdapter(holder.getContext(), R.layout.simple_list_item_single_choice, m_blockChoices);
        manaChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        manaSpinner.setAdapter(manaChoiceAdapter);
        manaSpinner.setBackgroundResource(R.drawable.nice_button);
    }

    /**
     * Other methods cast getActivity() to ISearchActivity, so the host is expected to implement
     * it; super.onAttach is only invoked in that case.
     */
    @Override
    public void onAttach(Activity activity)
    {
        if (activity instanceof ISearchActivity)
        {
            super.onAttach(activity);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        // Only the three comparison spinners affect the extras highlight; selections on other
        // spinners fall through the switch with no effect.
        int id = arg0.getId();

        switch (id)
        {
            case R.id.sca_card_cmc_list:
            case R.id.sca_card_pwr_list:
            case R.id.sca_card_tgh_list:
                updateExtraFilterViewState();
                break;
        }


    }

    /**
     * Closes the autocomplete cursors and nulls the fields, so a later call finds null and skips
     * the close.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (m_nameCursor != null)
            m_nameCursor.close();
        if (m_typeCursor != null)
            m_typeCursor.close();
        if (m_artistCursor != null)
            m_artistCursor.close();

        m_nameCursor = null;
        m_typeCursor = null;
        m_artistCursor = null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
    }

    @Override
    public void onClick(View arg0)
    {
        // Each filter button passes the current selection and mode so the selector can show them,
        // and the request code routes the answer in onActivityResult. For mana, true sends AND,
        // mirroring how onActivityResult sets m_bManaOr.
        if (arg0.getId() == R.id.btn_narrow_by_color)
            startActivityForResult(ActivitySetSelect.getIntent(getActivity(), ActivitySetSelect.LIST_TYPE.MANA_COLORS, m_arrSelectedManaColors, m_bManaOr ? FILTER_TYPE.AND : FILTER_TYPE.OR), REQUEST_FILTER_MANA_COLORS);

        if (arg0.getId() == R.id.btn_narrow_by_format)
            startActivityForResult(ActivitySetSelect.getIntent(getActivity(), ActivitySetSelect.LIST_TYPE.BLOCKS, m_arrSelectedFormats, m_bFormatAnd ? FILTER_TYPE.AND : FILTER_TYPE.OR), REQUEST_FILTER_FORMATS);

        if (arg0.getId() == R.id.btn_narrow_by_set)
            startActivityForResult(ActivitySetSelect.getIntent(getActivity(), ActivitySetSelect.LIST_TYPE.SETS, m_arrSelectedSets, m_bSetsAnd ? FILTER_TYPE.AND : FILTER_TYPE.OR), REQUEST_FILTER_SETS);

        if (arg0.getId() == R.id.btn_narrow_by_rarity)
            startActivityForResult(ActivitySetSelect.getIntent(getActivity(), ActivitySetSelect.LIST_TYPE.RARITY, m_arrSelectedRarity, m_bRarityAnd ? FILTER_TYPE.AND : FILTER_TYPE.OR), REQUEST_FILTER_RARITY);


        // Sends the assembled clause, which is an empty string when no field is filled.
        if (arg0.getId() == R.id.sca_quick_search_card_button)
        {
            ((ISearchActivity) getActivity()).startSearch(getSearchStringFilters());

        }
        else if (arg0.getId() == R.id.sca_quick_search_reset_button)
        {
            // Form is cleared before the activity is told, so the fragment is already empty when
            // searchCleared runs.
            resetSearchComponents();
            ((ISearchActivity) getActivity()).searchCleared();
        }

        if (arg0.getId() == R.id.btn_sca_filter_extras_show_hide)
        {
            // Flips the Boolean tag before handleExtraFilterToggle reads it.
            boolean currState = (boolean)arg0.getTag();

            arg0.setTag(!currState);

            handleExtraFilterToggle();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        getActivity();

        // Any result other than cancel is read. The selector is expected to return its list under
        // Sets_To_Show and the mode as an ordinal under Filter_AND_OR.
        if (resultCode != Activity.RESULT_CANCELED)
        {
            if (requestCode == REQUEST_FILTER_FORMATS)
            {
                m_arrSelectedFormats = data.getStringArrayExtra("Sets_To_Show");
                // The button's selected state highlights it whenever at least one entry is chosen.
                m_btnFilterFormat.setSelected(m_arrSelectedFormats.length > 0);

                // The stored int is an ordinal into FILTER_TYPE; a missing extra defaults to 0,
                // the first constant.
                FILTER_TYPE type = FILTER_TYPE.values()[data.getIntExtra("Filter_AND_OR", 0)];

                if (type == FILTER_TYPE.AND)
                    m_bFormatAnd = true;
                else
                    m_bFormatAnd = false;
            }
            else if (requestCode == REQUEST_FILTER_SETS)
            {
                m_arrSelectedSets = data.getStringArrayExtra("Sets_To_Show");
                m_btnFilterSet.setSelected(m_arrSelectedSets.length > 0);

                FILTER_TYPE type = FILTER_TYPE.values()[data.getIntExtra("Filter_AND_OR", 0)];

                if (type == FILTER_TYPE.AND)
                    m_bSetsAnd = true;
                else
                    m_bSetsAnd = false;
            }
            else if (requestCode == REQUEST_FILTER_MANA_COLORS)
            {
                m_arrSelectedManaColors = data.getStringArrayExtra("Sets_To_Show");
                m_btnFilterManaColor.setSelected(m_arrSelectedManaColors.length > 0);

                FILTER_TYPE type = FILTER_TYPE.values()[data.getIntExtra("Filter_AND_OR", 0)];

                if (type == FILTER_TYPE.AND)
                    m_bManaOr = true;
                else
                    m_bManaOr = false;
            }
            else if (requestCode == REQUEST_FILTER_RARITY)
            {
                // Only the list is stored for rarity; getRarityFilter always joins rarities with
                // OR.
                m_arrSelectedRarity = data.getStringArrayExtra("Sets_To_Show");
                m_btnFilterRarity.setSelected(m_arrSelectedRarity.length > 0);
            }
        }


    }

    /**
     * Empties all text boxes, returns spinners to position 0, clears the four selections and the
     * button highlights. The AND/OR modes and the show/hide tag are left as they are.
     */
    public void resetSearchComponents()
    {
        m_sDropSelectedId = "";
        m_sDropSelectedSet = "";

        m_cardNameEditBox.setText("");
        m_cardTypeEditBox.setText("");
        m_cardSubtypeEditBox.setText("");
        m_cardArtistEditBox.setText("");
        m_cardTextEditBox.setText("");
        m_cardCMCEditBox.setText("");
        m_cardPWREditBox.setText("");
        m_cardTGHEditBox.setText("");

        m_spnCardCMC.setSelection(0);
        m_spnCardSet.setSelection(0);
        m_spnCardFormat.setSelection(0);
        m_spnCardPower.setSelection(0);
        m_spnCardToughness.setSelection(0);
        m_spnCardMana.setSelection(0);

        m_arrSelectedFormats = new String[0];
        m_arrSelectedRarity = new String[0];
        m_arrSelectedSets = new String[0];
        m_arrSelectedManaColors = new String[0];

        m_btnFilterFormat.setSelected(false);
        m_btnFilterRarity.setSelected(false);
        m_btnFilterSet.setSelected(false);
        m_btnFilterManaColor.setSelected(false);
        m_btnFilterShowExtra.setSelected(false);
    }

    /**
     * Builds the WHERE clause. Example: the name box holds "bolt" and CMC is "=" with "1"; if
     * sanetizeString leaves "bolt" unchanged the result is "(cardName LIKE '%bolt%')  AND
     * (convertedManaCost=1) ", with a double space because each clause ends with one.
     */
    public String getSearchStringFilters()
    {
        String searchString = "";
        String filter = "";

        ArrayList<String> filters = new ArrayList<String>();

        // A card picked from the name dropdown takes priority over every other field.
        if(m_sDropSelectedId != null && m_sDropSelectedId.length() > 0)
        {
            // The id is embedded between single quotes as it was read from the suggestion row.
            searchString = "( _id = '" + m_sDropSelectedId + "' )";
        }
        else
        {

            filter = getNameFilter();
            if (filter.length() > 0)
                filters.add(filter);

            filter = getManaSearchFilter();
            if (filter.length() > 0)
                filters.add(filter);

            filter = getCMCFilter();
            if (filter.length() > 0)
                filters.add(filter);

            filter = getTypeFilter();
            if (filter.length() > 0)
                filters.add(filter);

            filter = getArtistFilter();
            if (filter.length() > 0)
                filters.add(filter);

            filter = getCardTextFilter();
            if (filter.length() > 0)
                filters.add(filter);

            filter = getSetFilter();
            // Logs the set clause under the tag FILTER, including when it is empty.
            Log.d("FILTER",filter);

            if (filter.length() > 0)
                filters.add(filter);

            filter = getBlockFilter();
            if (filter.length() > 0)
                filters.add(filter);

            filter = getRarityFilter();
            if (filter.length() > 0)
                filters.add(filter);

            filter = getPowerFilter();
            if (filter.length() > 0)
                filters.add(filter);

            filter = getToughnessFilter();
            if (filter.length() > 0)
                filters.add(filter);

            // Clauses are joined in the fixed order collected above; with none collected the
            // result is an empty string.
            if (filters.size() > 0) {
                StringBuilder filterBuilder = new StringBuilder();
                filterBuilder.append(filters.get(0));

                for (int i = 1; i < filters.size(); i++) {
                    filterBuilder.append(" AND ").append(filters.get(i));
                }

                searchString = filterBuilder.toString();
            } else
                searchString = "";
        }

        return searchString;
    }

    /**
     * Substring match on the card name; an empty box yields an empty clause, which the caller
     * skips.
     */
    private String getNameFilter()
    {
        String filterQuery = "";
        String cardName = m_cardNameEditBox.getText().toString();

        if (cardName == null || cardName.length() <= 0)
            filterQuery = "";
        else
        {
            cardName = MTGLocalDatabaseHelper.sanetizeString(cardName);
            filterQuery = "(cardName LIKE '%" + cardName + "%') ";
        }

        return filterQuery;
    }

    /**
     * Converts the selected mana colors into a clause. Example in the exclusive mode: with five
     * choices and two selected, exceptColors gets the three unselected ones, each added as a NOT
     * LIKE test.
     */
    private String getManaSearchFilter()
    {
        String filter = "";
        String[] arrToAnd = new String[]{"Green"};
        String[] exceptColors;

        if (m_bManaOr)
        {
            exceptColors = new String[0];
        }
        else
        {
            // Every mana color that was not selected gets excluded
            String[] manaChoices = CardSetInformationManager.getInstance().getManaColorChoices();
            // The size assumes each selected color appears exactly once in getManaColorChoices, so
            // that selected and excluded colors together make up the full list.
            exceptColors = new String[manaChoices.length - m_arrSelectedManaColors.length];

            int exceptIndex = 0;
            for (int i = 0; i < manaChoices.length; i++)
            {
                String found = null;

                for(int j =0; j < m_arrSelectedManaColors.length; j++)
                {
                    if (manaChoices[i].equals(m_arrSelectedManaColors[j]))
                    {
                        found = m_arrSelectedManaColors[j];
                        break;
                    }
                }

                // Colors not among the selection fill exceptColors in the order of the choice
                // list.
                if (found == null)
                {
                    exceptColors[exceptIndex] = manaChoices[i];
                    exceptIndex++;
                }
            }
        }

        // The third argument is true when m_bManaOr is false, so colors are ANDed in the exclusive
        // mode; with no colors selected the builder returns null and the clause is empty.
        SearchFilterComponent searchFilterComponent = getSearchFilterForManaColor(m_arrSelectedManaColors, exceptColors, m_bManaOr ? false:true);

        if (searchFilterComponent == null)
            filter = "";
        else
        {
            StringBuilder filterBuilder = new StringBuilder();
            searchFilterComponent.getSQLFilterString(filterBuilder);

            filter = filterBuilder.toString();
        }

        return filter;
    }

    /**
     * Returns a numeric comparison on convertedManaCost, or an empty string when the sign is the
     * default or the input is unusable.
     */
    private String getCMCFilter()
    {
        String filterStr = "";

        int selectedIndex = m_spnCardCMC.getSelectedItemPosition();

        // Position 0 is the default no-filter entry.
        if (selectedIndex == 0)
            return filterStr;
        else
        {
            String cmcInput = m_cardCMCEditBox.getText().toString().trim();

            // The value goes into the query unquoted, so only plain numbers are accepted
            if (cmcInput.length() <= 0 || !cmcInput.matches("\\d+(\\.\\d+)?"))
                return filterStr;


            // Example: spinner position 3 and input "2" give m_cmcSigns[2], "<=", so the clause is
            // "(convertedManaCost<=2) ".
            filterStr = "(convertedManaCost" + m_cmcSigns[selectedIndex - 1] + cmcInput + ") ";
        }

        return filterStr;
    }

    private String getPowerFilter()
    {
        String filterStr = "";

        int selectedIndex = m_spnCardPower.getSelectedItemPosition();

        if (selectedIndex == 0)
            return filterStr;
        else
        {
            // Unlike CMC, the power text is not trimmed or pattern-checked before being handed to
            // SearchFilterConcrete.
            String pwrInpt = m_cardPWREditBox.getText().toString();

            if (pwrInpt.length() <= 0)
                return filterStr;

            SearchFilterComponent searchFilter = new SearchFilterConcrete("cardPower", m_cmcSigns[selectedIndex-1], pwrInpt);
            // ANDed with a not-equal-to-empty condition so cards whose power column is empty are
            // left out of the comparison.
            SearchFilterComponent notEmpty = new SearchFilterConcrete("cardPower", "!=", "");

            searchFilter = new SearchFilterDecoratorAND(searchFilter, notEmpty);

            StringBuilder filterBuilder = new StringBuilder();
            searchFilter.getSQLFilterString(filterBuilder);

            filterStr = filterBuilder.toString();
        }

        return filterStr;
    }

    private String getToughnessFilter()
    {
        String filterStr = "";

        int selectedIndex = m_spnCardToughness.getSelectedItemPosition();

        if (selectedIndex == 0)
            return filterStr;
        else
        {
            String tghInput = m_cardTGHEditBox.getText().toString();

            if (tghInput.length() <= 0)
                return filterStr;

            // Same shape as the power filter on the cardToughness column: the chosen comparison
            // ANDed with a not-equal-to-empty condition.
            SearchFilterComponent searchFilter = new SearchFilterConcrete("cardToughness", m_cmcSigns[selectedIndex-1], tghInput);
            SearchFilterComponent notEmpty = new SearchFilterConcrete("cardToughness", "!=", "");

            searchFilter = new SearchFilterDecoratorAND(searchFilter, notEmpty);

            StringBuilder filterBuilder = new StringBuilder();
            searchFilter.getSQLFilterString(filterBuilder);

            filterStr = filterBuilder.toString();
        }

        return filterStr;
    }

    /**
     * Type and subtype share the printed type column. Example: type "Creature" and subtype "Elf"
     * become "Creature - %Elf", so LIKE matches any printed type containing Creature followed
     * later by " - " and Elf; subtype alone gives " - %Elf".
     */
    private String getTypeFilter()
    {
        String filterQuery = "";
        String cardType = m_cardTypeEditBox.getText().toString();
        String cardSubtype = m_cardSubtypeEditBox.getText().toString();

        if (cardSubtype.length() > 0)
            cardType = cardType + " - %" + cardSubtype;

        if (cardType.length() <= 0)
            filterQuery = "";
        else
        {
            // Sanitizing happens after the subtype is joined, so the inner % added above passes
            // through sanetizeString too.
            cardType = MTGLocalDatabaseHelper.sanetizeString(cardType);
            filterQuery = "(cardTypePrinted LIKE '%" + cardType + "%') ";
        }

        return filterQuery;
    }

    /**
     * Substring match on artistName; an empty box yields an empty clause.
     */
    private String getArtistFilter()
    {
        String filterQuery = "";
        String cardArtist = m_cardArtistEditBox.getText().toString();

        if (cardArtist.length() <= 0)
            filterQuery = "";
        else
        {
            cardArtist = MTGLocalDatabaseHelper.sanetizeString(cardArtist);
            filterQuery = "(artistName LIKE '%" + cardArtist + "%') ";
        }

        return filterQuery;
    }

    /**
     * Substring match on the printed rules text; an empty box yields an empty clause.
     */
    private String getCardTextFilter()
    {
        String filterQuery = "";
        String cardText = m_cardTextEditBox.getText().toString();

        if (cardText.length() <= 0)
            filterQuery = "";
        else
        {
            cardText = MTGLocalDatabaseHelper.sanetizeString(cardText);
            filterQuery = "(cardRulesPrinted LIKE '%" + cardText + "%') ";

        }

        return filterQuery;
    }

    /**
     * Renders the set component to SQL, or returns an empty string when no sets are selected.
     */
    private String getSetFilter()
    {
        String filter = "";
        SearchFilterComponent searchFilterComponent = getSearchFilterForSets(m_arrSelectedSets, m_bSetsAnd);

        if (searchFilterComponent == null) {
            filter = "";
        } else {
            StringBuilder filterBuilder = new StringBuilder();
            searchFilterComponent.getSQLFilterString(filterBuilder);

            filter = filterBuilder.toString();
        }

        return filter;
    }

    /**
     * Builds a left-nested chain, for colors a, b, c giving ((a OP b) OP c), where each color is
     * turned into its symbol and tested with LIKE. Each excluded color is then ANDed on as NOT
     * LIKE, and the whole is wrapped in parentheses. Returns null when no color is selected, so
     * exclusions alone never produce a clause.
     */
    private SearchFilterComponent getSearchFilterForManaColor(String[] manaColors, String[] noManaColors, boolean useAND)
    {
        SearchFilterComponent searchFilterComponent = null;

        if (manaColors.length <= 0)
        {
            searchFilterComponent = null;
        }
        else
        {
            String symbol = CardSetInformationManager.getInstance().converColorToSymbol(manaColors[0]);
            searchFilterComponent = new SearchFilterConcrete("mana", " LIKE ", "%"+ MTGLocalDatabaseHelper.sanetizeString(symbol) + "%");
            SearchFilterComponent tempFilter;

            for (int i = 1; i < manaColors.length; i++)
            {
                symbol = CardSetInformationManager.getInstance().converColorToSymbol(manaColors[i]);
                tempFilter = new SearchFilterConcrete("mana", " LIKE ", "%"+ MTGLocalDatabaseHelper.sanetizeString(symbol) + "%");
                if (useAND)
                    searchFilterComponent = new SearchFilterDecoratorAND(searchFilterComponent, tempFilter);
                else
                    searchFilterComponent = new SearchFilterDecoratorOR(searchFilterComponent, tempFilter);
            }

            if (noManaColors != null)
            {
                for (int i = 0; i < noManaColors.length; i++)
                {
                    symbol = CardSetInformationManager.getInstance().converColorToSymbol(noManaColors[i]);
                    tempFilter = new SearchFilterConcrete("mana", " NOT LIKE ", "%"+ MTGLocalDatabaseHelper.sanetizeString(symbol) + "%");
                    searchFilterComponent = new SearchFilterDecoratorAND(searchFilterComponent, tempFilter);
                }
            }

            searchFilterComponent = new SearchFilterDecoratorParenthesis(searchFilterComponent);
        }

        return searchFilterComponent;
    }

    /**
     * Equality tests on setName joined left-nested with AND or OR and wrapped in parentheses; an
     * empty array returns null, which callers turn into no clause.
     */
    private SearchFilterComponent getSearchFilterForSets(String[] setsToShow, boolean useAND)
    {
        SearchFilterComponent searchFilterComponent = null;

        if (setsToShow.length <= 0)
        {
            searchFilterComponent = null;
        }
        else
        {
            searchFilterComponent = new SearchFilterConcrete("setName", "=", MTGLocalDatabaseHelper.sanetizeString(setsToShow[0]));
            SearchFilterComponent tempFilter;

            for (int i = 1; i < setsToShow.length; i++)
            {
                tempFilter = new SearchFilterConcrete("setName", "=", MTGLocalDatabaseHelper.sanetizeString(setsToShow[i]));
                if (useAND)
                    searchFilterComponent = new SearchFilterDecoratorAND(searchFilterComponent, tempFilter);
                else
                    searchFilterComponent = new SearchFilterDecoratorOR(searchFilterComponent, tempFilter);
            }

            searchFilterComponent = new SearchFilterDecoratorParenthesis(searchFilterComponent);
        }

        return searchFilterComponent;
    }

    /**
     * Each chosen format is expanded into its own parenthesized group of sets, and the groups are
     * joined with AND or OR according to m_bFormatAnd before one more outer parenthesis.
     */
    private String getBlockFilter()
    {
        String filter = "";
        SearchFilterComponent finalFilterComponent;

        if (m_arrSelectedFormats.length <= 0)
        {
            filter = "";
        }
        else
        {
            finalFilterComponent = getFilterComponentForBlock(m_arrSelectedFormats[0]);
            SearchFilterComponent tempComponent;

            for (int i = 1; i < m_arrSelectedFormats.length;i++)
            {
                tempComponent = getFilterComponentForBlock(m_arrSelectedFormats[i]);

                if (m_bFormatAnd)
                    finalFilterComponent = new SearchFilterDecoratorAND(finalFilterComponent, tempComponent);
                else
                    finalFilterComponent = new SearchFilterDecoratorOR(finalFilterComponent, tempComponent);
            }

            finalFilterComponent = new SearchFilterDecoratorParenthesis(finalFilterComponent);

            StringBuilder filterBuilder = new StringBuilder();
            finalFilterComponent.getSQLFilterString(filterBuilder);

            filter = filterBuilder.toString();
        }

        return filter;
    }

    /**
     * Sets inside one format are always ORed, since a card belongs to one set per row. A format
     * with no sets maps to setName LIKE '%', which applies no set restriction.
     */
    private SearchFilterComponent getFilterComponentForBlock(String blockName) {
        SearchFilterComponent blockComponent;
        SearchFilterComponent clauseForBlock = null;

        String[] setsInBlock = CardSetInformationManager.getInstance().getSetsInFormat(blockName);

        if (setsInBlock.length <= 0)
            blockComponent = new SearchFilterConcrete("setName", "LIKE", "%");
        else
            blockComponent = getSearchFilterForSets(setsInBlock, false);

        if (blockComponent == null)
            clauseForBlock = null;
        else
            clauseForBlock = new SearchFilterDecoratorParenthesis(blockComponent);

        return clauseForBlock;
    }

    /**
     * Rarity names are mapped to symbols through CardSetInformationManager and compared for
     * equality, always ORed; two selected rarities give one parenthesized OR of two tests.
     */
    public String getRarityFilter()
    {
        String filter = "";
        SearchFilterComponent filterComponent;

        if (m_arrSelectedRarity.length <= 0)
        {
            filter = "";
        }
        else
        {
            String raritySymbol = CardSetInformationManager.getInstance().getRaritySymbolFromName(m_arrSelectedRarity[0]);
            filterComponent = new SearchFilterConcrete("cardRarity", "=", raritySymbol);
            SearchFilterComponent tempComp;

            for (int i = 1; i < m_arrSelectedRarity.length; i++)
            {
                raritySymbol = CardSetInformationManager.getInstance().getRaritySymbolFromName(m_arrSelectedRarity[i]);
                tempComp = new SearchFilterConcrete("cardRarity", "=", raritySymbol);
                filterComponent = new SearchFilterDecoratorOR(filterComponent, tempComp);
            }

            filterComponent = new SearchFilterDecoratorParenthesis(filterComponent);

            StringBuilder builder = new StringBuilder();
            filterComponent.getSQLFilterString(builder);
            filter = builder.toString();
        }

        return filter;
    }

    @Override
    public void updateExtraFilterViewState() {

        // && binds tighter than ||, so each comparison field counts only when its text is
        // non-empty and its spinner is past the default entry; type, artist and text count as soon
        // as they hold any text.
        boolean selected = m_cardCMCEditBox.getText().length() > 0 && m_spnCardCMC.getSelectedItemPosition() > 0 ||
                m_cardPWREditBox.getText().length() > 0 && m_spnCardPower.getSelectedItemPosition() > 0 ||
                m_cardTGHEditBox.getText().length() > 0 && m_spnCardToughness.getSelectedItemPosition() > 0 ||
                m_cardTypeEditBox.getText().length() > 0 ||
                m_cardArtistEditBox.getText().length() > 0||
                m_cardTextEditBox.getText().length() > 0;

        // Highlights the show/hide button whenever any extra filter would take effect, so active
        // filters stay visible while the panel is collapsed.
        m_btnFilterShowExtra.setSelected(selected);
    }
}
