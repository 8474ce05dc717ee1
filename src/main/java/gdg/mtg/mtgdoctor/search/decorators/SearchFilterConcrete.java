/*
 * Leaf of the filter tree: writes one comparison of column, operator and value, plus a trailing
 * space, into the shared builder; for example, column name, operator = and value it's give name =
 * 'it''s'.
 */
package gdg.mtg.mtgdoctor.search.decorators;

public class SearchFilterConcrete extends SearchFilterComponent
{

	public SearchFilterConcrete(String colName, String operator, Object value)
	{
		mColumnName   = colName;
		mOperator 	  = operator;
		mValue 		  = value;
	}
	
	@Override
	public void getSQLFilterString(StringBuilder outFilter)
	{
		outFilter.append(mColumnName);
		outFilter.append(" ");
		outFilter.append(mOperator);
		outFilter.append(" ");
		
		// If its a string add a quote around it, escaping embedded quotes
		if ( mValue instanceof String)
		{
			outFilter.append("'");
			outFilter.append(((String) mValue).replace("'", "''"));
			outFilter.append("'");
		}
		else
			outFilter.append(mValue);
		
		outFilter.append(" ");
		
	}



}
