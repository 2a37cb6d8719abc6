package com.mivolin.fitmax.widget;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a link through Android's ACTION_SEND chooser: the subject, the text (with the link in it)
 * and, when given, the image's address.
 */
public class ShareDialog {
    private static final String TAG = ShareDialog.class.getSimpleName();

    public ShareDialog(Context context, String link, String text, String imageUrl, String subject) {
        if (!text.contains(link)) text = text + "\n" + link;
        if (imageUrl != null) text = text + "\n" + imageUrl;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
