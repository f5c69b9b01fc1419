/*
 * Builds the home screen as a list of sections. Each row holds a category label, its own nested
 * vertical RecyclerView of news, and an ad image that opens the advertiser's website. On every
 * bind the nested list gets a fresh layout manager and a fresh ItemRecyclerViewAdapter over the
 * section's item list, so no nested adapter is shared between sections. Nested scrolling is off
 * for the inner list, so only the outer list scrolls.
 */
package com.quatatix.raftaarapp.adapters.homescreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.models.SectionModel;
import com.quatatix.raftaarapp.utilities.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class SectionRecyclerViewAdapter extends RecyclerView.Adapter<SectionRecyclerViewAdapter.SectionViewHolder> {
    private Context context;
    private ArrayList<SectionModel> sectionModelArrayList;

    public SectionRecyclerViewAdapter(Context context, ArrayList<SectionModel> sectionModelArrayList) {
        this.context = context;
        this.sectionModelArrayList = sectionModelArrayList;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each section row comes from the fragment_home layout, which must contain the
        // category_label, home_recycler_view and home_ad views looked up in SectionViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home, parent, false);
        SectionViewHolder vh = new SectionViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        // Final so the ad click listener below can capture this position's section.
        final SectionModel sectionModel = sectionModelArrayList.get(position);

        holder.categoryLabel.setText(sectionModel.getSectionLabel());
        // The inner list's size depends on its items, which change with each section bound into
        // this holder.
        holder.itemRecyclerView.setHasFixedSize(false);
        // The inner list takes no part in nested scrolling and moves only as part of the outer
        // list.
        holder.itemRecyclerView.setNestedScrollingEnabled(false);

        WrapContentLinearLayoutManager layoutManager
                = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.itemRecyclerView.setLayoutManager(layoutManager);


        ItemRecyclerViewAdapter itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context, sectionModel.getItemList());
        holder.itemRecyclerView.setAdapter(itemRecyclerViewAdapter);

        // Assumes each section has an ad: a null getAd() would throw here.
        Glide.with(context).load(sectionModel.getAd().getImageUrl()).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The website string is parsed as a URI and handed to whichever app handles
                // ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sectionModel.getAd().getCompanyWebsite()));
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sectionModelArrayList.size();
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryLabel;
        private RecyclerView itemRecyclerView;
        private ImageView imageView;

        public SectionViewHolder(final View view) {
            super(view);
            this.categoryLabel = (TextView) view.findViewById(R.id.category_label);
            this.itemRecyclerView = (RecyclerView) view.findViewById(R.id.home_recycler_view);
            this.imageView = (ImageView) view.findViewById(R.id.home_ad);
        }

    }
}
