/*
 * Fluent paging parameters: each setter stores its value through putParams and returns
 * OrderParams, so calls chain.
 */
package com.lormetro.bear.req;

public class OrderParams extends ParkParams<OrderParams> {

    public OrderParams page(int page) {
        return putParams("page", page);
    }

    public OrderParams pageSize(int pageSize) {
        // The page size is sent under the key page_items, not pageSize.
        return putParams("page_items", pageSize);
    }

}
