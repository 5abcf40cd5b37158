/*
 * Builds one tutorial slide from values carried in its arguments Bundle. newInstance stores the
 * title, the description and the two colour ints under fixed keys, and onCreateView reads the same
 * keys back into the two TextViews, so the keys in both methods must match. Because the values sit
 * in the arguments rather than in fields, the framework can recreate the fragment with them.
 */
package com.elrilia.qtron.android.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilia.qtron.android.R;

/**
 * One slide of the tour: a title and a description, each with its colour.
 */
public class MaterialSlide extends Fragment {

    public static MaterialSlide newInstance(int imageResId, String title, String description, int titleColor, int descriptionColor) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        args.putInt("titleColor", titleColor);
        args.putInt("descriptionColor", descriptionColor);
        // setArguments is called straight after construction, before the fragment is added
        // anywhere, which is the only time the framework accepts it.
        MaterialSlide slide = new MaterialSlide();
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_material_slide, container, false);
        Bundle args = getArguments();
        TextView title = (TextView) view.findViewById(R.id.slide_title);
        title.setText(args.getString("title"));
        title.setTextColor(args.getInt("titleColor"));
        TextView description = (TextView) view.findViewById(R.id.slide_description);
        description.setText(args.getString("description"));
        description.setTextColor(args.getInt("descriptionColor"));
        return view;
    }
}
