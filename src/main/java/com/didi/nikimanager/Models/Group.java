/*
 * Holds one playing group's state as read by GroupViewHolder: names, place, progress text,
 * wrong-answer count and start and finish times in epoch milliseconds.
 */
package com.didi.nikimanager.Models;

import java.util.ArrayList;

public class Group {

    public String currentNJ;
    public Long finishTime;
    public String groupName;
    /**
     * Null until the group has a place; GroupViewHolder then hides the place and the medal.
     */
    public Long groupPlace;
    public Long groupPlayersNum;
    public String key;
    public String token;
    public String progress;
    public ArrayList<Question> questions;
    public Long startTime;
    public Long wrongAnswers;
    public Long totalTime;
    public String totalTimeShow;

    /**
     * The empty constructor and public fields let reflection-based mappers fill the object field
     * by field.
     */
    public Group() {}

    /**
     * totalTime and totalTimeShow are not set here and stay null.
     */
    public Group(String currentNJ, Long finishTime, String groupName, Long groupPlace, Long groupPlayersNum, String key, String token, String progress, ArrayList<Question> questions, Long startTime, Long wrongAnswers){
        this.currentNJ = currentNJ;
        this.finishTime = finishTime;
        this.groupName = groupName;
        this.groupPlace = groupPlace;
        this.groupPlayersNum = groupPlayersNum;
        this.key  = key;
        this.token = token;
        this.progress = progress;
        this.questions = questions;
        this.startTime = startTime;
        this.wrongAnswers = wrongAnswers;


    }

}
