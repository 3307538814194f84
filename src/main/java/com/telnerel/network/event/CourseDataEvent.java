/*
 * Mutable pair of one course bean and a favourite flag; the constructor sets both and the setters
 * replace either without checks, so course may be null.
 */
package com.telnerel.network.event;

import com.telnerel.network.model.CourseModel;

public class CourseDataEvent {
    private CourseModel.DataBean.CourseBean course;

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    private boolean isFav;

    public CourseModel.DataBean.CourseBean getCourse() {
        return course;
    }

    public void setCourse(CourseModel.DataBean.CourseBean course) {
        this.course = course;
    }

    public CourseDataEvent(CourseModel.DataBean.CourseBean course, boolean isFav) {
        this.course = course;
        this.isFav = isFav;
    }
}
