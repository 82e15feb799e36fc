/*
 * Inflates the About layout and fills it from the AboutUsOptions in its arguments: the name, a
 * formatted version line, two content texts, and a logo tinted white or dark grey.
 */
package pl.zenteno.android.aboutUs.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pl.zenteno.android.aboutUs.R;
import pl.zenteno.android.aboutUs.connector.AboutUsOptions;

/** Shows the app's name, version and the given content parts. */
public class AboutUsFragment extends Fragment {
    public static final String ARG_OPTIONS = "pl.zenteno.android.aboutUs.OPTIONS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_about_us, container, false);
        // requireArguments throws IllegalStateException when no arguments were set, so the
        // fragment has to come from AboutUsFragments.newInstance or be given ARG_OPTIONS some
        // other way.
        AboutUsOptions options = requireArguments().getParcelable(ARG_OPTIONS);
        ((TextView) root.findViewById(R.id.aboutUs_appName)).setText(options.getAppName());
        ((TextView) root.findViewById(R.id.aboutUs_version)).setText(
                getString(R.string.aboutUs_version, options.getAppVersionName(), options.getAppVersionCode()));
        ((TextView) root.findViewById(R.id.aboutUs_contentPart3)).setText(options.getContent_part3());
        ((TextView) root.findViewById(R.id.aboutUs_legalIssuesContentPart2)).setText(options.getLegal_issues_content_part2());
        ((ImageView) root.findViewById(R.id.aboutUs_logo)).setColorFilter(options.getLogoWhite() ? Color.WHITE : Color.DKGRAY);
        return root;
    }
}
