/*
 * Holds one FAQ entry's id, question, answer and like values as text, of which only the question
 * and answer can be read back.
 */
package com.lanrerio.bd.daffodil.faq;

/**
 * One FAQ entry as the server sends it.
 */
public class FaqItem {
    private String id;
    private String question;
    private String answer;
    private String like;

    public FaqItem(String id, String question, String answer, String like) {
        this.id = id;
        this.question = question;
        this.answer = answer;
        this.like = like;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
