/*
 * Shows a list of rules as rows whose layout depends on each item's runtime type. getView tests
 * for a glossary item first, then a subrule, then a plain rule, and fills that layout's ID and
 * text fields. The order matters because the subrule and glossary-item types in this document also
 * implement IRule, so a plain IRule test placed first would catch them. Each call inflates a new
 * row and does not use convertView.
 */
package gdg.mtg.mtgdoctor.mtgrules.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.IGlossaryItem;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.IRule;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.ISubrule;

import java.util.List;

/**
 * Allows us to format the rules in a more targeted fashion that varies by rule type.
 */
public class RulesListAdapter extends BaseAdapter {

    private Context mContext;
    private List<IRule> mRules;
    private LayoutInflater mInflater;

    public RulesListAdapter(Context context, List<IRule> rules) {
        mContext = context;
        mRules = rules;
        mInflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    @Override
    public int getCount() {
        return mRules.size();
    }

    @Override
    public Object getItem(int position) {
        return mRules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same ID, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IRule rule = (IRule)getItem(position);

        // If the item matches none of the three types, as a null entry would, the method returns
        // null.
        View ruleView = null;

        // Glossary items show their ID unpadded, so their ID column width is not evened out.
        if (rule instanceof IGlossaryItem) {
            ruleView =  getLayoutInflater().inflate(R.layout.rules_glossary_item_view, parent, false);
            TextView tvRuleId = (TextView)ruleView.findViewById(R.id.tv_rule_id);
            TextView tvRuleText = (TextView)ruleView.findViewById(R.id.tv_rule_text);
            tvRuleId.setText(rule.getID());
            tvRuleText.setText(rule.getText());
        }
        else if (rule instanceof ISubrule) {
            ISubrule subrule = (ISubrule)rule;

            ruleView = getLayoutInflater().inflate(R.layout.rules_subrules_view, parent, false);
            TextView tvRuleId = (TextView) ruleView.findViewById(R.id.tv_rule_id);
            tvRuleId.setText(paddID(subrule.getParentID()));
            TextView tvSubruleId = (TextView) ruleView.findViewById(R.id.tv_subrule_id);
            // Only the last character of the subrule ID is shown beside the padded parent ID; for
            // example "100.1a" shows "a". An empty ID makes charAt(-1) throw.
            tvSubruleId.setText("" + subrule.getID().charAt(subrule.getID().length() - 1));
            TextView tvRuleText = (TextView) ruleView.findViewById(R.id.tv_subrule_text);
            tvRuleText.setText(subrule.getText());
        }
        else if (rule instanceof IRule) {
            ruleView = getLayoutInflater().inflate(R.layout.rules_rules_view, parent, false);
            TextView tvRuleId = (TextView)ruleView.findViewById(R.id.tv_rule_id);
            TextView tvRuleText = (TextView)ruleView.findViewById(R.id.tv_rule_text);
            // Padding keeps plain rule IDs the same width as the parent IDs shown on subrule rows.
            tvRuleId.setText(paddID(rule.getID()));
            tvRuleText.setText(rule.getText());
        }

        return ruleView;
    }

    /**
     * Ensures that all rule 'numbers' take up the same amount of space for formatting reasons
     */
    private String paddID(String id) {
        // IDs of five characters or fewer get one trailing space; for example "100.1" becomes
        // "100.1 " while "100.10" is returned unchanged.
        return id.length() <= 5 ? id + " " : id;
    }
}
