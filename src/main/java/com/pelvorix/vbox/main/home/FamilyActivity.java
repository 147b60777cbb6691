/*
 * Shows a single promotional guide card in a vertical RecyclerView. initGuides runs before the
 * adapter is created because setGuides receives the list it fills. createGuide builds the card
 * from string resources, a logo, three screenshot drawables and a store link string. onResume only
 * asks the adapter to redraw the same list.
 */
package com.pelvorix.vbox.main.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.adapters.GuideFamilyAdapter;
import com.pelvorix.vbox.main.home.models.FamilyGuide;

import java.util.ArrayList;
import java.util.List;

public class FamilyActivity extends EsActivity {

    private RecyclerView recyclerView;
    private GuideFamilyAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Built once in onCreate and never replaced, so the adapter keeps pointing at this same list.
     */
    private List<FamilyGuide> guides;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family);

        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        TextView textView = (TextView) findViewById(R.id.title_content);
        textView.setText(R.string.setting_es_family_text);

        recyclerView = (RecyclerView) findViewById(R.id.family_guide_list);
        initGuides();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GuideFamilyAdapter(this);
        adapter.setGuides(guides);
        recyclerView.setAdapter(adapter);
    }

    private void initGuides() {
        guides = new ArrayList<>();

        // Only one entry is added, so the list always holds a single guide.
        guides.add(createGuide());

    }

    @NonNull
    private FamilyGuide createGuide() {
        String desc = getString(R.string.guide_item_desc);
        String title = getString(R.string.guide_item_title);
        // The logo and the images are loaded eagerly here; the images are added in the order 1, 2,
        // 3, and FamilyGuide receives them as that list.
        Drawable logo = getResources().getDrawable(R.drawable.muitiface_logo_216);
        List<Drawable> images = new ArrayList<>();
        images.add(getResources().getDrawable(R.drawable.multiface_1));
        images.add(getResources().getDrawable(R.drawable.multiface_2));
        images.add(getResources().getDrawable(R.drawable.multiface_3));

        final String url = "market://details?id=facebook.parallelspace.cloneapp.multipleaccounts&referrer=utm_source%3Dwhatschat.parallelspace.cloneapp.multipleaccounts";
        // The argument order is description, logo, title, images, link, which is not the order in
        // which title and description were read above.
        return new FamilyGuide(desc, logo, title, images, url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the same list on return; no data is reloaded here.
        adapter.notifyDataSetChanged();
    }
}
