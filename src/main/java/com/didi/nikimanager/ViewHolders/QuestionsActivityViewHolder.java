/*
 * Binds a question row that has a delete button, with the click handler supplied by the caller on
 * each bind.
 */
package com.didi.nikimanager.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.nikimanager.Models.Question;
import com.didi.nikimanager.R;

public class QuestionsActivityViewHolder extends RecyclerView.ViewHolder{
    public ImageView delete;
    public TextView questionView,NJView;
    public LinearLayout questionll;
    public QuestionsActivityViewHolder(View itemView) {
        super(itemView);
        delete = itemView.findViewById(R.id.deleteButton);
        questionView = (TextView) itemView.findViewById(R.id.question);
        NJView = (TextView) itemView.findViewById(R.id.NJ);
        questionll = itemView.findViewById(R.id.questionll);

    }
    public void bindToPost(Question question,View.OnClickListener deleteClickListener){
        String NJtext = "נ.צ "+ question.getNJ();
        NJView.setText(NJtext);
        questionView.setText(question.getQuestion());
        // Setting the listener on every bind replaces the one left by the previous item, so a
        // reused row's button runs the handler passed for the item it now shows.
        delete.setOnClickListener(deleteClickListener);


    }

}
