/*
 * Base holder that tags its view with itself and fills AutoFind-annotated fields with views looked
 * up by resource name.
 */
package com.mivolin.fitmax.widget;

import android.view.View;

import com.mivolin.fitmax.util.Util;

import java.lang.reflect.Field;

public class ViewHolder {
    protected View contentView;

    public ViewHolder(View contentView) {
        this.contentView = contentView;
        if (this.contentView != null) {
            this.contentView.setTag(this);
            // getDeclaredFields covers only fields of the runtime subclass itself, not inherited
            // ones. Subclass field initializers run after this constructor, so annotated fields
            // must not have one.
            Field[] fields = getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(AutoFind.class)) {
                    field.setAccessible(true);
                    AutoFind autoFind = field.getAnnotation(AutoFind.class);
                    String name = autoFind.name();
                    if (Util.isEmpty(name)) name = field.getName();
                    int id = Util.getId(name);
                    // A negative id from Util.getId skips the field; a failing set leaves it
                    // unassigned.
                    if (id >= 0) {
                        try {
                            field.set(this, contentView.findViewById(id));
                        } catch (Exception e) {
                        }
                    }//end of if
                }//end of if
            }//end of foreach block
        }//end of if
    }
}
