/*
 * Writes the left subfilter, the operator and then the right subfilter into one shared builder. No
 * parentheses are added, so mixing AND and OR follows SQL precedence unless operands are wrapped
 * in SearchFilterDecoratorParenthesis.
 */
package gdg.mtg.mtgdoctor.search.decorators;

public class SearchFilterDecoratorBinary extends SearchFilterComponent
{
	
	protected SearchFilterComponent  mOperandLeft;
	protected SearchFilterComponent  mOperandRight;
	protected String  				 mBinaryOperator;
	
	public SearchFilterDecoratorBinary(String operator, SearchFilterComponent leftOperand, 
									   SearchFilterComponent rightOperand)
	{
		
		mOperandLeft 	= leftOperand;
		mOperandRight  	= rightOperand;
		mBinaryOperator = operator;
		
	}

	@Override
	public void getSQLFilterString(StringBuilder outFilter)
	{
		mOperandLeft.getSQLFilterString(outFilter);
		outFilter.append(" ");
		outFilter.append(mBinaryOperator);
		outFilter.append(" ");
		mOperandRight.getSQLFilterString(outFilter);
	}
	


}
