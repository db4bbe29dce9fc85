/*
 * Shows a six-page swipeable guide and decides where the user goes next. On start it reads the
 * "isFirst" flag from the "userinfo" preferences. Unless the intent asks for help or this is the
 * first run, it finishes and opens LoginActivity. The last page's button clears the first-run
 * flag, then opens MainActivity when a "security" value is stored and LoginActivity otherwise.
 */
package com.ixtatra.smarthome.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixtatra.smarthome.R;

import java.util.ArrayList;

public class HelpActivity extends BasicActivity {

    private ViewPager pager;
    private ArrayList<View> mViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Intent getIntent = getIntent();
        SharedPreferences sharedPreferences = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        Boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
        // The guide appears when the caller passes showHelp=true, or when isFirst is still true.
        // True is its default when the key was never written or has been cleared.
        if(!getIntent.getBooleanExtra("showHelp", false) && !isFirst){
            finish();
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        }

        pager = (ViewPager) findViewById(R.id.pager);

        mViews = new ArrayList<View>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout1 = inflater.inflate(R.layout.help_item1, null);
        View layout2 = inflater.inflate(R.layout.help_item2, null);
        View layout3 = inflater.inflate(R.layout.help_item3, null);
        View layout4 = inflater.inflate(R.layout.help_item4, null);
        View layout5 = inflater.inflate(R.layout.help_item5, null);
        View layout6 = inflater.inflate(R.layout.help_item6, null);

        // Only the sixth page has a button; earlier pages are left by swiping.
        ImageView nextButton = (ImageView) layout6.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = HelpActivity.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                // commit writes the flag synchronously, so the next launch already skips the
                // guide.
                sharedPreferences.edit().putBoolean("isFirst",false).commit();
                // A missing or empty "security" value (default "") sends the user to login; any
                // stored value goes straight to MainActivity.
                if(sharedPreferences.getString("security","").equals("")){
                    finish();
                    Intent intent = new Intent(HelpActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else {
                    finish();
                    Intent intent = new Intent(HelpActivity.this,MainActivity.class);
                    startActivity(intent);
                }

            }
        });


        mViews.add(layout1);
        mViews.add(layout2);
        mViews.add(layout3);
        mViews.add(layout4);
        mViews.add(layout5);
        mViews.add(layout6);
        pager.setAdapter(new MyPagerAdapter());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop keeps the guide out of the back stack, so leaving it by any route
        // means it is never returned to.
        finish();
    }

    /**
     * Serves the six views already inflated into mViews. Each page's key object is its own view,
     * and isViewFromObject compares the two by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position,
                                Object object) {
            ((ViewPager) container).removeView(mViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across recreation, and
            // restoreState likewise does nothing.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
