/*
 * Joins two subfilters as left AND right, without adding parentheses.
 */
package gdg.mtg.mtgdoctor.search.decorators;

public class SearchFilterDecoratorAND extends SearchFilterDecoratorBinary
{
	
	private static final String OPERATOR = "AND";
	
	public SearchFilterDecoratorAND(SearchFilterComponent leftOperand,
									SearchFilterComponent rightOperand)
	{
		super(OPERATOR, leftOperand, rightOperand);
	}

}
