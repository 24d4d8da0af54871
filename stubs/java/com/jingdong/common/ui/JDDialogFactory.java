// Stand-in for JD's JDDialogFactory.
package com.jingdong.common.ui;

import android.content.Context;

/**
 * Style1 gives one button, style2 two, left first.
 */
public class JDDialogFactory {
    private static final JDDialogFactory INSTANCE = new JDDialogFactory();

    public static JDDialogFactory getInstance() {
        return INSTANCE;
    }

    public JDDialog createJdDialogWithStyle1(Context context, String message, String button) {
        return new JDDialog(context, message, button);
    }

    public JDDialog createJdDialogWithStyle2(Context context, String message, String left, String right) {
        return new JDDialog(context, message, left, right);
    }
}
