package gdg.mtg.mtgdoctor.search.decorators;

/**
 * One part of a search's SQL WHERE text: a comparison, or operands joined by a decorator.
 */
public abstract class SearchFilterComponent
{
	protected String mColumnName;
	protected String mOperator;
	protected Object mValue;

	public abstract void getSQLFilterString(StringBuilder outFilter);
}
