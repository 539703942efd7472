package com.didi.nikimanager.Models;

/**
 * A question as stored under questions and under each group's questions list. answer is set by
 * the players' app: null until answered, then right or wrong.
 */
public class Question {
    public String ansA;
    public String ansB;
    public String ansC;
    public String ansD;
    public String NJ;
    public String riddle;
    public String correct;
    public String question;
    public String barcode;
    public int type;
    public Boolean answer;

    public Question() {}

    public String getAnsA() {
        return ansA;
    }

    public String getAnsB() {
        return ansB;
    }

    public String getAnsC() {
        return ansC;
    }

    public String getAnsD() {
        return ansD;
    }

    public String getNJ() {
        return NJ;
    }

    public String getRiddle() {
        return riddle;
    }

    public String getCorrect() {
        return correct;
    }

    public String getQuestion() {
        return question;
    }

    public int getType() {
        return type;
    }

    public Boolean getAnswer() {
        return answer;
    }
}
