/* Stand-in for cocosw's BottomSheet (its support-v4 24 dependency is not served): the menu resource's items as a list dialog; a tap reports the item's id as "which". */
package com.cocosw.bottomsheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet {

    private final AlertDialog dialog;

    BottomSheet(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private static final String ANDROID = "http://schemas.android.com/apk/res/android";
        private final Activity activity;
        private final int theme;
        private final List<Integer> ids = new ArrayList<>();
        private final List<CharSequence> titles = new ArrayList<>();
        private DialogInterface.OnClickListener listener;

        public Builder(Activity activity, int theme) {
            this.activity = activity;
            this.theme = theme;
        }

        public Builder sheet(int menuRes) {
            // Only each item's id and title are read; icons and other item attributes are dropped,
            // though the real sheet shows item icons.
            try (XmlResourceParser parser = activity.getResources().getXml(menuRes)) {
                for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlResourceParser.START_TAG && "item".equals(parser.getName())) {
                        ids.add(parser.getAttributeResourceValue(ANDROID, "id", 0));
                        int title = parser.getAttributeResourceValue(ANDROID, "title", 0);
                        titles.add(title != 0 ? activity.getString(title) : parser.getAttributeValue(ANDROID, "title"));
                    }
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("menu " + menuRes, e);
            }
            return this;
        }

        public Builder listener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet build() {
            return new BottomSheet(new AlertDialog.Builder(activity, theme)
                    .setItems(titles.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) listener.onClick(dialog, ids.get(which));
                        }
                    })
                    .create());
        }
    }
}
