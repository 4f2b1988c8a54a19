/*
 * Renders the help string as HTML into the help screen's text view and makes its links respond to
 * taps; setup needs a root view that holds R.id.helpText.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

/** Sets up the help screen. */
public class HelpScreenHelper {
    public static void setup(Activity activity, View rootView) {
        // The help text is HTML, so its headings and links show as such.
        TextView helpText = (TextView) rootView.findViewById(R.id.helpText);
        helpText.setText(Html.fromHtml(activity.getString(R.string.helpText)));
        // Without the link movement method, the rendered links would show but not react to taps.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
