/*
 * Holds one word with its reading, its meaning and two counters. The four text fields are final.
 * viewCount and learnCount start at the values given to the constructor and change only by one per
 * call to addViewCount or addLearnCount.
 */
package com.ralleto.memorise.models;

/**
 * One word of a course table. word is null for words written in kana only.
 */
public class CourseItem {

    private final String word_id;
    private final String word;
    private final String hiragana;
    private final String meaning;
    /**
     * These counters live only in this object. The add methods neither save nor bound them, so an
     * int pushed past its maximum would wrap to a negative value.
     */
    private int viewCount;
    private int learnCount;

    public CourseItem(String word_id, String word, String hiragana, String meaning, int viewCount, int learnCount) {
        this.word_id = word_id;
        this.word = word;
        this.hiragana = hiragana;
        this.meaning = meaning;
        this.viewCount = viewCount;
        this.learnCount = learnCount;
    }

    public String getWord_id() {
        return word_id;
    }

    public String getWord() {
        return word;
    }

    public String getHiragana() {
        return hiragana;
    }

    public String getMeaning() {
        return meaning;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getLearnCount() {
        return learnCount;
    }

    public void addViewCount() {
        viewCount++;
    }

    public void addLearnCount() {
        learnCount++;
    }
}
