/*
 * Wraps one subfilter in parentheses so that its grouping holds when it sits inside a larger AND
 * or OR expression.
 */
package gdg.mtg.mtgdoctor.search.decorators;

public class SearchFilterDecoratorParenthesis extends SearchFilterComponent
{
	
	SearchFilterComponent mCompToWrap;
	
	public SearchFilterDecoratorParenthesis(SearchFilterComponent compToWrapInParenthesis)
	{
		mCompToWrap = compToWrapInParenthesis;
	}

	@Override
	public void getSQLFilterString(StringBuilder outFilter)
	{
		outFilter.append("(");
		mCompToWrap.getSQLFilterString(outFilter);
		outFilter.append(")");	
	}
	

}
