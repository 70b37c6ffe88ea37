/*
 * Data holder that Gson fills from JSON: each field takes the snake_case key named in its
 * annotation, giving one question text, its correct answer and four incorrect answers.
 */
package com.norsavio.biblemaster;

import com.google.gson.annotations.SerializedName;

/* This class contains every needed field to represent a question. */
public class Question {
    @SerializedName("question")
    public String question;
    @SerializedName("correct_answer")
    public String correctAnswer;
    @SerializedName("first_incorrect_answer")
    public String firstIncorrectAnswer;
    @SerializedName("second_incorrect_answer")
    public String secondIncorrectAnswer;
    @SerializedName("third_incorrect_answer")
    public String thirdIncorrectAnswer;
    @SerializedName("fourth_incorrect_answer")
    public String fourthIncorrectAnswer;
}
