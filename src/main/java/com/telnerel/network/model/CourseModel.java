/*
 * Declares only nested types with no fields or methods, so its instances carry no data.
 */
package com.telnerel.network.model;

public class CourseModel {
    public static class DataBean {
        public static class CourseBean {
        }

        public static class ListsBean {
        }
    }
}
