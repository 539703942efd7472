/*
 * Shows a page of guide entries and opens an editor screen for the question or mission guide.
 * onStart registers four views for context menus and makes this fragment their click listener, and
 * onClick routes by view id.
 */
package com.didi.nikimanager.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.nikimanager.Activities.Question_4optionsEditor;
import com.didi.nikimanager.Activities.Question_MissionEditor;
import com.didi.nikimanager.R;

public class GuidesFragment extends Fragment implements View.OnClickListener {
    @Nullable
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_guides, container, false);
        return view;
    }

    @Override
    public void onStart() {
        registerForContextMenu(view.findViewById(R.id.addQueGuide));
        registerForContextMenu(view.findViewById(R.id.addMissionGuide));
        registerForContextMenu(view.findViewById(R.id.checkGroupStatus));
        registerForContextMenu(view.findViewById(R.id.confirmGroupTask));
        // These views are looked up in the hosting activity rather than in this fragment's view,
        // so they must be reachable from the activity's layout once the fragment is attached.
        getActivity().findViewById(R.id.addQueGuide).setOnClickListener(this);
        getActivity().findViewById(R.id.addMissionGuide).setOnClickListener(this);
        getActivity().findViewById(R.id.checkGroupStatus).setOnClickListener(this);
        getActivity().findViewById(R.id.confirmGroupTask).setOnClickListener(this);
        super.onStart();

    }
    /**
     * Both cases pass the fixed questionKey value startGuide instead of a stored question key. The
     * other two registered ids match no case, so clicking them does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addQueGuide:
                Intent quesIntent = new Intent(getActivity(), Question_4optionsEditor.class);
                quesIntent.putExtra("questionKey","startGuide");
                startActivity(quesIntent);
                break;
            case R.id.addMissionGuide:
                Intent missionIntent = new Intent(getActivity(), Question_MissionEditor.class);
                missionIntent.putExtra("questionKey","startGuide");
                startActivity(missionIntent);
                break;
        }
    }
}
