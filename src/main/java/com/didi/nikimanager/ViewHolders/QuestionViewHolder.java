/*
 * Shows one question row: the NJ value after a fixed prefix, the question text, and a background
 * that reflects the answer.
 */
package com.didi.nikimanager.ViewHolders;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.nikimanager.Models.Question;
import com.didi.nikimanager.R;

public class QuestionViewHolder extends RecyclerView.ViewHolder{
    public TextView questionView,NJView,answerView;
    public LinearLayout questionll;

    public QuestionViewHolder(View itemView) {
        super(itemView);
        questionView = (TextView) itemView.findViewById(R.id.question);
        NJView = (TextView) itemView.findViewById(R.id.NJ);
        answerView = (TextView) itemView.findViewById(R.id.answer);
        questionll  = (LinearLayout) itemView.findViewById(R.id.questionll);

    }
    public void bindToPost(Question question){
        // getNJ is joined as text, so a null value shows as null after the prefix.
        String NJtext = "נ.צ "+ question.getNJ();
        NJView.setText(NJtext);
        questionView.setText(question.getQuestion());
        // The answer has three states. Null means not answered yet, with the answer line hidden
        // and a gray row; true gives a green row and false a red one, each with its own text.
        if(question.getAnswer() == null){
            answerView.setVisibility(View.GONE);
            questionll.setBackgroundColor(Color.GRAY);
        }
        else{
            // Shown again because a reused row may have hidden it for an unanswered question.
            answerView.setVisibility(View.VISIBLE);
            questionll.setBackgroundColor(Color.WHITE);
            if(question.getAnswer()){
                answerView.setText("תשובה נכונה");
                questionll.setBackgroundColor(ContextCompat.getColor(questionll.getContext(), R.color.AlphaGreen));
            }
            else {
                answerView.setText("תשובה שגויה");
                questionll.setBackgroundColor(ContextCompat.getColor(questionll.getContext(), R.color.AlphaRed));
            }

        }


    }
}
