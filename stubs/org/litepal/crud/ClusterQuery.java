/*
 * Stands in for LitePal 1.x's org.litepal.crud.ClusterQuery (no registry serves it): a query with
 * an ORDER BY clause, built by DataSupport.order.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    String mOrderBy;

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, mOrderBy, null);
    }
}
