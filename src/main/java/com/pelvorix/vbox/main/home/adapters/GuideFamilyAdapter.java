/*
 * Shows one card per FamilyGuide, with a logo, a title, a description and up to three images, and
 * opens the guide's URL with ACTION_VIEW when the card is tapped. The list starts empty and
 * setGuides replaces it. setGuides raises no change notice, so the caller must notify the adapter
 * afterwards.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.FamilyGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards of the family screen. A tap on a card opens its market link.
 */
public class GuideFamilyAdapter extends RecyclerView.Adapter<GuideFamilyAdapter.GuideHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<FamilyGuide> guides = new ArrayList<>();

    public GuideFamilyAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setGuides(List<FamilyGuide> guides) {
        // The caller's list is stored as given; later changes to it appear only after a notify
        // call.
        this.guides = guides;
    }

    @Override
    public GuideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GuideHolder(inflater.inflate(R.layout.item_family_guide, parent, false));
    }

    @Override
    public void onBindViewHolder(GuideHolder holder, int position) {
        final FamilyGuide guide = guides.get(position);
        holder.logo.setImageDrawable(guide.getLogo());
        holder.title.setText(guide.getTitle());
        holder.desc.setText(guide.getDesc());
        List<Drawable> images = guide.getImages();
        // Fills the three image slots from the front. With two images, slots 1 and 2 show them and
        // slot 3 is hidden; a null list hides all three; images beyond the third are not shown.
        for (int i = 0; i < holder.images.length; i++) {
            if (images != null && i < images.size()) {
                holder.images[i].setImageDrawable(images.get(i));
                // Visibility is set on both branches because a recycled card may have hidden this
                // slot earlier.
                holder.images[i].setVisibility(View.VISIBLE);
            } else {
                holder.images[i].setVisibility(View.GONE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built at tap time from the guide captured when the card was bound.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(guide.getUrl()));
                // With no market app installed the tap does nothing.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return guides.size();
    }

    static class GuideHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView title;
        TextView desc;
        ImageView[] images;

        GuideHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.family_guide_logo);
            title = itemView.findViewById(R.id.family_guide_title);
            desc = itemView.findViewById(R.id.family_guide_desc);
            // The array order fixes the mapping: image_1 shows images.get(0), image_2 shows
            // images.get(1), and image_3 shows images.get(2).
            images = new ImageView[]{
                    itemView.findViewById(R.id.family_guide_image_1),
                    itemView.findViewById(R.id.family_guide_image_2),
                    itemView.findViewById(R.id.family_guide_image_3)
            };
        }
    }
}
