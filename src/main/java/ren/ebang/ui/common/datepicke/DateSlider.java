/*
 * Activity showing a date slider whose range runs from 70 years before now up to now, starting at
 * the current time. SliderContainer reports changes through onTimeChangeListener, which rewrites
 * the title whenever mTitleText is set. The OK button reads the selected Calendar back from the
 * container and prints its year, month and day. setTime and getTime delegate to the container, so
 * they work only after onCreate has looked it up.
 */
package ren.ebang.ui.common.datepicke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import ren.ebang.R;

public class DateSlider extends Activity {

    protected TextView mTitleText;
    protected SliderContainer mContainer;
    protected OnDateSetListener onDateSetListener;
    protected int minuteInterval;
    protected int mLayoutID;
    /**
     * Calendar.MONTH is zero-based, hence the +1 on the printed month.
     */
    private View.OnClickListener okButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar ca = getTime();
            int year = ca.get(Calendar.YEAR);
            int month = ca.get(Calendar.MONTH);
            int day = ca.get(Calendar.DATE);
            System.out.println("time = " + year + ":" + (month + 1) + ":" + day);
        }

    };

    private SliderContainer.OnTimeChangeListener onTimeChangeListener = new SliderContainer.OnTimeChangeListener() {
        @Override
        public void onTimeChange(Calendar time) {
            setTitle();
        }
    };

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_birthday);

        Calendar c = Calendar.getInstance();
        Calendar minTime = Calendar.getInstance();
        Calendar maxTime = Calendar.getInstance();
        // Lower bound is 70 years back; the upper bound stays at the current moment, because
        // adding zero years leaves it unchanged.
        minTime.add(Calendar.YEAR, -70);
        maxTime.add(Calendar.YEAR, 0);

        mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
        mContainer.setOnTimeChangeListener(onTimeChangeListener);
        mContainer.setMinuteInterval(1);
        System.out.println("minuteInterval = " + minuteInterval);
        mContainer.setTime(c);
        mContainer.setMinTime(minTime);
        mContainer.setMaxTime(maxTime);

        Button okButton = (Button) findViewById(R.id.dateSliderOkButton);
        okButton.setOnClickListener(okButtonClickListener);
    }

    public void setTime(Calendar c) {
        mContainer.setTime(c);
    }

    protected Calendar getTime() {
        return mContainer.getTime();
    }

    protected void setTitle() {

        // Does nothing unless mTitleText has been assigned, and nothing in this class assigns it;
        // the title is the label resource followed by the day of month, full month name and year
        // of the selected Calendar.
        if (mTitleText != null) {
            Calendar c = getTime();

            mTitleText.setText(new StringBuilder()
                    .append(getBaseContext().getString(R.string.dateSliderTitle))
                    .append(String.format(": %te. %tB %tY", c, c, c)));
        }
    }

    public interface OnDateSetListener {

        void onDateSet(DateSlider sender, Calendar date);
    }

}
