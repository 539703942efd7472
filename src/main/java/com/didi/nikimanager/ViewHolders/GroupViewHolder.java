/*
 * Fills one list row from a Group. The name and place are underlined through HTML, and times use a
 * day/month hour:minute pattern. The finish block, place and medal appear only when their values
 * exist. Each bind sets every visibility and text, because RecyclerView reuses holders and a row
 * must not keep the previous group's state.
 */
package com.didi.nikimanager.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.nikimanager.Models.Group;
import com.didi.nikimanager.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupViewHolder extends RecyclerView.ViewHolder{

    public TextView groupName,currentNJ,progress,wrongAnswers,startTime,finishTime,finishTimeText,groupPlace;
    public LinearLayout LL;
    public ImageView medal;
    public GroupViewHolder(View itemView) {
        super(itemView);
        groupName = (TextView) itemView.findViewById(R.id.groupName);
        currentNJ = (TextView) itemView.findViewById(R.id.currentNJ);
        progress = (TextView) itemView.findViewById(R.id.progress);
        wrongAnswers = (TextView) itemView.findViewById(R.id.wrongAnswers);
        startTime = (TextView) itemView.findViewById(R.id.startTime);
        finishTime = (TextView) itemView.findViewById(R.id.finishTime);
        finishTimeText = (TextView) itemView.findViewById(R.id.group_FinishTimetext);
        groupPlace = (TextView) itemView.findViewById(R.id.groupPlace);
        LL = (LinearLayout) itemView.findViewById(R.id.LL);
        medal = (ImageView) itemView.findViewById(R.id.medal);


    }
    public void bindToPost(Group group){
        // These assert checks run only when Java assertions are enabled, so they do not stop a
        // null name or text field. A null wrongAnswers would show as the text null.
        assert  (group.groupName != null);
        groupName.setText(Html.fromHtml("<u>" + group.groupName + "</u>"));
        assert  (group.currentNJ != null);
        currentNJ.setText(group.currentNJ);
        assert (group.progress != null);
        progress.setText(group.progress);
        assert (group.wrongAnswers != null);
        wrongAnswers.setText(String.valueOf(group.wrongAnswers));
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM HH:mm");
        // The medal starts hidden on every bind, so only places 1, 2 and 3 show one; place 4
        // leaves it hidden.
        medal.setVisibility(View.GONE);
        if (group.startTime != null) {
            String startTimeString = formatter.format(new Date(group.startTime));
            startTime.setText(startTimeString);
        }
        else {
            // Cleared so a reused row does not show the previous group's start time.
            startTime.setText("");
        }
        if (group.finishTime != null) {
            String finishTimeString = formatter.format(new Date(group.finishTime));
            finishTime.setText(finishTimeString);
            finishTime.setVisibility(View.VISIBLE);
            finishTimeText.setVisibility(View.VISIBLE);
            // A place is shown only after the group has a finish time; e.g. a set finishTime with
            // groupPlace 2 shows the underlined place and the silver medal.
            if(group.groupPlace != null){
                groupPlace.setVisibility(View.VISIBLE);
                groupPlace.setText(Html.fromHtml("<u>מקום " + group.groupPlace +"</u>"));
                if(group.groupPlace.equals(1L)) {
                    medal.setVisibility(View.VISIBLE);
                    medal.setImageResource(R.drawable.goldmedal);
                }
                else if(group.groupPlace.equals(2L)) {
                    medal.setVisibility(View.VISIBLE);
                    medal.setImageResource(R.drawable.silvermedal);
                }
                else if(group.groupPlace.equals(3L)) {
                    medal.setVisibility(View.VISIBLE);
                    medal.setImageResource(R.drawable.bronzemedal);
                }

            }
            else {
                groupPlace.setVisibility(View.GONE);
                medal.setVisibility(View.GONE);
            }

        }
        else {
            // The medal needs no change here because it was hidden at the start of the bind.
            groupPlace.setVisibility(View.GONE);
            finishTime.setVisibility(View.GONE);
            finishTimeText.setVisibility(View.GONE);
        }

    }


}
