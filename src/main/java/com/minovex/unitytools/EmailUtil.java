/*
 * Builds and launches an email for the user, optionally with one file attached through a
 * FileProvider content URI. It asks the package manager which activities handle a mailto SENDTO
 * intent. For each one it builds an explicit SEND_MULTIPLE intent carrying the recipient, subject,
 * body and attachment, and offers them all in a single chooser. If no activity matches, it falls
 * back to a plain mailto URI with the subject and body in its query and no attachment. It returns
 * false when the given attachment path does not exist or when launching the fallback throws.
 */
package com.minovex.unitytools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmailUtil {
    /**
     * 调用邮件客户端发送邮件（可选附件）
     *
     * @return true-> 调用邮件客户端成功， false -> 调用邮件客户端失败
     */
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    public static boolean mailTo(Context context, String to, String subject, String content, String attachFilePath) {
        ArrayList<Uri> uriList = new ArrayList<>();
        // A null or empty path means no attachment, not a failure.
        if (!TextUtils.isEmpty(attachFilePath)) {
            File fileOut = new File(attachFilePath);
            if (!fileOut.exists()) {
                return false;
            }
            // A file that exists but has zero length is skipped, so the mail is still sent without
            // an attachment.
            if (fileOut.length() > 0) {
                // The authority must match a FileProvider declared by the host app, and the file
                // must lie under that provider's configured paths, or getUriForFile throws.
                uriList.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileOut));
            }
        }

        // This intent serves as the query, so only apps that handle the mailto scheme are
        // collected below.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", to, null));
        if (!TextUtils.isEmpty(subject)) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(content)) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        }

        PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(emailIntent, 0);

        final List<Intent> intentList = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            // SEND_MULTIPLE is used so that EXTRA_STREAM can carry the URI list.
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            // Pinning the component sends each intent straight to the resolved email activity.
            intent.setComponent(new ComponentName(
                    resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            if (!TextUtils.isEmpty(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if (!TextUtils.isEmpty(content)) {
                intent.putExtra(Intent.EXTRA_TEXT, content);
            }

            if (uriList.size() > 0) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            }

            // LabeledIntent gives the chooser the handler's own label and icon to display.
            LabeledIntent li = new LabeledIntent(intent, resolveInfo.activityInfo.packageName,
                    resolveInfo.loadLabel(context.getPackageManager()), resolveInfo.icon);
            intentList.add(li);
        }
        // The last collected intent opens the chooser, the rest are offered as initial intents
        int s = intentList.size();
        if (s < 1) {
            Log.e("[mail]", "could not found Intent for Action SENDTO!!!");
            return trySendEmailWithoutAttachment(context, to, subject, content);
        }
        // For example, with three handlers the third becomes the chooser's target and the first
        // two go in EXTRA_INITIAL_INTENTS.
        Intent intent = intentList.remove(s - 1);
        Intent chooserIntent = Intent.createChooser(intent, "Send email with attachments...");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        context.startActivity(chooserIntent);
        return true;
    }

    private static boolean trySendEmailWithoutAttachment(Context context, String to, String subject, String content) {
        Log.e("[mail]", "trySendEmailWithoutAttachment......");
        Uri uri = Uri.parse("mailto:" + to + "?subject=" + (subject == null ? "" : Uri.encode(subject)) +
                "&body=" + (content == null ? "" : Uri.encode(content.replace("\n", "</br>"))));
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        // Catches the case where nothing can handle the mailto URI, so the method reports false
        // instead of crashing.
        try {
            context.startActivity(it);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
