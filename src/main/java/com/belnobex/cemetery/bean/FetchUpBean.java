/*
 * Builds the version-service query out of nested setter-only beans: a list of QuerysBean, each
 * holding an OrderbyBean (column names plus a seq string) and a LimitBean (start and length).
 * Callers fill the inner beans first and then set them on the outer ones. Nothing here reads the
 * values back, and unset fields stay null, or 0 for start and length.
 */
package com.belnobex.cemetery.bean;

import java.util.List;

/**
 * The query posted to the version service: which records, in which order, how many.
 */
public class FetchUpBean {
    private List<QuerysBean> querys;

    public void setQuerys(List<QuerysBean> querys) {
        this.querys = querys;
    }

    public static class QuerysBean {
        private OrderbyBean orderby;
        private LimitBean limit;

        public void setOrderby(OrderbyBean orderby) {
            this.orderby = orderby;
        }

        public void setLimit(LimitBean limit) {
            this.limit = limit;
        }

        public static class OrderbyBean {
            private List<String> columns;
            private String seq;

            public void setColumns(List<String> columns) {
                this.columns = columns;
            }

            public void setSeq(String seq) {
                this.seq = seq;
            }
        }

        public static class LimitBean {
            private int start;
            private int length;

            public void setStart(int start) {
                this.start = start;
            }

            public void setLength(int length) {
                this.length = length;
            }
        }
    }
}
