/*
 * A picker text view whose rows are the gender options. Every constructor calls initData, which
 * fills rows from a static list in Constants built on first use, so all instances share one list.
 */
package com.mivolin.fitmax.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.mivolin.fitmax.model.Gender;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.Util;

import java.util.ArrayList;

public class GenderPickerTextView extends PickerDialogTextView<Gender,String> {

    public GenderPickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GenderPickerTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initData();
    }

    public GenderPickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public GenderPickerTextView(Context context) {
        super(context);
        initData();
    }

    private void initData(){
        if(getRows()==null){
            if(Constants.GENDER_LIST==null){
                // Built once from Constants.GENDERS: each value gets its label from the string
                // resource named reg_gender_ plus the lowercased value, looked up with this view's
                // context.
                Constants.GENDER_LIST = new ArrayList<Gender>();
                for(String g:Constants.GENDERS){
                    Gender gender = new Gender();
                    gender.value = g;
                    gender.text = getContext().getString(Util.getString("reg_gender_" + g.toLowerCase()));
                    Constants.GENDER_LIST.add(gender);
                }
            }

            // Passing the shared list makes setRows build the dialog texts and reset the selection
            // to none.
            setRows(Constants.GENDER_LIST);
        }
    }

}
