/*
 * Joins two subfilters with OR; wrap the result in parentheses before combining it with AND to
 * keep that grouping.
 */
package gdg.mtg.mtgdoctor.search.decorators;

public class SearchFilterDecoratorOR extends SearchFilterDecoratorBinary
{
	
	private static final String OPERATOR = "OR";
	
	public SearchFilterDecoratorOR(SearchFilterComponent operandLeft,
								   SearchFilterComponent operandRight)
	{
		super(OPERATOR, operandLeft, operandRight);
	}

}
