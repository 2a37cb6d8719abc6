/*
 * Shows eight activity buttons. Each passes its index to selectAct, which looks up the name in
 * Constants.ACTIVITIES, hands it to the delegate and closes this screen by popping the back stack.
 * Only indexes 0 to 2 lead to a selection. numOfType comes from the arguments, defaults to the
 * size of ACTIVITIES, and is exposed through a getter and setter.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

public class SelectActivityFragment extends BaseFragment {
    private static final String TAG = SelectActivityFragment.class.getSimpleName();
    @AutoFind
    private View btnAct01;
    @AutoFind
    private View btnAct02;
    @AutoFind
    private View btnAct03;
    @AutoFind
    private View btnAct04;
    @AutoFind
    private View btnAct05;
    @AutoFind
    private View btnAct06;
    @AutoFind
    private View btnAct07;
    @AutoFind
    private View btnAct08;

    /**
     * Gets the chosen activity name. If it is null, a valid choice still closes the screen.
     */
    private SelectActivityFragmentDelegate delegate;

    private int numOfType;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_select_activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A missing "numOfType" argument reads as 0 and so falls back to the number of ACTIVITIES.
        // A value set earlier through setNumOfType is overwritten whenever arguments exist.
        if(getArguments() != null){
            numOfType = getArguments().getInt("numOfType");
        }
        if(numOfType == 0) {
            numOfType = Constants.ACTIVITIES.length;
        }
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        // Buttons one to eight map to indexes 0 to 7.
        btnAct01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAct(0);
            }
        });
        btnAct02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAct(1);
            }
        });
        btnAct03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAct(2);
            }
        });
        btnAct04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAct(3);
            }
        });
        btnAct05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAct(4);
            }
        });
        btnAct06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAct(5);
            }
        });
        btnAct07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAct(6);
            }
        });
        btnAct08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAct(7);
            }
        });
    }

    void selectAct(int index)
    {
        String activity = null;
        // An index past the array's end is caught and logged. activity stays null, so nothing else
        // happens.
        try {
            activity = Constants.ACTIVITIES[index];
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Only the first three activities can be chosen. selectAct(5) is ignored even if the array
        // has a sixth entry.
        if(activity != null && index < 3)
        {
            if(delegate != null)
                delegate.selectActivity(activity);
            // Closes this fragment after the delegate is told.
            getFragmentManager().popBackStack();
        }
    }

    public SelectActivityFragmentDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(SelectActivityFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public int getNumOfType() {
        return numOfType;
    }

    public void setNumOfType(int numOfType) {
        if(this.numOfType != numOfType) {
            this.numOfType = numOfType;
        }
    }

    /**
     * Receives the name of the activity the user picked, just before the selection fragment pops
     * itself off the back stack.
     */
    public interface SelectActivityFragmentDelegate
    {
        void selectActivity(String act);
    }
}
