/*
 * Shows one mission's image in a list row, with a spinner while Glide loads it. A tap toggles the
 * image between its normal width-filling size and a fixed 1000 by 1000 pixel stretched view. The
 * accepted, unaccepted and download buttons are only looked up here, and this class sets no
 * listeners on them.
 */
package com.didi.nikimanager.ViewHolders;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.didi.nikimanager.Models.Mission;
import com.didi.nikimanager.R;

public class MissionViewHolder extends RecyclerView.ViewHolder {
    /**
     * Belongs to the holder, not to a mission. bindToPost leaves this flag and the image's layout
     * unchanged, so a reused row keeps its zoom state.
     */
    private boolean isImageFitToScreen = false;
    public Button accepted, unaccepted , download;
    public ImageView missionIV;
    public ProgressBar missionPB;

    public MissionViewHolder(View itemView) {
        super(itemView);
        missionIV = itemView.findViewById(R.id.missionIV);
        missionPB = itemView.findViewById(R.id.missionPB);
        missionIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isImageFitToScreen) {
                    isImageFitToScreen = false;
                    missionIV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    missionIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    isImageFitToScreen = true;
                    missionIV.setLayoutParams(new LinearLayout.LayoutParams(1000, 1000));
                    missionIV.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        });

        accepted = itemView.findViewById(R.id.accepted);
        unaccepted = itemView.findViewById(R.id.unaccepted);

        download = itemView.findViewById(R.id.download);


    }
    public void bindToPost(Mission post){
        // The spinner is shown at each bind and hidden by the listener on both success and
        // failure.
        missionPB.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> requestBuilder = Glide.with(missionIV.getContext()).load(post.getUrl());
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                missionPB.setVisibility(View.GONE);
                // Returning false lets Glide go on and set the result or the error placeholder on
                // the target itself.
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                missionPB.setVisibility(View.GONE);
                return false;
            }
        }).load(post.getUrl()).into(missionIV);


    }

}
