// Stand-in for JD's JDDialog.
package com.jingdong.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jingdong.common.R;

/**
 * Builds an untitled dialog from a message and a row of equal-width buttons; the first button gets
 * the id button1 and all later ones button2, which the left and right listeners target.
 */
public class JDDialog extends Dialog {
    private final TextView message;

    JDDialog(Context context, String text, String... buttons) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        message.setPadding(48, 48, 48, 48);
        layout.addView(message);
        LinearLayout bar = new LinearLayout(context);
        for (int i = 0; i < buttons.length; i++) {
            Button button = new Button(context);
            button.setId(i == 0 ? android.R.id.button1 : android.R.id.button2);
            button.setText(buttons[i]);
            bar.addView(button, new LinearLayout.LayoutParams(0, -2, 1));
        }
        layout.addView(bar);
        setContentView(layout);
    }

    public void setOnLeftButtonClickListener(View.OnClickListener listener) {
        findViewById(android.R.id.button1).setOnClickListener(listener);
    }

    public void setOnRightButtonClickListener(View.OnClickListener listener) {
        findViewById(android.R.id.button2).setOnClickListener(listener);
    }

    public void setAutoDarkMode(boolean autoDarkMode) {
        Resources res = getContext().getResources();
        boolean dark = autoDarkMode && (res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        getWindow().setBackgroundDrawableResource(dark ? R.color.un_bg_level_1_dark : R.color.un_bg_level_1);
        message.setTextColor(res.getColor(dark ? R.color.un_content_level_1_dark : R.color.un_content_level_1));
    }
}
