// Stand-in for the SimpleArcLoader library's dialog (see SimpleArcLoader): the loader and its text.
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {
    private ArcConfiguration configuration;

    public SimpleArcDialog(Context context) {
        super(context);
        configuration = new ArcConfiguration(context);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new SimpleArcLoader(getContext(), configuration), new LinearLayout.LayoutParams(120, 120));
        TextView text = new TextView(getContext());
        text.setText(configuration.text);
        layout.addView(text);
        setContentView(layout);
    }
}
