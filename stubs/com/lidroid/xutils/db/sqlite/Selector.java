/*
 * Stand-in for xUtils' Selector: the query that the DbUtils replacement runs, i.e. the class whose
 * table is read, one optional condition and one optional sort column. The value of the condition
 * is always bound as a parameter; column names and the operator come from the callers.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String whereClause;
    private String[] whereArgs;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** column op ?, e.g. where("objectId", "=", id); a null value becomes IS NULL / IS NOT NULL. */
    public Selector where(String column, String op, Object value) {
        if (value == null) {
            whereClause = quote(column) + ("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
            whereArgs = null;
        } else {
            whereClause = quote(column) + " " + op + " ?";
            Object bound = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
            whereArgs = new String[] { String.valueOf(bound) };
        }
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = quote(column) + (desc ? " DESC" : " ASC");
        return this;
    }

    // Read by DbUtils.

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }

    public String getOrderBy() {
        return orderBy;
    }

    private static String quote(String column) {
        return "`" + column + "`";
    }
}
