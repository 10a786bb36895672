/*
 * Immutable holder for one course: all four fields are final, set once by the constructor and only
 * read through getters, so a Course never changes once built. The tests read courseTable as a
 * plain table name such as N5_NOUNS.
 */
package com.ralleto.memorise.models;

/**
 * One row of COURSES. courseTable names the table that holds the course's words.
 */
public class Course {

    private final String courseId;
    private final String courseName;
    private final String courseDescription;
    private final String courseTable;

    public Course(String courseId, String courseName, String courseDescription, String courseTable) {
        this.courseId = courseId;
        this.courseName = courseName;
        this.courseDescription = courseDescription;
        this.courseTable = courseTable;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public String getCourseTable() {
        return courseTable;
    }
}
