/*
 * Gates app use on acceptance of a service agreement and a privacy policy, storing the choice in
 * preferences under one key. When acceptance is already stored, show skips the dialog and calls
 * back at once. Otherwise it shows a non-cancelable dialog whose message carries two tappable
 * links. Agreeing stores true and calls back, while refusing finishes the activity without storing
 * anything. Each link opens PrivacyServiceProtocolActivity through gotoProtocolPage, using a URL
 * and title from string resources.
 */
package fox.core.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fox.core.util.PreferencesUtil;

/**
 * 隐私服务协议弹窗
 */
public class PrivacyServiceProtocolDialog {

    /**
     * Called once acceptance is known, either immediately from stored state or after the agree
     * button is pressed.
     */
    public interface ProtocolCallback {
        void onAgree();
    }

    //协议同意状态Tag
    private static final String PROTOCOL_AGREE_STATE = "protocol_agree_state_key";

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(final Activity activity, final ProtocolCallback callback) {
        // A null or finishing activity gets no dialog and no callback.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isAgree(activity)) {
            if (null != callback) {
                callback.onAgree();
            }
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_protocol_privacy_message, null);
        TextView tvInfo = view.findViewById(R.id.tv_privacy);

        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_protocol_privacy_title, null);
        tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
        tvInfo.setText(setStringSpan(activity));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCustomTitle(inflate)
                .setView(view)
                .setPositiveButton(activity.getString(R.string.dialog_privacy_btn_agree), (dialog, which) -> {
                    // The state is stored before the callback runs, so a call to isAgree inside
                    // the callback already returns true.
                    dialog.cancel();
                    saveAgreeState(activity, true);
                    if (null != callback) {
                        callback.onAgree();
                    }
                })
                .setNegativeButton(activity.getString(R.string.dialog_privacy_btn_refuse), (dialog, which) -> {
                    // Refusing stores nothing, so the next call to show displays the dialog again.
                    dialog.cancel();
                    if (null != activity) {
                        activity.finish();
                    }
                })
                .setCancelable(false);
        // Because the builder is non-cancelable, back presses and outside taps cannot close the
        // dialog, so only one of the two buttons ends it.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private static SpannableString setStringSpan(final Activity activity) {
        final Resources resources = activity.getResources();
        String serviceTxt = activity.getString(R.string.dialog_privacy_service_agreement);
        String privacyTxt = activity.getString(R.string.dialog_privacy_privacy_agreement);
        String content = activity.getString(R.string.dialog_privacy_privacyListener, serviceTxt, privacyTxt);

        SpannableString spannableString = new SpannableString(content);
        // Both link texts are placed into the message format and then located with indexOf. Each
        // span covers the first occurrence, and if a text does not appear, indexOf gives -1 and
        // setSpan throws.
        int xystart = spannableString.toString().indexOf(serviceTxt);
        int zcstart = spannableString.toString().indexOf(privacyTxt);
        ClickableSpan xyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TextView tv = (TextView) widget;
                // Making the highlight transparent keeps the tapped link from being drawn with a
                // selection background.
                tv.setHighlightColor(resources.getColor(android.R.color.transparent));
                openUserXY(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Links are drawn in the success color with no underline.
                ds.setColor(resources.getColor(R.color.success_color));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan zcClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TextView tv = (TextView) widget;
                tv.setHighlightColor(resources.getColor(android.R.color.transparent));
                openUserZC(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(resources.getColor(R.color.success_color));
                ds.setUnderlineText(false);
            }
        };
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of a link joins the span, but text
        // inserted at its end does not.
        spannableString.setSpan(xyClickableSpan, xystart, xystart + serviceTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(zcClickableSpan, zcstart, zcstart + privacyTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static boolean isAgree(Context context) {
        // When nothing is stored the result is false, so the dialog keeps appearing until the user
        // agrees.
        return (boolean) PreferencesUtil.getInstance().init(context).getParam(PROTOCOL_AGREE_STATE, false);
    }

    public static void saveAgreeState(Context context, boolean agree) {
        PreferencesUtil.getInstance().init(context).saveParam(PROTOCOL_AGREE_STATE, agree);
    }

    public static void gotoProtocolPage(Activity activity, String startUrl, String title) {
        if (activity == null) {
            return;
        }
        // The URL is passed through unchanged; the protocol page turns addresses without a scheme
        // into local file paths.
        Intent intent = new Intent(activity, PrivacyServiceProtocolActivity.class);
        intent.putExtra(PrivacyServiceProtocolActivity.EXTRA_KEY_START_URL, startUrl);
        intent.putExtra(PrivacyServiceProtocolActivity.EXTRA_KEY_TITLE, title);
        activity.startActivity(intent);
    }

    public static void openUserXY(Activity activity) {
        // Opens the service agreement; openUserZC below does the same for the privacy policy.
        gotoProtocolPage(activity, activity.getString(R.string.dialog_privacy_service_url), activity.getString(R.string.dialog_privacy_service_txt_agreement));
    }

    public static void openUserZC(Activity activity) {
        Resources resources = activity.getResources();
        gotoProtocolPage(activity, activity.getString(R.string.dialog_privacy_privacy_url), activity.getString(R.string.dialog_privacy_txt_agreement));
    }
}
