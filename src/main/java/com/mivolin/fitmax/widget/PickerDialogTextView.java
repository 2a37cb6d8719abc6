/*
 * A TextView that opens a single-choice AlertDialog over a list of Row items and shows the chosen
 * row's text. setRows snapshots each row's rowText into rowTexts and calls init, which installs
 * the click handler and clears the selection; setSelectedIndex rebuilds the dialog every time so
 * its checked item matches the current state. Picking an item stores the index, updates the text,
 * dismisses, then notifies OnRowSelectListener with the index and row.
 */
package com.mivolin.fitmax.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mivolin.fitmax.model.Row;

import java.util.List;

public class PickerDialogTextView<ROW extends Row,V> extends TextView {

    List<ROW> rows;
    CharSequence[] rowTexts;
    /**
     * -1 means nothing selected; getSelectedRow returns null for it and for any index outside
     * rows.
     */
    int selectedIndex;
    AlertDialog alertDialog;
    boolean readOnly;
    OnRowSelectListener onRowSelectListener;

    public PickerDialogTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PickerDialogTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PickerDialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerDialogTextView(Context context) {
        super(context);
    }

    /**
     * The builder captures rowTexts and selectedIndex when it is created, which is why every index
     * change calls this again.
     */
    private void buildDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // An empty hint is replaced by a single space rather than passed as the title.
        builder.setTitle(TextUtils.isEmpty(getHint())?" ":getHint());
        builder.setSingleChoiceItems(rowTexts, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                updateText();
                dialog.dismiss();
                if(onRowSelectListener!=null){
                    Object row = getSelectedRow();
                    onRowSelectListener.onRowSelect(PickerDialogTextView.this,which,row);
                }
            }
        });
        alertDialog = builder.create();
    }

    /**
     * Runs only from setRows: until rows are set, no click listener is installed and alertDialog
     * is null.
     */
    private void init(){
        readOnly=false;
        setSelectedIndex(-1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // readOnly only blocks opening the dialog; the setters still change the selection.
                if(!readOnly)alertDialog.show();
            }
        });
    }

    private void updateText(){
        if(getSelectedRow()==null){
            setText("");
        }else{
            setText(getSelectedRow().rowText());
        }
    }

    public List<ROW> getRows() {
        return rows;
    }

    public void setRows(List<ROW> rows) {
        // Compared by reference, so changing the same list in place and passing it again refreshes
        // neither rowTexts nor the selection.
        if(this.rows!=rows){
            this.rows = rows;
            rowTexts = new CharSequence[this.rows.size()];
            int i =0;
            for(ROW r:this.rows){
                rowTexts[i++] = r.rowText();
            }
            // A new list always clears the selection to -1, so set a selected value only after
            // setting rows.
            init();
        }
    }

    public Row<V> getSelectedRow() {
        return (rows==null||rows.isEmpty()||selectedIndex<0||selectedIndex>=rows.size())?null:rows.get(selectedIndex);
    }

    public void setSelectedRow(Row<V> selectedRow) {
        if(selectedRow!=null)setSelectedRowValue(selectedRow.rowValue());
    }

    public V getSelectedRowValue() {
        return getSelectedRow()==null?null:getSelectedRow().rowValue();
    }

    public void setSelectedRowValue(V selectedRowValue) {

        // With no rows the current selection is left unchanged.
        if(rows!=null&&!rows.isEmpty()) {
            for (int i=0;i<rows.size();i++) {
                Row<V> row = rows.get(i);
                // Matches by identity or equals and takes the first match; e.g. values ["M", "F"]
                // and "F" select index 1, while an unknown value selects -1.
                if (selectedRowValue == row.rowValue()||(selectedRowValue!=null&&selectedRowValue.equals(row.rowValue()))) {
                    setSelectedIndex(i);
                    return;
                }
            }

            setSelectedIndex(-1);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        buildDialog();
        updateText();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public OnRowSelectListener getOnRowSelectListener() {
        return onRowSelectListener;
    }

    public void setOnRowSelectListener(OnRowSelectListener onRowSelectListener) {
        this.onRowSelectListener = onRowSelectListener;
    }

    public static interface OnRowSelectListener{
        public void onRowSelect(PickerDialogTextView source,int index,Object row);
    }
}
