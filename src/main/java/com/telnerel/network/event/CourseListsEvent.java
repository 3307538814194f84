/*
 * Wraps one list of list beans by reference, not a copy, so later changes by the sender stay
 * visible; null is accepted.
 */
package com.telnerel.network.event;

import com.telnerel.network.model.CourseModel;

import java.util.List;

public class CourseListsEvent {
    private List<CourseModel.DataBean.ListsBean> lists;

    public List<CourseModel.DataBean.ListsBean> getLists() {
        return lists;
    }

    public void setLists(List<CourseModel.DataBean.ListsBean> lists) {
        this.lists = lists;
    }

    public CourseListsEvent(List<CourseModel.DataBean.ListsBean> lists) {
        this.lists = lists;
    }
}
