package com.obnotix.core.query;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Appends AND-joined conditions on alias-prefixed properties to a base query. The WHERE keyword is
 * written before the first condition; values are bound as ?1..?n in the order they were added.
 */
public class QueryBuilder {

	private final StringBuilder query;
	private final String alias;
	private final List<Object> parameters = new ArrayList<Object>();
	private boolean hasCondition;

	/**
	 * @param baseQuery text the conditions are appended to, e.g. "SELECT count(e) FROM User e "
	 * @param alias the entity alias used in baseQuery, e.g. "e"
	 */
	public QueryBuilder(String baseQuery, String alias) {
		this.query = new StringBuilder(baseQuery == null ? "" : baseQuery);
		this.alias = alias;
	}

	/**
	 * Adds {@code alias.property = value}, or {@code alias.property IS NULL} for a null value.
	 * 
	 * @param ignoreNull when true a null value adds no condition
	 */
	public void appendEquals(String property, Object value, boolean ignoreNull) {
		if (value == null && ignoreNull) {
			return;
		}
		appendComparison(property, PropertyFilter.MatchType.EQ, value);
	}

	/**
	 * Adds {@code alias.property <op> value}. LIKE wraps the value in %...%. A null value with EQ
	 * gives IS NULL, with NE IS NOT NULL.
	 */
	public void appendComparison(String property, PropertyFilter.MatchType type, Object value) {
		String path = alias + "." + property.trim();
		if (value == null && (type == PropertyFilter.MatchType.EQ || type == PropertyFilter.MatchType.NE)) {
			appendCondition(path + (type == PropertyFilter.MatchType.EQ ? " IS NULL" : " IS NOT NULL"));
			return;
		}
		String op;
		switch (type) {
		case EQ:
			op = " = ";
			break;
		case NE:
			op = " <> ";
			break;
		case LIKE:
			op = " LIKE ";
			value = "%" + value + "%";
			break;
		case LT:
			op = " < ";
			break;
		case GT:
			op = " > ";
			break;
		case LE:
			op = " <= ";
			break;
		case GE:
			op = " >= ";
			break;
		default:
			throw new IllegalArgumentException("Unsupported match type: " + type);
		}
		parameters.add(value);
		appendCondition(path + op + "?" + parameters.size());
	}

	private void appendCondition(String condition) {
		query.append(hasCondition ? " AND " : " WHERE ").append(condition);
		hasCondition = true;
	}

	public String getQueryString() {
		return query.toString();
	}

	public Object[] getParameters() {
		return parameters.toArray();
	}

	/**
	 * Creates the query from this builder's text and binds its parameters.
	 */
	public Query Query(EntityManager em) {
		Query q = em.createQuery(getQueryString());
		Utils.setQueryParams(q, getParameters());
		return q;
	}
}
